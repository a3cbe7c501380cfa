/*
 * Fills the payment choice list: each row shows an icon and label from an AdapterModel and, when
 * tapped, passes that row's channel name and the stored product to
 * Pujia8PayMainActivity.selectWay. setPurchaseWay must supply the activity and product before a
 * row is tapped, since the click handler uses them directly; setContent swaps the list and redraws
 * it.
 */
package com.midatec.pujia8interface.pay;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.midatec.pujia8interface.R;

import java.util.List;

/**
 * 一个显示文字和图片的列表Adapter
 */

public class PaySelectedAdapter extends BaseAdapter {
    private Pujia8PayMainActivity pujiaPayMain;
    private Pujia8PayModel.Pujia8Product pujia8Product;
	private LayoutInflater listContainer; // 视图容器
	private List<AdapterModel> listItems;
	
	public void setContent(List<AdapterModel> list_items){
		listItems = list_items;
		notifyDataSetChanged();
	}


	public PaySelectedAdapter(Context context, List<AdapterModel> list_items) {
		listContainer = LayoutInflater.from(context);
		listItems = list_items;
	}
	
	public void setPurchaseWay(Pujia8PayMainActivity tmppujiaPayMain,Pujia8PayModel.Pujia8Product tmppujia8Product){
    	pujiaPayMain=tmppujiaPayMain;
    	pujia8Product=tmppujia8Product;
	}

	@Override
	public int getCount() {
		return listItems.size();
	}

	@Override
	public Object getItem(int arg0) {
		// No item objects or ids are exposed; rows are read straight from listItems by position.
		return null;
	}

	@Override
	public long getItemId(int arg0) {
		return 0;
	}

	/**
	 * ListView Item设置
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		// Row views are recycled: a new view gets a Holder stored as its tag, and a reused view
		// gets its Holder back from the tag.
		Holder holder = null;
		// 自定义视图
		if (convertView == null) {

			holder = new Holder();
			// 获取list_item布局文件的视图
			convertView = listContainer.inflate(R.layout.adapter_midatec_payselected, null);
			// 获取控件对象
			holder.title = (TextView) convertView
					.findViewById(R.id.midatec_payselected_text);
			holder.img = (ImageView) convertView
					.findViewById(R.id.midatec_payselected_image);

			convertView.setTag(holder);
		} else {
			holder = (Holder) convertView.getTag();
		}
		// 设置文字和图片
		AdapterModel tmpModel = listItems.get(position);
		holder.title.setText(tmpModel.text);
		holder.img.setImageResource(tmpModel.image);
		
		// The channel is written to the holder on each bind, so a recycled row always reports the
		// channel it currently shows.
		holder.channel=tmpModel.channel;
		
		convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            	// Reads the holder from the tapped view's tag to get that row's channel.
            	Holder holder=(Holder)v.getTag();
            	pujiaPayMain.selectWay(holder.channel,pujia8Product);
            }
        });
		return convertView;
	}

	/**
	 * 存放控件
	 */
	static class Holder {
		TextView title;
		ImageView img;
		String channel;
	}
	
	/**
	 * 界面内容
	 */
	public static class AdapterModel {
		public int image;
		public String text;
		public String channel;

		public AdapterModel(int imageRes, String str,String channelName) {
			image = imageRes;
			text = str;
			channel=channelName;
		}
	}
}

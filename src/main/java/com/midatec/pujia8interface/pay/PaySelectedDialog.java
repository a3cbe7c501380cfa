/*
 * Dialog that lists the payment methods, Alipay and WeChat Pay, through PaySelectedAdapter. The
 * adapter is only built in onCreate, which runs when the dialog is first shown, so setPurchase
 * must be called after show(). Until then the adapter field is still null.
 */
package com.midatec.pujia8interface.pay;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.view.Window;
import android.widget.ListView;

import com.midatec.pujia8interface.R;

import java.util.ArrayList;
import java.util.List;

public class PaySelectedDialog extends Dialog{
 	public boolean tellCancel=true;
	Activity activity;
	PaySelectedAdapter adapter;
	
	public PaySelectedDialog(Activity activity){
		super(activity);  
		this.activity=activity;
	}
 	
     @Override  
     protected void onCreate(Bundle savedInstanceState) {  
         super.onCreate(savedInstanceState);  
         setTitle("请选择支付方式:");
         // Must come before setContentView; the title set above is therefore not displayed.
         requestWindowFeature(Window.FEATURE_NO_TITLE);
         setContentView(R.layout.dialog_midatec_payselected);     
         
         final ListView mListView = (ListView)this.findViewById(R.id.midatec_payselected_listview);// 生成ListView
         List<PaySelectedAdapter.AdapterModel> listItems = new ArrayList<PaySelectedAdapter.AdapterModel>();
         // The third argument is the channel name that selectWay receives when this row is tapped.
         listItems.add(new PaySelectedAdapter.AdapterModel(R.drawable.midatec_pay_ali, "支付宝","alipay"));
         listItems.add(new PaySelectedAdapter.AdapterModel(R.drawable.midatec_pay_wx, "微信","wxpay"));
         adapter = new PaySelectedAdapter(activity, listItems);
         mListView.setAdapter(adapter);// 为ListView绑定适配器
         
     }
     
     public void setPurchase(Pujia8PayMainActivity pujiaPayMain,Pujia8PayModel.Pujia8Product pujia8Product){
     	adapter.setPurchaseWay(pujiaPayMain,pujia8Product);
     }
     
 }

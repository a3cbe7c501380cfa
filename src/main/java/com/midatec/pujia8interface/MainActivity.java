/*
 * Hosts the game's Android activity and exposes ad and promotion controls for the game side to
 * call, on top of the payment activity it extends. onCreate initialises ValretixAds, builds an
 * optional recommendation panel and an empty bottom banner container, and the lifecycle callbacks
 * pass each state change to ValretixAds and XmApi. Banner, interstitial and video ads are each
 * created by a "Ready" method before their data, readiness or show methods are useful, and they
 * share the fields declared below. Video ad events are turned into JSON and sent to the game
 * through PayMessageUnity.
 */
package com.midatec.pujia8interface;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.utils.XmApi;
import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixInterstitialAd;
import com.valretix.ValretixInterstitialAd2;
import com.valretix.ValretixNativeAd;
import com.valretix.ValretixNativeAd2;
import com.valretix.ValretixVideoAd;
import com.valretix.ValretixVideoAd2;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.midatec.pujia8interface.pay.PayMessageUnity;
import com.midatec.pujia8interface.pay.Pujia8PayMainActivity;
import com.tencent.smtt.sdk.WebView;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;

public class MainActivity  extends Pujia8PayMainActivity {

	/**
	 * Payload for video ad events; Gson serialises its three public fields, so a ready event
	 * becomes {"errors":"","blockId":<id>,"state":"Ready"}.
	 */
	public class Pujia8PayModel {
		public String errors;
		public String blockId;
		public String state;
		Pujia8PayModel(String errors, String blockId,String state){
			this.errors=errors;
			this.blockId=blockId;
			this.state=state;
		}
	}
	
	
	/**
	 * Null until intersAdIsReady or intersAdReady creates it; intersAdShow does nothing while it
	 * is null.
	 */
	ValretixInterstitialAd mValretixInterstitialAd=null;
	ValretixVideoAd valretixVideoAd=null;
	/**
	 * Created by bannerReady; the banner methods below all go through it.
	 */
	ValretixNativeAd valretixNativeAd=null;
	/**
	 * Empty bottom container passed to the native ad as the view that gets exposure, click and
	 * close events.
	 */
	LinearLayout adslin;
	/**
	 * Recommendation panel, or null when there was no network at start-up, in which case prads is
	 * a no-op.
	 */
	View pradsView;
	/**
	 * Ad data cached by bannerData and reused by bannerShow, bannerClick and bannerClose.
	 */
	NativeAdBeanPro nativeAdBeanPro;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
      // Runs before any ad object is built, since the ad fields below are created later against
      // the initialised SDK.
      ValretixAds.init(this, Pujia8MainData.data.mobgikey);  
        
        Resources	resources=getResources();
        DisplayMetrics dm = resources.getDisplayMetrics();
        int screenWidth;
        screenWidth=dm.widthPixels;
        // Banner strip is full width with a 32:5 aspect; a 1080 px wide screen gives a 1080 x 168
        // px strip at the bottom centre.
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(screenWidth,screenWidth*5/32);
        params.gravity=Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL;
        
        adslin=new LinearLayout(this);
        // The panel loads a web page, so it is only built when a network is up at launch; it is
        // never rebuilt later.
        if(isNetworkAvailable(this)){
        	LinearLayout lin = new LinearLayout(this);
        	pradsView=lin;
        	lin.setOrientation(LinearLayout.VERTICAL);
           	lin.setBackgroundColor(0xffA8E3CE);
            TextView text = new TextView(this);
            text.setText("游戏推荐");
            text.setTextColor(Color.WHITE);
            text.setGravity(Gravity.CENTER);
            text.setBackgroundColor(0xff124C38);
            text.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
            LinearLayout.LayoutParams textParmas;
            // Sizes scale with screen width: at 1080 px the title is 864 x 108, the web view 864 x
            // 864 and the close button 648 x 135.
            textParmas = new LinearLayout.LayoutParams(screenWidth*4/5,screenWidth*1/10);
            textParmas.gravity= Gravity.CENTER;
           	FrameLayout.LayoutParams linParmas;
            linParmas = new FrameLayout.LayoutParams(screenWidth*4/5,ViewGroup.LayoutParams.WRAP_CONTENT);
            linParmas.gravity= Gravity.CENTER;
        	
            WebView view = new WebView(this);
            LinearLayout.LayoutParams webParmas;
            webParmas = new LinearLayout.LayoutParams(screenWidth*4/5,screenWidth*4/5);
            view.loadUrl(Pujia8MainData.data.prurl);
            Button button = new Button(this);
            LinearLayout.LayoutParams buttonParmas;
            buttonParmas = new LinearLayout.LayoutParams(screenWidth*3/5,screenWidth*1/8);
            buttonParmas.gravity= Gravity.CENTER;
            buttonParmas.topMargin=5;
            buttonParmas.bottomMargin=5;
            button.setText("关闭");
            button.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 18);
            button.setTextColor(Color.WHITE);
            button.setBackgroundColor(0xff2AB081);
            button.setGravity(Gravity.CENTER);
  
            button.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                   		pradsView.setVisibility(View.GONE);	
                    }

            });
        
     		lin.addView(text, textParmas);
            lin.addView(view, webParmas);
           lin.addView(button, buttonParmas);
         	// Added before adslin, so the banner container is stacked above the panel in the
         	// content frame.
         	addContentView(lin, linParmas);
        	// Panel starts hidden; only prads(true) shows it.
        	pradsView.setVisibility(View.GONE);
        }
        else{
        	pradsView=null;
        }
    	addContentView(adslin, params);
		// Lifecycle methods below forward each callback to ValretixAds, and onCreate, onResume,
		// onPause and onDestroy also to XmApi.
		XmApi.onCreate(this);
    }
    
    /**
     * Returns false when the connectivity service is missing or no active network is reported.
     */
    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager conn = (ConnectivityManager) context
                .getApplicationContext().getSystemService(
                        Context.CONNECTIVITY_SERVICE);
        if (conn == null) {
            return false;
        }
        NetworkInfo activeNetworkInfo = conn.getActiveNetworkInfo();
        return (null != activeNetworkInfo) && activeNetworkInfo.isAvailable();
    }
    
    
	 @Override
	    protected void onStart() {
	        super.onStart();
	        ValretixAds.onStart();
	    }

	    @Override
	    protected void onResume() {
	        super.onResume();
	        ValretixAds.onResume();
	        XmApi.onResume(this);
	    }

	    @Override
	    protected void onPause() {
	        super.onPause();
	        ValretixAds.onPause();
	        XmApi.onPause(this);
	    }

	    @Override
	    protected void onStop() {
	        super.onStop();
	        ValretixAds.onStop();
	    }

	    @Override
	    protected void onDestroy() {
	        super.onDestroy();
	        ValretixAds.onDestroy();
	        XmApi.onDestroy(this);
	    }
	    
	    /**
	     * Visibility is changed through runOnUiThread, so the view is touched on the UI thread
	     * whichever thread calls this.
	     */
	    public void prads(final boolean show){
	    	Log.i("midatec","prads     " + show);
	    	if(pradsView!=null){
		    	runOnUiThread(new Runnable() {
		            @Override
		            public void run() {
				    	if(!show)
				    		pradsView.setVisibility(View.GONE);
				    	else
				    		pradsView.setVisibility(View.VISIBLE);	    		    			    		
		            }
		    	}
		    			
		    	);
	    	}
	    }
    
		public void bannerReady(){
		  	ArrayList<String> arr=new ArrayList<String>(); 
		 	arr.add(Pujia8MainData.data.mobgibanner);
			// Wraps the single banner block id in a list because the native ad takes a list of
			// ids.
			valretixNativeAd=new ValretixNativeAd2(this,arr);	
		}
		
		   /**
		    * Blocking download with a 6-second connect timeout; any failure, including a stream
		    * that does not decode, yields null.
		    */
		   public static Bitmap getHttpBitmap(String url) {        
		    	Log.i("midatec","readbitmap    " + url);
		    	Bitmap bitmap = null;        
		    	InputStream in = null;            
		    	try {            
		    		URL myFileURL = new URL(url);            
		    		HttpURLConnection conn = (HttpURLConnection)myFileURL.openConnection();    
		    		conn.setConnectTimeout(6000);    //设置超时时间为6000毫秒
		    		conn.setDoInput(true);              
		    		conn.setUseCaches(false);           
		    		in = conn.getInputStream();          
		    		bitmap = BitmapFactory.decodeStream(in);          
		    		in.close();     
		    	} catch (Exception e) {            
		    		e.printStackTrace();
		    	}        
		    	return bitmap;   
		    }   
  

	
	  /**
	   * Requires bannerReady first; returns the first image URL of the fetched ad, or null when
	   * there is no ad or it has no images.
	   */
	  public String bannerData(){
			nativeAdBeanPro = valretixNativeAd.getNativeAdBeanPro(Pujia8MainData.data.mobgibanner);
		    if (nativeAdBeanPro == null || nativeAdBeanPro.imageUrl.size()==0){
		        return null;
		    } 
		    else {
				return nativeAdBeanPro.imageUrl.get(0);
		   }
		}
	    
	    /**
	     * Reports exposure for the ad that the last bannerData call cached.
	     */
	    public void bannerShow(){
			valretixNativeAd.onAdExposure(adslin, nativeAdBeanPro);     
		}

		/**
		 * Reports the click and returns the cached ad's click URL for the caller to open.
		 */
		public String bannerClick(){
			valretixNativeAd.onAdClick(adslin, nativeAdBeanPro);  
			return nativeAdBeanPro.clickUrl;
		}
		
		public void bannerClose(){
			valretixNativeAd.onAdClose(adslin, nativeAdBeanPro);     
		}

	    /**
	     * Shows only when asked to and the ad exists and is ready; returns true exactly when show
	     * was called.
	     */
	    public boolean intersAdShow(final boolean show){
	    	boolean res=false;
	    	Log.i("midatec","intersAdShow " + show);
	    	if(show && mValretixInterstitialAd!=null){
	    		if(mValretixInterstitialAd.isReady(Pujia8MainData.data.mobgiint)){
	    			mValretixInterstitialAd.show(this,Pujia8MainData.data.mobgiint);
	    			res=true;
	    		}
	    	}
	    	return res;
	    }
	    
	    /**
	     * First call only creates the interstitial and returns false; later calls report whether
	     * its block has loaded.
	     */
	    public boolean intersAdIsReady(){
	    	boolean res=false;
	    	Log.i("midatec","intersAdIsReady");
	    	if(mValretixInterstitialAd==null){
	    		mValretixInterstitialAd = new ValretixInterstitialAd2(this);
	    	}
	    	else{
	    		res=mValretixInterstitialAd.isReady(Pujia8MainData.data.mobgiint); 
	    	}
	    	return res;
	    }

	    
	    /**
	     * Replaces any existing interstitial with a new one each time.
	     */
	    public void intersAdReady(){		
	    	Log.i("midatec","intersAdReady");
	    	Log.e("midatec",Pujia8MainData.data.mobgikey + "  " + Pujia8MainData.data.mobgiint);
	    	mValretixInterstitialAd = new ValretixInterstitialAd2(this);
	    }
	    
	    /**
	     * Same rule as intersAdShow, for the video block.
	     */
	    public boolean readyVideoAdShow(boolean show){
	    	boolean res=false;
	    	Log.i("midatec","readyVideoAdShow " + show);
	    	if(show && valretixVideoAd!=null){
	    		if(valretixVideoAd.isReady(Pujia8MainData.data.mobgimov)){
	    			valretixVideoAd.show(this, Pujia8MainData.data.mobgimov);
	    			res=true;
	    		}
	    	}
	    	return res;
	    }
	    
	    /**
	     * Unlike intersAdIsReady, returns false without creating the ad when it does not exist
	     * yet.
	     */
	    public boolean readyVideoAdIsReady(){
	    	Log.i("midatec","readyVideoAdIsReady");
	    	if(valretixVideoAd==null){
	    		return false;
	    	}
	    	else{
	    		return valretixVideoAd.isReady(Pujia8MainData.data.mobgimov); 
	    	}
	    }
	    
	    public void readyVideoAdReady(){
		    // Each listener callback builds a Pujia8PayModel with a state label (Ready, Present,
		    // Failure, Dismissed, Click) and sends its JSON to the game.
		    valretixVideoAd = new ValretixVideoAd2(this, new IValretixAdsListener() {
		        @Override
		        public void onAdsReady(String mBlockId) {
	            	Pujia8PayModel tmpModel=new Pujia8PayModel("", mBlockId,"Ready");
	            	String json = new Gson().toJson(tmpModel);     	
	            	PayMessageUnity.sendToAndroidBuyMessage(json);  
		        }

		        @Override
		        public void onAdsPresent(String blockIdPresent) {
	            	Pujia8PayModel tmpModel=new Pujia8PayModel("", blockIdPresent,"Present");
	            	String json = new Gson().toJson(tmpModel);     	
	            	PayMessageUnity.sendToAndroidBuyMessage(json);  
		        }

		        @Override
		        public void onAdsFailure(String blockIdFailuer, ValretixAdsError valretixAdsError, String msg) { 
		            //加载失败
	            	Pujia8PayModel tmpModel=new Pujia8PayModel(valretixAdsError.toString(), blockIdFailuer,"Failure");
	            	String json = new Gson().toJson(tmpModel);     	
	            	PayMessageUnity.sendToAndroidBuyMessage(json);  
		        }

		        @Override
		        public void onAdsDismissed(String blockId, ValretixAds.FinishState finishState) {
		            //播放完成
	            	Pujia8PayModel tmpModel=new Pujia8PayModel(finishState.toString(), blockId,"Dismissed");
	            	String json = new Gson().toJson(tmpModel);     	
	            	PayMessageUnity.sendToAndroidBuyMessage(json);
		        }

		        @Override
		        public void onAdsClick(String blockIdClick) {
	            	Pujia8PayModel tmpModel=new Pujia8PayModel("", blockIdClick,"Click");
	            	String json = new Gson().toJson(tmpModel);     	
	            	PayMessageUnity.sendToAndroidBuyMessage(json);  
		        }
		    });
	    }

}

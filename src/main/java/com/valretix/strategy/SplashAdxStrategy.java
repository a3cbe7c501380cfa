/*
 * Shows a splash ad from an ad-exchange response. parseData takes the first ad from the map,
 * downloadResource fetches that ad's first image into the splash folder, and chosePlatformAndShow
 * checks the image and builds a SplashAdView on the UI thread. The constructor wraps the caller's
 * listener so that present, click and dismiss events are reported to the DSP tracking URLs and
 * through AdxReportHelper before being forwarded. Main-looper timers report a timeout failure
 * unless parseData or the display step has happened first, using the isConfig and isShowing flags
 * shared by these steps.
 */
package com.valretix.strategy;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.ViewGroup;

import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.AdxReportHelper;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.network.HttpHelper;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.SplashAdView;
import com.valretix.common.utils.BitmapUtil;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.common.utils.ScreenUtil;
import com.valretix.listener.SplashAdListener;

import java.io.File;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.TimeUnit;

public class SplashAdxStrategy implements SplashStrategy{
	
	private static final String TAG = "ValretixAds_SplashAdxStrategy";
	private Context mContext;
	private SplashAdView mSplashAdView;
	private String mAppId,mPosId;
	private Activity mActivity;
	private ViewGroup mContainer;
	private SplashAdListener mSplashAdListener;
	// 广告数据
	private AdData.AdInfo mAdInfo;
	
	private Handler mHandler;
	/**
	 * isConfig is set once parseData gets data and isShowing just before the view is built; the
	 * timers read both to decide whether to report a timeout. isDownloading makes
	 * chosePlatformAndShow do nothing while a download is marked in progress.
	 */
	private boolean isConfig, isShowing, isDownloading;
	/**
	 * key:广告url(为了实现只需下载一次图片，否则每个广告项都要下载图片，value:本地路径
	 */
	private Map<String, String> mImgPathMap;
	

	public SplashAdxStrategy(final Activity context, ViewGroup container, String appId, String posId,
			final SplashAdListener splashAdListener) {
		mContext = context.getApplicationContext();
		// Entries exist only while a download is in flight: the URL is added before rangeDownload
		// starts, and the map is cleared when the download completes or fails.
		mImgPathMap = new HashMap<String, String>();
		this.mContainer = container;
		this.mActivity = context;
		this.mAppId = appId;
		this.mPosId = posId;
		
		// This wrapper is given to the view and is also used for this class's own failures. It
		// reports each event before forwarding it, except onAdsReady, which does nothing, and
		// onAdSkip, which reports without forwarding.
		mSplashAdListener = new SplashAdListener() {
			
			@Override
			public void onAdsReady(String posId) {
			}

			@Override
			public void onAdsPresent(String posId) {
				// 上报给dsp的展示链接
				if (mAdInfo.getEventTraking().getReportDataShowUrls() != null && !mAdInfo.getEventTraking().getReportDataShowUrls().isEmpty()) {
					for (String showUrl : mAdInfo.getEventTraking().getReportDataShowUrls()) {
						ReportHelper.getInstance().reportToDsp(showUrl);
					}
				}
				// After the DSP show URLs, the event is also reported through AdxReportHelper with
				// code 05, and the caller is notified last.
				AdxReportHelper.report(mAdInfo, mPosId, "05");
				if (splashAdListener != null) {
					splashAdListener.onAdsPresent(posId);
				}
			}

			@Override
			public void onAdsClick(String posId) {
				LogUtil.d(TAG, "onAdClicked");
				// 上报给dsp的点击链接
				if (mAdInfo.getEventTraking().getReportDataClickUrls() != null && !mAdInfo.getEventTraking().getReportDataClickUrls().isEmpty()) {
					for (String clickUrl : mAdInfo.getEventTraking().getReportDataClickUrls()) {
						ReportHelper.getInstance().reportToDsp(clickUrl);
					}
				}
				AdxReportHelper.report(mAdInfo, mPosId, "06");
				if (splashAdListener != null) {
					splashAdListener.onAdsClick(posId);
				}
			}

			@Override
			public void onAdSkip(long userTime) {
				LogUtil.d(TAG, "userTime-->" + userTime);
				// The skip time is narrowed to int and stored on the ad info before it is reported
				// with code 16; the caller's listener is not told about skips.
				mAdInfo.setpUsedTime((int)userTime);
				AdxReportHelper.report(mAdInfo, mPosId, "16");
			}

			@Override
			public void onAdsDismissed(String posId, ValretixAds.FinishState result) {
				LogUtil.d(TAG, "onAdDismissed");
				// 只要收到原生的消失，就上报adx的消失
				AdxReportHelper.report(mAdInfo, mPosId, "07");
				if (splashAdListener != null) {
					splashAdListener.onAdsDismissed(posId, result);
				}
			}

			@Override
			public void onAdsFailure(String posId, ValretixAdsError error, String errorMsg) {
				// A reported failure ends the request, so the pending timeouts report nothing more.
				if (mHandler != null) {
					mHandler.removeCallbacksAndMessages(null);
				}
				if (splashAdListener != null) {
					splashAdListener.onAdsFailure(posId, error, errorMsg);
				}
			}

		};
		
		// This 3-second config timer is cancelled only by a failure or onDestory before parseData
		// replaces mHandler. It reports a failure only if parseData has not yet received a
		// non-empty map by then.
		if (mActivity != null && !mActivity.isFinishing()) {
			mHandler = new Handler(Looper.getMainLooper());
			LogUtil.d(TAG,"dsp getConfig waitime-->3");
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isConfig && mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "SplashAd getConfig getTimeOut");
					}
					LogUtil.d(TAG, "parseData ticked");	
				}
			}, TimeUnit.SECONDS.toMillis(3));
		}

	}

	@Override
	public void onResume() {
	    if (mSplashAdView != null) {
	        mSplashAdView.onResume();
        }
	}

	@Override
	public void onPause() {
	    if (mSplashAdView != null) {
            mSplashAdView.onPause();
        }
	}

	/**
	 * Removes the pending timeouts of the handler assigned last and passes the destroy on to the
	 * view if one was built.
	 */
	@Override
	public void onDestory() {
	    if (mHandler != null) {
	        mHandler.removeCallbacksAndMessages(null);
	    }
	    if (mSplashAdView != null) {
            mSplashAdView.onDestory();
        }
	}
	
	/**
	 * Does nothing; work starts when parseData receives data.
	 */
	@Override
	public void load() {
	}

	@Override
	public void parseData(Map<String, Object> map) {
		// A null or empty map is ignored and isConfig stays false, so the constructor's 3-second
		// timer, if it was started, reports the failure.
		if (map != null && !map.isEmpty()) {
			isConfig = true;
			// The map must hold an AdData under the key "AdData". Only its first AdInfo is used,
			// and the wrapped listener reports against that ad.
			AdData adData = (AdData) map.get("AdData");
			mAdInfo = adData.getAdInfos().get(0);
			// 收到数据的时候开始计时
			if (mActivity != null && !mActivity.isFinishing()) {
				// The new handler replaces the constructor's handler without cancelling it, so the
				// earlier 3-second runnable still runs but finds isConfig true. This timer waits
				// getWaitTime() seconds (5 becomes 5000 ms) and reports a failure unless isShowing
				// is set by then.
				mHandler = new Handler(Looper.getMainLooper());
				LogUtil.d(TAG,"waitime-->" + mAdInfo.getExtraInfo().getWaitTime());
				mHandler.postDelayed(new Runnable() {
					
					@Override
					public void run() {
						if (!isShowing && mSplashAdListener != null) {
							mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "SplashAd parseData getTimeOut");
						}
						LogUtil.d(TAG, "parseData ticked");
						
					}
				}, TimeUnit.SECONDS.toMillis(mAdInfo.getExtraInfo().getWaitTime()));
				
			}
			
			// The download starts whether or not the timer was started.
			downloadResource(mAdInfo);
			
		}
		
		
	}

	@Override
	public void downloadResource(final AdData.AdInfo adInfo) {
		LogUtil.d(TAG,"downloadResource ThreadName-->" + Thread.currentThread().getName());
		if (adInfo != null) {
			// 上报下载开始
			AdxReportHelper.report(adInfo, mPosId, "03");
			// Only the first image URL is used; chosePlatformAndShow reads the same entry to
			// locate the file.
			String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
			
			if (TextUtils.isEmpty(imgUrl)) {
				if (mSplashAdListener != null) {
					mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
				}
				
			}else {
				String fileName = null;
				// 文件名取url最后一个"/"之后的部分
				try {
					// For example "img/a1.jpg" gives "a1.jpg". A URL with no '/' is kept whole,
					// because lastIndexOf returns -1, and a URL ending in '/' gives an empty name,
					// which fails below.
					fileName = imgUrl.substring(imgUrl.lastIndexOf("/")+1);
				} catch (Exception e) {
					e.printStackTrace();
				}
				
				if (!TextUtils.isEmpty(fileName)) {
					// 遍历HashMap中是否已经包含这个url,表示已经在下载
					if (mImgPathMap.containsKey(imgUrl)) {
						LogUtil.d(TAG, "imgUrl is exist");
					}else {
						// 创建文件夹
						File fileDir = new File(ValretixAdsConfig.AD_SPLASH_ROOT_PATH);
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						// The local path is the root path followed directly by the file name;
						// getImgPath builds the same string, so both methods find the same file.
						String imgLocalPath = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
						// 将本地路径存入
						mImgPathMap.put(imgUrl, imgLocalPath);
						// 多线程只进行一次图片下载
						HttpHelper.getInstance().rangeDownload(imgUrl, imgLocalPath, new DownloadListener() {
							
							@Override
							public void onDownloadStarted() {
								isDownloading = true;
							}
							
							@Override
							public void onDownloadProcess(double pPercent, long pLength) {
							}
							
							@Override
							public void onDownloadFailed(String pReason) {
								isDownloading = false;
								// Clearing the map lets a later call download the same URL again.
								mImgPathMap.clear();
								if (mSplashAdListener != null) {
									mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "img " + pReason);
									
								}
								
							}
							
							@Override
							public void onDownloadCompleted() {
								// 上报下载结束
								AdxReportHelper.report(adInfo, mPosId, "04");
								mImgPathMap.clear();
								isDownloading = false;
								// Runs from the download callback; the view itself is created on
								// the UI thread inside chosePlatformAndShow.
								chosePlatformAndShow(adInfo);
							}
						});
						
						
					}
					
				}else {
					if (mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "img fileName is empty");
						
					}
				}
				
			}	
				
		}
		
	}

	@Override
	public void chosePlatformAndShow(final AdData.AdInfo adInfo) {
		// 启动超时计时
		if (adInfo != null && mHandler == null) {
			// This timer starts only when no handler exists yet, which happens when the activity
			// was null or finishing in both the constructor and parseData. Otherwise the earlier
			// timers already cover display.
			LogUtil.d(TAG,"chosePlatformAndShow waitime-->" + adInfo.getExtraInfo().getWaitTime());
			mHandler = new Handler(Looper.getMainLooper());
			mHandler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					if (!isShowing && mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "SplashAd show getTimeOut");
					}
					LogUtil.d(TAG, "chosePlatformAndShow ticked");
					
				}
			}, TimeUnit.SECONDS.toMillis(adInfo.getExtraInfo().getWaitTime()));
			
		}
		
		// Nothing happens while a download is marked in progress.
		if (adInfo != null && !isDownloading) {
			// 跳转类型为0或7、没有deeplink且应用已安装时，不展示
			if ((adInfo.getBasicInfo().getJumpType() == 0 || 7 == adInfo.getBasicInfo().getJumpType())
					&& TextUtils.isEmpty(adInfo.getBasicInfo().getDeepLink())
					&& ContextUtil.isApplicationInstalled(mContext, adInfo.getBasicInfo().getPackageName())) {
				if (mSplashAdListener != null) {
					mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, adInfo.getBasicInfo().getPackageName() + " is installeds");

				}
				
			}else {
				String imgUrl = adInfo.getExtraInfo().getImgUrls().get(0);
				
				// getImgPath gives the local path that downloadResource saved to. An empty path
				// means the URL was empty or ended in '/'.
				String imgLocalPath = getImgPath(imgUrl);
				if (TextUtils.isEmpty(imgLocalPath)) {
					if (mSplashAdListener != null) {
						mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "imgUrl is empty");
						
					}
					
				}else {
				    File file = new File(imgLocalPath);
				    // When the file is missing, nothing is reported here, and only a pending timer
				    // can end the request.
				    if (file.exists()) {
                        // Index 0 is taken as the width and index 1 as the height, and -1 in
                        // either marks an unreadable image.
                        int[] dimens = BitmapUtil.getImageDimenByPathName(file.getAbsolutePath());
				        int imgWidth = dimens[0];
				        int imgHeight = dimens[1];
				        
				        // 校验图片宽高是否正确
				        if (imgWidth != -1 && imgHeight != -1) {
				            
				            // The image must match the screen orientation: portrait needs height
				            // at least equal to width, and landscape needs width at least equal to
				            // height. A square image passes either way, while 1080x1920 fails in
				            // landscape.
				            boolean isPortrait = ScreenUtil.isPortrait(mContext);
				            // 竖屏
				            if (isPortrait) {
				                // 图片宽高必须与竖屏方向一致
				                if (imgHeight < imgWidth) {
				                	LogUtil.w(TAG,"adx splash portrait but imgheight < imgwidth");
				                	if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "adx splash portrait but imgheight < imgwidth");

                                    }
                                    return;
								}
				                
				                
                            }else {
                                // 图片宽高必须与横屏方向一致
                                if (imgWidth < imgHeight) {
                                	LogUtil.w(TAG,"adx splash landscape but imgWidth < imgheight");
                                	if (mSplashAdListener != null) {
                                        mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "adx splash landscape but imgWidth < imgheight");

                                    }
                                    return;
                                }
                            }
				            LogUtil.d(TAG, "imgWidth -->" + imgWidth + " imgHeight-->" + imgHeight);
				            
				            int screenWidth = ScreenUtil.getScreenWidth(mContext);
                            int screenHeight = ScreenUtil.getScreenHeight(mContext);
				            LogUtil.d(TAG,"screenWidth-->" + screenWidth + " screenHeight-->" + screenHeight);
				            
				            // The decode target height is the screen height scaled by 1080/1280,
				            // so a 1920-pixel screen gives 1080*1920/1280 = 1620. The target width
				            // is the full screen width.
				            int newH = (int) (1080.0F * screenHeight / 1280.0F);
				            
				            Bitmap bitmap = BitmapUtil.getBitmapFromFile(imgLocalPath, screenWidth, newH);
				            
				            // If the activity is gone, nothing is shown or reported here, and a
				            // pending timer decides the outcome.
				            if (mActivity != null && !mActivity.isFinishing()) {
				                mActivity.runOnUiThread(new Runnable() {
				                    
				                    @Override
				                    public void run() {
				                        // Setting isShowing before the view is built makes any
				                        // pending timeout runnable skip its failure report.
				                        isShowing = true;
				                        // Passes mAdInfo, the ad taken in parseData, rather than
				                        // the adInfo argument; the two are the same when the call
				                        // comes from downloadResource after parseData.
				                        mSplashAdView = new SplashAdView(mActivity, mContainer, mAdInfo, bitmap, mSplashAdListener);
				                        
				                    }
				                });
				                
				            }
				            
				        }else {
				        	// 读取不到图片宽高，表示文件损坏，删除
				        	file.delete();
				        	// The unreadable file is deleted before the failure is reported, so it
				        	// cannot be loaded from disk again.
				        	if (mSplashAdListener != null) {
                                mSplashAdListener.onAdsFailure(mPosId, ValretixAdsError.INTERNAL_ERROR, "img File corruption,delte!!!");
                            }
				        	return;
						}
				    }
					
                }
				
				
			}
			
			
		}
		
	}
	
	/**
	 * Rebuilds the local path from the URL the same way downloadResource does. It returns null for
	 * an empty URL or an empty file name and does not check that the file exists.
	 */
	private String getImgPath(String pImgUrl) {
		String result = null;
		if (!TextUtils.isEmpty(pImgUrl)) {
			String fileName = null;
			try {
				fileName = pImgUrl.substring(pImgUrl.lastIndexOf("/")+1);
			} catch (Exception e) {
				e.printStackTrace();
			}
			if (!TextUtils.isEmpty(fileName)) {
				result = ValretixAdsConfig.AD_SPLASH_ROOT_PATH + fileName;
			}
			
		}
		return result;
		
	}

}

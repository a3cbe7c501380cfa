/*
 * Adapts a native-ad SDK. preload stores credentials and ids and sends a report, then on the UI
 * thread initialises the SDK once per process, builds a single MvNativeHandler per adapter and
 * loads one campaign. The first campaign returned is copied into a NativeAdBean and handed to
 * NativeDownloadManager. Only when that download succeeds is the bean put into NativeCacheManager
 * under the block id and the app told its cache is ready. mStatusCode follows these steps and is
 * what getStatusCode returns, while show, click and unbindView only log the view.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.adutil.parser.NativeAdBean;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adx.download.NativeDownloadManager;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.valretix.listener.NativeDownloadListener;
import com.mobvista.msdk.MobVistaSDK;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.MobVistaSDKFactory;
import com.mobvista.msdk.out.MvNativeHandler;
import com.mobvista.msdk.out.NativeListener;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class MobvistaNative extends BaseNativePlatform {

    /**
     * NAME becomes the bean's platformName and labels every report; CLASS_NAME is the class whose
     * presence preload checks.
     */
    public static final String NAME = "Mobvista";
    public static final String CLASS_NAME = "com.mobvista.msdk.out.MvNativeHandler";
    public static final String VERSION = "8.7.4";
    private static final String TAG = "ValretixAds_MobvistaNative";

    private Context mContext;
    private Activity mActivity;

    /**
     * Starts at 0. It becomes 1 once preload reports and 2 after the bean download succeeds, and 4
     * on a load error, an empty campaign list or a failed download.
     */
    private int mStatusCode = 0;
    /**
     * These four fields keep their last non-empty value, so passing null or "" later leaves the
     * earlier id or key in place.
     */
    private String mOurBlockId = "";
    private String mAppkey = "";
    private String mAppSecret = "";
    private String mBlockId = "";

    /**
     * Stored only when a non-null listener is passed, so a preload without one keeps notifying the
     * earlier listener.
     */
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private MvNativeHandler mMvNativeHandler;

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, String ourBlockId,
            InterstitialAdEventListener listener) {
        // If the SDK class can't be loaded, preload returns before any state is stored or any
        // report is sent.
        try {
            Class<?> aClass = Class.forName(CLASS_NAME);
            if (aClass == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "Mobvista_Native preload: " + appkey + " " + blockId
                + " " + ourBlockId);

        if (listener != null) {
            mInterstitialAdEventListener = listener;
        }
        // Context and activity are captured together and only on the first preload; the handler
        // below is built with this first activity even when a later call passes another.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        if (!TextUtils.isEmpty(appkey)) {
            mAppkey = appkey;
        }
        if (!TextUtils.isEmpty(appSecret)) {
            mAppSecret = appSecret;
        }
        if (!TextUtils.isEmpty(blockId)) {
            mBlockId = blockId;
        }
        // The report and status 1 happen on the caller's thread before the UI-thread work, so
        // getStatusCode already returns 1 when preload returns, before anything has loaded.
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(NAME)
                .setDspVersion(VERSION)
                .setBlockId(mOurBlockId);
        ReportHelper.getInstance().reportNative(builder);
        mStatusCode = 1;

        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // mobvistaStatus is a global flag in ValretixAdsConfig. SDK init and loadAd therefore
                // run once per process, using the key, secret and block id of the first adapter
                // that gets here.
                if (!ValretixAdsConfig.mobvistaStatus) {
                    ValretixAdsConfig.mobvistaStatus = true;
                    MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
                    Map<String, String> map = sdk.getMVConfigurationMap(mAppSecret, mAppkey);
                    sdk.init(map, mContext);
                    loadAd();
                }
                // The handler and its listener are created once. Later preloads call load on the
                // existing handler, whose properties still hold the block id from its first build.
                if (mMvNativeHandler == null) {
                    Map<String, Object> properties = MvNativeHandler.getNativeProperties(mBlockId);
                    // ad_num 1 asks for a single campaign, and onAdLoaded only reads the first
                    // element of the list in any case.
                    properties.put("ad_num", 1);
                    mMvNativeHandler = new MvNativeHandler(properties, mActivity);
                    mMvNativeHandler.setAdListener(new NativeListener.NativeAdListener() {
                        @Override
                        public void onAdLoadError(String s) {
                            // A load error passes the SDK's message string straight through as the
                            // failure message.
                            mStatusCode = 4;
                            if (mInterstitialAdEventListener != null) {
                                mInterstitialAdEventListener.onAdFailed(mOurBlockId,
                                        ValretixAdsError.INTERNAL_ERROR, s);
                            }
                        }

                        // Frame results, impressions and clicks from the SDK are ignored; none of
                        // them sends a report or changes the status.
                        @Override
                        public void onAdFramesLoaded(List<Frame> list) {

                        }

                        @Override
                        public void onAdLoaded(List<Campaign> list, int i) {
                            // A null or empty list is treated as a bean error with
                            // THIRD_INFO_BEAN_ERROR, not as a load error.
                            if (list != null && list.size() > 0) {
                                Campaign campaign = list.get(0);
                                final NativeAdBean nativeAdBean = new NativeAdBean();
                                nativeAdBean.platformName = NAME;
                                nativeAdBean.ourBlockId = mOurBlockId;
                                nativeAdBean.iconUrl = campaign.getIconUrl();
                                nativeAdBean.imageUrl = campaign.getImageUrl();
                                nativeAdBean.title = campaign.getAppName();
                                nativeAdBean.desc = campaign.getAppDesc();
                                // Only icon, image, title and description come from the campaign;
                                // clickUrl and adId are empty strings.
                                nativeAdBean.clickUrl = "";
                                nativeAdBean.adId = "";
                                // Readiness is decided by the download callback, not by
                                // onAdLoaded, so the status stays 1 until the download succeeds or
                                // fails.
                                NativeDownloadManager.getInstance()
                                        .download(mContext, mOurBlockId, nativeAdBean,
                                                new NativeDownloadListener() {
                                                    @Override
                                                    public void onDownloadSucceeded(
                                                            NativeAdBean nativeAdBean) {
                                                        LogUtil.d(TAG,
                                                                "onDownloadSucceeded:" + mOurBlockId);
                                                        // The order is status, then report, then cache put,
                                                        // then onCacheReady, so the app's callback finds the
                                                        // bean already in NativeCacheManager under
                                                        // mOurBlockId.
                                                        mStatusCode = 2;

                                                        ReportHelper.Builder builder = new ReportHelper.Builder()
                                                                .setEventType("04")
                                                                .setDspId(NAME)
                                                                .setDspVersion(VERSION)
                                                                .setBlockId(mOurBlockId);
                                                        ReportHelper.getInstance()
                                                                .reportNative(builder);
                                                        //Cache住原生广告的Bean
                                                        NativeCacheManager.getInstance()
                                                                .putNativeBean(mOurBlockId, nativeAdBean);

                                                        if (mInterstitialAdEventListener != null) {
                                                            mInterstitialAdEventListener
                                                                    .onCacheReady(mOurBlockId);
                                                        }
                                                    }

                                                    @Override
                                                    public void onDownloadFailed(
                                                            NativeAdBean nativeAdBean) {
                                                        LogUtil.d(TAG, "onDownloadFailed");
                                                        // A failed download sets 4 and reports the failure
                                                        // to the app with a fixed message; nothing is cached
                                                        // and no report is sent.
                                                        mStatusCode = 4;
                                                        if (mInterstitialAdEventListener != null) {
                                                            mInterstitialAdEventListener.onAdFailed(mOurBlockId,
                                                                    ValretixAdsError.INTERNAL_ERROR,
                                                                    "NativeAdBean DownloadFailed");
                                                        }
                                                    }
                                                });
                            } else {
                                mStatusCode = 4;
                                if (mInterstitialAdEventListener != null) {
                                    mInterstitialAdEventListener.onAdFailed(mOurBlockId,
                                            ValretixAdsError.THIRD_INFO_BEAN_ERROR, "bean error");
                                }
                            }
                        }

                        @Override
                        public void onLoggingImpression(int i) {

                        }

                        @Override
                        public void onAdClick(Campaign campaign) {

                        }
                    });
                    mMvNativeHandler.load();
                } else {
                    mMvNativeHandler.load();
                }
            }
        });
    }

    /**
     * Called only in the first-time branch, right after sdk.init. It asks the SDK to preload one
     * ad with layout_type 0 for mBlockId, separately from the handler load that follows.
     */
    private void loadAd() {
        MobVistaSDK sdk = MobVistaSDKFactory.getMobVistaSDK();
        Map<String, Object> preloadMap = new HashMap<String, Object>();
        // 填写配置的layout Id
        preloadMap.put("layout_type", 0);
        // 填写 Placement Id
        preloadMap.put("unit_id", mBlockId);
        // 填写广告数量
        preloadMap.put("ad_num", 1);
        sdk.preload(preloadMap);
    }

    @Override
    public void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View view) {
        // Only logs; the bean and the view are not used.
        LogUtil.i(TAG, "Mobvista_Native show: " + view);
    }

    @Override
    public void click(View view, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "Mobvista_Native click: " + view);

    }

    @Override
    public void unbindView(View view, NativeAdBeanPro nativeAdBeanPro) {
        LogUtil.i(TAG, "Mobvista_Native unbindView: " + view);

    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // ourBlockId is ignored, because the adapter keeps a single status for every block.
        return mStatusCode;
    }

}

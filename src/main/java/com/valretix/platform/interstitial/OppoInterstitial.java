/*
 * Adapts the vendor interstitial SDK to BasePlatform. preload first checks that the SDK class
 * loads and that two permissions are granted, then sends a start report. On the UI thread it
 * initialises the SDK once per process. It then reloads the existing ad, or on the first call
 * builds the ad and its listener after a one-second delay. The listener sets statusCode to 2 when
 * ready, 3 when shown and 4 on failure, and passes each event to the report helper and the
 * caller's listener. show only displays the ad when statusCode is 2, so every shown ad needs a new
 * load that reaches onAdReady.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.ContextUtil;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.oppo.mobad.api.MobAdManager;
import com.oppo.mobad.api.ad.InterstitialAd;
import com.oppo.mobad.api.listener.IInterstitialAdListener;

public class OppoInterstitial extends BasePlatform {
    /**
     * 平台SDK入口类,用于快速检测导入的SDK是否合法
     */
    public static final String CLASS_NAME = "com.oppo.mobad.api.ad.InterstitialAd";
    public static final String NAME = "Oppo";
    public static final String VERSION = "2.4.9";
    private static final String TAG = "ValretixAds_OppoInterstitial";

    private InterstitialAd mInterstitialAd;

    /**
     * Set to 1 when a load starts and then changed by the SDK listener; getStatusCode returns it
     * as is.
     */
    private int statusCode = 0;
    private Context mContext;
    private String mAppkey;
    private String mOurBlockId = ""; // 我们广告位的id
    private InterstitialAdEventListener mInterstitialAdEventListener;

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener listener) {
        LogUtil.i(TAG, "Oppo preload： " + appKey + " " + blockId + " " + ourBlockId);
        try {
            // When the SDK is absent, Class.forName throws and the catch returns before any field
            // is set.
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                return;
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        // A null listener keeps the one from an earlier call, so callbacks go to the last non-null
        // listener given.
        if (null != listener) {
            mInterstitialAdEventListener = listener;
        }
        // Without an activity, preload stops here; mContext holds the application context, not the
        // activity.
        if (null != activity) {
            mContext = activity.getApplicationContext();
        } else {
            return;
        }
        // An empty blockId skips everything below without any callback. An empty appKey or
        // ourBlockId keeps the earlier value, so the first loading call must supply the app key
        // used for init.
        if (!TextUtils.isEmpty(blockId)) {
            if (!TextUtils.isEmpty(appKey)) {
                mAppkey = appKey;
            }
            if (!TextUtils.isEmpty(ourBlockId)) {
                mOurBlockId = ourBlockId;
            }
            // READ_PHONE_STATE and WRITE_EXTERNAL_STORAGE must both be granted. If either is
            // missing, the listener gets PERMISSION_ERROR and statusCode is left unchanged.
            if (ContextUtil.checkPermission(mContext, "android.permission.READ_PHONE_STATE")
                    && ContextUtil.checkPermission(mContext, "android.permission.WRITE_EXTERNAL_STORAGE")) {
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                // statusCode becomes 1 before the UI-thread work runs, so a caller polling right
                // after preload already sees a pending load.
                statusCode = 1;
                activity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // oppoStatus is a static flag shared by all instances, so
                        // MobAdManager.init runs once per process with the mAppkey of the first
                        // call that gets this far.
                        if (!ValretixAdsConfig.oppoStatus) {
                            ValretixAdsConfig.oppoStatus = true;
                            MobAdManager.getInstance().init(mContext, mAppkey);
                        }
                        // A later preload reuses the ad object and its listener and only posts
                        // another loadAd to the main looper.
                        if (null != mInterstitialAd) {
                            new Handler(Looper.getMainLooper()).post(new Runnable() {
                                @Override
                                public void run() {
                                    statusCode = 1;
                                    mInterstitialAd.loadAd();

                                }
                            });

                        } else {
                            // The first preload builds the ad with the activity itself, not
                            // mContext, and loads it 1000 ms after the init call above.
                            new Handler(Looper.getMainLooper()).postDelayed(new Runnable() {
                                @Override
                                public void run() {
                                    mInterstitialAd = new InterstitialAd(activity, blockId);
                                    mInterstitialAd.setAdListener(new IInterstitialAdListener() {
                                        @Override
                                        public void onAdShow() {
                                            LogUtil.d("IInterstitialAdListener", "onAdShow");
                                            statusCode = 3;
                                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                            ReportHelper.getInstance().reportInterstitial(builder);
                                            if (mInterstitialAdEventListener != null) {
                                                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
                                            }
                                        }

                                        @Override
                                        public void onAdFailed(String s) {
                                            LogUtil.d("IInterstitialAdListener", "onAdFailed: " + s);
                                            // The SDK's failure text is passed through as the
                                            // message, with INTERNAL_ERROR as the code.
                                            statusCode = 4;
                                            if (mInterstitialAdEventListener != null) {
                                                mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, s);
                                            }
                                        }

                                        @Override
                                        public void onAdReady() {
                                            LogUtil.d("IInterstitialAdListener", "onAdReady");
                                            // Only this callback sets 2, which is the one state
                                            // show accepts.
                                            statusCode = 2;
                                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                            ReportHelper.getInstance().reportInterstitial(builder);
                                            if (mInterstitialAdEventListener != null) {
                                                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
                                            }
                                        }

                                        @Override
                                        public void onAdClick() {
                                            LogUtil.d("IInterstitialAdListener", "onAdClick");
                                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                            ReportHelper.getInstance().reportInterstitial(builder);
                                            if (mInterstitialAdEventListener != null) {
                                                mInterstitialAdEventListener.onAdClick(mOurBlockId);
                                            }
                                        }

                                        @Override
                                        public void onAdClose() {
                                            LogUtil.d("IInterstitialAdListener", "onAdDismissed");
                                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                                            ReportHelper.getInstance().reportInterstitial(builder);
                                            if (mInterstitialAdEventListener != null) {
                                                mInterstitialAdEventListener.onAdClose(mOurBlockId);
                                            }
                                        }
                                    });
                                    statusCode = 1;
                                    mInterstitialAd.loadAd();
                                }
                            }, 1000);
                        }
                    }
                });
            } else {
                if (null != mInterstitialAdEventListener) {
                    mInterstitialAdEventListener.onAdFailed(mOurBlockId, ValretixAdsError.PERMISSION_ERROR, "permission error!");
                }
            }

        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "Oppo show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            this.mOurBlockId = ourBlockId;
        }
        // The try only covers posting the runnable; anything thrown later inside run() on the UI
        // thread is not caught here.
        try {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (null != mInterstitialAd) {
                        // For example, once onAdShow has set 3, a second show call does nothing
                        // until a new loadAd reaches onAdReady and sets 2 again.
                        if (statusCode == 2) {
                            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                            ReportHelper.getInstance().reportInterstitial(builder);
                            mInterstitialAd.showAd();
                        }
                    }
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取状态码
     */
    @Override
    public int getStatusCode(String ourBlockId) {
        // ourBlockId is ignored, because one instance tracks a single status.
        LogUtil.i(TAG, "Oppo getStatusCode： " + statusCode);
        return statusCode;
    }
}

/*
 * Adapts the vendor interstitial SDK to BasePlatform. preload stores the app key and block ids and
 * sends a start report. On the UI thread of the first activity it initialises the SDK once per
 * process, then loads an ad, creating the ad object and its VivoListener on first use.
 * VivoListener updates mStatusCode and relays show, ready, click and close events to the report
 * helper and the caller's listener. show displays whatever the ad object holds, so preload must
 * have run first.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.vivo.mobilead.interstitial.VivoInterstialAd;
import com.vivo.mobilead.listener.IAdListener;
import com.vivo.mobilead.manager.VivoAdManager;
import com.vivo.mobilead.model.VivoAdError;

public class VivoInterstitial extends BasePlatform {
    /**
     * 平台SDK入口类,用于快速检测导入的SDK是否合法
     */
    public static final String CLASS_NAME = "com.vivo.mobilead.manager.VivoAdManager";
    public static final String NAME = "Vivo";
    public static final String VERSION = "1.0.1";
    private static final String TAG = "ValretixAds_VivoInterstitial";

    private VivoInterstialAd mVivoInterstialAd;

    /**
     * 0 before any load, 1 while loading, 2 when ready, 3 once shown and 4 after a failure.
     */
    private int mStatusCode = 0;
    private Context mContext;
    private Activity mActivity;
    private String mAppkey;
    private String mOurBlockId = ""; // 我们广告位的id
    private String mBlockId = "";
    private InterstitialAdEventListener mInterstitialAdEventListener;
    private VivoListener mVivoListener;

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener interstitialAdEventListener) {
        try {
            // When the SDK is absent, Class.forName throws and the catch returns before any field
            // is set.
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "VivoInterstitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "VivoInterstitial preload: " + appKey + " " + blockId + "  " + ourBlockId);

        if (null != interstitialAdEventListener) {
            mInterstitialAdEventListener = interstitialAdEventListener;
        }
        // The activity and context are captured only on the first call; later preloads post to
        // that same activity even if a different one is passed.
        if (mContext == null) {
            mActivity = activity;
            mContext = activity.getApplicationContext();
        }

        // An empty appKey or blockId ends preload with no callback; ourBlockId is replaced only
        // when it is non-empty.
        if (!TextUtils.isEmpty(appKey)) {
            mAppkey = appKey;
            if (!TextUtils.isEmpty(ourBlockId)) {
                mOurBlockId = ourBlockId;
            }
            if (!TextUtils.isEmpty(blockId)) {
                mBlockId = blockId;
                // Unlike the show, click and close reports, this start report carries no block id.
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportInterstitial(builder);
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        // vivoStatus is a static flag shared by all instances, so
                        // VivoAdManager.init runs once per process with the first app key that
                        // reaches this point.
                        if (!ValretixAdsConfig.vivoStatus) {
                            ValretixAdsConfig.vivoStatus = true;
                            VivoAdManager.getInstance().init(mContext, mAppkey);
                        }
                        if (ValretixAdsConfig.vivoStatus) {
                            mStatusCode = 1;
                            // A later preload calls load() on the existing ad object, which keeps
                            // the block id and listener from the first call even if mBlockId has
                            // changed.
                            if (null != mVivoInterstialAd) {
                                mVivoInterstialAd.load();
                            } else {
                                mVivoListener = new VivoListener();
                                mVivoInterstialAd = new VivoInterstialAd(mActivity, mBlockId, mVivoListener);
                                mVivoInterstialAd.load();
                            }
                        } else {
                            mStatusCode = 4;
                        }
                    }
                });
            }
        }
    }

    /**
     * Vivo广告加载监听器
     */
    private class VivoListener implements IAdListener {
        @Override
        public void onAdShow() {
            LogUtil.d(TAG, "onAdShow");
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdShow(mOurBlockId, NAME);
            }
        }

        @Override
        public void onAdFailed(VivoAdError vivoAdError) {
            LogUtil.d(TAG, "onAdFailed: " + vivoAdError.getErrorCode() + "   " + vivoAdError.getErrorMsg());
            // Only the status changes to 4 and the vendor error is logged; no listener callback is
            // made here, so getStatusCode is how a caller sees the failure.
            mStatusCode = 4;
        }

        @Override
        public void onAdReady() {
            LogUtil.d(TAG, "onAdReady");
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onAdClick() {
            LogUtil.d(TAG, "onAdClick");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClick(mOurBlockId);
            }
        }

        @Override
        public void onAdClosed() {
            LogUtil.d(TAG, "onAdClosed");
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mInterstitialAdEventListener != null) {
                mInterstitialAdEventListener.onAdClose(mOurBlockId);
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "VivoInterstitial show: " + activity + " " + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            // An empty ourBlockId keeps the previous id for reports and callbacks.
            this.mOurBlockId = ourBlockId;
        }
        // Runs whatever mStatusCode is: mVivoInterstialAd must already exist from preload, and
        // "14" is reported even when no ad is ready.
        activity.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                ReportHelper.getInstance().reportInterstitial(builder);
                mVivoInterstialAd.showAd();
            }
        });
    }

    @Override
    public int getStatusCode(String ourBlockId) {
        // ourBlockId is not used, because one instance tracks a single status.
        LogUtil.i(TAG, "VivoInterstitial getStatusCode: " + mStatusCode);
        return mStatusCode;
    }
}

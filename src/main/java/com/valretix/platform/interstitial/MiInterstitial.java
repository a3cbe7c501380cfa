/*
 * Wraps the vendor interstitial SDK behind the BasePlatform preload, show and getStatusCode calls.
 * preload stores the caller's listener and block id and sends a start report. It then initialises
 * the SDK on the activity's UI thread and requests an ad. MiAdlistener turns SDK callbacks into
 * status codes, report events and InterstitialAdEventListener calls. mStatusCode and mOurBlockId
 * are shared by preload, show and those callbacks, and show does nothing until a preload has
 * produced a ready ad.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.xiaomi.ad.AdListener;
import com.xiaomi.ad.AdSdk;
import com.xiaomi.ad.adView.InterstitialAd;
import com.xiaomi.ad.common.pojo.AdError;
import com.xiaomi.ad.common.pojo.AdEvent;

public class MiInterstitial extends BasePlatform {

    private static final String TAG = "ValretixAds_MiInterestitial";

    /**
     * 平台SDK入口类,用于快速检测导入的SDK是否合法
     */
    public static final String CLASS_NAME = "com.xiaomi.ad.adView.InterstitialAd";
    public static final String NAME = "Xiaomi";
    public static final String VERSION = "20170622";

    /**
     * Set to 1 when a request is issued, 2 when loaded and 3 once shown; it starts at 0.
     */
    private int mStatusCode;
    private Context mContext;
    private Activity mActivity;
    private InterstitialAd mInterstitialAd;
    private InterstitialAdEventListener mListener;
    private String mOurBlockId = "";

    @Override
    public int getStatusCode(String ourBlockId) {
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            return 2;
        }
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appKey, final String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener listener) {
        try {
            Class clazz = Class.forName(CLASS_NAME);
            if (clazz == null) {
                LogUtil.e(TAG, "MiInterestitial is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // All four values must be non-empty; otherwise preload does nothing and no listener
        // callback fires.
        if (activity != null && !TextUtils.isEmpty(appKey) && !TextUtils.isEmpty(blockId) && !TextUtils.isEmpty(ourBlockId)) {
            mListener = listener;
            mContext = activity.getApplicationContext();
            mActivity = activity;
            mOurBlockId = ourBlockId;
            // Event "03" is reported on every accepted preload, even when the ad is already ready
            // and no new request follows.
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            // The SDK is initialised with appKey only when the ad object is first built, so a
            // later call with a different key does not initialise it again.
            if (mInterstitialAd == null) {
                // The setup and request run later on the UI thread, so mStatusCode becomes 1 when
                // this runnable executes, not when preload returns.
                mActivity.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        AdSdk.initialize(mContext, appKey);
                        AdSdk.setDebugOn();
                        mInterstitialAd = new InterstitialAd(mContext, mActivity);
                        mMiAdlistener = new MiAdlistener();
                        mInterstitialAd.requestAd(blockId, mMiAdlistener);
                        mStatusCode = 1;
                    }
                });
            } else {
                // Later calls request again with the first listener only when no ad is ready; a
                // ready ad is kept as is.
                if (!mInterstitialAd.isReady()) {
                    mActivity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            mInterstitialAd.requestAd(blockId, mMiAdlistener);
                            mStatusCode = 1;
                        }
                    });
                }
            }
        }

    }

    private MiAdlistener mMiAdlistener;

    private class MiAdlistener implements AdListener {

        @Override
        public void onAdLoaded() {
            LogUtil.d(TAG, "onAdLoaded");
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
            ReportHelper.getInstance().reportInterstitial(builder);
            if (mListener != null) {
                mListener.onCacheReady(mOurBlockId);
            }
        }

        @Override
        public void onViewCreated(View pView) {
            LogUtil.d(TAG, "onViewCreated");
        }

        @Override
        public void onAdError(AdError pAdError) {
            // A null error is forwarded as an empty message, and mStatusCode is left as it was.
            LogUtil.d(TAG, "onAdError-->" + (pAdError == null ? "" : pAdError.name()));
            if (mListener != null) {
                mListener.onAdFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, pAdError == null ? "" : pAdError.name());
            }
        }

        @Override
        public void onAdEvent(AdEvent pAdEvent) {
            LogUtil.d(TAG, "AdEvent-->" + pAdEvent.name());
            // Type 0 is handled as a show (status 3, event "05"), 1 as a click ("06") and 2 as a
            // close ("07"); any other type is only logged.
            switch (pAdEvent.mType) {
                case 0:
                    mStatusCode = 3;
                    ReportHelper.Builder showBuilder = new ReportHelper.Builder().setEventType("05").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(showBuilder);
                    if (mListener != null) {
                        mListener.onAdShow(mOurBlockId, NAME);
                    }
                    break;
                case 1:
                    ReportHelper.Builder clickBuilder = new ReportHelper.Builder().setEventType("06").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(clickBuilder);
                    if (mListener != null) {
                        mListener.onAdClick(mOurBlockId);
                    }
                    break;
                case 2:
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("07").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    if (mListener != null) {
                        mListener.onAdClose(mOurBlockId);
                    }
                    break;
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "MiInterstitial show: " + activity + " " + ourBlockId);
        // The block id is replaced before the readiness check, so later callbacks carry this id
        // even if nothing is shown.
        mOurBlockId = ourBlockId;
        // When the SDK reports no ready ad this call does nothing; otherwise "14" is reported just
        // before show() on the UI thread.
        if (mInterstitialAd != null && mInterstitialAd.isReady()) {
            activity.runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14").setDspId(NAME).setDspVersion(VERSION).setBlockId(mOurBlockId);
                    ReportHelper.getInstance().reportInterstitial(builder);
                    mInterstitialAd.show();
                }
            });
        }

    }
}

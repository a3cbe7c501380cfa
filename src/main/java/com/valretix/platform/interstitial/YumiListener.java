/*
 * Receives the SDK's interstitial callbacks by implementing its listener interface directly. It
 * turns each callback into a ReportHelper report, an update of the owning YumiInterstitial's
 * statusCode, and a call on the app's InterstitialAdEventListener. Block ids are read from the
 * adapter at callback time instead of being stored here, so a block id set later by show is the
 * one reported.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;
import android.content.Context;

import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.InterstitialAdEventListener;
import com.yumi.android.sdk.ads.publish.enumbean.LayerErrorCode;
import com.yumi.android.sdk.ads.publish.listener.IYumiInterstititalListener;

public class YumiListener implements IYumiInterstititalListener {

    private static final String TAG = "ValretixAds_YumiListener";
    private Context mContext;
    private Activity mActivity;
    private InterstitialAdEventListener mInterstitialAdEventListener;
    /**
     * The owning adapter must be non-null, because each callback writes its statusCode or reads
     * its current block id.
     */
    private YumiInterstitial mYumiInterstitial;

    public YumiListener(Context context, Activity activity, InterstitialAdEventListener listener,
            YumiInterstitial yumiInterstitial) {
        mContext = context;
        mActivity = activity;
        mInterstitialAdEventListener = listener;
        mYumiInterstitial = yumiInterstitial;
    }

    /**
     * The status does not change; the click is reported with the block id and forwarded as
     * onAdClick.
     */
    public void onInterstitialClicked() {
        LogUtil.d(TAG, "onInterstitialClicked");
        // report
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("06")
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        // The app listener may be null, and every callback checks it, so reporting and status
        // updates still happen without one.
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClick(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPrepared() {
        LogUtil.d(TAG, "onInterstitialPrepared");
        // Status 2 is set before the app hears onCacheReady, so a getStatusCode call made inside
        // that callback already sees it.
        mYumiInterstitial.statusCode = 2;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("04")
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION);
        // This report carries no block id, unlike the click, exposure and close reports.
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onCacheReady(mYumiInterstitial.getOurBlockId());
        }
    }

    @Override
    public void onInterstitialPreparedFailed(LayerErrorCode layerErrorCode) {
        LogUtil.d(TAG,
                "onInterstitialPreparedFailed: " + layerErrorCode.getCode() + " " + layerErrorCode.getMsg());
        // Sets 4 without sending a report; the SDK's code and message are joined, so code 5 with
        // message "x" gives "code:5   message:x".
        mYumiInterstitial.statusCode = 4;
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdFailed(mYumiInterstitial.getOurBlockId(),
                    ValretixAdsError.INTERNAL_ERROR, "code:" + layerErrorCode.getCode() + "   message:" + layerErrorCode
                            .getMsg());
        }
    }

    @Override
    public void onInterstitialExposure() {
        LogUtil.d(TAG, "onInterstitialExposure");
        // Sets 3 on exposure; the app's onAdShow also receives NAME as the platform that showed
        // the ad.
        mYumiInterstitial.statusCode = 3;
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("05")
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);
        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdShow(mYumiInterstitial.getOurBlockId(), YumiInterstitial.NAME);
        }
    }

    @Override
    public void onInterstitialClosed() {
        LogUtil.d(TAG, "onInterstitialClosed");
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("07")
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION)
                .setBlockId(mYumiInterstitial.getOurBlockId());
        ReportHelper.getInstance().reportInterstitial(builder);

        // After the close report, a second report is sent with the same event type and fields that
        // preload sends before building its instance, with no block id; no load is requested here,
        // so the adapter's instance and status stay as they were.
        ReportHelper.Builder preloadBuilder = new ReportHelper.Builder()
                .setEventType("03")
                .setDspId(YumiInterstitial.NAME)
                .setDspVersion(YumiInterstitial.VERSION);
        ReportHelper.getInstance().reportInterstitial(preloadBuilder);

        if (mInterstitialAdEventListener != null) {
            mInterstitialAdEventListener.onAdClose(mYumiInterstitial.getOurBlockId());
        }
    }
}

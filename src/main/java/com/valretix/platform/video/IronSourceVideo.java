/*
 * Adapts the IronSource rewarded-video SDK to the BaseVideoPlatform contract. preload checks that
 * the SDK class can be loaded, sends a report, and then initialises IronSource on the UI thread
 * with a user id. show plays a video only when IronSource says one is available. The inner
 * IronSourceVideoListener receives the SDK callbacks, moves mStatusCode, sends report events and
 * forwards them to the VideoEventListener. Fields tie the steps together: mOurBlockId from show
 * tags later reports, and isReward is set by the reward callback, then read and cleared on close.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ironsource.mediationsdk.IronSource;
import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * IronSource平台对接
 */

public class IronSourceVideo extends BaseVideoPlatform {

    /**
     * VERSION and NAME go out as the DSP version and id on every report this class sends; NAME is
     * also the platform name.
     */
    public static final String VERSION = "6.7.3";
    public static final String NAME = "Supersonic";
    /**
     * Class name that preload loads by reflection to decide whether the SDK is present.
     */
    public static final String CLASS_NAME = "com.ironsource.mediationsdk.IronSource";
    private static final String TAG = "ValretixAds_IronSourceVideo";
    /**
     * Starts at 0. It becomes 1 when preload starts, 2 when an ad becomes available, 3 when one
     * opens and 4 after a show failure.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private Context mContext;
    private VideoEventListener mVideoEventListener;
    private IronSourceVideoListener mIronSourceVideoListener;
    /**
     * Attached to reports and listener calls; it stays empty until show receives a non-empty id,
     * so callbacks before the first show carry an empty id.
     */
    private String mOurBlockId = "";
    /**
     * Set by the reward callback and cleared on close, so each closed ad reports at most one
     * reward.
     */
    private boolean isReward = false;
    /**
     * Passed to IronSource.setUserId. If the advertiser id lookup throws, the placeholder stays,
     * is sent as the user id, and the lookup runs again on the next preload.
     */
    private String adId = "userId";

    /**
     * onPause and onResume pass the activity stored by the last preload or show; the field is null
     * until one of them has run.
     */
    public void onPause() {
        IronSource.onPause(mActivity);
    }

    public void onResume() {
        IronSource.onResume(mActivity);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "IronSourceVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret,
                        VideoEventListener listener) {
        try {
            // A missing class makes forName throw, so preload prints the exception and returns
            // before any field changes.
            Class<?> clz = Class.forName(CLASS_NAME);
            if (clz == null) {
                LogUtil.e(TAG, "IronSourceVideo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "IronSourceVideo preload: activity-->" + activity + " appkey-->" + appkey);
        // A null listener keeps the one given by an earlier preload.
        if (listener != null) {
            mVideoEventListener = listener;
        }

        mActivity = activity;
        // The application context comes from the first preload's activity only and is used for the
        // advertiser id lookup.
        if (mContext == null) {
            mContext = mActivity.getApplicationContext();
        }
        ReportHelper.Builder builder = new ReportHelper.Builder()
                .setEventType("03").setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);

        // Status is set to 1 before the init task has run.
        mStatusCode = 1;
        final Runnable init = new Runnable() {

            @Override
            public void run() {
                // The null check on the listener lets init run once per instance; later preloads
                // only refresh fields and send the report again.
                if (mIronSourceVideoListener == null) {
                    mIronSourceVideoListener = new IronSourceVideoListener();
                    IronSource.setUserId(adId);
                    IronSource.setRewardedVideoListener(mIronSourceVideoListener);
                    IronSource.init(mActivity, appkey);
                }
            }
        };
        // The advertiser id is looked up only while adId still holds its initial value. The init
        // is posted once the lookup ends, so setUserId gets the advertiser id when there is one.
        if ("userId".equals(adId)) {
            new Thread(new Runnable() {

                @Override
                public void run() {
                    try {
                        // Runs off the UI thread, and the init is posted back afterwards whether
                        // or not the lookup succeeded.
                        adId = IronSource.getAdvertiserId(mContext);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    activity.runOnUiThread(init);
                }
            }).start();
        } else {
            activity.runOnUiThread(init);
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "IronSourceVideo show: " + activity + " " + ourBlockId);
        if (activity != null) {
            mActivity = activity;
        }
        // An empty ourBlockId keeps the previous value.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // When no video is available, nothing is reported or shown and no callback fires.
        if (IronSource.isRewardedVideoAvailable()) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId) // 通知展示需要附带广告位ID
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            IronSource.showRewardedVideo();
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Each callback reaches mVideoEventListener only when one has been set.
     */
    private class IronSourceVideoListener implements RewardedVideoListener {

        /*
         * Invoked when the RewardedVideo ad view has opened.
         */
        public void onRewardedVideoAdOpened() {
            LogUtil.d(TAG, "onRewardedVideoAdOpened");
            // Status 3 marks the ad as opened; the report and the onVideoStarted call follow.
            mStatusCode = 3;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        /*
         * Invoked when the RewardedVideo ad view is about to be closed.
         */
        public void onRewardedVideoAdClosed() {
            LogUtil.d(TAG, "onRewardedVideoAdClosed");
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            // The reward report follows the close report, and the listener receives isReward
            // before it is cleared for the next ad.
            if (isReward) {
                ReportHelper.Builder rewardBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(rewardBuilder);
            }
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }

        /*
         * Invoked when there is a change in the ad availability status.
         */
        public void onRewardedVideoAvailabilityChanged(boolean available) {
            LogUtil.d(TAG, "onRewardedVideoAvailabilityChanged: " + available);
            if (available) {
                // Only a change to available is acted on; a change to unavailable leaves
                // mStatusCode unchanged.
                mStatusCode = 2;
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            }
        }

        public void onRewardedVideoAdStarted() {
            LogUtil.d(TAG, "onRewardedVideoAdStarted");
        }

        public void onRewardedVideoAdEnded() {
            LogUtil.d(TAG, "onRewardedVideoAdEnded");
        }

        /*
         * Invoked when the user completed the video and should be rewarded.
         *
         * @param - Placement as an object which contains the reward data
         */
        public void onRewardedVideoAdRewarded(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdRewarded: " + placement);
            // Only records the reward; the report and the listener call wait for
            // onRewardedVideoAdClosed.
            isReward = true;
        }

        /**
         * @param error Shows the {@link IronSourceError}.
         */
        public void onRewardedVideoAdShowFailed(IronSourceError error) {
            LogUtil.d(
                TAG, "onRewardedVideoAdShowFailed: " + error.getErrorCode() + " message:" + error.getErrorMessage());
            // Sets status 4 and forwards the SDK code and message as text with INTERNAL_ERROR; no
            // report event is sent.
            mStatusCode = 4;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR,
                        "code:" + error.getErrorCode() + "   message:" + error.getErrorMessage());
            }
        }

        /*
         * Invoked when the end user clicked on the RewardedVideo ad
         */
        public void onRewardedVideoAdClicked(Placement placement) {
            LogUtil.d(TAG, "onRewardedVideoAdClicked: " + placement);
            // The click report carries the block id from the last show.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("06")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }

        }
    }
}

/*
 * Adapts the Kingsoft ADSDK singleton to BaseVideoPlatform. preload checks that the SDK class
 * exists and stores the listener, activity and block id. On the UI thread it then initialises the
 * SDK once and either marks an already cached ad or asks for a load. show plays only when
 * mStatusCode is 2, which preload or the cache callback sets. KingsoftAdEventListener turns SDK
 * callbacks into reports, status changes and VideoEventListener calls. isReward links
 * onVideoCompletion to the finish sent from onLandingPageClose or onVideoClose.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.ks.client.ads.ADSDK;
import com.ks.client.ads.AdEventListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * 金山广告视频脚本类
 */

public class KingsoftVideo extends BaseVideoPlatform {

    public static final String VERSION = "3.3.0";
    public static final String NAME = "Kingsoft";
    public static final String CLASS_NAME = "com.ks.client.ads.ADSDK";
    private static final String TAG = "ValretixAds_KingsoftVideo";
    private VideoEventListener mVideoEventListener;
    /**
     * Starts at 0. It becomes 1 when preload's UI task runs, 2 when an ad is ready, 3 on start and
     * 4 after a cache, network or video error.
     */
    private int mStatusCode = 0;
    private Activity mActivity;
    private Context mContext;
    private KingsoftAdEventListener mListener;
    private String mOurBlockId = "";
    /**
     * Passed to init, which runs once, so only the first preload's block id reaches the SDK.
     */
    private String mBlockId;
    private boolean isReward = false;

    /**
     * The lifecycle methods pass the activity stored by preload.
     */
    public void onResume() {
        ADSDK.getInstance().onResume(mActivity);
    }

    public void onPause() {
        ADSDK.getInstance().onPause(mActivity);
    }

    public void onDestroy() {
        ADSDK.getInstance().release(mActivity);
    }

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return mStatusCode;
    }

    @Override
    public void preload(final Activity activity, final String appkey, final String blockId, String appSecret,
                        VideoEventListener pVideoEventListener) {

        try {
            Class<?> clz = Class.forName(CLASS_NAME);
            if (clz == null) {
                // When the class is missing, forName throws, and preload prints the exception and
                // returns with no state changed.
                throw new RuntimeException("Kingsoft is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Kingsoft preload: " + appkey + " " + blockId);
        // The listener is replaced on every preload, even by null.
        mVideoEventListener = pVideoEventListener;
        mActivity = activity;
        mContext = mActivity.getApplicationContext();
        mBlockId = blockId;
        LogUtil.i(TAG, "Analysis CACHE_START");
        mActivity.runOnUiThread(new Runnable() {

            @Override
            public void run() {

                mStatusCode = 1;
                // The null check on mListener lets init run once per instance; later preloads only
                // check status and load.
                if (mListener == null) {
                    ADSDK.getInstance().setDebug(false).setLogSwitch(true);
                    mListener = new KingsoftAdEventListener();
                    ADSDK.getInstance().init(mActivity, appkey, mBlockId, mListener);
                }

                // When getAdStatus returns 2, status goes straight to 2 with no load, and no
                // onVideoReady is sent.
                if (ADSDK.getInstance().getAdStatus(mActivity) == 2) {
                    mStatusCode = 2;
                } else {
                    ADSDK.getInstance().load(mActivity);
                }
            }
        });
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.d(TAG, "Kingsoft show-->" + ourBlockId);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Any other status, including 3 during playback, skips the show without a callback.
        if (mStatusCode == 2) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            activity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    ADSDK.getInstance().showAdVideo(activity);
                }
            });
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class KingsoftAdEventListener implements AdEventListener {

        /**
         * Sends the same report whatever isAdExist and code are.
         */
        public void onAdExist(boolean isAdExist, long code) {

            LogUtil.d(TAG, "Kingsoft onAdExist isAdExist-->" + isAdExist + " code-->" + code);
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03").setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoCached(boolean isCached) {
            if (isCached) {
                LogUtil.d(TAG, "Kingsoft video cache sucess");
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("04").setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                // Status moves to 2 only when a listener is set; without one, show will not play
                // the cached video.
                if (mVideoEventListener != null) {
                    mStatusCode = 2;
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
            } else {
                mStatusCode = 4;
                LogUtil.d(TAG, "Kingsoft video cache failure");
            }
        }

        public void onVideoError(String reason) {

            LogUtil.d(TAG, "Kingsoft onVideoError-->" + reason);
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onPlayFailed(mOurBlockId);
            }
        }

        public void onVideoStart() {

            LogUtil.d(TAG, "Kingsoft onVideoStart-->");
            // isReward is true only between a completion and the next close, so a start in that
            // span sends no report or callback.
            if (!isReward) {
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("05")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
                if (mVideoEventListener != null) {
                    mStatusCode = 3;
                    mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
                }
            }
        }

        public void onNetRequestError(String reason) {

            LogUtil.d(TAG, "Kingsoft onNetRequestError-->" + reason);
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, reason);
            }
        }

        public void onDownloadStart() {
            LogUtil.d(TAG, "Kingsoft onDownloadStart");
        }

        public void onLandingPageClose(boolean status) {

            LogUtil.d(TAG, "Kingsoft onLandingPageClose-->" + status);
            // The reward report and the finish callback both use the flag from onVideoCompletion;
            // clearing it afterwards stops the next ad from inheriting it.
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

        public void onVideoCompletion(boolean isLookBack) {

            LogUtil.d(TAG, "Kingsoft onVideoCompletion-->" + isLookBack);
            // A look-back completion grants no reward, but the report is sent in both cases.
            if (!isLookBack) {
                isReward = true;
            }
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07").setBlockId(mOurBlockId)
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoClose(int closedPosition) {

            LogUtil.d(TAG, "Kingsoft onVideoClose-->" + closedPosition);
            // The finish goes out with the reward that the completion set; it is cleared there.
            onLandingPageClose(false);
        }
    }
}

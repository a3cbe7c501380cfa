/*
 * Adapts the Lenovo VideoAdvert SDK to BaseVideoPlatform. The first preload initialises LestoreAD
 * once per process through the shared ValretixAdsConfig.lenovoStatus flag. On the UI thread it
 * then creates a VideoAdvert with the inner LenovoListener and loads it, while later preloads
 * reload that advert unless status is 1. show sends a report and plays the advert on the stored
 * activity. LenovoListener moves mStatusCode and isReward and forwards events to the
 * VideoEventListener.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.lestore.ad.sdk.LestoreAD;
import com.lestore.ad.sdk.VideoAdvert;
import com.lestore.ad.sdk.listener.VideoAdvertListener;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

/**
 * Lenovo平台脚本类
 */

public class LenovoAdVideo extends BaseVideoPlatform {

    public static final String VERSION = "3.3";
    public static final String NAME = "LenovoAd";
    public static final String CLASS_NAME = "com.lestore.ad.sdk.VideoAdvert";
    private static final String TAG = "ValretixAds_LenovoVideo";
    /**
     * Starts at 0. It becomes 1 on the first preload, 2 after a successful request, 3 once show
     * runs and 4 after a failed request.
     */
    private int mStatusCode = 0;
    private LenovoListener mLenovoListener;
    private VideoEventListener mVideoEventListener;
    private Activity mActivity;
    private Context mContext;
    private VideoAdvert mVideoAdvert;
    private String mAppKey;
    /**
     * Decides on dismiss whether a reward is reported. The show callback sets it; dismiss or a
     * failed request clears it.
     */
    private boolean isReward;
    private String mOurBlockId = "";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "LenovoVideo getStatusCode: " + mStatusCode);
        return mStatusCode;
    }

    /**
     * Only frees an advert that preload's UI task has created.
     */
    public void onDestroy() {
        if (mVideoAdvert != null) {
            mVideoAdvert.destroy();
        }
    }

    @Override
    public void preload(final Activity activity, String appkey, String blockId, String appSecret,
                        VideoEventListener videoEventListener) {
        try {
            Class<?> clz = Class.forName(CLASS_NAME);
            if (clz == null) {
                LogUtil.e(TAG, "Lenovo is not exist!");
                throw new RuntimeException("Lenovo is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }

        LogUtil.i(TAG, "Lenovo preload: " + activity + " " + appkey + " " + blockId);
        // A null activity returns after the class check, with nothing stored or reported.
        if (activity == null) {
            return;
        }

        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        mVideoEventListener = videoEventListener;
        mActivity = activity;
        mAppKey = appkey;
        // mLenovoListener is assigned inside the posted task, so it stays null until that task
        // runs; it marks whether the advert has been created.
        if (mLenovoListener == null) {
            // The flag lives in ValretixAdsConfig, so LestoreAD.init runs once across all
            // instances. It is posted before the advert task, so init runs first.
            if (!ValretixAdsConfig.lenovoStatus) {
                ValretixAdsConfig.lenovoStatus = true;
                activity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        LestoreAD.init(mContext);
                    }
                });
            }

            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    mLenovoListener = new LenovoListener();
                    mVideoAdvert = new VideoAdvert(mActivity, "", mLenovoListener);
                    mVideoAdvert.loadVideoAd();
                }
            });
            // Status 1 and the report are set at once, before the posted load has run.
            mStatusCode = 1;

            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("03").setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        } else {
            // With status 1 no reload is posted; with any other status and an existing advert, the
            // same advert loads again.
            if (mStatusCode != 1 && mVideoAdvert != null) {
                mActivity.runOnUiThread(new Runnable() {

                    @Override
                    public void run() {
                        mVideoAdvert.loadVideoAd();
                    }
                });
            }
        }
    }

    @Override
    public void show(final Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "LenovoVideo show: " + activity);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // show needs only a stored activity, not status 2, so it reports and asks to play even
        // when no ad has loaded; status becomes 3 after the call.
        if (mActivity != null) {
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("14")
                    .setBlockId(mOurBlockId) // 展示通知需要携带广告位ID
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            mActivity.runOnUiThread(new Runnable() {

                @Override
                public void run() {
                    if (mVideoAdvert != null) {
                        mVideoAdvert.showVideoAd();
                    }

                    mStatusCode = 3;
                }
            });
        }
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    private class LenovoListener implements VideoAdvertListener {

        /**
         * Marks the ad as ready and reports it, but sends no onVideoReady to the listener.
         */
        public void onVideoRequestSuccess() {

            LogUtil.d(TAG, "onVideoRequestSuccess");
            mStatusCode = 2;
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("04")
                    .setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
        }

        public void onVideoRequestFailed(String reason) {

            LogUtil.d(TAG, "onVideoRequestFailed-->" + reason);
            mStatusCode = 4;

            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, reason);
            }
            // Clearing here stops a failed request from carrying a reward into a later dismiss.
            isReward = false;
        }

        public void onVideoShowSuccess() {

            LogUtil.d(TAG, "onVideoShowSuccess");
            // A successful show already counts as rewarded, so dismiss reports a reward for every
            // shown ad.
            isReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        public void onVideoDismiss() {

            LogUtil.d(TAG, "onVideoDismiss");
            // Sends report 05, then 08 when isReward is set, then 07. Only then does it call
            // onVideoFinished with the flag, and it clears the flag last.
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (isReward) {
                ReportHelper.Builder rewardBuilder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(rewardBuilder);
            }
            ReportHelper.Builder finishBuilder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(finishBuilder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
            isReward = false;
        }
    }
}

/*
 * Adapts the Centrixlink video SDK to the BaseVideoPlatform contract. preload starts the shared
 * SDK instance once and registers an inner listener, and show plays an ad only after that listener
 * has set the status code to 2. The SDK's callbacks update mStatusCode, send report events through
 * ReportHelper, and forward ready, start, finish, click and failure to the VideoEventListener
 * stored by preload. The id given to show is kept in mOurBlockId and tagged on later reports, so
 * callbacks that fire before any show carry an empty string.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.centrixlink.SDK.Centrixlink;
import com.centrixlink.SDK.CentrixlinkVideoADListener;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.util.Map;

public class CentrixLinkVideo extends BaseVideoPlatform{

    public static final String NAME = "CentrixLink";
    public static final String VERSION = "2.5.2";

    public static final String CLASS_NAME = "com.centrixlink.SDK.Centrixlink";

    private static final String TAG = "ValretixAds_CentrixLinkVideo";

    private Centrixlink mCentrixlink;
    private Activity mActivity;
    private Context mContext;

    private VideoEventListener mVideoEventListener;
    /**
     * Status the caller polls: 0 until the SDK reports, 1 or 2 from a repeated preload, 2 when an
     * ad is playable, 3 after a play starts or when nothing is playable, 4 after a show failure.
     */
    private int mStatusCode = 0;

    private String mOurBlockId = "";
    private CentrixLinkListener mCentrixLinkListener;
    /**
     * Set by show and read in the did-show callback to log how many milliseconds the ad took to
     * appear.
     */
    private long startTime;

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "CentrixLinkSDK getStatusCode: "+ mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener pVideoEventListener) {
        // The lookup throws when the SDK class is absent, and the catch then returns before any
        // field or report is touched.
        try {
            Class clazz = Class.forName(CLASS_NAME);

            if (clazz == null) {
                LogUtil.e(TAG, "CentrixLinkSDK is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        LogUtil.i(TAG, "CentrixLinkSDK preload: activity-->"+activity+" appkey-->"+appkey+" blockid-->"+blockId);
        mVideoEventListener = pVideoEventListener;
        mActivity = activity;
        // Only the first preload captures the application context; later calls keep it even if
        // they pass another activity.
        if (mContext == null) {
            mContext = activity.getApplicationContext();
        }
        // Report Video Preload Event
        ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("03")
                .setDspId(NAME).setDspVersion(VERSION);
        ReportHelper.getInstance().reportVideo(builder);
        // The first preload starts the SDK and then waits for its playability callback. A later
        // preload polls the SDK directly instead, giving 2 when it is playable and 1 otherwise,
        // and does not call onVideoReady.
        if (mCentrixlink == null) {
            mCentrixlink = Centrixlink.sharedInstance();
            mCentrixLinkListener = new CentrixLinkListener();
            mCentrixlink.startWithAppID(mActivity, appkey, appSecret);
            mCentrixlink.addEventListeners(mCentrixLinkListener);
        } else {
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 1;
            }
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "CentrixLinkSDK show: "+ourBlockId);
        startTime = System.currentTimeMillis();
        // A null or empty id keeps the previous block id, so reports carry the last non-empty one.
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        //检测到广告可以播放
        if (mStatusCode == 2) {
            // Report Video Check Event
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mCentrixlink != null) {
                // Plays on the activity stored by preload, not on the one passed to show.
                mCentrixlink.playAD(mActivity);
            } else {
                if (mVideoEventListener != null) {
                    mVideoEventListener.onPlayFailed(mOurBlockId);
                }
            }
        }
    }

    /**
     * Detaches the listener from the shared SDK instance and clears its debug callback;
     * mCentrixlink is not cleared, so a later preload polls playability instead of starting the
     * SDK again.
     */
    public void onDestroy() {
        Centrixlink centrixlink = Centrixlink.sharedInstance();
        if (mCentrixLinkListener != null) {
            centrixlink.removeEventListeners(mCentrixLinkListener);
        }
        centrixlink.setDebugCallBack(null);
    }

    public void onResume() {

    }

    public void onPause() {

    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    /**
     * Turns each SDK lifecycle callback into a status change, a report event and a call on
     * mVideoEventListener.
     */
    private class CentrixLinkListener implements CentrixlinkVideoADListener {

        @Override
        public void centrixLinkAdPlayability(boolean isAdPlayable) {
            LogUtil.d(TAG, "centrixLinkHasPreloadAD-->"+isAdPlayable);
            // The ready event is reported without a block id, unlike the later play, click and
            // finish events.
            if (isAdPlayable) {
                mStatusCode = 2;
                if (mVideoEventListener != null) {
                    mVideoEventListener.onVideoReady(mOurBlockId);
                }
                // Report Video Ready Event
                ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                        .setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            } else {
                mStatusCode = 3;
            }

        }

        @Override
        public void centrixLinkVideoADWillShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADWillShow-->");
        }

        @Override
        public void centrixLinkVideoADDidShow(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADDidShow-->");
            LogUtil.d(TAG, "time------>"+ (System.currentTimeMillis()- startTime));
            mStatusCode = 3;
            // Report Video Play Event
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        @Override
        public void centrixLinkVideoADClose(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADClose-->");
            // After a close the SDK may already hold another ad, so the status goes back to 2 when
            // one is playable and to 3 otherwise.
            if (mCentrixlink.isAdPlayable()) {
                mStatusCode = 2;
            } else {
                mStatusCode = 3;
            }

            // The SDK's playFinished entry decides the reward: when it is true, the reward event
            // is reported before the finished event and true is passed to onVideoFinished.
            boolean isReawrd = (Boolean) map.get("playFinished");
            if (isReawrd) {
                // Report Video Reward Event
                ReportHelper.Builder builder = new ReportHelper.Builder()
                        .setEventType("08")
                        .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
                ReportHelper.getInstance().reportVideo(builder);
            }
            // Report Video Finished Event
            ReportHelper.Builder builder = new ReportHelper.Builder()
                    .setEventType("07")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoFinished(mOurBlockId, isReawrd);
            }
        }

        @Override
        public void centrixLinkVideoADShowFail(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADShowFail-->" + map.get("error"));
            if (mVideoEventListener != null) {
                // The status moves to 4 only when a listener is attached; without one the failure
                // is only logged.
                mStatusCode = 4;
                // The error value becomes text by string concatenation, so a missing entry is
                // passed as "null".
                mVideoEventListener.onVideoFailed(mOurBlockId, ValretixAdsError.INTERNAL_ERROR, map.get("error")+"");
            }
        }

        @Override
        public void centrixLinkVideoADAction(Map map) {
            LogUtil.d(TAG, "centrixLinkVideoADAction-->");
            // Report Video Click Event
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
        }
    }
}

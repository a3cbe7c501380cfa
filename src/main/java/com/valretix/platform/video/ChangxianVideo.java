/*
 * Adapts the Dianyun streaming SDK to the BaseVideoPlatform contract. preload checks the activity,
 * the app key and a numeric block id, initialises the SDK, and asks it whether the collected block
 * ids are playable. A playability listener then sets mStatusCode to 2 and reports readiness. show
 * launches the ad for the last parsed block id through a second listener, which reports start,
 * click and stop and forwards them to the VideoEventListener. The status, the block ids and the
 * reward flag are fields shared by the outer class and both inner listeners.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import cn.idianyun.streaming.DianyunSdk;
import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

import com.valretix.adutil.network.ReportHelper;
import com.valretix.common.utils.LogUtil;
import com.valretix.listener.VideoEventListener;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;

/**
 * Changxian SDK
 */

public class ChangxianVideo extends BaseVideoPlatform {

    public static final String NAME = "Changxian";
    public static final String VERSION = "2.4.0";

    public static final String CLASS_NAME = "cn.idianyun.streaming.DianyunSdk";

    private static final String TAG = "ValretixAds_DianyunVideo";

    private static final int SECOND = 1000;
    /**
     * Status the caller polls: 0 until a check finds an ad playable, 2 once the first checked
     * entry is playable, 3 once a play has started.
     */
    private int mStatusCode = 0;

    private Context mContext;
    private Activity mActivity;
    private VideoEventListener mVideoEventListener;
    private String mAppkey;
    /**
     * Last block id parsed in preload; show launches this one even when mBlockIds holds several.
     */
    private int mBlockIdInt;
    private boolean isReward;
    private boolean isInitSDk;
    private String mOurBlockId = "";
    private boolean isPreload;

    private DianyunListener mListener;
    private DianyunPlayableListener mPlayableListener;
    /**
     * Every distinct numeric block id passed to preload; each preload checks the whole list again.
     */
    private List<Integer> mBlockIds = new ArrayList<>();

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        LogUtil.i(TAG, "DianyunVideo getStatusCode"+mStatusCode);
        return mStatusCode;
    }

    @Override
    public void preload(Activity activity, String appkey, String blockId, String appSecret, VideoEventListener pVideoEventListener) {
        try {
            Class clazz = Class.forName(CLASS_NAME);

            if (clazz == null) {
                LogUtil.e(TAG, "Dianyun is not exist!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            return;
        }
        // A null activity ends preload early. An empty app key also does, but only after the
        // activity and context are stored.
        if (activity == null) {
            LogUtil.e(TAG, "activity not be null");
            return;
        }
        this.mActivity = activity;
        mContext = mActivity.getApplicationContext();
        if (TextUtils.isEmpty(appkey)) {
            LogUtil.e(TAG, "appkey not be null");
            return;
        }
        mAppkey = appkey;
        // An empty block id is only logged, and the check below runs with the ids gathered so far.
        // A non-numeric id aborts the preload. For example, "42" adds 42 once, even if it is
        // preloaded twice.
        if (TextUtils.isEmpty(blockId)) {
            LogUtil.e(TAG, "blockId not be null");
        } else {
            try {
                mBlockIdInt= Integer.parseInt(blockId);
                if (!mBlockIds.contains(mBlockIdInt)) {
                    mBlockIds.add(mBlockIdInt);
                }
            } catch (Exception e) {
                e.printStackTrace();
                return;
            }
        }

        mVideoEventListener = pVideoEventListener;
        LogUtil.i(TAG, "DianyunVideo preload appkey-->"+mAppkey+" blockId-->"+blockId);
        // isInitSDk holds the result of init, so a failed init is tried again on the next preload,
        // along with a new playability listener.
        if (!isInitSDk) {
            mPlayableListener = new DianyunPlayableListener();
            isInitSDk = DianyunSdk.getInstance().init(mContext, mAppkey);
        }
        // Runs on every preload, including one whose init returned false.
        DianyunSdk.getInstance().checkPlayable(mBlockIds, mPlayableListener);
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        LogUtil.i(TAG, "DianyunVideo show: "+ activity);
        if (!TextUtils.isEmpty(ourBlockId)) {
            mOurBlockId = ourBlockId;
        }
        // Any status other than 2 makes show do nothing and call no listener.
        if (mStatusCode == 2) {
            // The launch listener is built once, holding the first show's activity weakly, and is
            // reused for every later show.
            if (mListener == null) {
                mListener = new DianyunListener(activity);
            }
            // Report Video Check Event
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("14")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);

            // Launch uses the activity passed here, not the one stored by preload.
            DianyunSdk.getInstance().launch(activity, mListener, mBlockIdInt, true);
        }
    }

    /**
     * Releases the SDK through its static finish call. isInitSDk is not reset, so a later preload
     * skips init.
     */
    public void onDestroy() {

        DianyunSdk.finiSdk();
    }

    @Override
    public String[] requiredPermission() {
        return new String[]{
                "android.permission.INTERNET"
        };
    }

    private class DianyunListener implements DYSdkListener {
        private WeakReference<Context> weakContext;

        public DianyunListener(Context context) {
            weakContext = new WeakReference<Context>(context);
        }

        /**
         * Marks the play as started by setting status 3 and isReward, which onStop reads.
         */
        public void onStart() {

            LogUtil.d(TAG, "onStart");
            // Report Video Play Event
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("05")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            mStatusCode = 3;
            isReward = true;
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoStarted(mOurBlockId, NAME);
            }
        }

        public void onStop() {
            LogUtil.i(TAG, "Dianyun onStop");
            // Finished is always reported on stop; reward is reported before it only when isReward
            // is set, which onStart does: the SDK reports no completion of its own, so a play that
            // started is rewarded when it stops.
            if (isReward) {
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
                mVideoEventListener.onVideoFinished(mOurBlockId, isReward);
            }
        }

        public boolean onDownloadClick(String s) {
            LogUtil.d(TAG, "Dianyun onDownloadClick-->"+s);
            // Report Video Click Event
            ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("06")
                    .setBlockId(mOurBlockId).setDspId(NAME).setDspVersion(VERSION);
            ReportHelper.getInstance().reportVideo(builder);
            if (mVideoEventListener != null) {
                mVideoEventListener.onVideoClick(mOurBlockId);
            }
            return true;
        }
    }

    private class DianyunPlayableListener implements OnCheckPlayableListener {

        public void onCheckPlayable(List<Integer> adIds, List<Boolean> playable) {
            LogUtil.d(TAG, "onCheckPlayable playable-->"+adIds+"   "+playable);
            // Only the first entry of playable is read. With mBlockIds holding 7 and then 9,
            // readiness follows that first entry, while show launches 9.
            if (mBlockIds.size() > 0) {
                boolean isPlayable = playable.get(0);
                // A false result leaves the status unchanged, so a 2 from an earlier check stays,
                // and no callback is made.
                if (isPlayable) {
                    mStatusCode = 2;
                    // Report Video Ready Event
                    ReportHelper.Builder builder = new ReportHelper.Builder().setEventType("04")
                            .setDspId(NAME).setDspVersion(VERSION);
                    ReportHelper.getInstance().reportVideo(builder);
                    if (mVideoEventListener != null) {
                        mVideoEventListener.onVideoReady(mOurBlockId);
                    }
                }
            }
        }
    }
}

package com.ks.client.ads;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

/**
 * Stand-in (stubs/) for the com.ks.client.ads rewarded video SDK. After init with an app key and
 * a position id, load fetches one video and reports onAdExist and onVideoCached on the main looper
 * (onNetRequestError without them); getAdStatus is 2 while a video is cached. showAdVideo plays it
 * to the end: onVideoStart, onVideoCompletion(false) (watched, not a replay), then the user closes
 * it at its end with onVideoClose. Each load serves one show.
 */
public class ADSDK {

    private static final String TAG = "KsAdSdk";
    private static final ADSDK sInstance = new ADSDK();
    private static final int VIDEO_SECONDS = 15;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private boolean mLog;
    private String mAppKey;
    private String mPosId;
    private AdEventListener mListener;
    private boolean mCached;

    public static ADSDK getInstance() {
        return sInstance;
    }

    public ADSDK setDebug(boolean debug) {
        return this;
    }

    public void setLogSwitch(boolean on) {
        mLog = on;
    }

    public void init(Activity activity, String appKey, String posId, AdEventListener listener) {
        mAppKey = appKey;
        mPosId = posId;
        mListener = listener;
        mCached = false;
        if (mLog) {
            Log.d(TAG, "init " + appKey + " " + posId);
        }
    }

    public int getAdStatus(Activity activity) {
        return mCached ? 2 : 0;
    }

    public void load(Activity activity) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (mAppKey == null || mAppKey.isEmpty() || mPosId == null || mPosId.isEmpty()) {
                    mListener.onNetRequestError("invalid app key or position id");
                    return;
                }
                mListener.onAdExist(true, 0);
                mCached = true;
                mListener.onVideoCached(true);
            }
        });
    }

    public void showAdVideo(Activity activity) {
        final boolean cached = mCached;
        mCached = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null) {
                    return;
                }
                if (!cached) {
                    mListener.onVideoError("no video cached");
                    return;
                }
                mListener.onVideoStart();
                mListener.onVideoCompletion(false);
                mListener.onVideoClose(VIDEO_SECONDS);
            }
        });
    }

    public void onResume(Activity activity) {
    }

    public void onPause(Activity activity) {
    }

    public void release(Activity activity) {
        mCached = false;
    }
}

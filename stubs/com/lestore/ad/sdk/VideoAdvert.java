package com.lestore.ad.sdk;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import com.lestore.ad.sdk.listener.VideoAdvertListener;

/**
 * Stand-in (stubs/) for the com.lestore.ad.sdk rewarded video SDK: one video (an empty position id
 * is the app's default position). loadVideoAd reports onVideoRequestSuccess on the main looper
 * once LestoreAD.init has run (onVideoRequestFailed otherwise); showVideoAd plays the loaded video
 * to the end (onVideoShowSuccess) and reports onVideoDismiss when the user leaves it. Each load
 * serves one show.
 */
public class VideoAdvert {

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final VideoAdvertListener mListener;
    private boolean mLoaded;
    private boolean mDestroyed;

    public VideoAdvert(Activity activity, String posId, VideoAdvertListener listener) {
        mListener = listener;
    }

    public void loadVideoAd() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (!LestoreAD.isInitialized()) {
                    mListener.onVideoRequestFailed("sdk not initialized");
                    return;
                }
                mLoaded = true;
                mListener.onVideoRequestSuccess();
            }
        });
    }

    public void showVideoAd() {
        final boolean loaded = mLoaded;
        mLoaded = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (mDestroyed) {
                    return;
                }
                if (!loaded) {
                    mListener.onVideoRequestFailed("no video loaded");
                    return;
                }
                mListener.onVideoShowSuccess();
                mListener.onVideoDismiss();
            }
        });
    }

    public void destroy() {
        mDestroyed = true;
        mLoaded = false;
    }
}

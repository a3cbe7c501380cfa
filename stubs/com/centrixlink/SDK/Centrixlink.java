package com.centrixlink.SDK;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Stand-in (stubs/) for the com.centrixlink.SDK rewarded video SDK. startWithAppID with an app id
 * and key loads a video and reports its playability to the registered listeners on the main
 * looper; playAD plays it to the end (will show, did show, close with "playFinished" true), then
 * loads the next one. Without a playable video the show fails with an "error" entry.
 */
public class Centrixlink {

    private static final Centrixlink sInstance = new Centrixlink();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final List<CentrixlinkVideoADListener> mListeners = new ArrayList<>();
    private boolean mStarted;
    private boolean mPlayable;
    private Object mDebugCallBack;

    public static Centrixlink sharedInstance() {
        return sInstance;
    }

    public void startWithAppID(Activity activity, String appId, String appKey) {
        mStarted = appId != null && !appId.isEmpty() && appKey != null && !appKey.isEmpty();
        loadNext();
    }

    public void addEventListeners(CentrixlinkVideoADListener listener) {
        if (!mListeners.contains(listener)) {
            mListeners.add(listener);
        }
    }

    public void removeEventListeners(CentrixlinkVideoADListener listener) {
        mListeners.remove(listener);
    }

    public boolean isAdPlayable() {
        return mPlayable;
    }

    public void playAD(Activity activity) {
        final boolean playable = mPlayable;
        mPlayable = false;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                Map<String, Object> info = new HashMap<>();
                for (CentrixlinkVideoADListener listener : new ArrayList<>(mListeners)) {
                    if (!playable) {
                        info.put("error", "no ad to play");
                        listener.centrixLinkVideoADShowFail(info);
                        continue;
                    }
                    listener.centrixLinkVideoADWillShow(info);
                    listener.centrixLinkVideoADDidShow(info);
                    Map<String, Object> close = new HashMap<>();
                    close.put("playFinished", Boolean.TRUE);
                    listener.centrixLinkVideoADClose(close);
                }
                if (playable) {
                    loadNext();
                }
            }
        });
    }

    public void setDebugCallBack(Object callBack) {
        mDebugCallBack = callBack;
    }

    private void loadNext() {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                mPlayable = mStarted;
                for (CentrixlinkVideoADListener listener : new ArrayList<>(mListeners)) {
                    listener.centrixLinkAdPlayability(mPlayable);
                }
            }
        });
    }
}

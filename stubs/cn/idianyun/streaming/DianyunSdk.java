package cn.idianyun.streaming;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import cn.idianyun.streaming.listener.DYSdkListener;
import cn.idianyun.streaming.listener.OnCheckPlayableListener;

import java.util.ArrayList;
import java.util.List;

/**
 * Stand-in (stubs/) for the cn.idianyun.streaming playable ad SDK. init starts it with an app key;
 * checkPlayable answers on the main looper whether each ad id can be played (a positive id, once
 * started); launch plays that ad: onStart, then onStop when the user leaves it. finiSdk stops the
 * SDK.
 */
public class DianyunSdk {

    private static final DianyunSdk sInstance = new DianyunSdk();

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private String mAppKey;

    public static DianyunSdk getInstance() {
        return sInstance;
    }

    /**
     * Returns true when the SDK is started (a non-empty app key).
     */
    public boolean init(Context context, String appKey) {
        mAppKey = appKey;
        return isStarted();
    }

    public void checkPlayable(final List<Integer> adIds, final OnCheckPlayableListener listener) {
        final List<Integer> ids = new ArrayList<>(adIds);
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                List<Boolean> playable = new ArrayList<>();
                for (Integer id : ids) {
                    playable.add(isStarted() && id != null && id > 0);
                }
                listener.onCheckPlayable(ids, playable);
            }
        });
    }

    public void launch(Activity activity, final DYSdkListener listener, final int adId, boolean landscape) {
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isStarted() && adId > 0) {
                    listener.onStart();
                    listener.onStop();
                }
            }
        });
    }

    public static void finiSdk() {
        sInstance.mAppKey = null;
    }

    private boolean isStarted() {
        return mAppKey != null && !mAppKey.isEmpty();
    }
}

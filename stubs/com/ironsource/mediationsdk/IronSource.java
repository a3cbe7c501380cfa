package com.ironsource.mediationsdk;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.ironsource.mediationsdk.logger.IronSourceError;
import com.ironsource.mediationsdk.model.Placement;
import com.ironsource.mediationsdk.sdk.RewardedVideoListener;

import java.util.UUID;

/**
 * Stand-in (stubs/) for the com.ironsource.mediationsdk rewarded video SDK. init with an app key
 * loads a video and reports its availability on the main looper; showRewardedVideo plays it to the
 * end (opened, started, ended, rewarded, closed), then loads the next one and reports it available.
 * Without an available video the show fails.
 */
public class IronSource {

    private static final Handler sHandler = new Handler(Looper.getMainLooper());
    private static final String sAdvertiserId = UUID.randomUUID().toString();
    private static RewardedVideoListener sListener;
    private static String sAppKey;
    private static String sUserId;
    private static boolean sAvailable;

    /**
     * Empty in this stub, unlike IronSource, where these calls pass the activity's pause and
     * resume to the SDK.
     */
    public static void onPause(Activity activity) {
    }

    public static void onResume(Activity activity) {
    }

    /**
     * A random UUID per process here, unlike IronSource, which returns the device's advertising
     * id.
     */
    public static String getAdvertiserId(Context context) {
        return sAdvertiserId;
    }

    public static void setUserId(String userId) {
        sUserId = userId;
    }

    public static void setRewardedVideoListener(RewardedVideoListener listener) {
        sListener = listener;
    }

    public static void init(Activity activity, String appKey) {
        sAppKey = appKey;
        loadNext();
    }

    public static boolean isRewardedVideoAvailable() {
        return sAvailable;
    }

    public static void showRewardedVideo() {
        final boolean available = sAvailable;
        sAvailable = false;
        // No video is shown: the callbacks follow at once.
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                if (sListener == null) {
                    return;
                }
                if (!available) {
                    sListener.onRewardedVideoAdShowFailed(new IronSourceError(509, "No ads to show"));
                    return;
                }
                sListener.onRewardedVideoAdOpened();
                sListener.onRewardedVideoAdStarted();
                sListener.onRewardedVideoAdEnded();
                sListener.onRewardedVideoAdRewarded(new Placement("DefaultRewardedVideo", "coins", 1));
                sListener.onRewardedVideoAdClosed();
                loadNext();
            }
        });
    }

    private static void loadNext() {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                sAvailable = sAppKey != null && !sAppKey.isEmpty();
                if (sListener != null) {
                    sListener.onRewardedVideoAvailabilityChanged(sAvailable);
                }
            }
        });
    }
}

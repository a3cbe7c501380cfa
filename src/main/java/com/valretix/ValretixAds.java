/*
 * Keeps a static init flag that the ad classes check before doing anything. init stores the
 * application context, app key, landing time, session id and the preference store, and only then
 * sets the flag. A null activity or empty key is logged and leaves the flag as it was. The
 * lifecycle methods only forward to ValretixVideoAd; onDestroy also ends the ClientProperties
 * session.
 */
package com.valretix;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.util.Log;

import com.valretix.common.utils.PrefUtil;
import com.valretix.properties.ClientProperties;

/**
 * SDK entry point: the game's Activity calls init once and forwards its lifecycle.
 */
public class ValretixAds {

    private static final String TAG = "ValretixAds_ValretixAds";

    /**
     * Nothing shown resets this, so it stays true after onDestroy.
     */
    private static boolean sInit = false;

    public enum FinishState {
        COMPLETED, SKIPPED, ERROR
    }

    public static boolean isInit() {
        return sInit;
    }

    public static void init(Activity activity, String appKey) {
        if (activity == null || TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "init param error: activity and appKey must be set");
            return;
        }
        // The application context is stored rather than the activity, so it outlives the activity.
        Context context = activity.getApplicationContext();
        ClientProperties.setApplicationContext(context);
        ClientProperties.setAppKey(appKey);
        // the session id hashes the landing time, so it is set after it
        ClientProperties.setLandingTime();
        ClientProperties.setSessionId();
        // Called for its side effect on PrefUtil; the returned instance is not kept.
        PrefUtil.getInstance(context, "ValretixAds");
        // Set last, so isInit is true only once everything above is stored.
        sInit = true;
        Log.i(TAG, "init appKey:" + appKey);
    }

    public static void onStart() {
        ValretixVideoAd.onStart();
    }

    public static void onResume() {
        ValretixVideoAd.onResume();
    }

    public static void onPause() {
        ValretixVideoAd.onPause();
    }

    public static void onStop() {
        ValretixVideoAd.onStop();
    }

    /**
     * Ends the session; the context and app key stay set.
     */
    public static void onDestroy() {
        ValretixVideoAd.onDestroy();
        ClientProperties.onDestory();
    }
}

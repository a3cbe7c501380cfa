package com.xiaomi.ad;

import android.content.Context;
import android.util.Log;

/**
 * Stand-in (stubs/) for the com.xiaomi.ad interstitial SDK: its start. An ad request fails until
 * initialize has been given an app id.
 */
public class AdSdk {

    private static String sAppId;
    private static boolean sDebug;

    public static void initialize(Context context, String appId) {
        sAppId = appId;
        if (sDebug) {
            Log.d("XiaomiAdSdk", "initialize " + appId);
        }
    }

    public static void setDebugOn() {
        sDebug = true;
    }

    /** Read by the stand-in's InterstitialAd. */
    public static boolean isInitialized() {
        return sAppId != null && !sAppId.isEmpty();
    }
}

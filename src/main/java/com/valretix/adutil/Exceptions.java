package com.valretix.adutil;

import android.util.Log;

/**
 * Logs SDK usage errors before the caller fails.
 */
public class Exceptions {

    private static final String TAG = "ValretixAds_Exceptions";

    public static void error(String msg) {
        Log.e(TAG, msg);
    }
}

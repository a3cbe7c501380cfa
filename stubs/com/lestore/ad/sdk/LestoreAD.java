package com.lestore.ad.sdk;

import android.content.Context;

/**
 * Stand-in (stubs/) for the com.lestore.ad.sdk rewarded video SDK: its start. Video requests fail
 * until init has run.
 */
public class LestoreAD {

    private static boolean sInitialized;

    public static void init(Context context) {
        sInitialized = context != null;
    }

    /** Read by the stand-in's VideoAdvert. */
    public static boolean isInitialized() {
        return sInitialized;
    }
}

/*
 * Static switches that write the shared ads config's debug flag and dev-mode flag directly, with
 * no other side effects.
 */
package com.valretix.common.utils;

import com.valretix.ValretixAdsConfig;

public class DebugControl {

    private static final String TAG = "DebugControl";


    public static void setDebugMode(boolean debug){
        ValretixAdsConfig.DEBUG_MODE = debug;
    }

    public static void setTestEnvironment(boolean debug , String phoneBrand){
        ValretixAdsConfig.DEV_MODE = debug;
    }

}

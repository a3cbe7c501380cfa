/*
 * Public static fields read throughout the SDK; all are mutable, so a changed URL or path only
 * affects code that reads it afterwards. The subdirectory paths are computed once from
 * AD_ROOT_PATH when the class loads, so assigning AD_ROOT_PATH later leaves them unchanged.
 */
package com.valretix;

import android.os.Environment;

/**
 * SDK-wide switches, cache directories and server addresses.
 */
public class ValretixAdsConfig {

    /** acceptance (test) mode: the ad classes log their calls to AcceptanceTools */
    public static boolean DEV_MODE = false;
    public static boolean DEBUG_MODE = false;

    public static boolean adviewStatus = false;
    /** "SDK already initialised" flags of the ad networks */
    public static boolean oppoStatus = false;
    public static boolean vivoStatus = false;
    public static boolean mobvistaStatus = false;
    public static boolean lenovoStatus = false;

    /** ad server: mediation config, DSP/ADX ad data and event reports */
    public static String CONFIG_URL = "https://config.valretix.example/v1/config";
    public static String DSP_URL = "https://adx.valretix.example/v1/ads";
    public static String REPORT_URL = "https://report.valretix.example/v1/report";

    /** cache directories; callers append a file name, so each ends with "/" */
    public static String AD_ROOT_PATH = Environment.getExternalStorageDirectory().getPath() + "/ValretixAds/";
    public static String AD_SPLASH_ROOT_PATH = AD_ROOT_PATH + "splash/";
    public static String AD_VIDEO_ROOT_PATH = AD_ROOT_PATH + "video/";
    public static String AD_HTML_ROOT_PATH = AD_ROOT_PATH + "html/";
    public static String AD_INTERSTITIAL_ROOT_PATH = AD_ROOT_PATH + "interstitial/";
    public static String AD_NATIVE_ROOT_PATH = AD_ROOT_PATH + "native/";
}

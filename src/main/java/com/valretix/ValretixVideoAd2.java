package com.valretix;

import android.app.Activity;

import com.valretix.properties.ClientProperties;

/**
 * Same routing as the native wrapper, keyed on "video". isReady, show and onMessageReceived go to
 * the registered ValretixVideoAd when present and not this object.
 */
public class ValretixVideoAd2 extends ValretixVideoAd {

    private static final String TAG = "ValretixAds_ValretixVideoAd";

    public ValretixVideoAd2(Activity activity, IValretixAdsListener listener) {
        super(activity, listener);
    }

    @Override
    public boolean isReady(String ourBlockId) {
        if (ClientProperties.sdkMap.containsKey("video") && ClientProperties.sdkMap.get("video") != this) {
            // A value under "video" that is not a ValretixVideoAd throws ClassCastException here.
            ValretixVideoAd valretixVideoAd = (ValretixVideoAd) ClientProperties.sdkMap.get("video");
            return valretixVideoAd.isReady(ourBlockId);
        }
        return super.isReady(ourBlockId);
    }

    @Override
    public void show(Activity activity, String ourBlockId) {
        if (ClientProperties.sdkMap.containsKey("video") && ClientProperties.sdkMap.get("video") != this) {
            ValretixVideoAd valretixVideoAd = (ValretixVideoAd) ClientProperties.sdkMap.get("video");
            valretixVideoAd.show(activity, ourBlockId);
        } else {
            super.show(activity, ourBlockId);
        }
    }

    @Override
    public void onMessageReceived(String message) {
        if (ClientProperties.sdkMap.containsKey("video") && ClientProperties.sdkMap.get("video") != this) {
            ValretixVideoAd valretixVideoAd = (ValretixVideoAd) ClientProperties.sdkMap.get("video");
            valretixVideoAd.onMessageReceived(message);
        } else {
            super.onMessageReceived(message);
        }
    }

    /**
     * The static lifecycle hooks always forward to ValretixVideoAd's statics and never consult
     * sdkMap.
     */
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

    public static void onDestroy() {
        ValretixVideoAd.onDestroy();
    }
}

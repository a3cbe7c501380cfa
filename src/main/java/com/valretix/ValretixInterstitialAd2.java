/*
 * Lets any number of these objects be created while only the first registered instance keeps ad
 * state, because a later construction leaves its own state uninitialised. Each public entry point
 * forwards to the registered instance when it is another object, so readiness flags, retry counts
 * and config are shared through that one instance.
 */
package com.valretix;

import android.app.Activity;

import com.valretix.properties.ClientProperties;

/**
 * Every call is forwarded to the instance registered under "interstitial". The superclass body
 * runs when none is registered, e.g. when ValretixAds was not initialised at construction, or when
 * this object is the registered one.
 */
public class ValretixInterstitialAd2 extends ValretixInterstitialAd {

    /**
     * The superclass constructor registers this object only if the "interstitial" slot is empty.
     */
    public ValretixInterstitialAd2(Activity activity) {
        super(activity);
    }


    @Override
    public boolean isReady(String ourBlockId) {
        // The identity check stops a registered instance from forwarding to itself, which would
        // recurse without end.
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            ValretixInterstitialAd valretixInterstitialAd = (ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial");
            return valretixInterstitialAd.isReady(ourBlockId);
        } else {
            return super.isReady(ourBlockId);
        }

    }

    @Override
    public boolean isReady(String ourBlockId, boolean judge) {
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            ValretixInterstitialAd valretixInterstitialAd = (ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial");
            return valretixInterstitialAd.isReady(ourBlockId, judge);
        } else {
            return super.isReady(ourBlockId, judge);
        }

    }

    @Override
    public void show(Activity activity, String ourBlockId) {
        // The registered instance's show reads its own readyFlags, which forwarded isReady calls
        // have filled.
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            ValretixInterstitialAd valretixInterstitialAd = (ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial");
            valretixInterstitialAd.show(activity, ourBlockId);
        } else {
            super.show(activity, ourBlockId);
        }

    }

    @Override
    public void onMessageReceived(String msg) {

        // Connectivity changes likewise reach only the registered instance's preload and sync
        // logic.
        if (ClientProperties.sdkMap.containsKey("interstitial") && ClientProperties.sdkMap.get("interstitial") != this) {
            ValretixInterstitialAd valretixInterstitialAd = (ValretixInterstitialAd) ClientProperties.sdkMap.get("interstitial");
            valretixInterstitialAd.onMessageReceived(msg);
        } else {
            super.onMessageReceived(msg);
        }

    }

}

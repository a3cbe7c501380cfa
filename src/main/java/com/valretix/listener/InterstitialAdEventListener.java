/*
 * Callbacks an interstitial or native adapter fires, each carrying our block id; onAdShow also
 * names the platform that showed.
 */
package com.valretix.listener;

import com.valretix.ValretixAdsError;

/**
 * Events of an interstitial (or native) platform.
 */
public interface InterstitialAdEventListener {

    void onAdClick(String ourBlockId);

    void onAdShow(String ourBlockId, String platformName);

    void onAdFailed(String ourBlockId, ValretixAdsError error, String msg);

    void onAdClose(String ourBlockId);

    void onCacheReady(String ourBlockId);
}

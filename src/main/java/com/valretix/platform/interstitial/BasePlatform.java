/*
 * Contract each interstitial adapter implements: preload with the network's keys and our block id,
 * then show, with readiness read through getStatusCode.
 */
package com.valretix.platform.interstitial;

import android.app.Activity;

import com.valretix.listener.InterstitialAdEventListener;

/**
 * Base of the interstitial adapters. InterstitialFactory keeps one instance per our block id and
 * platform name. Status codes: 0 not loaded, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BasePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId, InterstitialAdEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract int getStatusCode(String ourBlockId);
}

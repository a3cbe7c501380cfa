/*
 * Adds onAdSkip, given the elapsed time, to the IValretixAdsListener callbacks.
 */
package com.valretix.listener;

import com.valretix.IValretixAdsListener;

/**
 * Splash events: the game's events plus the skip.
 */
public interface SplashAdListener extends IValretixAdsListener {

    void onAdSkip(long elapseTime);
}

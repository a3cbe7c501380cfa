package com.oppo.mobad.api.listener;

/**
 * Stand-in (stubs/) for the com.oppo.mobad interstitial SDK: the callbacks OppoInterstitial
 * implements.
 */
public interface IInterstitialAdListener {

    void onAdShow();

    void onAdFailed(String msg);

    void onAdReady();

    void onAdClick();

    void onAdClose();
}

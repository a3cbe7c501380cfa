/*
 * Callbacks the game implements; each names the block it concerns, failures add an error and a
 * text, dismissals a finish state.
 */
package com.valretix;

/**
 * Ad events sent to the game.
 */
public interface IValretixAdsListener {

    void onAdsReady(String blockId);

    void onAdsPresent(String blockId);

    void onAdsFailure(String blockId, ValretixAdsError error, String msg);

    void onAdsDismissed(String blockId, ValretixAds.FinishState state);

    void onAdsClick(String blockId);
}

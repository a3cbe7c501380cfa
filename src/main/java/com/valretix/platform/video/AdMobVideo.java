/*
 * AdMob entry for the probe-only base: its name and probed class go to the shared base, and its
 * empty lifecycle methods are not declared by BaseVideoPlatform.
 */
package com.valretix.platform.video;

/**
 * AdMob rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class AdMobVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "AdMob";
    public static final String CLASS_NAME = "com.google.android.gms.ads.InterstitialAd";

    public AdMobVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}

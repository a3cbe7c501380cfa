/*
 * Hands NAME and CLASS_NAME to ProbeOnlyVideoPlatform as this platform's name and SDK class name;
 * the three lifecycle-named methods are empty, so calling them changes nothing.
 */
package com.valretix.platform.video;

/**
 * Yumi rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class YumiVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "Yumi";
    public static final String CLASS_NAME = "com.yumi.android.sdk.ads.publish.YumiInterstitial";

    public YumiVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestory() {
    }
}

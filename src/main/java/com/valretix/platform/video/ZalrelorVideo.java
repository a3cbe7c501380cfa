/*
 * Hands NAME and CLASS_NAME to ProbeOnlyVideoPlatform as this platform's name and SDK class name;
 * the lifecycle callbacks are empty, so pausing, resuming or destroying changes nothing.
 */
package com.valretix.platform.video;

/**
 * Zalrelor rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class ZalrelorVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "Zalrelor";
    public static final String CLASS_NAME = "com.zalrelor.youlansdk.views.ad.RewardedVideo";

    public ZalrelorVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

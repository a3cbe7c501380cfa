/*
 * Hands NAME and CLASS_NAME to ProbeOnlyVideoPlatform as this platform's name and SDK class name;
 * the lifecycle callbacks are empty, so pausing, resuming or destroying changes nothing.
 */
package com.valretix.platform.video;

/**
 * Yezi rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class YeziVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "Yezi";
    public static final String CLASS_NAME = "com.veltatra.client.ads.ADSDK";

    public YeziVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

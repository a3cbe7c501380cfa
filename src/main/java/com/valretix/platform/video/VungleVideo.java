/*
 * Hands NAME and CLASS_NAME to ProbeOnlyVideoPlatform as this platform's name and SDK class name;
 * the lifecycle callbacks are empty, so pausing, resuming or destroying changes nothing.
 */
package com.valretix.platform.video;

/**
 * Vungle rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class VungleVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "Vungle";
    public static final String CLASS_NAME = "com.vungle.publisher.VunglePub";

    public VungleVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onDestroy() {
    }
}

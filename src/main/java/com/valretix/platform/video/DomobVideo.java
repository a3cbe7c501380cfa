/*
 * Domob entry for the probe-only base, with its name, its probed class and an empty onDestroy.
 */
package com.valretix.platform.video;

/**
 * Domob rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class DomobVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "Domob";
    public static final String CLASS_NAME = "com.pad.android_independent_video_sdk.IndependentVideoManager";

    public DomobVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onDestroy() {
    }
}

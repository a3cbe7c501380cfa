/*
 * Aliyun entry for the probe-only base: only its name and probed class differ, plus an empty
 * onResume.
 */
package com.valretix.platform.video;

/**
 * Aliyun rewarded video, probe only (see ProbeOnlyVideoPlatform).
 */
public class AliyunVideo extends ProbeOnlyVideoPlatform {

    public static final String NAME = "Aliyun";
    public static final String CLASS_NAME = "cn.sirius.nga.NGASDK";

    public AliyunVideo() {
        super(NAME, CLASS_NAME);
    }

    public void onResume() {
    }
}

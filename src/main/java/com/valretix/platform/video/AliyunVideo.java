package com.valretix.platform.video;

import android.app.Activity;
import android.util.Log;

import com.valretix.listener.VideoEventListener;

/**
 * Aliyun rewarded video. This build carries no calls into that SDK: preload probes its entry
 * class (the one PlatformChecker names) and returns, so the status stays 0, show does nothing and
 * the lifecycle hooks have nothing to forward.
 */
public class AliyunVideo extends BaseVideoPlatform {

    public static final String NAME = "Aliyun";
    public static final String CLASS_NAME = "cn.sirius.nga.NGASDK";
    private static final String TAG = "ValretixAds_AliyunVideo";

    @Override
    public String getPlatformName() {
        return NAME;
    }

    @Override
    public int getStatusCode() {
        return 0;
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener) {
        if (isSdkPresent(CLASS_NAME, TAG)) {
            Log.w(TAG, NAME + " SDK found, but this build does not drive it");
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.w(TAG, NAME + " has no ad to show");
    }

    @Override
    public String[] requiredPermission() {
        return new String[0];
    }

    public void onResume() {
    }
}

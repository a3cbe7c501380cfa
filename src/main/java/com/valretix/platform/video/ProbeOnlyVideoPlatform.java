/*
 * Shared base that gives each probe-only video adapter its name, a fixed status and an empty
 * permission list, logging under a tag built from the name.
 */
package com.valretix.platform.video;

import android.app.Activity;
import android.util.Log;

import com.valretix.listener.VideoEventListener;

/**
 * Base of the rewarded video adapters whose SDK this build carries no calls into: preload probes
 * the SDK's entry class (the one PlatformChecker names) and returns, so the status stays 0, show
 * does nothing and the lifecycle hooks have nothing to forward.
 */
abstract class ProbeOnlyVideoPlatform extends BaseVideoPlatform {

    private final String mName;
    private final String mClassName;
    private final String mTag;

    ProbeOnlyVideoPlatform(String name, String className) {
        mName = name;
        mClassName = className;
        // The name "Domob", for example, gives the tag "ValretixAds_DomobVideo".
        mTag = "ValretixAds_" + name + "Video";
    }

    @Override
    public String getPlatformName() {
        return mName;
    }

    @Override
    public int getStatusCode() {
        // Always 0, so VideoConfigManager.isLoaded never counts these as loaded and the
        // getNotReady lists always include them.
        return 0;
    }

    @Override
    public void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener) {
        if (isSdkPresent()) {
            Log.w(mTag, mName + " SDK found, but this build does not drive it");
        }
    }

    @Override
    public void show(Activity activity, String blockId, String ourBlockId) {
        Log.w(mTag, mName + " has no ad to show");
    }

    @Override
    public String[] requiredPermission() {
        // A new empty array on each call, so callers have no permissions to request.
        return new String[0];
    }

    /**
     * True when the SDK's entry class loads.
     */
    private boolean isSdkPresent() {
        try {
            Class.forName(mClassName);
            return true;
        } catch (Throwable e) {
            // Reached for any Throwable, so linkage and initializer errors also count as absent.
            Log.w(mTag, mClassName + " is not exist!");
            return false;
        }
    }
}

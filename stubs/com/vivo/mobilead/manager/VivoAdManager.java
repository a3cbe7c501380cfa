package com.vivo.mobilead.manager;

import android.content.Context;

/**
 * Stand-in (stubs/) for the com.vivo.mobilead interstitial SDK: its start. Ads fail to load until
 * init has been given an app id.
 */
public class VivoAdManager {

    private static final VivoAdManager sInstance = new VivoAdManager();
    private String mAppId;

    public static VivoAdManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        mAppId = appId;
    }

    /** Read by the stand-in's VivoInterstialAd. */
    public boolean isInitialized() {
        return mAppId != null && !mAppId.isEmpty();
    }
}

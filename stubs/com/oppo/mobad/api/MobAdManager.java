package com.oppo.mobad.api;

import android.content.Context;

/**
 * Stand-in (stubs/) for the com.oppo.mobad interstitial SDK: its start. Ads fail to load until
 * init has been given an app id.
 */
public class MobAdManager {

    private static final MobAdManager sInstance = new MobAdManager();
    private String mAppId;

    public static MobAdManager getInstance() {
        return sInstance;
    }

    public void init(Context context, String appId) {
        mAppId = appId;
    }

    /** Read by the stand-in's InterstitialAd. */
    public boolean isInitialized() {
        return mAppId != null && !mAppId.isEmpty();
    }
}

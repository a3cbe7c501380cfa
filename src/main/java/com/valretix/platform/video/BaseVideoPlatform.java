/*
 * Contract every video adapter fulfils: a name, a status, preload with the network's keys and a
 * listener, show with our block id, and the permissions it needs.
 */
package com.valretix.platform.video;

import android.app.Activity;

import com.valretix.listener.VideoEventListener;

/**
 * Base of the rewarded video adapters. VideoFactory keeps one instance per platform name, so the
 * status is not per block. Status codes: 0 not loaded, 1 loading, 2 ready, 3 shown, 4 failed.
 */
public abstract class BaseVideoPlatform {

    public abstract String getPlatformName();

    public abstract int getStatusCode();

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, VideoEventListener listener);

    public abstract void show(Activity activity, String blockId, String ourBlockId);

    public abstract String[] requiredPermission();
}

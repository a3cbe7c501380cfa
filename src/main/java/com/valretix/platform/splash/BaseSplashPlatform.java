/*
 * Contract each splash adapter implements: preload with keys and a listener, show into a
 * container, and forward the host activity's resume, pause and destroy.
 */
package com.valretix.platform.splash;

import android.app.Activity;
import android.view.ViewGroup;

import com.valretix.listener.SplashAdListener;

/**
 * One splash ad network. SplashMediationStrategy calls preload, reads the status at once and
 * shows only on status 2.
 */
public abstract class BaseSplashPlatform {

    public abstract void preload(Activity activity, String appKey, String appSecret, String blockId, String extra,
            SplashAdListener listener);

    public abstract int getStatusCode(String ourBlockId);

    public abstract void show(ViewGroup container, String blockId, String ourBlockId);

    public abstract void onResume();

    public abstract void onPause();

    public abstract void onDestory();
}

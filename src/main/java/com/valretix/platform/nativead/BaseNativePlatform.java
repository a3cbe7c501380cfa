/*
 * Contract each native adapter implements: preload with the network's keys and our block id, then
 * show, click and unbindView against the caller's view and the bean describing the ad.
 */
package com.valretix.platform.nativead;

import android.app.Activity;
import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.listener.InterstitialAdEventListener;

/**
 * One native ad network for one of our blocks. Status codes: 0 not loaded, 1 loading, 2 ready,
 * 3 shown, 4 failed.
 */
public abstract class BaseNativePlatform {

    public abstract void preload(Activity activity, String appKey, String blockId, String appSecret, String ourBlockId,
            InterstitialAdEventListener listener);

    public abstract void show(Activity activity, NativeAdBeanPro nativeAdBeanPro, View view);

    public abstract void click(View view, NativeAdBeanPro nativeAdBeanPro);

    public abstract void unbindView(View view, NativeAdBeanPro nativeAdBeanPro);

    public abstract int getStatusCode(String ourBlockId);
}

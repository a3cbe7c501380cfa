/*
 * Process-wide singleton cache that keeps the latest NativeAdBean for each block id and platform
 * pair. Every access is synchronized on the instance, so puts and gets from any thread share one
 * map.
 */
package com.valretix.adutil;

import com.valretix.adutil.parser.NativeAdBean;

import java.util.HashMap;
import java.util.Map;

/**
 * Loaded native ads, one per our block id and platform name (a newer one replaces the older).
 */
public class NativeCacheManager {

    private static NativeCacheManager sInstance;
    private final Map<String, NativeAdBean> mBeans = new HashMap<>();

    public static synchronized NativeCacheManager getInstance() {
        if (sInstance == null) {
            sInstance = new NativeCacheManager();
        }
        return sInstance;
    }

    public synchronized void putNativeBean(String ourBlockId, NativeAdBean nativeAdBean) {
        if (nativeAdBean != null) {
            // The key joins the block id and the bean's own platformName with "|", so a second put
            // for the same pair replaces the first; a null bean is ignored rather than stored.
            mBeans.put(ourBlockId + "|" + nativeAdBean.platformName, nativeAdBean);
        }
    }

    public synchronized NativeAdBean getNativeBean(String ourBlockId, String platformName) {
        return mBeans.get(ourBlockId + "|" + platformName);
    }
}

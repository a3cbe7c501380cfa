/*
 * Creates native adapters, with one known name, and keeps them in a static map keyed by our block
 * id, "|" and the name, under the class lock.
 */
package com.valretix.factory;

import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.nativead.MobvistaNative;

import java.util.HashMap;
import java.util.Map;

/**
 * Native platforms, one instance per our block id and platform name.
 */
public class NativeFactory {

    private static final Map<String, BaseNativePlatform> sPlatforms = new HashMap<>();

    public static synchronized BaseNativePlatform getPlatform(String ourBlockId, String name) {
        return sPlatforms.get(ourBlockId + "|" + name);
    }

    /**
     * Returns null for a name no adapter answers to.
     */
    public static synchronized BaseNativePlatform createPlatform(String ourBlockId, String name) {
        // Unlike InterstitialFactory, every call makes a new adapter and replaces any stored one
        // for the same key; an unknown or null name stores nothing.
        BaseNativePlatform platform = null;
        if (MobvistaNative.NAME.equals(name)) {
            platform = new MobvistaNative();
        }
        if (platform != null) {
            sPlatforms.put(ourBlockId + "|" + name, platform);
        }
        return platform;
    }
}

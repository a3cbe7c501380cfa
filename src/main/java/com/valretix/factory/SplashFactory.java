/*
 * Creates and caches splash adapters keyed by name alone, with one known name, under the class
 * lock.
 */
package com.valretix.factory;

import com.valretix.platform.splash.BaseSplashPlatform;
import com.valretix.platform.splash.ValretixSplash;

import java.util.HashMap;
import java.util.Map;

/**
 * Splash platforms by name. Each createPlatform makes a fresh instance for the next show.
 */
public class SplashFactory {

    private static final Map<String, BaseSplashPlatform> sPlatforms = new HashMap<>();

    /**
     * The splash platform names available in this build.
     */
    public static String judgeThirdPartySplashPlatform() {
        return ValretixSplash.NAME;
    }

    public static synchronized BaseSplashPlatform createPlatform(String name) {
        // A later call replaces the stored instance, so getPlatform returns the latest one; any
        // other name gives null and leaves the map unchanged.
        BaseSplashPlatform platform = null;
        if (ValretixSplash.NAME.equals(name)) {
            platform = new ValretixSplash();
            sPlatforms.put(name, platform);
        }
        return platform;
    }

    public static synchronized BaseSplashPlatform getPlatform(String name) {
        return sPlatforms.get(name);
    }
}

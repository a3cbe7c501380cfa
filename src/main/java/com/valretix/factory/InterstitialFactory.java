/*
 * Maps interstitial platform names to adapter classes, probes which SDKs are on the classpath and
 * caches adapters in a static map keyed by our block id, "|" and the name. All map access goes
 * through static synchronized methods, so the class lock guards it; presentPlatforms touches no
 * shared state and VideoFactory uses it too.
 */
package com.valretix.factory;

import android.util.Log;

import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.platform.interstitial.MiInterstitial;
import com.valretix.platform.interstitial.OppoInterstitial;
import com.valretix.platform.interstitial.VivoInterstitial;
import com.valretix.platform.interstitial.YumiInterstitial;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the interstitial adapters by platform name and keeps one instance per our block id and
 * name.
 */
public class InterstitialFactory {

    private static final String TAG = "ValretixAds_InterstitialFactory";

    /**
     * Platform name and the SDK entry class its adapter probes, in the order of the adList string.
     */
    private static final String[][] PLATFORMS = {
            {MiInterstitial.NAME, MiInterstitial.CLASS_NAME},
            {OppoInterstitial.NAME, OppoInterstitial.CLASS_NAME},
            {VivoInterstitial.NAME, VivoInterstitial.CLASS_NAME},
            {YumiInterstitial.NAME, YumiInterstitial.CLASS_NAME},
    };

    /**
     * For block "b1" the key is "b1|" plus the name; a null block id becomes the text "null" in
     * the key.
     */
    private static final Map<String, BasePlatform> sPlatforms = new HashMap<>();

    /**
     * Comma-separated names of the platforms whose SDK is on the classpath, e.g. "Xiaomi,Vivo".
     */
    public static String judgeThirdPartyPlatform() {
        return presentPlatforms(PLATFORMS, TAG);
    }

    /**
     * Comma-separated names of the {name, SDK entry class} pairs whose class loads; VideoFactory
     * uses it too.
     */
    static String presentPlatforms(String[][] platforms, String tag) {
        StringBuilder list = new StringBuilder();
        for (String[] platform : platforms) {
            try {
                Class.forName(platform[1]);
                // The separator goes in only after the first name, so there is no leading or
                // trailing comma; with no SDK present the result is an empty string.
                list.append(list.length() == 0 ? "" : ",").append(platform[0]);
            } catch (Throwable e) {
                // Reached for any Throwable, so linkage or static-initializer errors while loading
                // the class also count as absent.
                Log.d(tag, platform[0] + " SDK is not exist");
            }
        }
        return list.toString();
    }

    /**
     * The adapter created for this block and name, or null before createPlatform.
     */
    public static synchronized BasePlatform getPlatform(String ourBlockId, String name) {
        return sPlatforms.get(ourBlockId + "|" + name);
    }

    /**
     * Returns the existing adapter for this block and name or creates it. An unknown name gives
     * null.
     */
    public static synchronized BasePlatform createPlatform(String ourBlockId, String name) {
        BasePlatform platform = sPlatforms.get(ourBlockId + "|" + name);
        // The null check must come before the switch, because switching on a null String throws
        // NullPointerException.
        if (platform != null || name == null) {
            return platform;
        }
        switch (name) {
            case MiInterstitial.NAME:
                platform = new MiInterstitial();
                break;
            case OppoInterstitial.NAME:
                platform = new OppoInterstitial();
                break;
            case VivoInterstitial.NAME:
                platform = new VivoInterstitial();
                break;
            case YumiInterstitial.NAME:
                platform = new YumiInterstitial();
                break;
            default:
                // Unknown names are not cached, so each call for them logs again and returns null.
                Log.e(TAG, "unknown interstitial platform: " + name);
                return null;
        }
        sPlatforms.put(ourBlockId + "|" + name, platform);
        return platform;
    }
}

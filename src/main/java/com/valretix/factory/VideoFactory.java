/*
 * Lazily built singleton that turns a video platform name into its adapter and caches it by name,
 * so every block and caller shares one adapter per platform. getPlatform only looks up,
 * createAdPlatform looks up and creates, and both lock on the instance, which guards the plain
 * HashMap. getPlatformList reports which SDKs load, reusing InterstitialFactory's classpath probe
 * over this class's own name table.
 */
package com.valretix.factory;

import android.util.Log;

import com.valretix.platform.video.AdMobVideo;
import com.valretix.platform.video.AliyunVideo;
import com.valretix.platform.video.BaseVideoPlatform;
import com.valretix.platform.video.CentrixLinkVideo;
import com.valretix.platform.video.ChangxianVideo;
import com.valretix.platform.video.DomobVideo;
import com.valretix.platform.video.IronSourceVideo;
import com.valretix.platform.video.KingsoftVideo;
import com.valretix.platform.video.LenovoAdVideo;
import com.valretix.platform.video.VungleVideo;
import com.valretix.platform.video.YeziVideo;
import com.valretix.platform.video.YumiVideo;
import com.valretix.platform.video.ZalrelorVideo;

import java.util.HashMap;
import java.util.Map;

/**
 * Creates the video adapters by platform name and keeps one instance per name for the process.
 */
public class VideoFactory {

    private static final String TAG = "ValretixAds_VideoFactory";

    /**
     * Platform name and the SDK entry class its adapter probes, in the order of the adList string.
     */
    private static final String[][] PLATFORMS = {
            {YumiVideo.NAME, YumiVideo.CLASS_NAME},
            {VungleVideo.NAME, VungleVideo.CLASS_NAME},
            {CentrixLinkVideo.NAME, CentrixLinkVideo.CLASS_NAME},
            {YeziVideo.NAME, YeziVideo.CLASS_NAME},
            {ZalrelorVideo.NAME, ZalrelorVideo.CLASS_NAME},
            {AliyunVideo.NAME, AliyunVideo.CLASS_NAME},
            {IronSourceVideo.NAME, IronSourceVideo.CLASS_NAME},
            {AdMobVideo.NAME, AdMobVideo.CLASS_NAME},
            {KingsoftVideo.NAME, KingsoftVideo.CLASS_NAME},
            {DomobVideo.NAME, DomobVideo.CLASS_NAME},
            {ChangxianVideo.NAME, ChangxianVideo.CLASS_NAME},
            {LenovoAdVideo.NAME, LenovoAdVideo.CLASS_NAME},
    };

    /**
     * Built on the first getInstance and then held; getInstance is synchronized on the class, so
     * two threads cannot build two factories.
     */
    private static VideoFactory sInstance;

    /**
     * Keyed by platform name only; nothing here ever removes an entry.
     */
    private final Map<String, BaseVideoPlatform> mPlatforms = new HashMap<>();

    private VideoFactory() {
    }

    public static synchronized VideoFactory getInstance() {
        if (sInstance == null) {
            sInstance = new VideoFactory();
        }
        return sInstance;
    }

    /**
     * Comma-separated names of the platforms whose SDK is on the classpath, e.g.
     * "CentrixLink,Supersonic,Kingsoft".
     */
    public String getPlatformList() {
        // Names come out in PLATFORMS order and only for classes that load.
        return InterstitialFactory.presentPlatforms(PLATFORMS, TAG);
    }

    /**
     * The adapter created for this name, or null before createAdPlatform.
     */
    public synchronized BaseVideoPlatform getPlatform(String name) {
        // Never creates; VideoConfigManager.statusOf relies on this to report -1 for a platform
        // not created yet.
        return mPlatforms.get(name);
    }

    /**
     * Returns the existing adapter for the name or creates it. An unknown name gives null.
     */
    public synchronized BaseVideoPlatform createAdPlatform(String name) {
        BaseVideoPlatform platform = mPlatforms.get(name);
        // A cached name returns its existing adapter, so repeated calls are cheap; a null name
        // returns null here, because the switch would throw NullPointerException on it.
        if (platform != null || name == null) {
            return platform;
        }
        switch (name) {
            case YumiVideo.NAME:
                platform = new YumiVideo();
                break;
            case VungleVideo.NAME:
                platform = new VungleVideo();
                break;
            case CentrixLinkVideo.NAME:
                platform = new CentrixLinkVideo();
                break;
            case YeziVideo.NAME:
                platform = new YeziVideo();
                break;
            case ZalrelorVideo.NAME:
                platform = new ZalrelorVideo();
                break;
            case AliyunVideo.NAME:
                platform = new AliyunVideo();
                break;
            case IronSourceVideo.NAME:
                platform = new IronSourceVideo();
                break;
            case AdMobVideo.NAME:
                platform = new AdMobVideo();
                break;
            case KingsoftVideo.NAME:
                platform = new KingsoftVideo();
                break;
            case DomobVideo.NAME:
                platform = new DomobVideo();
                break;
            case ChangxianVideo.NAME:
                platform = new ChangxianVideo();
                break;
            case LenovoAdVideo.NAME:
                platform = new LenovoAdVideo();
                break;
            default:
                // Unknown names are not cached, so each call logs again and
                // VideoConfigManager.isLoaded sees no adapter on every check.
                Log.e(TAG, "unknown video platform: " + name);
                return null;
        }
        // Stored under the same lock as the lookup, so two threads cannot create two adapters for
        // one name.
        mPlatforms.put(name, platform);
        return platform;
    }
}

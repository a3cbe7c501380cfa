/*
 * Holds static helpers the SDK tests share. reset empties the SDK's process-wide singletons and
 * registries between tests, and reported searches the server's recorded report bodies. listener
 * and download build callbacks that turn SDK events into fixed strings in a caller's list, so
 * tests can wait on and compare exact texts such as "native completed".
 */
package testsupport;

import android.app.Activity;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.adutil.NativeCacheManager;
import com.valretix.adutil.network.DownloadListener;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.cache.CacheManager;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.InterstitialFactory;
import com.valretix.factory.NativeFactory;
import com.valretix.factory.SplashFactory;
import com.valretix.factory.VideoFactory;
import com.valretix.properties.ClientProperties;

import java.lang.reflect.Field;
import java.util.List;
import java.util.Map;

import standin.AdServer;

/**
 * The ad SDK's process-wide state, reset between tests, and what several tests ask of it.
 */
public final class Sdk {

    private Sdk() {
    }

    /**
     * Clears what the SDK keeps for the process: the registered ad objects, the config, the
     * adapters, the loaded native ads, the creative cache, and the flags an interstitial's close
     * (adviewStatus) and Mobvista's init (mobvistaStatus) set.
     */
    public static void reset() throws Exception {
        // The map is cleared in place, while the singletons below have their sInstance fields set
        // to null through reflection.
        ClientProperties.sdkMap.clear();
        for (Class<?> type : new Class<?>[]{AdConfigAnalysis.class, VideoFactory.class, NativeCacheManager.class,
                CacheManager.class}) {
            // A static field is set with null as the target object.
            field(type, "sInstance").set(null, null);
        }
        // Each factory's sPlatforms map is emptied in place rather than replaced, so the field
        // keeps the same map object.
        for (Class<?> type : new Class<?>[]{InterstitialFactory.class, NativeFactory.class, SplashFactory.class}) {
            ((Map<?, ?>) field(type, "sPlatforms").get(null)).clear();
        }
        // Static flags survive between tests in one process, so they are set back to false by
        // hand.
        ValretixAdsConfig.adviewStatus = false;
        ValretixAdsConfig.mobvistaStatus = false;
    }

    private static Field field(Class<?> type, String name) throws Exception {
        // getDeclaredField finds fields declared by the class itself but not inherited ones, and
        // setAccessible lets get and set pass Java access checks.
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field;
    }

    /** Whether the server got a report of the event type (and of the platform, unless dspId is null). */
    public static boolean reported(AdServer server, String eventType, String dspId) {
        // Matches on the literal JSON text "eventType":"<type>", so only bodies written with no
        // space around the colon match.
        return server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"" + eventType + "\"")
                && (dspId == null || r.contains("\"dspId\":\"" + dspId + "\"")));
    }

    /**
     * A listener that adds what it hears to events: "ready", "present <block>",
     * "failure <block> <error> <msg>", "dismissed <block> <state>", "click <block>".
     */
    public static IValretixAdsListener listener(List<String> events) {
        return new IValretixAdsListener() {
            @Override
            public void onAdsReady(String blockId) {
                // The block id is dropped here, so "ready" can't tell blocks apart.
                events.add("ready");
            }

            @Override
            public void onAdsPresent(String blockId) {
                events.add("present " + blockId);
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
                // String concatenation turns error and msg into text, so a null msg shows up as
                // the word null.
                events.add("failure " + blockId + " " + error + " " + msg);
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                events.add("dismissed " + blockId + " " + state);
            }

            @Override
            public void onAdsClick(String blockId) {
                events.add("click " + blockId);
            }
        };
    }

    /**
     * Starts CacheManager's download of the ad's creatives; its end goes to events as
     * "<name> completed" or "<name> failed <reason>". Returns the listener given to CacheManager.
     */
    public static DownloadListener download(Activity activity, AdData.AdInfo adInfo, List<String> events, String name) {
        // Started and progress callbacks are ignored; only the end of the download reaches events.
        DownloadListener listener = new DownloadListener() {
            @Override
            public void onDownloadStarted() {
            }

            @Override
            public void onDownloadProcess(double percent, long length) {
            }

            @Override
            public void onDownloadFailed(String reason) {
                events.add(name + " failed " + reason);
            }

            @Override
            public void onDownloadCompleted() {
                events.add(name + " completed");
            }
        };
        CacheManager.getInstance().startDownload(activity, adInfo, listener);
        // Returning the listener lets a caller keep a reference, as the weak-reference test does
        // to see whether CacheManager lets it go.
        return listener;
    }
}

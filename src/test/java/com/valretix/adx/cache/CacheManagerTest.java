/*
 * Feeds AdInfo objects to Sdk.download, which hands them to CacheManager. The listener appends
 * "<name> completed" or "<name> failed <reason>" to events; tests wait on those strings, then
 * check files and server reports. Native ads come from AdConfigAnalysis syncing ad type 5 from the
 * server, while interstitial and video ads are decoded from inline JSON. The cases cover HTTP
 * failures, missing creative URLs, several ads of one kind queued together, downloads started from
 * another thread, and whether the cache lets go of an ended download's listener.
 */
package com.valretix.adx.cache;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valretix.ValretixAdsConfig;
import com.valretix.adutil.parser.AdData;
import com.valretix.adx.AdxAdInterstitialSDK;
import com.valretix.config.AdConfigAnalysis;

import java.io.File;
import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

import testsupport.Sdk;
import testsupport.SdkCase;
import testsupport.Wait;

/**
 * ADX creative cache: CacheManager.startDownload fetches the creatives named by the ADX
 * ad data of the ad server stand-in into the cache directories of ValretixAdsConfig.
 */
@RunWith(RobolectricTestRunner.class)
public class CacheManagerTest extends SdkCase {

    private final List<String> events = new ArrayList<>();

    /** The native ADX ad of demo_native, fetched and decoded by AdConfigAnalysis. */
    private AdData.AdInfo nativeAdInfo() {
        // A one-element array lets the lambda set the flag, since locals a lambda captures must be
        // effectively final.
        boolean[] done = {false};
        AdConfigAnalysis.getInstance().syncDspConfig(activity, "demo_app_key", 5, new String[]{"demo_native"}, "",
                ourBlockId -> done[0] = true);
        Wait.until(() -> done[0]);
        // The config processor for demo_native is read only after syncDspConfig has called back
        // for that block.
        return AdConfigAnalysis.getInstance().getConfigProcessor("demo_native").getAdData().getAdInfos().get(0);
    }

    private static AdData.AdInfo interstitialAdInfo(String imageUrl) throws Exception {
        AdData adData = new AdData();
        // imageUrl is pasted into the JSON text as is. Tests pass an empty string to get an ad
        // that fails at once.
        adData.decode(new JSONObject("{\"adInfos\": [{\"blockId\": \"demo_inters\", \"adType\": 2,"
                + "\"basicInfo\": {\"adId\": \"adx_inters_1\"}, \"extraInfo\": {\"imgUrls\": [\"" + imageUrl + "\"]}}]}"));
        return adData.getAdInfos().get(0);
    }

    /** A video ad with its video but without the HTML page it also needs. */
    private static AdData.AdInfo videoAdInfoWithoutHtml() throws Exception {
        AdData adData = new AdData();
        // Only videoUrl is set in extraInfo, so the ad lacks the HTML page a video ad also needs.
        adData.decode(new JSONObject("{\"adInfos\": [{\"blockId\": \"demo_video\", \"adType\": 1,"
                + "\"basicInfo\": {\"adId\": \"adx_video_1\"},"
                + "\"extraInfo\": {\"videoUrl\": \"http://127.0.0.1/clip.mp4\"}}]}"));
        return adData.getAdInfos().get(0);
    }

    @Test
    public void startDownloadLeavesNativeAndInterstitialCreativesOnDisk() throws Exception {
        File image = new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "adx-native-image.png");
        File icon = new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH + "adx-native-icon.png");
        File picture = new File(ValretixAdsConfig.AD_INTERSTITIAL_ROOT_PATH + "splash.png");
        // Deleting the files first makes the size and existence checks below prove that this run
        // wrote them.
        image.delete();
        icon.delete();
        picture.delete();

        Sdk.download(activity, nativeAdInfo(), events, "native");
        Sdk.download(activity, interstitialAdInfo(server.url("/creative/splash.png")), events, "interstitial");
        Wait.until(() -> events.contains("native completed") && events.contains("interstitial completed"));
        assertTrue(image.length() > 0 && icon.length() > 0);
        assertTrue(AdxAdInterstitialSDK.getImageFileIsExist("splash.png"));
        // The exact byte length guards against a truncated or partly written picture.
        assertEquals(926, picture.length());
        // Reports arrive asynchronously after the files land: event type 03 carrying the native
        // adId, and 04 carrying the interstitial adId.
        Wait.until(() -> server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"03\"")
                && r.contains("\"adId\":\"adx_native_1\""))
                && server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"04\"")
                && r.contains("\"adId\":\"adx_inters_1\"")));
    }

    @Test
    public void failedDownloadsAreReported() throws Exception {
        // Replaces the native ad data with one whose icon exists but whose image does not, so the
        // native download fails with HTTP 404.
        server.answer("adx-5.json", "{\"appKey\": \"demo_app_key\", \"adInfos\": [{\"blockId\": \"demo_native\","
                + " \"adType\": 5, \"basicInfo\": {\"iconUrl\": \"{server}/creative/mobvista-icon.png\"},"
                + " \"extraInfo\": {\"imgUrls\": [\"{server}/creative/no-such-image.png\"]}}]}");
        Sdk.download(activity, nativeAdInfo(), events, "native");
        Sdk.download(activity, interstitialAdInfo(server.url("/creative/no-such-picture.png")), events,
                "interstitial");
        // The two kinds report failure differently: the native path gives the HTTP status, the
        // interstitial path gives the text onDownloadFailed.
        Wait.until(() -> events.contains("native failed http 404") && events.contains("interstitial failed onDownloadFailed"));
        assertTrue(!events.contains("native completed") && !events.contains("interstitial completed"));
        // A failed picture must leave nothing that getImageFileIsExist would count as cached.
        assertTrue(!AdxAdInterstitialSDK.getImageFileIsExist("no-such-picture.png"));
    }

    /** Ads lacking a creative URL fail at once, while the next ad of their kind is still queued. */
    @Test
    public void eachFailedAdIsReportedWhileAnotherOfItsKindIsQueued() throws Exception {
        Sdk.download(activity, videoAdInfoWithoutHtml(), events, "video 1");
        Sdk.download(activity, videoAdInfoWithoutHtml(), events, "video 2");
        Sdk.download(activity, interstitialAdInfo(""), events, "interstitial 1");
        Sdk.download(activity, interstitialAdInfo(""), events, "interstitial 2");
        Wait.until(() -> events.contains("video 2 failed onDownloadFailed")
                && events.contains("interstitial 2 failed onDownloadFailed"));
        // The exact list shows each ad got exactly one callback in start order, including the ad
        // queued behind another of its own kind.
        assertEquals(Arrays.asList("video 1 failed onDownloadFailed", "video 2 failed onDownloadFailed",
                "interstitial 1 failed onDownloadFailed", "interstitial 2 failed onDownloadFailed"), events);
    }

    /** A background thread queues ads while the main thread drains the queue, in 40 rounds. */
    @Test
    public void downloadsStartedOnAnotherThreadWhileTheQueueDrainsAllEnd() throws Exception {
        List<AdData.AdInfo> ads = new ArrayList<>();
        // Each of the 1000 interstitials has an empty image URL and fails at once. Every ad should
        // therefore produce exactly one event.
        for (int i = 0; i < 1000; i++) {
            ads.add(interstitialAdInfo(""));
        }
        for (int round = 0; round < 40; round++) {
            events.clear();
            // Sdk.download runs on the starter thread while the main thread keeps idling the main
            // looper, so queueing and draining overlap. The 40 rounds repeat this race to make a
            // timing fault likelier to show.
            Thread starter = new Thread(() -> ads.forEach(ad -> Sdk.download(activity, ad, events, "interstitial")));
            starter.start();
            while (starter.isAlive()) {
                ShadowLooper.idleMainLooper();
            }
            // One last idle after the thread ends runs whatever it posted at the very end. Then
            // every ad must have exactly one event, none lost and none doubled.
            ShadowLooper.idleMainLooper();
            assertEquals(ads.size(), events.size());
        }
    }

    @Test
    public void theCacheKeepsNoListenerOfAnEndedDownload() throws Exception {
        // Only a weak reference to the listener is kept. After the failure it can be collected
        // unless CacheManager still holds it.
        WeakReference<Object> listener = new WeakReference<>(Sdk.download(activity, interstitialAdInfo(""), events,
                "interstitial"));
        Wait.until(() -> events.contains("interstitial failed onDownloadFailed"));
        // System.gc is only a request, so it is retried up to 20 times with short sleeps before
        // the check.
        for (int i = 0; i < 20 && listener.get() != null; i++) {
            System.gc();
            Thread.sleep(10);
        }
        assertNull(listener.get());
    }
}

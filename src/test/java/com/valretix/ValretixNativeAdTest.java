/*
 * Exercises ValretixNativeAd for the block demo_native on Robolectric. Most tests have the test
 * server answer config-5.json through serveConfig, and the first test uses whatever config the
 * server answers without it. Each test builds the ad, then polls with Wait.until until the
 * Mobvista platform that NativeFactory holds for the block reaches a status, and checks what
 * getNativeAdBeanPro hands out. Exposure, click and close calls are checked against the
 * ShowLimitHelper impression counts and against the report bodies the server records. Two tests
 * skip the network and drive NativeConfigManager directly through twoBlocks.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.view.View;

import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.config.NativeConfigManager;
import com.valretix.factory.NativeFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.nativead.BaseNativePlatform;
import com.valretix.platform.nativead.MobvistaNative;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SdkCase;
import testsupport.Wait;

/**
 * Native ads: ValretixNativeAd syncs the type-5 config of demo_native from the ad server
 * stand-in, preloads it through MobvistaNative and the Mobvista stand-in, and serves the loaded ad.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixNativeAdTest extends SdkCase {

    /**
     * Must match ourBlockId and blockId in the served JSON, because both reports and lookups
     * filter on it.
     */
    private static final String BLOCK = "demo_native";

    /** The type-5 config of demo_native: block show limit, then Mobvista's unit and show number. */
    private void serveConfig(String showLimit, String unitId, int showNumber) {
        // Built by concatenation, so showLimit goes in as a JSON string and showNumber as a bare
        // number. For example, serveConfig("1", "mv_demo_native", 0) gives "showLimit": "1" and
        // "showNumber": 0.
        server.answer("config-5.json", "{\"appKey\": \"demo_app_key\","
                + "\"globalConfig\": {\"supportNetworkType\": 1, \"lifeCycle\": 1800000},"
                + "\"appBlockIdList\": [{\"ourBlockId\": \"demo_native\", \"showLimit\": \"" + showLimit + "\", \"rate\": 1}],"
                + "\"thirdPartyAppInfo\": [{\"thirdPartyName\": \"Mobvista\", \"thirdPartyAppkey\": \"mv_app\","
                + " \"thirdPartyAppsecret\": \"mv_secret\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"demo_native\", \"configs\": [{\"thirdPartyName\": \"Mobvista\","
                + " \"thirdBlockId\": \"" + unitId + "\", \"showNumber\": " + showNumber + ", \"rate\": 1}],"
                + " \"prioritConfig\": []}]}");
    }

    private static int mobvistaStatus() {
        // Gives 0 while NativeFactory has no Mobvista platform for the block yet, so polling
        // before the sync finishes sees 0 rather than a NullPointerException.
        BaseNativePlatform platform = NativeFactory.getPlatform(BLOCK, "Mobvista");
        return platform == null ? 0 : platform.getStatusCode("");
    }

    private long reports(String eventType) {
        // Substring match: a body counts only if it holds the eventType, the demo_native blockId
        // and adType 5 together, written without a space after each colon.
        return server.reports().stream().filter(r -> r.contains("\"eventType\":\"" + eventType + "\"")
                && r.contains("\"blockId\":\"demo_native\"") && r.contains("\"adType\":5")).count();
    }

    @Test
    public void mobvistaAdIsServedAndExposureClickCloseAreReported() {
        // The constructor alone registers the ad under "native" and starts the config sync and the
        // Mobvista preload, so polling can start at once.
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList(BLOCK));
        assertSame(nativeAd, ClientProperties.sdkMap.get("native"));
        Wait.until(() -> mobvistaStatus() == 2);
        assertTrue(NativeFactory.getPlatform(BLOCK, "Mobvista") instanceof MobvistaNative);

        NativeAdBeanPro bean = nativeAd.getNativeAdBeanPro(BLOCK);
        // The creative URLs point at the running server, so they are compared through server.url
        // rather than fixed strings.
        assertEquals(Arrays.asList(server.url("/creative/mobvista-image.png")), bean.imageUrl);
        assertEquals(server.url("/creative/mobvista-icon.png"), bean.iconUrl);
        assertEquals("Demo Puzzle", bean.title);
        // MobvistaNative copies only the display fields of a campaign; its click URL stays empty.
        assertEquals("", bean.clickUrl);

        // A later ValretixNativeAd2 routes to the registered instance.
        NativeAdBeanPro routed = new ValretixNativeAd2(activity, Arrays.asList(BLOCK)).getNativeAdBeanPro(BLOCK);
        // Equal image URLs show that the second wrapper reads the same loaded ad instead of
        // loading its own.
        assertEquals(bean.imageUrl, routed.imageUrl);

        View view = new View(activity);
        // The bean must be the one getNativeAdBeanPro returned; the last test shows that a fresh
        // bean is not counted.
        nativeAd.onAdExposure(view, bean);
        nativeAd.onAdClick(view, bean);
        nativeAd.onAdClose(view, bean);
        // One exposure adds one impression both under the block id and under "native" plus the
        // platform name.
        assertEquals(1, ShowLimitHelper.getShowLimit(BLOCK).getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("nativeMobvista").getImpression());
        // Reports arrive asynchronously, hence the polling, and each of the three types must
        // appear exactly once.
        Wait.until(() -> reports("05") == 1 && reports("06") == 1 && reports("07") == 1);
        assertTrue(server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"05\"")
                && r.contains("\"dspId\":\"Mobvista\"")));
        // Closing syncs the block's config again.
        Wait.until(() -> server.reports().stream().filter(r -> r.contains("\"eventType\":\"01\"")
                && r.contains("\"adType\":5")).count() == 2);
    }

    @Test
    public void platformShowNumberCountsExposuresUnderTheNativeKey() {
        // Block limit 0 with Mobvista showNumber 1: the block is open, but the platform may serve
        // once.
        serveConfig("0", "mv_demo_native", 1);
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList(BLOCK));
        Wait.until(() -> mobvistaStatus() == 2);
        NativeAdBeanPro bean = nativeAd.getNativeAdBeanPro(BLOCK);
        assertNotNull(bean);
        nativeAd.onAdExposure(new View(activity), bean);
        // After one exposure the Mobvista counter has reached its showNumber of 1, so nothing is
        // served and a 1706 report follows.
        assertNull(nativeAd.getNativeAdBeanPro(BLOCK));
        Wait.until(() -> server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"1706\"")));
    }

    @Test
    public void blockShowLimitStopsServing() {
        // The reverse case: block limit 1 with showNumber 0, so the block counter stops serving
        // and the report type is 1704.
        serveConfig("1", "mv_demo_native", 0);
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList(BLOCK));
        Wait.until(() -> mobvistaStatus() == 2);
        nativeAd.onAdExposure(new View(activity), nativeAd.getNativeAdBeanPro(BLOCK));
        assertNull(nativeAd.getNativeAdBeanPro(BLOCK));
        Wait.until(() -> server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"1704\"")));
    }

    @Test
    public void noFillAndUnknownBlockServeNothing() {
        // This unit gets no fill, so Mobvista settles at status 4 instead of 2.
        serveConfig("0", "mv_no_such_unit", 0);
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList(BLOCK));
        Wait.until(() -> mobvistaStatus() == 4);
        assertNull(nativeAd.getNativeAdBeanPro(BLOCK));
        // A block id not passed to the constructor also returns null.
        assertNull(nativeAd.getNativeAdBeanPro("other_block"));
        // NativeConfigManager.getCacheReady sends its 1702 through reportNative.
        Wait.until(() -> server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"1702\""))
                && server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"1701\"")
                        && r.contains("\"blockId\":\"other_block\"")));
        // An ad not handed out by getNativeAdBeanPro is not counted.
        nativeAd.onAdExposure(new View(activity), new NativeAdBeanPro());
        // Still 0 because the unknown bean added no impression.
        assertEquals(0, ShowLimitHelper.getShowLimit(BLOCK).getImpression());
    }

    /** A manager holding two blocks, each with one Mobvista config of the given kind, none loaded. */
    private static NativeConfigManager twoBlocks(String configs) throws Exception {
        // Each block gets one Mobvista entry under the given key, either configs or prioritConfig,
        // with thirdBlockId and thirdPartyBlockId both set to mv_unit. Nothing here preloads a
        // platform.
        List<ThirdPartyBlockInfo> infos = new ArrayList<>();
        for (String blockId : Arrays.asList(BLOCK, "demo_native2")) {
            ThirdPartyBlockInfo info = new ThirdPartyBlockInfo();
            info.decode(new JSONObject("{\"blockId\": \"" + blockId + "\", \"" + configs
                    + "\": [{\"thirdPartyName\": \"Mobvista\", \"thirdBlockId\": \"mv_unit\","
                    + " \"thirdPartyBlockId\": \"mv_unit\"}]}"));
            infos.add(info);
        }
        NativeConfigManager manager = new NativeConfigManager();
        manager.setThirdPartyBlockInfos(infos);
        return manager;
    }

    @Test
    public void notReadyPrioritListsEachBlockOnce() throws Exception {
        // Two blocks with one unloaded entry each must give exactly 2 entries, one per block and
        // no duplicates.
        assertEquals(2, twoBlocks("prioritConfig").getNotReadyPriorit().size());
    }

    @Test
    public void notReadyNormalListsEachBlockOnce() throws Exception {
        assertEquals(2, twoBlocks("configs").getNotReadyNormal().size());
    }

    @Test
    public void loadedPlatformWithoutAppInfoServesNothing() {
        // Mobvista and Other each have rate 0.5, but thirdPartyAppInfo lists only Other, so this
        // config gives Mobvista no app key.
        server.answer("config-5.json", "{\"appKey\": \"demo_app_key\","
                + "\"appBlockIdList\": [{\"ourBlockId\": \"demo_native\", \"showLimit\": \"0\", \"rate\": 1}],"
                + "\"thirdPartyAppInfo\": [{\"thirdPartyName\": \"Other\", \"thirdPartyAppkey\": \"other_app\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"demo_native\", \"configs\": ["
                + "{\"thirdPartyName\": \"Mobvista\", \"thirdBlockId\": \"mv_demo_native\", \"rate\": 0.5},"
                + "{\"thirdPartyName\": \"Other\", \"thirdBlockId\": \"other_unit\", \"rate\": 0.5}]}]}");
        ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList(BLOCK));
        // Waits only for the platform object to exist; the next line then loads it by hand with
        // the Mobvista keys used elsewhere.
        Wait.until(() -> NativeFactory.getPlatform(BLOCK, "Mobvista") != null);
        // Mobvista gets loaded though this config holds no app info for it.
        NativeFactory.getPlatform(BLOCK, "Mobvista").preload(activity, "mv_app", "mv_demo_native", "mv_secret", BLOCK, null);
        Wait.until(() -> mobvistaStatus() == 2);
        // Mobvista is loaded yet not served, because the current config holds no app info for it.
        assertNull(nativeAd.getNativeAdBeanPro(BLOCK));
    }
}

/*
 * Exercises HttpHelper's config request and range download against the server that SdkCase
 * provides. One listener records every callback, in order, into events. Each getConfig call adds
 * "start" and then one outcome: the parsed result map or the integer error code. So tests wait for
 * the list to reach an even size, then read the odd index. The tests cover a parsed interstitial
 * config with its raw JSON kept in preferences, refused and unreachable requests, ad type 4 DSP
 * data, and a creative downloaded to disk and compared byte for byte.
 */
package com.valretix.adutil.network;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.AppBlockInfo;
import com.valretix.adutil.parser.GlobalConfig;
import com.valretix.adutil.parser.ServerInfo;
import com.valretix.adutil.parser.ThirdPartyAppInfo;
import com.valretix.adutil.parser.ThirdPartyBlockInfo;
import com.valretix.common.utils.PrefUtil;

import java.io.File;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import testsupport.SdkCase;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class HttpHelperTest extends SdkCase {

    /** what a request listener heard, in order */
    private final List<Object> events = new ArrayList<>();
    /**
     * Each callback stores a value of a different type: "start" as a String, success as the result
     * map, failure as the boxed error code. Assertions can therefore tell the three apart by
     * equality or by cast.
     */
    private final AdRequestStateListener listener = new AdRequestStateListener() {
        @Override
        public void onRequestStart() {
            events.add("start");
        }

        @Override
        public void onRequestSuccess(int adType, Map<String, Object> result) {
            events.add(result);
        }

        @Override
        public void onRequestFailed(int adType, int errorCode) {
            events.add(errorCode);
        }
    };

    @Before
    public void setUp() {
        // Clears the stored raw config before each test, so whatever is read later comes only from
        // that test's own requests.
        PrefUtil.putString("interstitial_data", null);
    }

    @Test
    public void mediationConfigIsParsedAndKeptRaw() {
        // The call returns at once and the callbacks arrive later, which is why the next line
        // waits on the event count.
        HttpHelper.getInstance().getConfig(activity, 2, "demo_app_key", new String[]{"demo_inters"}, "",
                "Xiaomi,Oppo", listener);
        // Two events mean the start plus exactly one outcome; reading earlier would race the
        // request.
        Wait.until(() -> events.size() == 2);

        assertEquals("start", events.get(0));
        @SuppressWarnings("unchecked")
        Map<String, Object> map = (Map<String, Object>) events.get(1);
        // The result map is keyed by name, and each value must be cast to the parser type stored
        // under that key.
        assertEquals(1800000L, ((GlobalConfig) map.get("globalConfig")).getLifeCycle());
        assertEquals("demo_inters", ((List<AppBlockInfo>) map.get("appBlockIdList")).get(0).getOurBlockId());
        assertEquals(4, ((List<ThirdPartyAppInfo>) map.get("thirdPartyAppInfo")).size());
        ThirdPartyBlockInfo block = ((List<ThirdPartyBlockInfo>) map.get("thirdBlockList")).get(0);
        assertEquals("mi_demo_inters", block.getConfigs().get(0).getThirdBlockId());
        assertTrue(map.get("serverInfo") instanceof ServerInfo);
        // Reads the raw response from the ValretixAds preferences file. It checks for a block id
        // that none of the parsed assertions above touch, so the whole response is kept, not just
        // the parts parsed into objects.
        String raw = activity.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE)
                .getString("interstitial_data", "");
        assertTrue(raw, raw.contains("oppo_demo_inters"));
    }

    @Test
    public void refusedOrUnreachableRequestsFailAndKeepNothing() {
        // An unknown app key with null block ids is refused by the server, and the HTTP status 404
        // reaches the listener as the error code.
        HttpHelper.getInstance().getConfig(activity, 2, "other_key", null, "", "", listener);
        Wait.until(() -> events.size() == 2);
        assertEquals(404, events.get(1));

        // A known key with an unknown block is refused the same way. Each call adds two events, so
        // this outcome sits at index 3.
        HttpHelper.getInstance().getConfig(activity, 2, "demo_app_key", new String[]{"no_such_block"}, "", "", listener);
        Wait.until(() -> events.size() == 4);
        assertEquals(404, events.get(3));

        // With the server stopped the request can't connect. HttpHelper then reports its own
        // ERROR_NETWORK code instead of an HTTP status.
        server.stop();
        HttpHelper.getInstance().getConfig(activity, 2, "demo_app_key", null, "", "", listener);
        Wait.until(() -> events.size() == 6);
        assertEquals(HttpHelper.ERROR_NETWORK, events.get(5));
        // None of the three failed requests stored a raw config, so the value cleared in setUp is
        // still unchanged.
        assertEquals("", PrefUtil.getString("interstitial_data"));
    }

    @Test
    public void dspDataComesAsJsonWithCreativesOnTheServer() {
        // For ad type 4 the success map carries the DSP answer as a JSONObject under AdData rather
        // than as parsed objects, so the test decodes it itself.
        HttpHelper.getInstance().getConfig(activity, 4, "demo_app_key", new String[]{"demo_splash"}, "", listener);
        Wait.until(() -> events.size() == 2);

        AdData adData = new AdData();
        adData.decode((JSONObject) ((Map<?, ?>) events.get(1)).get("AdData"));
        AdData.AdInfo adInfo = adData.getAdInfos().get(0);
        assertEquals("demo_splash", adInfo.getpBlockId());
        // Creative URLs in the answer point back at the same server, so server.url builds the
        // expected value.
        assertEquals(server.url("/creative/splash.png"), adInfo.getExtraInfo().getImgUrls().get(0));
    }

    @Test
    public void rangeDownloadWritesTheFileOrReportsFailure() throws Exception {
        final List<String> download = new ArrayList<>();
        DownloadListener downloadListener = new DownloadListener() {
            @Override
            public void onDownloadStarted() {
                download.add("started");
            }

            @Override
            public void onDownloadProcess(double percent, long length) {
            }

            @Override
            public void onDownloadFailed(String reason) {
                download.add("failed");
            }

            @Override
            public void onDownloadCompleted() {
                download.add("completed");
            }
        };
        File target = new File(activity.getCacheDir(), "dl/splash.png");
        HttpHelper.getInstance().rangeDownload(server.url("/creative/splash.png"), target.getPath(), downloadListener);
        // Waits for completion, then checks that the start callback came before anything else.
        Wait.until(() -> download.contains("completed"));
        assertEquals("started", download.get(0));
        // Compares the file with the resource whose bytes the server is expected to serve for
        // /creative/splash.png.
        try (InputStream in = AdServer.class.getResourceAsStream("/standin/adserver/creatives/splash.png")) {
            assertArrayEquals(in.readAllBytes(), Files.readAllBytes(target.toPath()));
        }

        // A missing creative must end in onDownloadFailed and leave no file at the second target
        // path, not even a partial one.
        HttpHelper.getInstance().rangeDownload(server.url("/creative/none.png"), target.getPath() + "2", downloadListener);
        Wait.until(() -> download.contains("failed"));
        assertTrue(!new File(target.getPath() + "2").exists());
    }
}

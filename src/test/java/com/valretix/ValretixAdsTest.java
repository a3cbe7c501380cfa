/*
 * Robolectric tests of ValretixAds start-up and lifecycle and of AdConfigAnalysis config sync for
 * a native block, run against a local AdServer that is started before each test and stopped after
 * it. init must come first: it stores the app key and a session id in ClientProperties, which
 * syncNative then reads. Sync results arrive asynchronously through a callback, so the tests wait
 * on the list of block ids it fills.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.valretix.config.AdConfigAnalysis;
import com.valretix.config.ConfigProcessor;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ValretixAdsTest {

    private AdServer server;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        server = AdServer.start();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Starts a type-5 sync for demo_native with Mobvista passed as the platform name, and returns
     * the list that the callback later fills with each finished block id; callers must wait on
     * that list.
     */
    private List<String> syncNative() {
        final List<String> finished = new ArrayList<>();
        AdConfigAnalysis.getInstance().syncConfig(activity, ClientProperties.getAppKey(), 5,
                new String[]{"demo_native"}, "", "Mobvista", ourBlockId -> finished.add(ourBlockId));
        return finished;
    }

    @Test
    public void initThenNativeConfigSyncStoresTheServersConfig() {
        ValretixAds.init(activity, "demo_app_key");
        assertTrue(ValretixAds.isInit());
        assertEquals("demo_app_key", ClientProperties.getAppKey());
        // init also creates a session id, 32 characters long here.
        assertEquals(32, ClientProperties.getSessionId().length());

        List<String> finished = syncNative();
        Wait.until(() -> !finished.isEmpty());

        assertEquals("demo_native", finished.get(0));
        ConfigProcessor processor = AdConfigAnalysis.getInstance().getConfigProcessor("demo_native");
        assertNotNull(processor.getAppBlockInfo().get("demo_native"));
        assertNotNull(processor.getThirdPartyAppInfo().get("Mobvista"));
        // The raw config is cached in the ValretixAds preferences under native_data followed by
        // the block id.
        String raw = activity.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE)
                .getString("native_datademo_native", "");
        assertTrue(raw, raw.contains("mv_demo_native"));
        // The sync also sends a report with event type 01 and ad type 5 that carries the app key.
        Wait.until(() -> server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"01\"")
                && r.contains("\"adType\":5") && r.contains("demo_app_key")));
    }

    @Test
    public void aFailedSyncReplaysTheLastStoredConfig() {
        ValretixAds.init(activity, "demo_app_key");
        List<String> first = syncNative();
        Wait.until(() -> !first.isEmpty());
        // With the server gone the next sync cannot fetch, yet its callback still fires for the
        // block, using the config stored by the first sync.
        server.stop();

        List<String> second = syncNative();
        Wait.until(() -> !second.isEmpty());
        assertEquals("demo_native", second.get(0));
    }

    @Test
    public void onDestroyEndsTheSessionButKeepsTheAppKey() {
        ValretixAds.init(activity, "demo_app_key");
        // An entry is put into sdkMap so the check below can show that onDestroy empties it.
        ClientProperties.sdkMap.put("video", new Object());
        ValretixAds.onStart();
        ValretixAds.onResume();
        ValretixAds.onPause();
        ValretixAds.onStop();
        ValretixAds.onDestroy();

        assertTrue(ClientProperties.sdkMap.isEmpty());
        assertEquals("", ClientProperties.getSessionId());
        assertEquals(0, ClientProperties.getLandingTime());
        assertEquals("demo_app_key", ClientProperties.getAppKey());
    }

    @Test
    public void initWithoutAppKeyChangesNothing() {
        ValretixAds.init(activity, "demo_app_key");
        // An empty key is ignored, and so is a null activity even with a new key; the session from
        // the first init stays.
        ValretixAds.init(activity, "");
        assertEquals("demo_app_key", ClientProperties.getAppKey());
        ValretixAds.init(null, "other");
        assertEquals("demo_app_key", ClientProperties.getAppKey());
        assertFalse(ClientProperties.getSessionId().isEmpty());
    }
}

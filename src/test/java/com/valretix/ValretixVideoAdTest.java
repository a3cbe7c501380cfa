/*
 * Tests ValretixVideoAd and its ValretixVideoAd2 wrapper on Robolectric against a config-1.json
 * answer built by serveConfig. Its normal and priority entries decide which platforms VideoFactory
 * loads for demo_video. Each test builds the ad, polls isReady or a platform status, then calls
 * show. It checks the listener events, the ShowLimitHelper counts, and the reports the server
 * records through Sdk.reported. Counts are kept under the block id and under "video" plus the
 * platform name, with "priorit" added for priority entries, as videoCentrixLinkpriorit shows.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.reported;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valretix.factory.VideoFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.properties.ClientProperties;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.SdkCase;
import testsupport.Wait;

/**
 * Rewarded video through ValretixVideoAd, with the config served by the ad server
 * stand-in and the ads by the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixVideoAdTest extends SdkCase {

    /**
     * Must match ourBlockId and blockId in every served config.
     */
    private static final String BLOCK = "demo_video";

    /**
     * Wrapped by Collections.synchronizedList, so polling reads and callback appends go through
     * one lock.
     */
    private final List<String> events = Collections.synchronizedList(new ArrayList<String>());

    private final IValretixAdsListener listener = Sdk.listener(events);

    /**
     * The type-1 config for demo_video with the given block show limit, normal configs and
     * priority configs (JSON array bodies).
     */
    private void serveConfig(String showLimit, String configs, String priorit) {
        // All four app infos are always present, so which platforms load depends only on the
        // configs and priorit arrays. For example, serveConfig("1", normal("Kingsoft", "ks_video",
        // 1), "") gives a block limited to one show, with a single Kingsoft entry and an empty
        // prioritConfig.
        server.answer("config-1.json", "{\"appKey\": \"demo_app_key\","
                + "\"globalConfig\": {\"supportNetworkType\": 1, \"lifeCycle\": 1800000},"
                + "\"appBlockIdList\": [{\"ourBlockId\": \"demo_video\", \"showLimit\": \"" + showLimit + "\", \"rate\": 1}],"
                + "\"thirdPartyAppInfo\": ["
                + "{\"thirdPartyName\": \"Kingsoft\", \"thirdPartyAppkey\": \"ks_app\", \"thirdPartyAppsecret\": \"\"},"
                + "{\"thirdPartyName\": \"Changxian\", \"thirdPartyAppkey\": \"cx_app\", \"thirdPartyAppsecret\": \"\"},"
                + "{\"thirdPartyName\": \"Supersonic\", \"thirdPartyAppkey\": \"is_app\", \"thirdPartyAppsecret\": \"\"},"
                + "{\"thirdPartyName\": \"CentrixLink\", \"thirdPartyAppkey\": \"cl_app\", \"thirdPartyAppsecret\": \"cl_secret\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"demo_video\", \"configs\": [" + configs + "],"
                + "\"prioritConfig\": [" + priorit + "]}]}");
    }

    private static String normal(String name, String thirdBlockId, double rate) {
        // Builds one normal entry with showNumber 0. The rate uses Java's double formatting, so 1
        // is written as 1.0.
        return "{\"thirdPartyName\": \"" + name + "\", \"thirdBlockId\": \"" + thirdBlockId
                + "\", \"showNumber\": 0, \"rate\": " + rate + "}";
    }

    private static int status(String name) {
        // Gives -1 while VideoFactory has no platform under the name, otherwise that platform's
        // own status code.
        return VideoFactory.getInstance().getPlatform(name) == null ? -1
                : VideoFactory.getInstance().getPlatform(name).getStatusCode();
    }

    @Test
    public void aBlockLoadsIsReadyShowsAndTellsTheGame() {
        serveConfig("0", normal("Kingsoft", "ks_video", 1), "");
        // Constructing the ad is enough to start the config sync and the preloads; "ready" is the
        // first event once the block can play.
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);

        Wait.until(() -> events.contains("ready"));
        assertTrue(videoAd.isReady(BLOCK));
        videoAd.show(activity, BLOCK);
        Wait.until(() -> events.size() >= 3);

        // The events must come in exactly this order: ready, present, then dismissed with
        // COMPLETED.
        assertEquals(List.of("ready", "present demo_video", "dismissed demo_video COMPLETED"), events.subList(0, 3));
        assertEquals(1, ShowLimitHelper.getShowLimit(BLOCK).getImpression());
        assertEquals(1, ShowLimitHelper.getShowLimit("videoKingsoft").getImpression());
        // The ValretixAds preferences must hold the global config, including its lifeCycle value
        // 1800000.
        assertEquals("video_global_config is stored for the ad class", true, activity
                .getSharedPreferences("ValretixAds", Context.MODE_PRIVATE).getString("video_global_config", "")
                .contains("1800000"));
        // Requires reports of types 05 and 08 that name Kingsoft.
        Wait.until(() -> reported(server, "05", "Kingsoft") && reported(server, "08", "Kingsoft"));
        // the start re-syncs the config and the adapter loads the next video
        Wait.until(() -> status("Kingsoft") == 2);
    }

    @Test
    public void theSecondWrapperRoutesToTheRegisteredInstance() {
        serveConfig("0", normal("Supersonic", "is_video", 1), "");
        ValretixVideoAd registered = new ValretixVideoAd(activity, listener);
        // The wrapper gets a null listener, so any event that arrives must come through the
        // registered instance.
        ValretixVideoAd2 wrapper = new ValretixVideoAd2(activity, null);

        // Only the first ValretixVideoAd is registered under "video"; the wrapper built after it
        // is not.
        assertTrue(ClientProperties.sdkMap.get("video") == registered);
        Wait.until(() -> wrapper.isReady(BLOCK));
        wrapper.show(activity, BLOCK);
        // the events reach the registered instance's listener, not the wrapper's (null) one
        Wait.until(() -> events.contains("dismissed demo_video COMPLETED"));
        assertTrue(events.contains("present demo_video"));
    }

    @Test
    public void aWrapperBuiltFirstRunsTheAdItself() {
        serveConfig("0", normal("Kingsoft", "ks_video", 1), "");
        // No ValretixVideoAd exists beforehand, so this wrapper with a listener must load and show
        // on its own.
        ValretixVideoAd2 videoAd = new ValretixVideoAd2(activity, listener);

        Wait.until(() -> videoAd.isReady(BLOCK));
        videoAd.show(activity, BLOCK);
        Wait.until(() -> events.contains("present demo_video"));
    }

    @Test
    public void changxianStartsTheSdkAndBecomesPlayable() {
        // Changxian is given the numeric unit id 1001.
        serveConfig("0", normal("Changxian", "1001", 1), "");
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);

        Wait.until(() -> videoAd.isReady(BLOCK));
        videoAd.show(activity, BLOCK);
        Wait.until(() -> events.stream().anyMatch(e -> e.startsWith("dismissed demo_video")));
        assertTrue(events.contains("present demo_video"));
        // Besides the present event, a 04 report naming Changxian is required.
        assertTrue(reported(server, "04", "Changxian"));
    }

    @Test
    public void changxianRewardsAPlayThatRunsUntilItStops() {
        serveConfig("0", normal("Changxian", "1001", 1), "");
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);

        Wait.until(() -> videoAd.isReady(BLOCK));
        videoAd.show(activity, BLOCK);
        // Both the COMPLETED dismissal and an 08 report naming Changxian must be seen.
        Wait.until(() -> events.contains("dismissed demo_video COMPLETED") && reported(server, "08", "Changxian"));
    }

    @Test
    public void aBlockIdTheConfigLacksIsNeverReadyNorShown() {
        serveConfig("0", normal("Kingsoft", "ks_video", 1), "");
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);
        Wait.until(() -> videoAd.isReady(BLOCK));

        // A block id absent from thirdBlockList is never ready, and showing it produces no present
        // or dismissed event.
        assertFalse(videoAd.isReady("other_video"));
        videoAd.show(activity, "other_video");
        // An empty block id is not ready either.
        assertFalse(videoAd.isReady(""));
        // A 1701 report is awaited after these calls, with null passed as the platform.
        Wait.until(() -> reported(server, "1701", null));

        assertFalse(events.stream().anyMatch(e -> e.startsWith("present") || e.startsWith("dismissed")));
        // The unknown block gets no impression.
        assertEquals(0, ShowLimitHelper.getShowLimit("other_video").getImpression());
    }

    @Test
    public void aReachedShowLimitStopsTheBlock() {
        // A block showLimit of "1" lets exactly one show through.
        serveConfig("1", normal("Kingsoft", "ks_video", 1), "");
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);
        Wait.until(() -> videoAd.isReady(BLOCK));
        videoAd.show(activity, BLOCK);
        Wait.until(() -> events.contains("dismissed demo_video COMPLETED"));
        // Waiting for Kingsoft to reload makes sure the false isReady below comes from the limit,
        // not from a missing video.
        Wait.until(() -> status("Kingsoft") == 2);

        assertFalse(videoAd.isReady(BLOCK));
        Wait.until(() -> reported(server, "1704", null));
        // A show past the limit reports SKIPPED and then a SHOW_ERROR failure synchronously, and
        // adds no impression.
        videoAd.show(activity, BLOCK);
        assertEquals(List.of("dismissed demo_video SKIPPED", "failure demo_video SHOW_ERROR show limit over"),
                events.subList(events.size() - 2, events.size()));
        assertEquals(1, ShowLimitHelper.getShowLimit(BLOCK).getImpression());
    }

    @Test
    public void withoutNetworkNothingIsReadyAndShowFails() {
        serveConfig("0", normal("Kingsoft", "ks_video", 1), "");
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);
        Wait.until(() -> videoAd.isReady(BLOCK));

        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        // Clearing the active network info makes ConnectivityManager report no connection.
        shadowOf(cm).setActiveNetworkInfo(null);
        videoAd.show(activity, BLOCK);
        // An offline show gives an ERROR dismissal and then a network error failure synchronously;
        // afterwards isReady is false and a 1703 report follows.
        assertEquals(List.of("dismissed demo_video ERROR", "failure demo_video SHOW_ERROR network error"),
                events.subList(events.size() - 2, events.size()));
        assertFalse(videoAd.isReady(BLOCK));
        Wait.until(() -> reported(server, "1703", null));
        assertEquals(0, ShowLimitHelper.getShowLimit(BLOCK).getImpression());
    }

    @Test
    public void aReadyPriorityConfigIsShownBeforeTheWeightedPick() {
        // The priority entry names its unit with thirdPartyBlockId instead of thirdBlockId, and
        // has showNumber 1 and index 0.
        serveConfig("0", normal("Kingsoft", "ks_video", 1),
                "{\"thirdPartyName\": \"CentrixLink\", \"thirdPartyBlockId\": \"cl_video\", \"showNumber\": 1, \"index\": 0}");
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);
        // the priority platform loads first; the normal ones once it is ready
        Wait.until(() -> videoAd.isReady(BLOCK) && status("Kingsoft") == 2);

        videoAd.show(activity, BLOCK);
        Wait.until(() -> events.contains("dismissed demo_video COMPLETED"));
        // The first show goes to CentrixLink's priority entry and leaves the Kingsoft count at 0.
        assertEquals(1, ShowLimitHelper.getShowLimit("videoCentrixLinkpriorit").getImpression());
        assertEquals(0, ShowLimitHelper.getShowLimit("videoKingsoft").getImpression());

        // the priority config has used its one show: the weighted pick serves the next one
        Wait.until(() -> status("CentrixLink") == 2 && videoAd.isReady(BLOCK));
        // With CentrixLink's single show used, the second show falls to Kingsoft, and the priority
        // count stays at 1.
        videoAd.show(activity, BLOCK);
        Wait.until(() -> ShowLimitHelper.getShowLimit("videoKingsoft").getImpression() == 1);
        assertEquals(1, ShowLimitHelper.getShowLimit("videoCentrixLinkpriorit").getImpression());
    }

    @Test
    public void entriesWithoutAppInfoOrAdapterNorGlobalConfigStillLetTheOthersLoad() {
        // no globalConfig; LenovoAd lacks app info, and no adapter serves Valretix_YS
        server.answer("config-1.json", "{\"appKey\": \"demo_app_key\","
                + "\"appBlockIdList\": [{\"ourBlockId\": \"demo_video\", \"showLimit\": \"0\", \"rate\": 1}],"
                + "\"thirdPartyAppInfo\": ["
                + "{\"thirdPartyName\": \"Valretix_YS\", \"thirdPartyAppkey\": \"ys_app\", \"thirdPartyAppsecret\": \"\"},"
                + "{\"thirdPartyName\": \"Kingsoft\", \"thirdPartyAppkey\": \"ks_app\", \"thirdPartyAppsecret\": \"\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"demo_video\", \"configs\": ["
                + normal("LenovoAd", "lenovo_video", 1) + "," + normal("Valretix_YS", "ys_video", 1) + ","
                + normal("Kingsoft", "ks_video", 1) + "], \"prioritConfig\": []}]}");
        // The unusable LenovoAd and Valretix_YS entries must not stop Kingsoft from making the
        // block ready and showing it.
        ValretixVideoAd videoAd = new ValretixVideoAd(activity, listener);

        Wait.until(() -> videoAd.isReady(BLOCK));
        videoAd.show(activity, BLOCK);
        Wait.until(() -> events.contains("present demo_video"));
    }
}

/*
 * Drives ValretixSplashAd on Robolectric into a root FrameLayout that is set as the activity's
 * content view, and records listener callbacks as strings in events. A splash built with no cached
 * config only reports a failure and syncs the type-4 config into PrefUtil. Tests that need a shown
 * ad therefore call syncConfigThroughFirstSplash first and then build a second splash. Countdowns
 * and timeouts are advanced with idleFor on the main Looper, and network results are awaited with
 * Wait.until. Shown views are found by walking root's view tree, and reports are matched by
 * eventType with adType 4, while ADX tracking hits are matched by their exact path.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.valretix.common.utils.PrefUtil;
import com.valretix.factory.SplashFactory;
import com.valretix.platform.splash.ValretixSplash;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.Sdk;
import testsupport.SdkCase;
import testsupport.Wait;

/**
 * Splash: ValretixSplashAd with cached mediation config picks "Valretix", whose
 * ValretixSplash shows the ADX splash of the ad server stand-in through SplashAdxStrategy and
 * SplashAdView.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixSplashAdTest extends SdkCase {

    /**
     * The container every splash in a test draws into; it is rebuilt in setUp for each test.
     */
    private FrameLayout root;
    /**
     * Holds entries such as "present demo_splash". It is cleared after the first sync so that
     * assertions can index from 0.
     */
    private final List<String> events = new ArrayList<>();
    private final IValretixAdsListener listener = Sdk.listener(events);

    @Before
    public void setUp() {
        root = new FrameLayout(activity);
        // Attaches root to the activity before any splash is built into it.
        activity.setContentView(root);
    }

    /** A splash with no cached config fails and syncs it; returns after the sync is stored. */
    private void syncConfigThroughFirstSplash() {
        // This splash is expected to fail; its only purpose is to trigger the sync.
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        // A non-zero lastUpdateTimestamp marks that the synced config has been stored.
        Wait.until(() -> PrefUtil.getLong("lastUpdateTimestamp") != 0);
        // Drops the first splash's failure, so the caller sees only the events of its own splash.
        events.clear();
    }

    private long reports(String eventType) {
        return server.reports().stream()
                .filter(r -> r.contains("\"eventType\":\"" + eventType + "\"") && r.contains("\"adType\":4")).count();
    }

    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first search that returns the first view of the type, the view itself included.
        // For example, if root holds a group containing an ImageView and then a TextView,
        // find(root, TextView.class) returns that TextView after checking the ImageView. It
        // returns null when no view matches, which the tests use to show that the splash was
        // removed.
        if (type.isInstance(view)) {
            return type.cast(view);
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    @Test
    public void missingConfigReportsFailureAndSyncsInsteadOfShowing() {
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        // The failure arrives synchronously during construction, before the sync has finished.
        assertEquals("failure demo_splash INTERNAL_ERROR Sync config because it has not config.", events.get(0));
        Wait.until(() -> PrefUtil.getLong("lastUpdateTimestamp") != 0);
        // The sync stores the block id and the third-party info under these keys, spelled as
        // shown.
        assertEquals("demo_splash", PrefUtil.getString("splash_ourBlockId"));
        assertTrue(PrefUtil.getString("splash_3rdParthInfo").contains("Valretix"));
        assertEquals(1, reports("01"));
        // One 01 report and still one event: the freshly synced config does not show this splash.
        assertEquals(1, events.size());
        assertTrue(find(root, ImageView.class) == null);
    }

    @Test
    public void failedConfigSyncIsMadeOnceNotOverAndOver() {
        // A config answered with a different appKey leads to the request-failure event awaited
        // below.
        server.answer("config-4.json", "{\"appKey\": \"other_app_key\"}");
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        Wait.until(() -> events.contains("failure demo_splash INTERNAL_ERROR Http onRequestFailed"));
        // Waits another 500 ms so that any repeated sync would have time to show up before
        // counting.
        long settled = System.currentTimeMillis() + 500;
        Wait.until(() -> System.currentTimeMillis() > settled);
        // The two events are the missing-config failure and the request failure, and the single 01
        // report shows no retry.
        assertEquals(2, events.size());
        assertEquals(1, reports("01"));
    }

    @Test
    public void configsWhoseRatesRoundToZeroReportFailureInsteadOfCrashing() {
        // Two Valretix entries with rates 0 and 0.005; the splash must report server data is error
        // rather than throw.
        server.answer("config-4.json", "{\"appKey\": \"demo_app_key\", \"globalConfig\": {\"lifeCycle\": 1800000},"
                + " \"appBlockIdList\": [{\"ourBlockId\": \"demo_splash\"}],"
                + " \"thirdPartyAppInfo\": [{\"thirdPartyName\": \"Valretix\"}],"
                + " \"thirdBlockList\": [{\"blockId\": \"demo_splash\", \"configs\": ["
                + "{\"thirdPartyName\": \"Valretix\", \"rate\": 0}, {\"thirdPartyName\": \"Valretix\", \"rate\": 0.005}]}],"
                + " \"serverInfo\": {\"version\": \"1\"}}");
        syncConfigThroughFirstSplash();
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        assertEquals("failure demo_splash INTERNAL_ERROR server data is error", events.get(0));
    }

    @Test
    public void cachedConfigShowsAdxSplashThroughValretixSplashThenClickAndSkip() {
        syncConfigThroughFirstSplash();
        ValretixSplashAd splash = new ValretixSplashAd(activity, root, "demo_splash", listener);
        splash.onResume();
        Wait.until(() -> events.contains("present demo_splash"));
        assertEquals("Valretix", splash.getPlatformName());
        assertTrue(SplashFactory.getPlatform("Valretix") instanceof ValretixSplash);
        ImageView picture = find(root, ImageView.class);
        // A width of 180 shows that the server's creative was decoded into the ImageView.
        assertEquals(180, ((android.graphics.drawable.BitmapDrawable) picture.getDrawable()).getBitmap().getWidth());
        // The show tracking hit carries the ad id and the app key, and exactly one 05 report must
        // come with it.
        Wait.until(() -> reports("05") == 1 && server.reports().contains("/track/show?ad=adx_splash_1&app=demo_app_key"));

        picture.performClick();
        assertTrue(events.contains("click demo_splash"));
        Wait.until(() -> server.reports().contains("/track/click?ad=adx_splash_1&app=demo_app_key") && reports("06") == 1);

        // The first TextView in the tree is the skip control, whose text starts with the label
        // before the countdown.
        TextView skip = find(root, TextView.class);
        assertTrue(skip.getText().toString().startsWith("跳过"));
        skip.performClick();
        // The mediation layer reports every dismissal as COMPLETED; the skip goes to the server.
        assertEquals("dismissed demo_splash COMPLETED", events.get(events.size() - 1));
        assertTrue(find(root, ImageView.class) == null);
        // Skipping adds a 16 report besides the 07, and a second 01 report shows the config is
        // synced again.
        Wait.until(() -> reports("16") == 1 && reports("07") == 1 && reports("01") == 2);
    }

    @Test
    public void countdownEndsTheSplashWithoutSkipReport() {
        syncConfigThroughFirstSplash();
        ValretixSplashAd splash = new ValretixSplashAd(activity, root, "demo_splash", listener);
        splash.onResume();
        Wait.until(() -> events.contains("present demo_splash"));
        // After 3 seconds the splash is still up and the countdown text has moved on from 5.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertFalse(events.contains("dismissed demo_splash COMPLETED"));
        assertFalse("跳过 5".equals(find(root, TextView.class).getText().toString()));
        // A further 3 seconds, 6 in all, runs the countdown out and dismisses with COMPLETED.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertTrue(events.contains("dismissed demo_splash COMPLETED"));
        assertTrue(find(root, ImageView.class) == null);
        Wait.until(() -> reports("07") == 1);
        // No 16 report, because nothing was skipped.
        assertEquals(0, reports("16"));
    }

    @Test
    public void expiredConfigSyncsInsteadOfShowing() {
        syncConfigThroughFirstSplash();
        // Sets the sync one minute older than a lifecycle of 1800000 ms.
        long expired = System.currentTimeMillis() - 1800000L - 60000L;
        PrefUtil.putLong("lastUpdateTimestamp", expired);
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        assertEquals("failure demo_splash INTERNAL_ERROR It need sync config because the config over lifecycle.",
                events.get(0));
        // The new sync stores a later timestamp and adds a second 01 report.
        Wait.until(() -> PrefUtil.getLong("lastUpdateTimestamp") > expired && reports("01") == 2);
        assertTrue(find(root, ImageView.class) == null);
    }

    @Test
    public void failedAdxRequestEndsInTheStrategyTimeout() {
        syncConfigThroughFirstSplash();
        // An empty adInfos list leaves the ADX request nothing to show.
        server.answer("adx-4.json", "{\"appKey\": \"demo_app_key\", \"adInfos\": []}");
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        // Status 4 comes without any listener event; the failure is delivered only when the
        // strategy's timer fires within 3 seconds of looper time.
        Wait.until(() -> SplashFactory.getPlatform("Valretix").getStatusCode("demo_splash") == 4);
        assertTrue(events.isEmpty());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals("failure demo_splash INTERNAL_ERROR SplashAd getConfig getTimeOut", events.get(0));
        assertTrue(find(root, ImageView.class) == null);
    }

    @Test
    public void failedImageDownloadIsReportedOnceNotAgainAtTheWaitTime() {
        syncConfigThroughFirstSplash();
        // The image path is one the server answers with 404, and waitTime is 5 so that the test
        // can idle past it.
        server.answer("adx-4.json", "{\"appKey\": \"demo_app_key\", \"adInfos\": [{\"blockId\": \"demo_splash\","
                + " \"basicInfo\": {\"adId\": \"adx_splash_1\", \"jumpType\": 1},"
                + " \"extraInfo\": {\"waitTime\": 5, \"imgUrls\": [\"{server}/creative/missing.png\"]}}]}");
        new ValretixSplashAd(activity, root, "demo_splash", listener);
        Wait.until(() -> !events.isEmpty());
        assertEquals("failure demo_splash INTERNAL_ERROR img http 404", events.get(0));
        // Idling 6 seconds passes the 5-second waitTime, and a count still at 1 shows that no
        // second failure fires then.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(6));
        assertEquals(1, events.size());
    }
}

/*
 * Robolectric tests of ValretixInterstitialAd against config served by the ad server: one block,
 * demo_inters, with app info for three platforms. Each test first sets the config answer with
 * serveConfig, then creates the ad object, which fetches that config and loads through the
 * platforms it names. Results are checked by waiting for reports with given event codes, by the
 * impression counters in ShowLimitHelper and by platform status codes. server and activity come
 * from SdkCase.
 */
package com.valretix;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static testsupport.Sdk.reported;

import android.content.Context;
import android.net.ConnectivityManager;

import com.valretix.factory.InterstitialFactory;
import com.valretix.helper.ShowLimitHelper;
import com.valretix.platform.interstitial.BasePlatform;
import com.valretix.properties.ClientProperties;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SdkCase;
import testsupport.Wait;

/**
 * Interstitials through ValretixInterstitialAd, with the config served by the ad server
 * stand-in and the ads by the SDK stand-ins.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixInterstitialAdTest extends SdkCase {

    private static final String BLOCK = "demo_inters";

    /**
     * The type-2 config for demo_inters with the given block show limit and rate, normal configs
     * and priority configs (JSON array bodies).
     */
    private void serveConfig(String showLimit, double rate, String configs, String priorit) {
        // Sets the answer for config-2.json. showLimit is sent as a string and rate as a double,
        // so a rate of 1 prints as 1.0 and a rate of 0 as 0.0.
        server.answer("config-2.json", "{\"appKey\": \"demo_app_key\","
                + "\"globalConfig\": {\"supportNetworkType\": 1, \"lifeCycle\": 1800000},"
                + "\"appBlockIdList\": [{\"ourBlockId\": \"demo_inters\", \"showLimit\": \"" + showLimit
                + "\", \"rate\": " + rate + "}],"
                + "\"thirdPartyAppInfo\": ["
                + "{\"thirdPartyName\": \"Xiaomi\", \"thirdPartyAppkey\": \"mi_app\", \"thirdPartyAppsecret\": \"\"},"
                + "{\"thirdPartyName\": \"Vivo\", \"thirdPartyAppkey\": \"vivo_app\", \"thirdPartyAppsecret\": \"\"},"
                + "{\"thirdPartyName\": \"Yumi\", \"thirdPartyAppkey\": \"yumi_app\", \"thirdPartyAppsecret\": \"\"}],"
                + "\"thirdBlockList\": [{\"blockId\": \"demo_inters\", \"configs\": [" + configs + "],"
                + "\"prioritConfig\": [" + priorit + "]}]}");
    }

    private static String normal(String name) {
        // A normal config whose block id is the lowercase name plus _inters, so Vivo gives
        // vivo_inters, with showNumber 0 and rate 1.
        return "{\"thirdPartyName\": \"" + name + "\", \"thirdBlockId\": \"" + name.toLowerCase()
                + "_inters\", \"showNumber\": 0, \"rate\": 1}";
    }

    private static int status(String name) {
        BasePlatform platform = InterstitialFactory.getPlatform(BLOCK, name);
        // Returns -1 when the factory holds no platform for this block and name, and the
        // platform's status code otherwise.
        return platform == null ? -1 : platform.getStatusCode(BLOCK);
    }

    private static int shows(String key) {
        // Impression count under a key: the block id for the whole block, interstitial plus the
        // platform name for each platform, and priorit appended for a priority config.
        return ShowLimitHelper.getShowLimit(key).getImpression();
    }

    @Test
    public void aBlockLoadsThroughOneAdapterBecomesReadyAndShows() {
        serveConfig("0", 1, normal("Vivo"), "");
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);

        Wait.until(() -> interstitialAd.isReady(BLOCK));
        interstitialAd.show(activity, BLOCK);
        // Waits for Vivo's 07 report before checking what the show changed.
        Wait.until(() -> reported(server, "07", "Vivo"));

        // the ad class's event listener saw the show (counted) and the close
        assertTrue(reported(server, "05", "Vivo"));
        assertEquals(1, shows(BLOCK));
        assertEquals(1, shows("interstitialVivo"));
        assertTrue(ValretixAdsConfig.adviewStatus);
        // The global config, with its lifeCycle of 1800000, is stored in the ValretixAds
        // preferences.
        assertTrue(activity.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE)
                .getString("interstitial_global_config", "").contains("1800000"));
        // the close re-syncs the config and the adapter loads the next ad
        Wait.until(() -> interstitialAd.isReady(BLOCK));
    }

    @Test
    public void theSecondWrapperRoutesToTheRegisteredInstance() {
        serveConfig("0", 1, normal("Xiaomi"), "");
        ValretixInterstitialAd registered = new ValretixInterstitialAd(activity);
        ValretixInterstitialAd2 wrapper = new ValretixInterstitialAd2(activity);

        // Creating the first ad object registers it in sdkMap under interstitial, and the check
        // compares by identity.
        assertTrue(ClientProperties.sdkMap.get("interstitial") == registered);
        Wait.until(() -> wrapper.isReady(BLOCK));
        // Calls on the wrapper reach the registered instance, so the show is counted under that
        // platform's key.
        wrapper.show(activity, BLOCK);
        Wait.until(() -> reported(server, "07", "Xiaomi"));
        assertEquals(1, shows("interstitialXiaomi"));
    }

    @Test
    public void aBlockIdTheConfigLacksIsNeverReadyNorShown() {
        serveConfig("0", 1, normal("Vivo"), "");
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);
        Wait.until(() -> interstitialAd.isReady(BLOCK));

        // A block missing from the config is never ready, and showing it counts nothing; an empty
        // id is not ready either.
        assertFalse(interstitialAd.isReady("other_inters"));
        interstitialAd.show(activity, "other_inters");
        assertFalse(interstitialAd.isReady(""));
        // Report 1701 and Vivo's 04 must arrive, while no 14 report is sent and no impression is
        // counted.
        Wait.until(() -> reported(server, "1701", null));
        Wait.until(() -> reported(server, "04", "Vivo"));

        assertFalse(reported(server, "14", null));
        assertEquals(0, shows("interstitialVivo"));
    }

    @Test
    public void aReachedShowLimitStopsTheBlock() {
        // A block showLimit of 1 allows a single show.
        serveConfig("1", 1, normal("Yumi"), "");
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);
        Wait.until(() -> interstitialAd.isReady(BLOCK));
        interstitialAd.show(activity, BLOCK);
        Wait.until(() -> reported(server, "07", "Yumi"));
        // After the close, waits for Yumi's status to settle at 2.
        Wait.until(() -> status("Yumi") == 2);

        assertFalse(interstitialAd.isReady(BLOCK));
        // Past the limit the block is not ready and report 1704 is sent; a further show leaves
        // both counters at 1.
        Wait.until(() -> reported(server, "1704", null));
        interstitialAd.show(activity, BLOCK);
        Wait.until(() -> status("Yumi") == 2);
        assertEquals(1, shows(BLOCK));
        assertEquals(1, shows("interstitialYumi"));
    }

    @Test
    public void aBlockRateOfZeroIsNeverReady() {
        // The rate goes out as 0.0; the config still arrives, shown by report 02, and Vivo reaches
        // status 2, yet the block never becomes ready.
        serveConfig("0", 0, normal("Vivo"), "");
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);
        Wait.until(() -> reported(server, "02", null) && status("Vivo") == 2);

        assertFalse(interstitialAd.isReady(BLOCK));
        Wait.until(() -> reported(server, "1705", null));
    }

    @Test
    public void withoutNetworkNothingIsReadyNorShown() {
        serveConfig("0", 1, normal("Vivo"), "");
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);
        Wait.until(() -> interstitialAd.isReady(BLOCK));

        // Once the active network is cleared, readiness drops to false straight away, even though
        // an ad was loaded.
        ConnectivityManager cm = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        shadowOf(cm).setActiveNetworkInfo(null);
        assertFalse(interstitialAd.isReady(BLOCK));
        interstitialAd.show(activity, BLOCK);
        // A show without network sends report 1703 but no 14 and counts no impression.
        Wait.until(() -> reported(server, "1703", null));
        assertFalse(reported(server, "14", null));
        assertEquals(0, shows(BLOCK));
    }

    @Test
    public void aReadyPriorityConfigIsShownBeforeTheWeightedPick() {
        // The priority config uses thirdPartyBlockId and index instead of thirdBlockId and rate,
        // and allows one show.
        serveConfig("0", 1, normal("Vivo"),
                "{\"thirdPartyName\": \"Yumi\", \"thirdPartyBlockId\": \"yumi_inters\", \"showNumber\": 1, \"index\": 0}");
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);
        // the priority platform loads first; the normal ones once it is ready
        Wait.until(() -> interstitialAd.isReady(BLOCK) && status("Vivo") == 2);

        interstitialAd.show(activity, BLOCK);
        Wait.until(() -> reported(server, "07", "Yumi"));
        // The priority show is counted under interstitialYumipriorit, and the normal Vivo counter
        // stays at 0.
        assertEquals(1, shows("interstitialYumipriorit"));
        assertEquals(0, shows("interstitialVivo"));

        // the priority config has used its one show: the weighted pick serves the next one
        Wait.until(() -> status("Yumi") == 2 && interstitialAd.isReady(BLOCK));
        // The second show goes to Vivo, the only normal config, through the weighted pick.
        interstitialAd.show(activity, BLOCK);
        Wait.until(() -> reported(server, "07", "Vivo"));
        assertEquals(1, shows("interstitialVivo"));
        assertEquals(1, shows("interstitialYumipriorit"));
    }

    @Test
    public void aConfigNamingAPlatformWithoutAppInfoStillLoadsTheOthers() {
        // Oppo has block configs but no entry in thirdPartyAppInfo
        serveConfig("0", 1, normal("Oppo") + "," + normal("Vivo"), "");
        // Oppo is listed first, yet the block must still become ready and show through Vivo.
        ValretixInterstitialAd interstitialAd = new ValretixInterstitialAd(activity);

        Wait.until(() -> interstitialAd.isReady(BLOCK));
        interstitialAd.show(activity, BLOCK);
        Wait.until(() -> reported(server, "07", "Vivo"));
    }
}

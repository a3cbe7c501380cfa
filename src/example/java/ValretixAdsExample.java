/*
 * Runs the ad SDK end to end under Robolectric against a local ad server. The steps are: init, two
 * splash ads (the first only gets the config cached), then a native ad's load, exposure, click and
 * close. After that come a DSP config sync with a creative download, the platform report, and the
 * reports the server received. Each step waits with Wait.until on a condition: a stored
 * preference, an event text the listeners recorded, a platform status code, or a report body.
 * Order matters: splash 2 relies on the config cached by splash 1, and every ad class needs init
 * to have run first.
 */
import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.valretix.IValretixAdsListener;
import com.valretix.ValretixAds;
import com.valretix.ValretixAdsConfig;
import com.valretix.ValretixAdsError;
import com.valretix.ValretixNativeAd;
import com.valretix.ValretixSplashAd;
import com.valretix.adutil.parser.AdData;
import com.valretix.adutil.parser.NativeAdBeanPro;
import com.valretix.adutil.utils.IdsUtil;
import com.valretix.adutil.utils.PlatformChecker;
import com.valretix.common.utils.PrefUtil;
import com.valretix.config.AdConfigAnalysis;
import com.valretix.factory.NativeFactory;
import com.valretix.listener.AdConfigRequestListener;
import com.valretix.platform.nativead.BaseNativePlatform;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.AdServer;
import testsupport.Sdk;
import testsupport.Wait;

/**
 * Shows the com.valretix ad SDK against the ad server stand-in: init, a splash in a container, a
 * native ad through the Mobvista stand-in, the ADX creative cache and the integration report.
 */
@RunWith(RobolectricTestRunner.class)
public class ValretixAdsExample {

    /**
     * Event texts from every listener and from Sdk.download, in arrival order; the waits match
     * exact texts such as "splash 2 present", so the listener names must stay in step with them.
     */
    private final List<String> events = new ArrayList<>();

    @Test
    public void run() throws Exception {
        AdServer server = AdServer.start();
        try {
            Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
            FrameLayout root = new FrameLayout(activity);
            activity.setContentView(root);

            // Must come first: ValretixNativeAd's constructor returns without registering when
            // init has not run.
            ValretixAds.init(activity, "demo_app_key");
            System.out.println("ValretixAds.init(activity, \"demo_app_key\") -> isInit=" + ValretixAds.isInit());

            // Splash: the first one finds no cached config, reports a failure and syncs it.
            System.out.println("new ValretixSplashAd (no cached config)");
            new ValretixSplashAd(activity, root, "demo_splash", listener("splash 1"));
            // The config sync stores a timestamp; any non-zero value means splash 1's sync has
            // been saved.
            Wait.until(() -> PrefUtil.getLong("lastUpdateTimestamp") != 0);
            System.out.println("splash config cached, splash_ourBlockId=" + PrefUtil.getString("splash_ourBlockId"));

            System.out.println("new ValretixSplashAd (cached config)");
            ValretixSplashAd splash = new ValretixSplashAd(activity, root, "demo_splash", listener("splash 2"));
            splash.onResume();
            Wait.until(() -> events.contains("splash 2 present"));
            System.out.println("platform=" + splash.getPlatformName());
            // findSkip takes the first TextView found as the skip button; if the tree holds none
            // it returns null and getText throws.
            TextView skip = findSkip(root);
            System.out.println("tap \"" + skip.getText() + "\"");
            skip.performClick();
            Wait.until(() -> events.contains("splash 2 dismissed COMPLETED"));

            // Native: config for demo_native, then the Mobvista stand-in loads and the creatives download.
            ValretixNativeAd nativeAd = new ValretixNativeAd(activity, Arrays.asList("demo_native"));
            System.out.println("new ValretixNativeAd(activity, [demo_native])");
            // Status code 2 is what this wait treats as loaded; ValretixNativeAd's
            // downloadAdResource also leaves a platform alone at codes 1 and 2.
            Wait.until(() -> {
                BaseNativePlatform platform = NativeFactory.getPlatform("demo_native", "Mobvista");
                return platform != null && platform.getStatusCode("") == 2;
            });
            // getNativeAdBeanPro returns null whenever one of its checks fails (network, rate,
            // show limit, cache), and the print below would then throw.
            NativeAdBeanPro bean = nativeAd.getNativeAdBeanPro("demo_native");
            System.out.println("getNativeAdBeanPro(demo_native) -> platform=" + bean.platformName + " title="
                    + bean.title + " imageUrl=" + bean.imageUrl + " iconUrl=" + bean.iconUrl + " clickUrl=\""
                    + bean.clickUrl + "\"");
            View banner = new View(activity);
            // The three calls must receive the very bean returned above: ValretixNativeAd looks
            // beans up by identity, and onAdClose forgets the bean and syncs the block again.
            nativeAd.onAdExposure(banner, bean);
            nativeAd.onAdClick(banner, bean);
            nativeAd.onAdClose(banner, bean);
            System.out.println("onAdExposure, onAdClick, onAdClose called");

            // ADX creative cache: the DSP data of demo_native, then its files to disk.
            boolean[] synced = {false};
            // Type 5 is the same native ad type ValretixNativeAd uses for its own syncs.
            AdConfigAnalysis.getInstance().syncDspConfig(activity, "demo_app_key", 5, new String[]{"demo_native"},
                    IdsUtil.getChannel(activity), new AdConfigRequestListener() {
                        @Override
                        public void onFinished(String ourBlockId) {
                            synced[0] = true;
                        }
                    });
            Wait.until(() -> synced[0]);
            // Assumes the DSP sync produced at least one ad info; get(0) throws otherwise.
            AdData.AdInfo adInfo = AdConfigAnalysis.getInstance().getConfigProcessor("demo_native").getAdData()
                    .getAdInfos().get(0);
            Sdk.download(activity, adInfo, events, "cache");
            // Waiting for either outcome keeps a failed download from holding the run until the
            // timeout; the last recorded event is what gets printed.
            Wait.until(() -> events.contains("cache completed") || events.stream().anyMatch(e -> e.startsWith("cache failed")));
            System.out.println("CacheManager.startDownload -> " + events.get(events.size() - 1) + ", files in "
                    + ValretixAdsConfig.AD_NATIVE_ROOT_PATH + ": " + Arrays.toString(new File(ValretixAdsConfig.AD_NATIVE_ROOT_PATH).list()));

            System.out.println("PlatformChecker.checkPlatform ->\n" + PlatformChecker.checkPlatform(activity));

            // Reports are sent in the background: wait for the last ones of the native ad and the cache.
            Wait.until(() -> server.reports().stream().anyMatch(r -> r.contains("\"eventType\":\"07\",\"blockId\":\"demo_native\""))
                    && server.reports().stream().anyMatch(r -> r.contains("\"adId\":\"adx_native_1\"")));
            System.out.println("reports received by the ad server:");
            for (String report : server.reports()) {
                System.out.println("  " + report);
            }
        } finally {
            server.stop();
        }
    }

    /**
     * Every event is prefixed with name, which is how the waits tell splash 1 from splash 2.
     */
    private IValretixAdsListener listener(final String name) {
        return new IValretixAdsListener() {
            @Override
            public void onAdsReady(String blockId) {
                event(name + " ready");
            }

            @Override
            public void onAdsPresent(String blockId) {
                event(name + " present");
            }

            @Override
            public void onAdsFailure(String blockId, ValretixAdsError error, String msg) {
                event(name + " failure " + error + " (" + msg + ")");
            }

            @Override
            public void onAdsDismissed(String blockId, ValretixAds.FinishState state) {
                event(name + " dismissed " + state);
            }

            @Override
            public void onAdsClick(String blockId) {
                event(name + " click");
            }
        };
    }

    private void event(String event) {
        System.out.println("  listener: " + event);
        events.add(event);
    }

    /**
     * Depth-first, children in index order, so the first TextView in layout order wins; returns
     * null when the tree has none.
     */
    private static TextView findSkip(View view) {
        if (view instanceof TextView) {
            return (TextView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                TextView found = findSkip(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

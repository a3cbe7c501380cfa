/*
 * Builds PlatformChecker's text report for a fresh activity twice, before and after declaring the
 * ad activity one SDK needs. It then checks which platforms each ad type lists, plus the SDK
 * version and app key lines.
 */
package com.valretix.adutil.utils;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.pm.ActivityInfo;

import com.valretix.ValretixAds;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/**
 * Integration report: an SDK is listed once its class loads and its manifest entries are
 * there.
 */
@RunWith(RobolectricTestRunner.class)
public class PlatformCheckerTest {

    @Test
    public void listsSdksWithClassAndManifestEntriesOnly() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // init supplies the app key that the report prints on its Appkey line.
        ValretixAds.init(activity, "demo_app_key");
        // The Xiaomi SDK (stand-in) loads, but its AdActivity is not declared yet.
        String before = PlatformChecker.checkPlatform(activity);
        // Each label ends in a full-width colon, and each listed platform is followed by ", "
        // before the newline. An ad type with no platform is therefore its label followed directly
        // by a newline.
        assertTrue(before, before.contains("Interstitial：\n") && before.contains("Splash：\n"));

        ActivityInfo adActivity = new ActivityInfo();
        adActivity.name = "com.xiaomi.ad.AdActivity";
        adActivity.packageName = activity.getPackageName();
        // Registers the activity with Robolectric's package manager, so the checker's manifest
        // lookup finds it without an actual manifest change.
        shadowOf(activity.getPackageManager()).addOrUpdateActivity(adActivity);
        String after = PlatformChecker.checkPlatform(activity);
        assertTrue(after, after.contains("Interstitial：Xiaomi_20170622, \n"));
        // Our splash platform and the Kingsoft SDK load, but the logo asset, FileProvider and
        // Kingsoft's activities are missing.
        assertTrue(after, after.contains("Splash：Xiaomi_20170622, \n") && after.contains("Video：\n"));
        assertTrue(after, after.contains("SDKVersion：3.7.0\n") && after.contains("Appkey：demo_app_key\n"));
    }
}

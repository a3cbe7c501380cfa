/*
 * Checks the two ways the debug flags get set. One is the DebugControl switches; the other is
 * EnvironmentJudge.environmentChange, which turns DEBUG_MODE on when a marker file sits at the
 * root of external storage. The flags are static fields of ValretixAdsConfig, so tearDown resets
 * both after each test.
 */
package com.valretix.common.utils;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import com.valretix.ValretixAdsConfig;

import java.io.File;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DebugControlTest {

    @After
    public void tearDown() {
        ValretixAdsConfig.DEBUG_MODE = false;
        ValretixAdsConfig.DEV_MODE = false;
    }

    @Test
    public void switchesSetTheModes() {
        DebugControl.setDebugMode(true);
        DebugControl.setTestEnvironment(true, "any");
        assertTrue(ValretixAdsConfig.DEBUG_MODE);
        assertTrue(ValretixAdsConfig.DEV_MODE);

        // Turning the test environment off clears only DEV_MODE; DEBUG_MODE stays as setDebugMode
        // left it.
        DebugControl.setTestEnvironment(false, null);
        assertFalse(ValretixAdsConfig.DEV_MODE);
        assertTrue(ValretixAdsConfig.DEBUG_MODE);
    }

    @Test
    public void markerFileTurnsDebugOn() throws Exception {
        EnvironmentJudge.environmentChange();
        // Without the marker, environmentChange must leave DEBUG_MODE off.
        assertFalse(ValretixAdsConfig.DEBUG_MODE);

        File marker = new File(Environment.getExternalStorageDirectory(), "mobgiaddebug.txt");
        marker.getParentFile().mkdirs();
        // createNewFile returning true proves no marker was left by an earlier run. The finally
        // removes it even when the assertion fails.
        assertTrue(marker.createNewFile());
        try {
            EnvironmentJudge.environmentChange();
            assertTrue(ValretixAdsConfig.DEBUG_MODE);
        } finally {
            marker.delete();
        }
    }
}

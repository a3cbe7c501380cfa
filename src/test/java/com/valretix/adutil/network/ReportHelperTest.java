/*
 * Sends reports through ReportHelper and reads them back from the server's list of received
 * bodies, in arrival order. Besides the fields set on the Builder, it checks fields ReportHelper
 * fills in itself: ad type, SSP type, app key and session id.
 */
package com.valretix.adutil.network;

import static org.junit.Assert.assertEquals;

import com.valretix.properties.ClientProperties;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import testsupport.SdkCase;
import testsupport.Wait;

@RunWith(RobolectricTestRunner.class)
public class ReportHelperTest extends SdkCase {

    @Test
    public void reportReachesTheServerInOrder() throws Exception {
        // The Builder carries only event-specific fields. The test expects reportVideo to add
        // adType 1 and reportSplash adType 4.
        ReportHelper.getInstance().reportVideo(new ReportHelper.Builder().setEventType("05")
                .setBlockId("demo_video").setDspId("Kingsoft").setDspVersion("1.0"));
        ReportHelper.getInstance().reportSplash(new ReportHelper.Builder().setEventType("16"));
        Wait.until(() -> server.reports().size() == 2);

        JSONObject shown = new JSONObject(server.reports().get(0));
        assertEquals("05", shown.getString("eventType"));
        assertEquals(1, shown.getInt("adType"));
        assertEquals(2, shown.getInt("sspType"));
        assertEquals("Kingsoft", shown.getString("dspId"));
        assertEquals("demo_app_key", shown.getString("appKey"));
        assertEquals(ClientProperties.getSessionId(), shown.getString("sessionId"));
        assertEquals(4, new JSONObject(server.reports().get(1)).getInt("adType"));
    }

    @Test
    public void dspTrackingUrlIsFired() {
        // A DSP tracking URL is requested as it stands, so the server records its path and query
        // rather than a JSON body.
        ReportHelper.getInstance().reportToDsp(server.url("/track/show?ad=1"));
        Wait.until(() -> server.reports().contains("/track/show?ad=1"));
    }
}

/*
 * Builds and posts report events for ADX ads. Each report is tagged with sspType 1, the ad's type
 * and the fixed DSP id, then given a block id, event type and ad id and handed to ReportHelper's
 * shared instance.
 */
package com.valretix.adutil.network;

import com.valretix.adutil.parser.AdData;

/**
 * Reports of our own ADX ads (sspType 1).
 */
public class AdxReportHelper {

    /** the DSP name of our own ad exchange */
    private static final String DSP_ID = "Valretix";

    public static ReportHelper.Builder addExtraInfo(int adType, ReportHelper.Builder builder) {
        return builder.setSspType(1).setAdType(adType).setDspId(DSP_ID);
    }

    public static void report(AdData.AdInfo adInfo, String eventType) {
        // Reports under the block id stored on the ad itself; the three-argument form lets a
        // caller report the same ad under another block.
        report(adInfo, adInfo.getpBlockId(), eventType);
    }

    public static void report(AdData.AdInfo adInfo, String blockId, String eventType) {
        ReportHelper.Builder builder = addExtraInfo(adInfo.getpAdType(), new ReportHelper.Builder())
                .setBlockId(blockId)
                .setEventType(eventType)
                .putExtra("adId", adInfo.getBasicInfo().getAdId());
        // A usedTime of zero or less is left out of the report instead of being sent as a value.
        if (adInfo.getpUsedTime() > 0) {
            builder.putExtra("usedTime", adInfo.getpUsedTime());
        }
        ReportHelper.getInstance().postReport(builder);
    }
}

/*
 * Rewrites every show and click tracking URL of an AdData in place. The appkey, session and
 * package macros become the values read from ClientProperties and the context.
 */
package com.valretix.adutil.utils;

import android.content.Context;

import com.valretix.adutil.parser.AdData;
import com.valretix.properties.ClientProperties;

import java.util.List;

/**
 * Fills the macros of the DSP tracking URLs: __APPKEY__, __SESSION__ and __PACKAGE__.
 */
public class MacroReplace {

    public static void replaceMacro(Context context, AdData adData) {
        if (adData == null) {
            return;
        }
        // Each AdInfo's EventTraking lists are never null after AdData.decode, so they can be
        // walked without checks.
        for (AdData.AdInfo adInfo : adData.getAdInfos()) {
            replace(context, adInfo.getEventTraking().getReportDataShowUrls());
            replace(context, adInfo.getEventTraking().getReportDataClickUrls());
        }
    }

    /**
     * Works on the live lists, so the change is visible through AdData. A second pass does
     * nothing, because the macros are already gone.
     */
    private static void replace(Context context, List<String> urls) {
        for (int i = 0; i < urls.size(); i++) {
            String url = urls.get(i)
                    .replace("__APPKEY__", String.valueOf(ClientProperties.getAppKey()))
                    .replace("__SESSION__", ClientProperties.getSessionId());
            // With a null context the package macro is left in the URL as it is.
            if (context != null) {
                url = url.replace("__PACKAGE__", context.getPackageName());
            }
            urls.set(i, url);
        }
    }
}

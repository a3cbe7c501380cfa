/*
 * Reads the app's channel from its manifest meta-data and takes the file-name part of a URL.
 */
package com.valretix.adutil.utils;

import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

public class IdsUtil {

    /**
     * The app's channel: the manifest meta-data "VALRETIX_CHANNEL", or "" when none is set.
     */
    public static String getChannel(Context context) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(),
                    PackageManager.GET_META_DATA);
            Bundle metaData = info.metaData;
            // get returns an Object, and String.valueOf turns a value the manifest stores as a
            // number into its text form.
            if (metaData != null && metaData.get("VALRETIX_CHANNEL") != null) {
                return String.valueOf(metaData.get("VALRETIX_CHANNEL"));
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return "";
    }

    /**
     * The file name after the last "/" of the URL.
     */
    public static String getFileAllNameByUrl(String url) {
        // With no "/", lastIndexOf gives -1 and the whole string is returned. For "a/b/c.png" the
        // result is "c.png", and a URL ending in "/" gives "".
        return url.substring(url.lastIndexOf("/") + 1);
    }
}

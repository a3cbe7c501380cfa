/*
 * Small context helpers: network state through NetworkUtil, permission and package checks against
 * the system, and a per-install random id kept in preferences.
 */
package com.valretix.common.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import java.util.UUID;

public class ContextUtil {

    public static boolean isNetworkConnected(Context context) {
        return NetworkUtil.isConnected(context);
    }

    /**
     * "wifi", "mobile" or "none".
     */
    public static String getSimpleNetwork(Context context) {
        switch (NetworkUtil.getNetworkType(context)) {
            case NETWORK_WIFI:
                return "wifi";
            case NETWORK_MOBILE:
                return "mobile";
            default:
                return "none";
        }
    }

    public static boolean checkPermission(Context context, String permission) {
        // A null context counts as not granted.
        return context != null && context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
    }

    public static boolean isApplicationInstalled(Context context, String packageName) {
        if (context == null || TextUtils.isEmpty(packageName)) {
            return false;
        }
        try {
            // Flag 0 asks for no extra package details; only whether the lookup succeeds matters,
            // and NameNotFoundException means not installed.
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /**
     * A random id made on first use and kept in the "ValretixAds" preferences.
     */
    public static synchronized String getUUID(Context context) {
        // Synchronized so two first calls cannot each create and store a different id; apply
        // writes in the background, but the new value can be read from the preferences at once.
        SharedPreferences sp = context.getSharedPreferences("ValretixAds", Context.MODE_PRIVATE);
        String uuid = sp.getString("uuid", "");
        if (TextUtils.isEmpty(uuid)) {
            uuid = UUID.randomUUID().toString();
            sp.edit().putString("uuid", uuid).apply();
        }
        return uuid;
    }
}

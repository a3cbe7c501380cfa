/*
 * Keeps a per-day show count for a key in preferences through PrefUtil. Reads and writes happen
 * under the class lock, so within the process one read-then-write update is not interleaved with
 * another.
 */
package com.valretix.helper;

import android.text.TextUtils;

import com.valretix.adutil.parser.ShowLimit;
import com.valretix.common.utils.PrefUtil;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * Shows per key and day, kept in the "ValretixAds" preferences as "showlimit_" + key. A new day
 * starts again from 0.
 */
public class ShowLimitHelper {

    private static final String PREFIX = "showlimit_";

    /**
     * Starts the key's count for today unless it already counts today.
     */
    public static synchronized void syncShowLimit(String key) {
        ShowLimit showLimit = getShowLimit(key);
        PrefUtil.putString(PREFIX + key, showLimit.toString());
    }

    /**
     * Today's count for the key; never null (0 for an unknown key or an earlier day).
     */
    public static synchronized ShowLimit getShowLimit(String key) {
        // The day string uses the device's default time zone, and Locale.US keeps its digits ASCII
        // so stored and fresh day strings compare equal.
        String today = new SimpleDateFormat("yyyyMMdd", Locale.US).format(new Date());
        String stored = PrefUtil.getString(PREFIX + key);
        if (!TextUtils.isEmpty(stored)) {
            String[] parts = stored.split(",");
            // A value from another day, one without exactly two comma-separated parts, or one with
            // a non-numeric count falls through to 0 for today.
            if (parts.length == 2 && today.equals(parts[0])) {
                try {
                    return new ShowLimit(today, Integer.parseInt(parts[1]));
                } catch (NumberFormatException e) {
                    e.printStackTrace();
                }
            }
        }
        return new ShowLimit(today, 0);
    }

    /**
     * Counts one show.
     */
    public static synchronized void updateShowLimit(String key) {
        ShowLimit showLimit = getShowLimit(key);
        PrefUtil.putString(PREFIX + key, new ShowLimit(showLimit.getDay(), showLimit.getImpression() + 1).toString());
    }
}

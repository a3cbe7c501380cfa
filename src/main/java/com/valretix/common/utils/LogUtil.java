/*
 * Wraps android.util.Log behind one process-wide switch, so debug and info calls cost only a flag
 * check when it is off.
 */
package com.valretix.common.utils;

import android.util.Log;

/**
 * SDK log: debug and info lines only in debug mode, warnings and errors always.
 */
public class LogUtil {

    /**
     * False until setDebug(true) is called.
     */
    private static boolean sDebug = false;

    public static void setDebug(boolean debug) {
        sDebug = debug;
    }

    public static void d(String tag, String msg) {
        if (sDebug) {
            Log.d(tag, msg);
        }
    }

    public static void i(String tag, String msg) {
        if (sDebug) {
            Log.i(tag, msg);
        }
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}

/*
 * Sends a throwable to the Android error log, tagged with the simple name of the given class.
 */
package com.zalrelor.youlansdk.utils;

import android.util.Log;

public class LogUtils {

	/**
	 * Logs the throwable as an error, tagged with the simple name of the class.
	 */
	public static void logError(Class<?> clazz, Throwable throwable) {
		// String.valueOf turns a null message into the text "null".
		Log.e(clazz.getSimpleName(), String.valueOf(throwable.getMessage()), throwable);
	}
}

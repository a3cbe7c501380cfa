package com.google.utils;

import android.app.Activity;
import android.util.Log;

/**
 * Stand-in for the XmApi host hooks that MainActivity calls from its lifecycle. What the real hooks
 * do is not known; these log the call.
 */
public class XmApi {
	private static final String TAG = "XmApi";

	public static void onCreate(Activity activity) {
		Log.i(TAG, "onCreate " + activity.getClass().getSimpleName());
	}

	public static void onResume(Activity activity) {
		Log.i(TAG, "onResume " + activity.getClass().getSimpleName());
	}

	public static void onPause(Activity activity) {
		Log.i(TAG, "onPause " + activity.getClass().getSimpleName());
	}

	public static void onDestroy(Activity activity) {
		Log.i(TAG, "onDestroy " + activity.getClass().getSimpleName());
	}
}

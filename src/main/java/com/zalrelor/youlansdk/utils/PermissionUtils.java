/*
 * Wraps Context.checkCallingOrSelfPermission, which passes when either the current IPC caller or
 * this app itself holds the permission.
 */
package com.zalrelor.youlansdk.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PermissionUtils {

	/**
	 * True when the app (or its caller) holds the permission.
	 */
	public static boolean hasPermission(Context context, String permission) {
		return context.checkCallingOrSelfPermission(permission) == PackageManager.PERMISSION_GRANTED;
	}
}

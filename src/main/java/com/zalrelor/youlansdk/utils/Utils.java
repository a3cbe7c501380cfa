/*
 * Small helpers: hex encoding of bytes, a permission check passed through to PermissionUtils, and
 * a null-or-empty string test.
 */
package com.zalrelor.youlansdk.utils;

import android.content.Context;

public class Utils {

	/**
	 * Two lowercase hex digits per byte, no separators; empty for null.
	 */
	public static String toHexString(byte[] bytes) {
		StringBuilder sb = new StringBuilder();
		if (bytes == null)
			return sb.toString();
		for (byte b : bytes) {
			// b & 0xff gives 0 to 255, so a byte of -1 prints as ff and a byte of 10 prints as 0a.
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	public static boolean checkedPermission(Context context, String permission) {
		return PermissionUtils.hasPermission(context, permission);
	}

	public static boolean isNullOrEmpty(String s) {
		return s == null || s.length() == 0;
	}
}

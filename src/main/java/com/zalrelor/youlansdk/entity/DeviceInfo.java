/*
 * Gathers hardware, display, network and identifier data about the current Android device into one
 * object. collect creates the instance and then calls each fill helper in turn. Each fill helper
 * writes directly into the shared object and leaves a field null when it can't read the value.
 * Helpers that need a permission check for it first, and those that catch exceptions log them and
 * keep whatever fields were already set.
 */
package com.zalrelor.youlansdk.entity;

import android.Manifest;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;
import android.webkit.WebView;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.utils.LogUtils;
import com.zalrelor.youlansdk.utils.PermissionUtils;
import com.zalrelor.youlansdk.utils.Utils;

import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;

public class DeviceInfo {

	/**
	 *操作系统版本号
	 */
	public String osVersion;
	/**
	 *设备型号
	 */
	public String model;
	/**
	 *设备品牌
	 */
	public String brand;
	/**
	 *屏幕宽度和高度"720x1080"
	 */
	public String screenSize;
	/**
	 *设备密度
	 */
	public String densityDpi;
	/**
	 *硬件像素密度
	 */
	public String xdpi;
	/**
	 * Vertical counterpart of xdpi, taken from the same DisplayMetrics.
	 */
	public String ydpi;
	/**
	 *设备的显示版本号,如：Android 7.1.1
	 */
	public String osDisplayName;
	/**
	 *设备的默认浏览器用户代理数据
	 */
	public String userAgent;
	/**
	 *硬件Mac地址
	 */
	public String macAddress;
	/**
	 *IMEI/MEID号
	 */
	public String imei;
	/**
	 *Android的硬件ID
	 */
	public String androidId;
	/**
	 *网络类型  当前网络状况（WIFI或者2G/3G/4G或者OTHER）
	 */
	public String networkType;
	/**
	 *网络运营商代码
	 */
	public String operator;
	/**
	 *移动国家代码
	 */
	public String mobileCountryCode;

	/**
	 * <p>
	 * 收集现在使用的设备的信息
	 * </p>
	 */
	public static DeviceInfo collect(Context context) {
		// The display metrics are read three times rather than cached, each time from the
		// context's resources.
		DeviceInfo deviceInfo = new DeviceInfo();
		deviceInfo.model = android.os.Build.MODEL;
		deviceInfo.osVersion = "Android " + android.os.Build.VERSION.RELEASE;
		deviceInfo.screenSize = getScreenSize(context);
		deviceInfo.densityDpi = String.valueOf(context.getResources().getDisplayMetrics().densityDpi);
		deviceInfo.xdpi = String.valueOf(context.getResources().getDisplayMetrics().xdpi);
		deviceInfo.ydpi = String.valueOf(context.getResources().getDisplayMetrics().ydpi);
		deviceInfo.osDisplayName = deviceInfo.osVersion;
		deviceInfo.brand = android.os.Build.BRAND;
		// A WebView is created only to read its default user agent and is destroyed at once to
		// free it.
		WebView webview = new WebView(context);
		deviceInfo.userAgent = webview.getSettings().getUserAgentString();
		webview.destroy();

		// The fill helpers write independently, so a failure in one leaves the fields set by the
		// others intact.
		fillMacAddress(context, deviceInfo);
		fillAndroidId(context, deviceInfo);
		fillImei(context,deviceInfo);
		fillNetworkType(context,deviceInfo);
		fillOperator(context,deviceInfo);
		return deviceInfo;
	}

	/**
	 * <p>
	 * 获取wlan0网卡的MAC地址
	 * </p>
	 */
	public static String getWlanMacAddress() {
		// Left null if listing interfaces fails, so the loop is skipped and the fixed fallback is
		// returned.
		Enumeration<NetworkInterface> networkInterfaces = null;
		try {
			networkInterfaces = NetworkInterface.getNetworkInterfaces();
		} catch (SocketException e) {
			e.printStackTrace();
		}
		String macAddress = null;
		while (networkInterfaces != null && networkInterfaces.hasMoreElements()) {
			NetworkInterface nif = networkInterfaces.nextElement();
			try {
				// Only the interface named "wlan0" is used; all others are skipped.
				if (nif == null || !nif.getName().equals("wlan0"))
					continue;
				// If reading one interface's address throws, the catch logs it and the loop moves
				// to the next interface.
				byte[] macBytes = nif.getHardwareAddress();
				macAddress = Utils.toHexString(macBytes).toUpperCase();
				break;
			} catch (SocketException e) {
				e.printStackTrace();
			}
		}
		// Same fallback string that fillMacAddress uses on older releases.
		if (macAddress == null)
			macAddress = "020000000000";
		return macAddress;
	}
	public static void fillAndroidId(Context context,DeviceInfo deviceInfo) {
		String hardwareID = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
		// Leaves androidId unchanged when the setting returns null.
		if(hardwareID != null){
			deviceInfo.androidId = hardwareID;
		}
	}

	private static String getScreenSize(Context context) {
		DisplayMetrics metrics = context.getResources().getDisplayMetrics();
		// Returns "" when metrics are missing; otherwise width then height, so 720 by 1280 gives
		// "720x1280".
		if(metrics == null)
			return "";
		return metrics.widthPixels +"x"+metrics.heightPixels;
	}

	/**
	 * <p>
	 * 获取WiFi的MAC地址
	 * </p>
	 */
	public static void fillMacAddress(Context context,DeviceInfo deviceInfo) {
		// From Android M (API 23) up, the MAC is read from the network interfaces instead of
		// WifiManager.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
			deviceInfo.macAddress = getWlanMacAddress();
		}
		else {
			if(Utils.checkedPermission(context, "android.permission.ACCESS_WIFI_STATE"))
			{
				WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
				if(wifiManager != null&&wifiManager.getConnectionInfo()!=null){
					if(wifiManager.getConnectionInfo().getMacAddress()!=null)
						deviceInfo.macAddress = wifiManager.getConnectionInfo().getMacAddress().replace(":", "").toUpperCase();
				}

			}
			// Runs even without the permission, so on this path macAddress is never left null.
			if (deviceInfo.macAddress == null)
				deviceInfo.macAddress = "020000000000";
		}
	}

	private static void fillNetworkType(Context context,DeviceInfo deviceInfo) {
		try {
			// Stays "" when the permission is missing or there is no active network, and that case
			// becomes OTHER below.
			String retStr = "";
			if (PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
				NetworkInfo networkInfo = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
				if (networkInfo != null) {
					retStr = networkInfo.getTypeName();
				}
			}

			switch (retStr) {
				case "wifi":
				case "WIFI":
					deviceInfo.networkType = "WIFI";
					break;
				case "":
					deviceInfo.networkType = "OTHER";
					break;
				case "MOBILE":
				case "mobile":
					// Starts as OTHER, and only a granted READ_PHONE_STATE can refine it to 2G, 3G
					// or 4G.
					deviceInfo.networkType = "OTHER";

					if (PermissionUtils.hasPermission(context, Manifest.permission.READ_PHONE_STATE)) {
						TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
						int networkType = manager.getNetworkType();
						switch (networkType) {
							case TelephonyManager.NETWORK_TYPE_GPRS:
							case TelephonyManager.NETWORK_TYPE_IDEN:
							case TelephonyManager.NETWORK_TYPE_CDMA:
							case TelephonyManager.NETWORK_TYPE_EDGE:
							case TelephonyManager.NETWORK_TYPE_1xRTT:
							case TelephonyManager.NETWORK_TYPE_GSM:
								deviceInfo.networkType = "2G";
								break;
							case TelephonyManager.NETWORK_TYPE_HSDPA:
							case TelephonyManager.NETWORK_TYPE_UMTS:
							case TelephonyManager.NETWORK_TYPE_EVDO_A:
							case TelephonyManager.NETWORK_TYPE_EVDO_0:
							case TelephonyManager.NETWORK_TYPE_EVDO_B:
							case TelephonyManager.NETWORK_TYPE_HSUPA:
							case TelephonyManager.NETWORK_TYPE_HSPA:
							case TelephonyManager.NETWORK_TYPE_EHRPD:
							case TelephonyManager.NETWORK_TYPE_HSPAP:
								deviceInfo.networkType = "3G";
								break;
							case TelephonyManager.NETWORK_TYPE_LTE:
								deviceInfo.networkType = "4G";
								break;
							// Any telephony type not listed, including newer ones, falls back to
							// OTHER.
							default:
								deviceInfo.networkType = "OTHER";
								break;
						}
					}
					break;
				// Any other type name, such as ETHERNET, leaves networkType untouched, so it stays
				// null.
				default:
					break;
			}

		} catch (Exception e) {
			LogUtils.logError(AdManager.class, e);
		}
	}

	/**
	 * 获取当前网络运营商信息
	 */
	private static void fillOperator(Context context,DeviceInfo deviceInfo) {
		try
		{
			String operatorString="";
			if(PermissionUtils.hasPermission(context, "android.permission.ACCESS_NETWORK_STATE")) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				operatorString = telephonyManager.getNetworkOperator();
			}
			// The operator string starts with a 3-digit country code, so "12345" gives
			// mobileCountryCode "123"; strings shorter than 5 characters leave both fields null.
			if(!Utils.isNullOrEmpty(operatorString) && operatorString.length() >= 5) {
				String mcc = operatorString.substring(0, 3);
				String mnc = operatorString.substring(3, 5);
				deviceInfo.mobileCountryCode = mcc;
				deviceInfo.operator = operatorString;
			}
		} catch (Exception e) {
			LogUtils.logError(AdManager.class, e);
		}
	}

	private static void fillImei(Context context,DeviceInfo deviceInfo) {
		try
		{
			// Without this permission imei stays null; with it, an empty or null ID is replaced by
			// the fixed fallback.
			if(PermissionUtils.hasPermission(context, "android.permission.READ_PHONE_STATE")) {
				TelephonyManager telephonyManager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
				String IMEI = telephonyManager.getDeviceId();
				if(!Utils.isNullOrEmpty(IMEI)) {
					deviceInfo.imei = IMEI;
				}else{
					deviceInfo.imei = "000000000000000";
				}
			}

		} catch (Exception e) {
			LogUtils.logError(AdManager.class, e);
		}
	}

}

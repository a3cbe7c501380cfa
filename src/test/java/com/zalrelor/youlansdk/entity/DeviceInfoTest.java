/*
 * Runs DeviceInfo.collect against Robolectric's shadowed telephony, connectivity and wifi
 * services, with and without runtime permissions. setUp gives every test an LTE mobile network, a
 * five-digit operator code and a device id. The tests then differ only in granted permissions,
 * active network, device id, operator and SDK level. Fields behind READ_PHONE_STATE and
 * ACCESS_NETWORK_STATE stay null or fall back without those permissions, while display and build
 * fields are filled either way.
 */
package com.zalrelor.youlansdk.entity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class DeviceInfoTest {

	private Application app;
	private ShadowTelephonyManager telephony;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		// The shadow is kept in a field so tests can change the device id and operator after
		// setUp.
		telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setNetworkOperator("31026");
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		telephony.setDeviceId("356938035643809");
		// Uses the helper below so the active network has a type name, which the shadow's own
		// NetworkInfo lacks.
		setActiveNetwork(ConnectivityManager.TYPE_MOBILE, "MOBILE");
	}

	@Test
	public void collectWithoutPermissionsFillsOnlyUnguardedFields() {
		DeviceInfo info = DeviceInfo.collect(app);

		DisplayMetrics metrics = app.getResources().getDisplayMetrics();
		assertEquals("Android " + Build.VERSION.RELEASE, info.osVersion);
		assertEquals(info.osVersion, info.osDisplayName);
		assertEquals(Build.MODEL, info.model);
		assertEquals(Build.BRAND, info.brand);
		// Screen size is width times height in pixels, joined by a lower-case x.
		assertEquals(metrics.widthPixels + "x" + metrics.heightPixels, info.screenSize);
		assertEquals(String.valueOf(metrics.densityDpi), info.densityDpi);
		assertNotNull(info.userAgent);
		// With no wifi permission on the current SDK level, the MAC still comes out as twelve
		// upper-case hex digits without separators.
		assertTrue(info.macAddress, info.macAddress.matches("[0-9A-F]{12}"));
		// Guarded by READ_PHONE_STATE and ACCESS_NETWORK_STATE.
		assertNull(info.imei);
		// Without network-state permission the type is OTHER rather than null.
		assertEquals("OTHER", info.networkType);
		assertNull(info.operator);
		assertNull(info.mobileCountryCode);
	}

	@Test
	public void collectWithPermissionsReadsTelephonyAndNetwork() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);

		DeviceInfo info = DeviceInfo.collect(app);

		assertEquals("356938035643809", info.imei);
		// An LTE network type is reported as 4G.
		assertEquals("4G", info.networkType);
		assertEquals("31026", info.operator);
		// The country code is the first three digits of the operator code 31026, giving 310.
		assertEquals("310", info.mobileCountryCode);
	}

	@Test
	public void collectOnWifiWithEmptyDeviceIdAndShortOperator() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
		telephony.setDeviceId("");
		// A three-digit operator is too short to split, so both operator and country code stay
		// null; the blank device id falls back to fifteen zeros.
		telephony.setNetworkOperator("310");
		// On a wifi network the network type reads WIFI.
		setActiveNetwork(ConnectivityManager.TYPE_WIFI, "WIFI");

		DeviceInfo info = DeviceInfo.collect(app);

		assertEquals("000000000000000", info.imei);
		assertEquals("WIFI", info.networkType);
		assertNull(info.operator);
		assertNull(info.mobileCountryCode);
	}

	@Test
	public void collectBelowApi23ReadsTheWifiMacAddress() {
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_WIFI_STATE);
		WifiInfo wifi = ShadowWifiInfo.newInstance();
		shadowOf(wifi).setMacAddress("a4:5e:60:c2:11:0f");
		shadowOf((WifiManager) app.getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(wifi);
		int sdk = Build.VERSION.SDK_INT;
		// Forces SDK_INT to 22 so collect takes its pre-23 path and reads the MAC from
		// WifiManager, dropping colons and upper-casing letters. The finally restores the real
		// level for later tests.
		ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", 22);
		try {
			assertEquals("A45E60C2110F", DeviceInfo.collect(app).macAddress);
		} finally {
			ReflectionHelpers.setStaticField(Build.VERSION.class, "SDK_INT", sdk);
		}
	}

	/** The shadow's own NetworkInfo has no type name, which is what DeviceInfo reads. */
	private void setActiveNetwork(int type, String typeName) {
		NetworkInfo info = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED);
		// mTypeName is private in NetworkInfo, so it is set by reflection; the shadow's factory
		// takes no name.
		ReflectionHelpers.setField(info, "mTypeName", typeName);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}
}

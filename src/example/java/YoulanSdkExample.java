/*
 * Exercises the youlan SDK helpers without a server, printing results and asserting nothing.
 * DeviceInfo.collect runs twice: with no permissions, then after network and phone permissions are
 * granted and the telephony and connectivity shadows are set up as a phone on LTE. Next come
 * hashing, random codes and encryption, before and after AdManager is given a key. Last,
 * AdResponse's accessors run on an empty response and on one holding a single video creative with
 * one action.
 */
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.telephony.TelephonyManager;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.entity.ActionItem;
import com.zalrelor.youlansdk.entity.AdResponse;
import com.zalrelor.youlansdk.entity.Creative;
import com.zalrelor.youlansdk.entity.DeviceInfo;
import com.zalrelor.youlansdk.utils.CryptoUtils;
import com.zalrelor.youlansdk.utils.Utils;

import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowTelephonyManager;
import org.robolectric.util.ReflectionHelpers;

/**
 * Shows the com.zalrelor.youlansdk client fragment: device info, hashing and AES, AdResponse helpers.
 */
@RunWith(RobolectricTestRunner.class)
public class YoulanSdkExample {

	@Test
	public void run() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// This first collect shows what DeviceInfo reports when neither network nor phone state
		// may be read.
		print("DeviceInfo.collect (no permissions)", DeviceInfo.collect(app));
		// The grants and the shadow setup below must all happen before the second collect for it
		// to see them.
		shadowOf(app).grantPermissions(Manifest.permission.ACCESS_NETWORK_STATE, Manifest.permission.READ_PHONE_STATE);
		// A phone on an LTE network; Robolectric's own NetworkInfo carries no type name, a device's does.
		ShadowTelephonyManager telephony = shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE));
		telephony.setNetworkOperator("46000");
		telephony.setNetworkType(TelephonyManager.NETWORK_TYPE_LTE);
		NetworkInfo mobile = ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_MOBILE, TelephonyManager.NETWORK_TYPE_LTE, true, NetworkInfo.State.CONNECTED);
		ReflectionHelpers.setField(mobile, "mTypeName", "MOBILE");
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(mobile);
		print("DeviceInfo.collect (network and phone state granted)", DeviceInfo.collect(app));

		// The timestamp makes the input differ on every run, so the hash and the encrypted bytes
		// change too.
		String text = "appid=demo_app_key&ts=" + System.currentTimeMillis();
		System.out.println("md5Hex(\"" + text + "\") = " + CryptoUtils.md5Hex(text));
		System.out.println("randomCode(true, 6) = " + CryptoUtils.randomCode(true, 6));
		System.out.println("randomCode(false, 8) = " + CryptoUtils.randomCode(false, 8));
		CryptoUtils crypto = new CryptoUtils();
		// Called before setAesKey, so this shows the result with no key set.
		System.out.println("encrypt without key = " + crypto.encrypt(text.getBytes(StandardCharsets.UTF_8)));
		// The key is set statically on AdManager, so the crypto instance created above picks it up
		// on its next encrypt.
		AdManager.setAesKey("0123456789abcdef");
		System.out.println("encrypt with key \"0123456789abcdef\" = "
				+ Utils.toHexString(crypto.encrypt(text.getBytes(StandardCharsets.UTF_8))));

		// A response with no creatives set, showing what each accessor returns in that case.
		AdResponse empty = new AdResponse();
		System.out.println("AdResponse without creatives: firstCreative=" + empty.firstCreative()
				+ " trackings=" + empty.trackings() + " firstAction=" + empty.firstAction()
				+ " actionUrl=" + empty.actionUrl());
		ActionItem action = new ActionItem();
		action.url = "https://landing.example/page";
		Creative creative = new Creative();
		creative.type = "video";
		creative.url = "https://cdn.example/ad.mp4";
		creative.actions = Collections.singletonList(action);
		// One creative holding one action, so firstCreative, trackings and actionUrl all have
		// something to read.
		AdResponse full = new AdResponse();
		full.creatives = Collections.singletonList(creative);
		System.out.println("AdResponse with a creative: firstCreative.url=" + full.firstCreative().url
				+ " trackings=" + full.trackings() + " actionUrl=" + full.actionUrl());
	}

	/**
	 * getFields lists public fields only, inherited ones included, in an order Java does not
	 * guarantee.
	 */
	private static void print(String title, DeviceInfo info) throws IllegalAccessException {
		System.out.println(title + ":");
		for (Field field : DeviceInfo.class.getFields()) {
			System.out.println("  " + field.getName() + " = " + field.get(info));
		}
	}
}

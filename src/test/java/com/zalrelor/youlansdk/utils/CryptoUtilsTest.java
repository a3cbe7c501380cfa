/*
 * Checks CryptoUtils against the JDK. encrypt must give AES/ECB/PKCS5Padding output under the key
 * AdManager holds at call time, or null when there is no key or it is too short. md5Hex must give
 * lower-case hex, and randomCode must give codes of the asked length and alphabet.
 */
package com.zalrelor.youlansdk.utils;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.zalrelor.youlansdk.AdManager;

import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CryptoUtilsTest {

	/**
	 * Sixteen ASCII bytes make a 128-bit AES key; the five-character key used below is too short
	 * for AES.
	 */
	private static final String KEY = "0123456789abcdef";

	@After
	public void clearKey() {
		// The key lives statically in AdManager, so it is cleared after each test.
		AdManager.setAesKey(null);
	}

	@Test
	public void encryptRoundTripsThroughAesWithTheSameKey() throws Exception {
		AdManager.setAesKey(KEY);
		byte[] text = "imei=356938035643809&mac=020000000000".getBytes(StandardCharsets.UTF_8);

		byte[] encrypted = new CryptoUtils().encrypt(text);

		assertFalse(Arrays.equals(text, encrypted));
		// Decrypts with the JDK cipher directly, so the round trip doesn't rely on CryptoUtils to
		// undo its own output.
		Cipher aes = Cipher.getInstance("AES/ECB/PKCS5Padding");
		aes.init(Cipher.DECRYPT_MODE, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"));
		assertArrayEquals(text, aes.doFinal(encrypted));
	}

	@Test
	public void encryptGivesNullWithoutAUsableKey() {
		byte[] text = "abc".getBytes(StandardCharsets.UTF_8);
		CryptoUtils crypto = new CryptoUtils();
		assertNull(crypto.encrypt(text));

		AdManager.setAesKey("short");
		assertNull(crypto.encrypt(text));

		// A key once set is not kept by the instance after AdManager drops it.
		AdManager.setAesKey(KEY);
		assertNotNull(crypto.encrypt(text));
		AdManager.setAesKey(null);
		assertNull(crypto.encrypt(text));
	}

	@Test
	public void md5HexOfAKnownText() {
		// The well-known MD5 digest of "abc", written in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", CryptoUtils.md5Hex("abc"));
	}

	@Test
	public void randomCodeHasTheLengthAndAtLeastTwoDigits() {
		for (int i = 0; i < 50; i++) {
			// With true, only digits. With false, digits and lower-case letters except l and o,
			// with at least two digits per code. It is checked over 50 draws since the output is
			// random.
			assertTrue(CryptoUtils.randomCode(true, 6).matches("[0-9]{6}"));
			String code = CryptoUtils.randomCode(false, 8);
			assertTrue(code, code.matches("[0-9a-km-np-z]{8}"));
			assertTrue(code, code.replaceAll("[^0-9]", "").length() >= 2);
		}
	}
}

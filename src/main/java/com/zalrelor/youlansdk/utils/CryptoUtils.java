/*
 * Provides an MD5 hex digest, a random code generator, and AES encryption through an AesCipher
 * each instance owns.
 */
package com.zalrelor.youlansdk.utils;

import com.zalrelor.youlansdk.AdManager;
import com.zalrelor.youlansdk.utils.cipher.AesCipher;

import java.security.MessageDigest;

public class CryptoUtils {

	/**
	 * Created once per CryptoUtils instance and rekeyed on every encrypt call.
	 */
	private AesCipher cipher;

	public CryptoUtils() {
		cipher = new AesCipher();
	}

	public static final String md5Hex(String s) {
		char hexDigits[] = { '0', '1', '2', '3', '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f' };
		try {
			// getBytes uses the platform default charset, so non-ASCII input can hash differently
			// across devices.
			byte[] btInput = s.getBytes();
			// 获得MD5摘要算法的 MessageDigest 对象
			MessageDigest mdInst = MessageDigest.getInstance("MD5");
			// 使用指定的字节更新摘要
			mdInst.update(btInput);
			// 获得摘要
			byte[] md = mdInst.digest();
			// 把摘要转换成十六进制的字符串形式
			int j = md.length;
			// Two hex characters per digest byte, so the 16-byte MD5 digest yields 32 characters.
			char str[] = new char[j * 2];
			int k = 0;
			for (int i = 0; i < j; i++) {
				byte byte0 = md[i];
				// The byte is sign-extended to int before the shift, and the mask keeps only the
				// high nibble: byte 0xAB gives 'a' here and 'b' on the next line.
				str[k++] = hexDigits[byte0 >>> 4 & 0xf];
				str[k++] = hexDigits[byte0 & 0xf];
			}
			return new String(str);
		} catch (Exception e) {
			// Any failure, including a null input, returns null instead of throwing.
			return null;
		}
	}

	/**
	 * With digitsOnly true only digits are drawn; length must be at least 2, or the loop never
	 * ends.
	 */
	public static String randomCode(boolean digitsOnly, int length) {
		// Ten digits, plus 24 lowercase letters when not digits-only, gives maxPos of 10 or 34.
		String chars = "1234567890";
		if (!digitsOnly)
			chars += "abcdefghijkmnpqrstuvwxyz";

		boolean flag = false;
		String str = "";
		final int maxPos = chars.length();
		int pos;
		char c;
		int digitCount;
		// 重新生成，直到至少含有两个数字
		do {
			str = "";
			digitCount = 0;
			for (int i = 0; i < length; i++) {
				// Math.random is below 1, so pos falls in 0 to maxPos minus 1.
				pos = (int) Math.floor(Math.random() * maxPos);
				c = chars.charAt(pos);
				if ('0' <= c && c <= '9') {
					digitCount += 1;
				}

				str += chars.charAt(pos);
			}
			// If fewer than two digits were drawn, the whole string is discarded and generated
			// again.
			if (digitCount >= 2)
				flag = false;
			else
				flag = true;
		} while (flag);

		return str;
	}

	public byte[] encrypt(byte[] strbytes) {
		try {
			// The key is fetched from AdManager on every call, so a key change takes effect on the
			// next encryption.
			cipher.setKey(AdManager.getAesKey());
			return cipher.encrypt(strbytes);
		} catch (Exception ex) {
			ex.printStackTrace();
			// Callers get null on any failure, including a missing or bad key.
			return null;
		}
	}

}

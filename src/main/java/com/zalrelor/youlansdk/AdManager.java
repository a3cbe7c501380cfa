/*
 * Holds one static AES key for the whole process; getAesKey returns null until setAesKey has run.
 */
package com.zalrelor.youlansdk;

/**
 * Holds the AES key the SDK is given; CryptoUtils reads it on every encrypt.
 */
public class AdManager {

	private static String aesKey;

	public static void setAesKey(String key) {
		aesKey = key;
	}

	public static String getAesKey() {
		return aesKey;
	}
}

/*
 * Encrypts byte arrays with AES, using a key built from the UTF-8 bytes of a string. setKey must
 * run before encrypt, and setKey(null) clears the key, after which encrypt throws.
 */
package com.zalrelor.youlansdk.utils.cipher;

import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * AES (ECB, PKCS5 padding) with the UTF-8 bytes of the key text, which must be 16, 24 or 32 bytes
 * long.
 */
public class AesCipher {

	private static final String TRANSFORMATION = "AES/ECB/PKCS5Padding";

	private SecretKeySpec key;

	public void setKey(String key) {
		// The key length is checked only when the cipher is initialised, so a wrong length
		// surfaces as an exception from encrypt rather than here.
		this.key = key == null ? null : new SecretKeySpec(key.getBytes(StandardCharsets.UTF_8), "AES");
	}

	/**
	 * Throws when no key is set or the key has a wrong length.
	 */
	public byte[] encrypt(byte[] data) throws GeneralSecurityException {
		if (key == null)
			throw new InvalidKeyException("AES key not set");
		// A new Cipher is made on every call, so no cipher state carries over from one call to the
		// next.
		Cipher cipher = Cipher.getInstance(TRANSFORMATION);
		cipher.init(Cipher.ENCRYPT_MODE, key);
		return cipher.doFinal(data);
	}
}

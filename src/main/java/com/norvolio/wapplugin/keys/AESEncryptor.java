package com.norvolio.wapplugin.keys;

import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

public class AESEncryptor {

	/**
	 * AES of the UTF-8 text under a 128-bit key made from the key string (the first 16 bytes of
	 * its SHA-256), as lower-case hex so that it can stand in a URL.
	 */
	public static String encrypt(String key, String text) throws Exception {
		byte[] raw = MessageDigest.getInstance("SHA-256").digest(key.getBytes("UTF-8"));
		Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
		cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(raw, 0, 16, "AES"));
		byte[] encrypted = cipher.doFinal(text.getBytes("UTF-8"));
		StringBuilder hex = new StringBuilder();
		for (byte b : encrypted) {
			hex.append(String.format("%02x", b));
		}
		return hex.toString();
	}
}

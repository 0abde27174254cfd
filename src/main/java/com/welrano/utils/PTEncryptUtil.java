package com.welrano.utils;

import android.util.Base64;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

/**
 * Encryption helpers: the request envelope (AES/ECB/PKCS5Padding under the MD5 of the app key),
 * the request sign (MD5 hex) and the reversible encoding of stored values (Base64).
 */
public class PTEncryptUtil {

	private static byte[] sAesKey = md5Bytes("");

	/** Sets the envelope key from the app key of the run config. */
	public static void setAESKey(String appKey) {
		// MD5 gives 16 bytes, so the key is AES-128. Every later nativeAES call uses the new key.
		// A null appKey throws NullPointerException.
		sAesKey = md5Bytes(appKey);
	}

	/**
	 * ECB has no IV, so the same key and data always give the same bytes. Every failure, including
	 * null data, surfaces as IllegalStateException.
	 */
	public static byte[] nativeAES(String data) {
		try {
			Cipher cipher = Cipher.getInstance("AES/ECB/PKCS5Padding");
			cipher.init(Cipher.ENCRYPT_MODE, new SecretKeySpec(sAesKey, "AES"));
			return cipher.doFinal(data.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	/**
	 * One-way: returns the 32-character MD5 hex, which cannot be turned back into the input.
	 */
	public static String encryptString(String data) {
		return PTMD5Util.md5(data);
	}

	public static String encode(String value) {
		if (value == null) {
			return null;
		}
		// NO_WRAP keeps the result on one line. decode() must use the same flag to undo it. Null
		// maps to null both ways.
		return Base64.encodeToString(value.getBytes(StandardCharsets.UTF_8), Base64.NO_WRAP);
	}

	public static String decode(String value) {
		if (value == null) {
			return null;
		}
		return new String(Base64.decode(value, Base64.NO_WRAP), StandardCharsets.UTF_8);
	}

	/**
	 * Package-private so PTMD5Util can share it. Failures are rethrown unchecked.
	 */
	static byte[] md5Bytes(String value) {
		try {
			return MessageDigest.getInstance("MD5").digest(value.getBytes(StandardCharsets.UTF_8));
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}
}

package com.welrano.utils;

/**
 * Lower-case hex MD5 of the UTF-8 bytes of a string.
 */
public class PTMD5Util {

	public static String md5(String value) {
		StringBuilder hex = new StringBuilder();
		for (byte b : PTEncryptUtil.md5Bytes(value)) {
			// The mask and %02x give two digits per byte, so -1 prints "ff", 10 prints "0a", and
			// the whole digest is 32 characters.
			hex.append(String.format("%02x", b & 0xff));
		}
		return hex.toString();
	}
}

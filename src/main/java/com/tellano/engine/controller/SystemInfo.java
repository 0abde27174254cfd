package com.tellano.engine.controller;

import android.os.Build;
import android.provider.Settings;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.TellanoRunConfig;

/**
 * Device facts sent with every request: udid is the MD5 of the Android id and the serial.
 */
public class SystemInfo {

	public String udid;

	public SystemInfo(TellanoRunConfig config) {
		String androidId = Settings.Secure.getString(config.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// A null ANDROID_ID concatenates as "null", so udid is always a hash of some string.
		udid = PTMD5Util.md5(androidId + Build.SERIAL);
	}
}

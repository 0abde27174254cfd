/*
 * Routes SDK logging to android.util.Log under a default tag or the caller's tag. Warnings and
 * errors always print, while operation and network-data messages print only while the public debug
 * flag is true.
 */
package com.welrano.utils;

import android.util.Log;

/**
 * Logging of the SDK; operations and network data are only logged when debug is on.
 */
public class PTDebug {

	private static final String TAG = "Tellano";

	/**
	 * Read on every log call, so setting it at runtime affects all later messages.
	 */
	public static boolean debug = false;

	public static void log_warning(String msg) {
		Log.w(TAG, msg);
	}

	public static void log_warning(String tag, String msg) {
		Log.w(tag, msg);
	}

	public static void log_warning(Throwable t) {
		Log.w(TAG, t);
	}

	public static void log_operation(String msg) {
		log_operation(TAG, msg);
	}

	public static void log_operation(String tag, String msg) {
		if (debug) {
			Log.i(tag, msg);
		}
	}

	public static void log_error(String msg) {
		Log.e(TAG, msg);
	}

	public static void log_error(String tag, String msg) {
		Log.e(tag, msg);
	}

	public static void log_networkData(String tag, String msg) {
		if (debug) {
			Log.d(tag, msg);
		}
	}
}

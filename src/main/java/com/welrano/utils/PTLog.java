/*
 * Hands out printers bound to a tag for debug output, and logs errors under one fixed tag.
 */
package com.welrano.utils;

import android.util.Log;

/**
 * Tag-scoped logger: PTLog.t(tag).d(msg).
 */
public class PTLog {

	private static final String TAG = "PTLog";

	public static Printer t(String tag) {
		return new Printer(tag);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}

	public static class Printer {
		private final String tag;

		Printer(String tag) {
			this.tag = tag;
		}

		public void d(String msg) {
			// String.valueOf logs a null message as the text "null".
			Log.d(tag, String.valueOf(msg));
		}
	}
}

package com.welrano;

import android.content.Context;

/**
 * Holds the host context for the base layer; TellanoPlatform initialises it first.
 */
public class WelraNoPlatform {

	private static WelraNoPlatform sInstance = new WelraNoPlatform();

	private Context context;

	/**
	 * Keeps the application context when there is one, so an Activity passed in is not held for
	 * the life of the process. A null context throws NullPointerException here.
	 */
	public static void init(Context context) {
		sInstance.context = context.getApplicationContext() != null ? context.getApplicationContext() : context;
	}

	public static WelraNoPlatform getInstance() {
		return sInstance;
	}

	public Context getContext() {
		return context;
	}
}

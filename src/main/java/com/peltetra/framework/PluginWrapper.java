package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import com.peltetra.Util.WrapperUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The framework's side of the game: the game's Activity calls init with itself and its app key
 * before creating any plug-in, and forwards its life cycle (onResume(), onPause(), ...) to every
 * plug-in that registered an IActivityCallback.
 */
public class PluginWrapper {

	private static final String LOG_TAG = "PluginWrapper";

	private static Context sContext;
	/**
	 * Bound to the main looper when the class loads, so posting works from any thread.
	 */
	private static Handler sMainHandler = new Handler(Looper.getMainLooper());
	private static final List<IActivityCallback> sCallbacks = new ArrayList<IActivityCallback>();

	/**
	 * Reads assets/rsdk_config.xml and checks appKey against the developer info's "privateKey" (a
	 * wrong key ends the process, see WrapperUtil.authPrivateKey). Callbacks of an earlier init are
	 * dropped.
	 */
	public static void init(Context context, String appKey) {
		// Held statically for the process. getContext returns null before the first init.
		sContext = context;
		try {
			Wrapper.loadConfig(context);
		} catch (Exception e) {
			// Any read error becomes an IllegalStateException. init then stops before the key
			// check, and earlier callbacks stay registered.
			throw new IllegalStateException("cannot read assets/" + Wrapper.CONFIG_FILE, e);
		}
		// Must come after loadConfig, because the key is checked against the loaded developer
		// info.
		WrapperUtil.authPrivateKey(appKey);
		synchronized (sCallbacks) {
			// Cleared last, so plug-ins have to register after init.
			sCallbacks.clear();
		}
	}

	public static Context getContext() {
		return sContext;
	}

	/** Runs now when called on the main thread, else posts to it. */
	public static void runOnMainThread(Runnable runnable) {
		// Runs inline on the main thread, keeping the caller's order. From other threads it runs
		// later.
		if (Looper.myLooper() == Looper.getMainLooper()) {
			runnable.run();
		} else {
			sMainHandler.post(runnable);
		}
	}

	/** Always posts to the main thread, after what is queued there. */
	public static void postOnMainThread(Runnable runnable) {
		sMainHandler.post(runnable);
	}

	public static void setActivityCallback(IActivityCallback callback) {
		synchronized (sCallbacks) {
			sCallbacks.add(callback);
		}
	}

	/** The id of a plug-in class (simple name) in the framework config, "" when not listed. */
	public static String getSuportPluginId(String className) {
		String[] plugin = Wrapper.plugin(className);
		// Entry 0 is the plug-in id and entry 1 the SDK server name; a null entry gives "".
		return plugin == null || plugin[0] == null ? "" : plugin[0];
	}

	/** The SDK server name of a plug-in class (simple name) in the framework config, "" when not listed. */
	public static String getSuportPluginname(String className) {
		String[] plugin = Wrapper.plugin(className);
		return plugin == null || plugin[1] == null ? "" : plugin[1];
	}

	private interface Call {
		void on(IActivityCallback callback);
	}

	/** Each plug-in in turn; one that throws does not stop the others. */
	private static void forward(Call call) {
		List<IActivityCallback> callbacks;
		synchronized (sCallbacks) {
			// A copy made under the lock, so callbacks can register or the list can change while
			// forwarding runs.
			callbacks = new ArrayList<IActivityCallback>(sCallbacks);
		}
		for (IActivityCallback callback : callbacks) {
			try {
				// Only RuntimeException is caught; an Error still stops the loop.
				call.on(callback);
			} catch (RuntimeException e) {
				Log.w(LOG_TAG, "activity callback failed", e);
			}
		}
	}

	public static void onCreate(final Bundle savedInstanceState) {
		forward(new Call() { public void on(IActivityCallback c) { c.onCreate(savedInstanceState); } });
	}

	public static void onStart() {
		forward(new Call() { public void on(IActivityCallback c) { c.onStart(); } });
	}

	public static void onResume() {
		forward(new Call() { public void on(IActivityCallback c) { c.onResume(); } });
	}

	public static void onPause() {
		forward(new Call() { public void on(IActivityCallback c) { c.onPause(); } });
	}

	public static void onStop() {
		forward(new Call() { public void on(IActivityCallback c) { c.onStop(); } });
	}

	public static void onDestroy() {
		forward(new Call() { public void on(IActivityCallback c) { c.onDestroy(); } });
	}

	public static void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
		forward(new Call() { public void on(IActivityCallback c) { c.onActivityResult(requestCode, resultCode, data); } });
	}
}

/*
 * Lists the Activity life-cycle calls a plug-in can receive; PluginWrapper passes them to each
 * registered callback in registration order, over a copy of the list.
 */
package com.peltetra.framework;

import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * The game Activity's life cycle, forwarded to each plug-in that registered with
 * PluginWrapper.setActivityCallback.
 */
public interface IActivityCallback {

	void onCreate(Bundle savedInstanceState);

	void onStart();

	void onRestart();

	void onResume();

	void onPause();

	void onStop();

	void onDestroy();

	void onNewIntent(Intent intent);

	/**
	 * Receives an Activity result's codes and Intent unchanged.
	 */
	void onActivityResult(int requestCode, int resultCode, Intent data);

	void onBackPressed();

	void onConfigurationChanged(Configuration newConfig);

	void onSaveInstanceState(Bundle outState);

	void onWindowFocusChanged(boolean hasFocus);
}

package com.ralvoto.fljh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.tellano.engine.TellanoPlatform;

/**
 * The game's part, no more: starts the platform and forwards its own lifecycle to it. Every
 * result is printed.
 */
public class ExampleActivity extends Activity {

	public volatile Integer initCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		TellanoPlatform.init(this, new TellanoPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int errCode) {
				System.out.println("TellanoPlatform init: " + errCode);
				initCode = errCode;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		TellanoPlatform.getInstance().onActivityStart();
	}

	@Override
	protected void onResume() {
		super.onResume();
		TellanoPlatform.getInstance().onActivityResume();
	}

	@Override
	protected void onPause() {
		TellanoPlatform.getInstance().onActivityPause();
		super.onPause();
	}

	@Override
	protected void onStop() {
		TellanoPlatform.getInstance().onActivityStop();
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		TellanoPlatform.release();
		super.onDestroy();
	}
}

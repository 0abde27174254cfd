package com.tellano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.engine.TellanoPlatform;

import java.util.concurrent.Callable;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;

/**
 * Starts the stand-in server on the ports of assets/tellano_config.xml and the example game
 * Activity, which inits the platform; releases both after each test.
 */
public abstract class PlatformTestBase {

	protected PlatformServer server;
	protected ActivityController<ExampleActivity> example;

	@Before
	public void startStandin() throws Exception {
		startStandin("standin-app-key");
	}

	/** The ports are fixed by the config; another run on this machine may hold them for a while. */
	protected void startStandin(String appKey) throws Exception {
		for (long end = System.currentTimeMillis() + 120000; server == null; Thread.sleep(500)) {
			try {
				server = PlatformServer.start(18443, 18080, "standin-private-key", appKey);
			} catch (IllegalStateException e) {
				assertTrue("ports 18443/18080 stay busy", System.currentTimeMillis() < end);
			}
		}
	}

	@After
	public void stopAll() {
		if (example != null) {
			shadowOf(Looper.getMainLooper()).idle();
			TellanoPlatform.release();
		}
		if (server != null) {
			server.stop();
		}
	}

	protected ExampleActivity startExample() {
		example = Robolectric.buildActivity(ExampleActivity.class).setup();
		return example.get();
	}

	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}
}

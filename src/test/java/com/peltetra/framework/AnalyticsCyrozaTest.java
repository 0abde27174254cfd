/*
 * Tests the AnalyticsCyroza plug-in as the framework drives it: events logged through
 * InterfaceAnalytics must reach the BI server as records with mapped fields. Before each test a
 * PlatformServer is started, an Activity is built and PluginWrapper.init is called; afterwards
 * PTPlatform is released and the server stopped. record() waits for a given count and then picks a
 * record by event type, because requests may arrive in any order. The permission test answers the
 * runtime permission flow by hand through grant(), including the dialog shown after refusals.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.cyroza.engine.PTPlatform;
import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;

import java.util.Arrays;
import java.util.Hashtable;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsCyrozaTest {

	private PlatformServer server;
	private Activity activity;

	@Before
	public void setUp() throws Exception {
		server = PlatformTestBase.startServer("standin-app-key");
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity, "rsdk-app-key");
	}

	@After
	public void tearDown() {
		PTPlatform.release();
		server.stop();
	}

	/** Waits for n BI records, then gives the one of this event type (requests may arrive in any order). */
	private JSONObject record(int n, String eventType) throws InterruptedException {
		long end = System.currentTimeMillis() + 15000;
		while (server.biRecords().size() < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		for (JSONObject record : server.biRecords()) {
			if (eventType.equals(record.optString("event_type"))) {
				return record;
			}
		}
		return null;
	}

	private static Hashtable<String, String> table(String... pairs) {
		Hashtable<String, String> t = new Hashtable<String, String>();
		// Arguments are read as key, value, key, value; an odd count throws
		// ArrayIndexOutOfBoundsException when it reaches the last key.
		for (int i = 0; i < pairs.length; i += 2) {
			t.put(pairs[i], pairs[i + 1]);
		}
		return t;
	}

	@Test
	public void loginAndTutorialStepReachTheBiAgent() throws Exception {
		// READ_PHONE_STATE is granted up front so that the plug-in sends without asking.
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		// In the Wxzfbmerge channel, ExampleActivity builds the plug-ins itself, and the test
		// takes its cyroza field.
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra(ExampleActivity.EXTRA_CHANNEL, "Wxzfbmerge");
		InterfaceAnalytics plugin = Robolectric.buildActivity(ExampleActivity.class, start).setup().get().cyroza;
		plugin.logEvent("completed_login", table("game_user_id", "g1", "game_user_name", "Ann", "server_id", "s1",
				"platform_user_id", "p1", "timestamp", "100", "channel", "c1", "sub_app_id", "77"));
		plugin.logEvent("tutorial_step", table("game_user_id", "g1", "server_id", "s1", "num_items", "3", "step", "9"));

		// completed_login is mapped to event type 0 and tutorial_step to 11; record(2, ...) makes
		// sure both have arrived before either is checked.
		JSONObject login = record(2, "0");
		assertEquals("Ann", login.getString("game_user_name"));
		// platform_user_id is sent as user_id, and tutorial_step's num_items is sent as
		// firstexperience_step.
		assertEquals("p1", login.getString("user_id"));
		assertEquals("77", login.getString("sub_app_id"));
		JSONObject step = record(2, "11");
		assertEquals("3", step.getString("firstexperience_step"));
	}

	@Test
	public void manyRegionsAsksForThePhonePermissionAtFirstLoginThenSends() throws Exception {
		// With many_regions set, the plug-in needs READ_PHONE_STATE before sending the first
		// login; the finally block resets it for other tests.
		Wrapper.getDeveloperInfo().put("many_regions", "true");
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_CONTACTS); // not the one it needs
		try {
			AnalyticsCyroza plugin = new AnalyticsCyroza(activity);
			plugin.logEvent("completed_login", table("game_user_id", "g2", "server_id", "s1"));
			shadowOf(Looper.getMainLooper()).idle();
			// While the permission is missing, the login event is held back, so no record has
			// reached the server yet.
			assertEquals(0, server.biRecords().size());

			// After two refusals in a row, the plug-in shows an explanation dialog.
			grant(false);
			grant(false);
			AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
			assertNotNull(dialog);
			assertTrue(dialog.isShowing());

			// Confirming the dialog asks for the permission again; granting it this time releases
			// the held login event.
			dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			grant(true);
			assertEquals("g2", record(1, "0").getString("game_user_id"));
		} finally {
			Wrapper.getDeveloperInfo().put("many_regions", "false");
		}
	}

	/** Answers the fragment's pending READ_PHONE_STATE request. */
	private void grant(boolean granted) throws Exception {
		shadowOf(Looper.getMainLooper()).idle();
		// Robolectric records the permission request as an activity started for result, and its
		// names extra lists the requested permissions.
		Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
		// Android refuses at once a permission that the manifest does not declare
		assertTrue(Arrays.asList(activity.getPackageManager().getPackageInfo(activity.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions)
				.containsAll(Arrays.asList(request.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES))));
		// Builds the answer the system would return: the permission name paired with its grant or
		// denial.
		Intent answer = new Intent()
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, new String[] { Manifest.permission.READ_PHONE_STATE })
				.putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS,
						new int[] { granted ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED });
		if (granted) {
			// Also grants the permission in the shadow app, so that a later permission check
			// agrees with the answer delivered.
			shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
		}
		// Delivers the answer to the requester; idling the looper then runs whatever the plug-in
		// posts in response.
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, answer);
		shadowOf(Looper.getMainLooper()).idle();
	}
}

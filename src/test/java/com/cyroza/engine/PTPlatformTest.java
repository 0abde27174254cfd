/*
 * Robolectric tests of PTPlatform's init and BI reporting against a PlatformServer that collects
 * the BI records it receives. Each test starts the server first, and afterwards releases the
 * platform and stops the server, so no platform state carries over. init() registers a callback
 * that collects result codes. biRecord polls the server for up to 15 seconds because records
 * arrive asynchronously. The tests cover the fields of a BI event, the retry when the BI host
 * fails, and an install referrer saved before init and sent once it runs.
 */
package com.cyroza.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;

import com.cyroza.engine.track.LogTracker;
import com.cyroza.manager.AnalyticsManager.GameUserInfo;
import com.cyroza.network.NetworkUtil;
import com.cyroza.receiver.CyroZaReferrerReceiver;
import com.tellano.PlatformTestBase;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class PTPlatformTest {

	private PlatformServer server;
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * The first test expects [0] right after init(), so the callback must already have run by the
	 * time init returns.
	 */
	private final List<Integer> initCodes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		server = PlatformTestBase.startServer("standin-app-key");
	}

	@After
	public void tearDown() {
		PTPlatform.release();
		server.stop();
	}

	private void init() {
		PTPlatform.init(app, new PTPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int code) {
				initCodes.add(code);
			}
		});
	}

	/** Waits for the n-th BI record (1-based). */
	static JSONObject biRecord(PlatformServer server, int n) throws InterruptedException {
		// Polls every 20 ms for up to 15 s; on timeout it returns null instead of throwing, and
		// the caller's assertion fails. For example, n=1 returns get(0).
		long end = System.currentTimeMillis() + 15000;
		while (server.biRecords().size() < n && System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		return n <= server.biRecords().size() ? server.biRecords().get(n - 1) : null;
	}

	@Test
	public void initSendsBiEventsAsRequestsAndToTheTrackers() throws Exception {
		init();
		assertEquals("[0]", initCodes.toString());
		GameUserInfo info = new GameUserInfo();
		info.gameUserId = "g7";
		info.serverId = "s1";
		info.firstexperienceStep = "4";
		// Event type 11 carries the game user's fields; the record shows firstexperienceStep under
		// firstexperience_step, along with a testing flag of "1".
		PTPlatform.getInstance().getAnalyticsManager().analyticsBI(11, info);
		JSONObject record = biRecord(server, 1);
		assertNotNull(record);
		assertEquals("11", record.getString("event_type"));
		assertEquals("g7", record.getString("game_user_id"));
		assertEquals("4", record.getString("firstexperience_step"));
		assertEquals("1", record.getString("testing"));
		// The same event also reaches LogTracker, which records it as "bi_" followed by the event
		// type.
		assertEquals("bi_11", LogTracker.events().get(LogTracker.events().size() - 1));
	}

	@Test
	public void biAgentFailureRetriesOnceOnTheBackup() throws Exception {
		init();
		// Points the BI host at an address that cannot be reached, so the record the server
		// receives can only come from the retry on the backup.
		NetworkUtil.sDebug_bi_host_address = "localhost:1/bi-agent";
		PTPlatform.getInstance().getAnalyticsManager().analyticsUser(0, new GameUserInfo());
		assertEquals("0", biRecord(server, 1).getString("event_type"));
	}

	@Test
	public void referrerIsSavedWhileNotStartedAndSentAtInit() throws Exception {
		Intent intent = new Intent("com.android.vending.INSTALL_REFERRER").setPackage(app.getPackageName());
		// The referrer arrives URL-encoded, and the receiver saves it decoded, as the assertion
		// below checks.
		app.sendBroadcast(intent.putExtra("referrer", "utm_source%3Dshop"));
		// Robolectric delivers the broadcast through the main looper, so it must be idled before
		// reading the preferences.
		shadowOf(Looper.getMainLooper()).idle();
		SharedPreferences sp = app.getSharedPreferences(CyroZaReferrerReceiver.SP_KEY, 0);
		assertEquals("utm_source=shop", sp.getString(CyroZaReferrerReceiver.REFERRER_KEY, null));

		init();
		assertEquals("install_referrer", biRecord(server, 1).getString("action"));
		assertEquals("utm_source=shop", biRecord(server, 1).getString("referrer"));
		// Sending the saved referrer at init also removes it from the preferences.
		assertFalse(sp.contains(CyroZaReferrerReceiver.REFERRER_KEY));

		// Once the platform has started, a new referrer is sent directly and becomes the second
		// record.
		app.sendBroadcast(intent.putExtra("referrer", "second"));
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("second", biRecord(server, 2).getString("referrer"));
	}
}

/*
 * Tests WrapperUtil's stored status and its signed identity and payment-status requests against a
 * PlatformServer. Listener results land in a thread-safe list. next() waits for a new entry while
 * idling the main looper, so results posted there get delivered.
 */
package com.peltetra.Util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;

import com.peltetra.framework.PluginWrapper;
import com.tellano.PlatformTestBase;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WrapperUtilTest {

	/**
	 * CopyOnWriteArrayList because callbacks add entries while the test thread reads the size.
	 */
	private final List<String> bodies = new CopyOnWriteArrayList<String>();

	private final SdkHttpListener listener = new SdkHttpListener() {
		public void onError() {
			// An error is stored as the text "error", so next() returns it just like a body.
			bodies.add("error");
		}

		public void onResponse(String body) {
			bodies.add(body);
		}
	};

	/**
	 * Returns the newest entry once the count grows past its value at the time of the call. After
	 * 15 s with no new entry it returns the last old one, or throws if the list is empty.
	 */
	private String next() throws InterruptedException {
		int n = bodies.size();
		long end = System.currentTimeMillis() + 15000;
		while (bodies.size() == n && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		return bodies.get(bodies.size() - 1);
	}

	private static Hashtable<String, String> payment(String transid) {
		Hashtable<String, String> table = new Hashtable<String, String>();
		// Every payment query goes to the server's check_balance path, so the same transid can be
		// asked again after its state changes.
		table.put("server_url", "http://localhost:18080/rsdk/check_balance");
		table.put("transid", transid);
		table.put("pay_type", "zfb");
		return table;
	}

	@Test
	public void statusPersistsAndSignedFormsPassTheServersCheck() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity, "rsdk-app-key");
		WrapperUtil.c_setStatus("on");
		assertEquals("on", WrapperUtil.a_getStatus());

		PlatformServer server = PlatformTestBase.startServer("standin-app-key");
		try {
			Hashtable<String, String> identity = new Hashtable<String, String>();
			identity.put("identityAuth_url", "http://localhost:18080/rsdk/identity");
			identity.put("real_name", "张三");
			identity.put("id_card", "110101199001011234");
			WrapperUtil.identityAuth(activity, identity, listener);
			// The signed identity form passes the server's check, and the server answers with an
			// ok status.
			assertTrue(next().contains("\"status\":\"ok\""));

			WrapperUtil.sendPaymentToServer(activity, payment("T1"), true, listener);
			// Before the server marks T1 paid, the check reports unpaid; the identical request
			// afterwards reports ok, following the server's state.
			assertEquals("{\"status\":\"unpaid\"}", next());
			server.markTransactionPaid("T1");
			WrapperUtil.sendPaymentToServer(activity, payment("T1"), true, listener);
			assertEquals("{\"status\":\"ok\"}", next());
		} finally {
			// Stops the server even when an assertion fails, freeing its fixed port for later
			// tests.
			server.stop();
		}
	}
}

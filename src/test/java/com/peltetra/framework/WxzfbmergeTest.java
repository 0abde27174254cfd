package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.KeyEvent;
import android.webkit.WebView;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;

import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import standin.PlatformServer;

@RunWith(RobolectricTestRunner.class)
public class WxzfbmergeTest {

	private PlatformServer server;
	private List<Integer> payCodes;

	/**
	 * Polls for up to 15 seconds, idling the main looper between 20 ms sleeps so that posted
	 * callbacks can append codes; on timeout it returns quietly and the assertion that follows
	 * reports the failure.
	 */
	private void waitForPayCodes(int n) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (payCodes.size() < n && System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	@After
	public void tearDown() {
		server.stop();
	}

	@Test
	public void payOpensTheOrderPageAndTheCheckOfItsTransactionReportsTheResult() throws Exception {
		server = PlatformTestBase.startServer("standin-app-key");
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra(ExampleActivity.EXTRA_CHANNEL, "Wxzfbmerge");
		ExampleActivity activity = Robolectric.buildActivity(ExampleActivity.class, start).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[0]", activity.userCodes.toString());
		payCodes = activity.payCodes;
		InterfaceIAP iap = activity.iap;
		// the analytics plug-ins' permission request
		while (shadowOf(activity).getNextStartedActivity() != null) {
		}

		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", "gem60");
		product.put("Product_Name", "gems");
		product.put("Product_Price", "3");
		product.put("Product_Count", "2");
		product.put("Role_Id", "r1");
		product.put("Role_Name", "Ann");
		iap.payForProduct(product);
		// The first call lacks Server_Id; the page read below comes from the second call, since
		// its sign includes s1.
		assertEquals("[5, 4]", payCodes.toString()); // 5: the pay plug-in's init
		product.put("Server_Id", "s1");
		iap.payForProduct(product);

		Intent page = shadowOf(activity).getNextStartedActivity();
		Uri url = Uri.parse(page.getStringExtra("url"));
		assertEquals("/rsdk/h5pay", url.getPath());
		// cost is price times count: 3 × 2 = 6, written with two decimals.
		assertEquals("6.00", url.getQueryParameter("cost"));
		assertEquals("100188", WxzfbmergeWrapper.getInstance().getPluginId());
		// The signed string joins Server_Id, Role_Id, Product_Id, cost, Product_Id again and the
		// server's private key: s1 + r1 + gem60 + 6.00 + gem60 + standin-private-key.
		assertEquals(MD5Util.md5s("s1r1gem606.00gem60standin-private-key"), url.getQueryParameter("sign"));

		ActivityController<WebViewActivity> web = Robolectric.buildActivity(WebViewActivity.class, page).setup();
		WebView view = (WebView) web.get().findViewById(web.get().getResources().getIdentifier("webView1", "id", web.get().getPackageName()));
		// The page gets a URL whose next parameter carries JSON with out_trade_no T7, the
		// transaction that the later checks ask about.
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"https://localhost/pay?next=https://mclient.alipay.com/x?biz=" + Uri.encode("{\"out_trade_no\":\"T7\"}"));
		// Resuming the page starts the check; the loop waits for the logged onResponse, because an
		// unpaid answer adds no pay code to wait on.
		web.pause().resume();
		long end = System.currentTimeMillis() + 15000;
		while (ShadowLog.getLogsForTag("WebViewActivity").stream().noneMatch(log -> log.msg.startsWith("onResponse"))
				&& System.currentTimeMillis() < end) {
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("[5, 4]", payCodes.toString()); // not paid yet: the page stays open
		assertFalse(web.get().isFinishing());

		server.markTransactionPaid("T7");
		web.pause().resume();
		// Once the server marks T7 paid, the next resume reports 0 and closes the page.
		waitForPayCodes(3);
		assertEquals("[5, 4, 0]", payCodes.toString());
		assertTrue(web.get().isFinishing());
		web.destroy();

		ActivityController<WebViewActivity> closing = Robolectric.buildActivity(WebViewActivity.class, page).setup();
		WebViewActivity closed = closing.get();
		view = (WebView) closed.findViewById(closed.getResources().getIdentifier("webView1", "id", closed.getPackageName()));
		shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view,
				"https://localhost/pay?next=https://mclient.alipay.com/x?biz=" + Uri.encode("{\"out_trade_no\":8}"));
		// Volume up leaves the page open; clicking imageView1 closes it, and by the time the page
		// is destroyed code 2 has been added.
		closed.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
		assertFalse(closed.isFinishing());
		closed.findViewById(closed.getResources().getIdentifier("imageView1", "id", closed.getPackageName())).performClick();
		assertTrue(closed.isFinishing());
		closing.pause().stop().destroy();
		assertEquals("[5, 4, 0, 2]", payCodes.toString());
	}
}

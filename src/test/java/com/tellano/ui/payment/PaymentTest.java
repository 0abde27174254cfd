/*
 * Checks the payment path. requestPay refuses when nobody is logged in; otherwise it creates an
 * order on the server and starts PaymentActivity, whose WebView loads the order's pay page. Each
 * way the page can end (close button, load error or success redirect) must reach the matching
 * PaymentHandler callback. The last step rebuilds the activity from the same intent and expects
 * the same page URL.
 */
package com.tellano.ui.payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.PaymentHandler;
import com.tellano.manager.PaymentManager.PaymentRequest;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class PaymentTest extends PlatformTestBase {

	/**
	 * Records which callback ran; onPayFailed also notes whether it ran on the main thread, so
	 * asserting "failed" checks the thread as well.
	 */
	static class Pay extends PaymentHandler {
		volatile String result;
		protected void onPaySuccess(String orderId, String productId) { result = "success " + orderId + " " + productId; }
		protected void onPayFailed() { result = Looper.myLooper() == Looper.getMainLooper() ? "failed" : "failed off the main thread"; }
		protected void onUserCancel() { result = "cancel"; }
	}

	/**
	 * An amount of 6 and a count of 2 show up in the server's order as "6.00" and "2".
	 */
	private final PaymentRequest request = new PaymentRequest().setProductId("gem60").setProductName("60 gems").setAmount(6).setCount(2);

	private PaymentActivity pay(ExampleActivity game, Pay handler) throws Exception {
		TellanoPlatform.getInstance().getPaymentManager().requestPay(game, request, handler);
		// The page is started without the test, so the test waits for the intent, takes it, and
		// builds the activity itself, since Robolectric does not launch started activities.
		waitFor("pay page", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent intent = shadowOf(game).getNextStartedActivity();
		return Robolectric.buildActivity(PaymentActivity.class, intent).setup().get();
	}

	@Test
	public void orderOpensThePayPageWhoseEndsReachThePaymentHandler() throws Exception {
		ExampleActivity game = startGame();
		Pay refused = new Pay();
		TellanoPlatform.getInstance().getPaymentManager().requestPay(game, request, refused);
		waitFor("refused order", () -> refused.result != null);
		assertEquals("no user logged in: failed", "failed", refused.result);

		register("payer1", "secret1", null, null);
		User user = login(game, "payer1", "secret1");
		Pay cancel = new Pay();
		PaymentActivity page = pay(game, cancel);
		// The order id travels in the intent's order_id extra and keys the server's order record.
		String orderId = page.getIntent().getStringExtra("order_id");
		JSONObject order = server.order(orderId);
		assertEquals(user.getUserId(), order.getString("user_id"));
		assertEquals("6.00 2 gem60 unpaid", order.getString("amount") + " " + order.getString("count") + " " + order.getString("product_id") + " " + order.getString("status"));
		WebView web = page.findViewById(R.id.sevenga_payment_webview);
		// The pay page URL carries the order id as sid.
		assertEquals("https://localhost:18443/gamesdk-server/mobile/pay/select?sid=" + orderId, shadowOf(web).getLastLoadedUrl());
		page.findViewById(R.id.sevenga_payment_closebtn).performClick();
		assertEquals("cancel", cancel.result);

		Pay error = new Pay();
		page = pay(game, error);
		web = page.findViewById(R.id.sevenga_payment_webview);
		shadowOf(web).getWebViewClient().onReceivedError(web, WebViewClient.ERROR_CONNECT, "refused", "https://localhost/");
		assertEquals("failed", error.result);

		Pay success = new Pay();
		page = pay(game, success);
		web = page.findViewById(R.id.sevenga_payment_webview);
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "rgamesdk://pay_success");
		assertEquals("success " + page.getIntent().getStringExtra("order_id") + " gem60", success.result);
		// Building from the same intent must load the same URL, so the page can be restored from
		// its intent alone.
		PaymentActivity again = Robolectric.buildActivity(PaymentActivity.class, page.getIntent()).setup().get(); // as after the process died
		assertEquals(shadowOf(web).getLastLoadedUrl(), shadowOf((WebView) again.findViewById(R.id.sevenga_payment_webview)).getLastLoadedUrl());
	}
}

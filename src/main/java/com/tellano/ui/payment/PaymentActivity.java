/*
 * Shows a hosted payment page in a portrait, title-less WebView and turns its outcome into a
 * payment event for the engine's event manager. onCreate marks a payment as pending and builds the
 * view, which loads the page for the intent's order id. A WebView client routes callback URLs to
 * the notify methods. The close button, the back key, a callback URL and a load error each end in
 * one of three notify methods. These dispatch only while the pending flag is set, then clear the
 * static request holder and finish the activity.
 */
package com.tellano.ui.payment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.Window;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.manager.PaymentManager;
import com.tellano.network.NetworkUtil;
import com.tellano.utils.ResourcesUtil;

@SuppressLint("SetJavaScriptEnabled")
public class PaymentActivity extends Activity {
	public static PaymentManager.PaymentRequest requestHolder;
	private WebView webView;
	/**
	 * onCreate sets it and the first notify method to run clears it, so later callbacks (an error
	 * after a success URL, say) still finish the activity but dispatch nothing.
	 */
	private boolean pendingPayment = false;
	private String orderIdHolder;
	private String productIdHolder;

	/**
	 * The thresholds are DENSITY_XHIGH (320) and DENSITY_HIGH (240): a 480 dpi screen gets initial
	 * scale 150, 240 dpi gets 100 and 160 dpi gets 75.
	 */
	private void adaptInitialScale() {
		int densityDpi = getResources().getDisplayMetrics().densityDpi;
		if (densityDpi >= DisplayMetrics.DENSITY_XHIGH) {
			webView.setInitialScale(150);
		} else if (densityDpi >= DisplayMetrics.DENSITY_HIGH) {
			webView.setInitialScale(100);
		} else {
			webView.setInitialScale(75);
		}
	}

	private String getPaymentHostAddress() {
		// DEBUG (the run config's debug): the config's base, as every request; the stand-in in runs and tests.
		return Constants.DEBUG ? NetworkUtil.getHostAddress("pay") : TellanoController.GAME_DEBUG ? "https://test." + Constants.HOST_ADDRESS
				: "https://pay." + Constants.HOST_ADDRESS;
	}

	private void initWebView() {
		setContentView(ResourcesUtil.getLayoutId(this, "sevenga_payment_view"));
		this.webView = ((WebView) findViewById(ResourcesUtil.getId(this,
				"sevenga_payment_webview")));
		findViewById(ResourcesUtil.getId(this, "sevenga_payment_closebtn"))
				.setOnClickListener(new View.OnClickListener() {
					public void onClick(View view) {
						PaymentActivity.this.notifyPaymentCancel();
					}
				});
		this.webView.getSettings().setJavaScriptEnabled(true);
		this.webView.getSettings().setSaveFormData(false);
		this.webView.getSettings().setLoadWithOverviewMode(true);
		this.webView.getSettings().setSupportZoom(false);
		adaptInitialScale();
		this.webView.setFocusable(true);
		this.webView.requestFocus();
		this.webView
				.setWebViewClient(new WebViewClient() {
					// Returns true when the URL is one of the SDK callback schemes and was handled
					private boolean handleSevengaScheme(String url) {
						// Matching is by prefix, so anything after a callback path is ignored; a
						// null, empty or unrecognised URL returns false.
						boolean handled = false;
						if (!TextUtils.isEmpty(url)) {
							if (url
									.startsWith("rgamesdk://back_to_app")) {
								PaymentActivity.this.notifyPaymentCancel();
								handled = true;
							} else if (url
									.startsWith("rgamesdk://pay_success")) {
								PaymentActivity.this.notifyPaymentSuccess();
								handled = true;
							} else if (url
									.startsWith("rgamesdk://pay_fail")) {
								PaymentActivity.this.notifyPaymentFailed();
								handled = true;
							}
						}
						return handled;
					}

					public void onReceivedError(WebView view,
							int errorCode,
							String description,
							String failingUrl) {
						PTDebug.log_warning("onReceivedError");
						PTDebug.log_warning("errorCode = " + errorCode);
						PTDebug.log_warning("description = "
								+ description);
						PTDebug.log_warning("failingUrl = "
								+ failingUrl);
						super.onReceivedError(view,
								errorCode, description,
								failingUrl);
						// A load error is treated like the failure callback and closes the page.
						PaymentActivity.this.notifyPaymentFailed();
					}

					// Callback URLs are consumed, and any other URL is loaded into this same
					// WebView; returning true keeps the system from handling it.
					public boolean shouldOverrideUrlLoading(
							WebView view,
							String url) {
						if (!handleSevengaScheme(url)) {
							view.loadUrl(url);
						}
						return true;
					}
				});
		this.orderIdHolder = getIntent().getStringExtra("order_id");
		// null when the system made the page again after the process died
		this.productIdHolder = PaymentActivity.requestHolder == null ? null : PaymentActivity.requestHolder.getProductId();
		this.webView.setVisibility(View.VISIBLE);
		String payUrl = getPaymentHostAddress() + "/mobile/pay/select?sid="
				+ this.orderIdHolder;
		this.webView.loadUrl(payUrl);
	}

	private void notifyPaymentCancel() {
		if (this.pendingPayment) {
			this.pendingPayment = false;
			TellanoController.getInstance()
					.getEventManager()
					.dispatchEvent(
							new PaymentEvent(1,
									null, null));
		}
		requestHolder = null;
		finish();
	}

	private void notifyPaymentFailed() {
		if (this.pendingPayment) {
			this.pendingPayment = false;
			TellanoController.getInstance()
					.getEventManager()
					.dispatchEvent(
							new PaymentEvent(3,
									null, null));
		}
		requestHolder = null;
		finish();
	}

	/**
	 * Only success carries ids: the intent's order id and the product id read in initWebView,
	 * which is null when no request was held.
	 */
	private void notifyPaymentSuccess() {
		if (this.pendingPayment) {
			this.pendingPayment = false;
			TellanoController.getInstance()
					.getEventManager()
					.dispatchEvent(
							new PaymentEvent(0,
									this.orderIdHolder, this.productIdHolder));
		}
		requestHolder = null;
		finish();
	}

	public void onBackPressed() {
		notifyPaymentCancel();
	}

	protected void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		// This must precede setContentView in initWebView, because a window feature cannot be
		// requested after content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		// The flag is set before the page starts loading, so any notify call the load triggers
		// dispatches its event.
		this.pendingPayment = true;
		initWebView();
	}
}

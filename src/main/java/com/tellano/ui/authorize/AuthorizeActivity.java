/*
 * Runs a web-based authorization flow in a full-screen WebView and reports the outcome as an
 * AuthorizeEvent. The platform name and start URL come from the launching intent's PlatformName
 * and AuthorizeURL extras. Every page load shows a cancellable progress dialog, which is closed
 * when the page finishes. The web client keeps all navigation inside the view and watches for the
 * fbconnect success URL. Success, load errors and backing out of the first page all go through
 * exit, which dispatches the event with the platform name and finishes the activity.
 */
package com.tellano.ui.authorize;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;

import com.welrano.utils.PTDebug;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.utils.ResourcesUtil;

public class AuthorizeActivity extends Activity {

	private Dialog progressDialog;
	private String platformName;
	private WebView webView;

	/**
	 * Nulls the field after dismissing, so repeated calls from onPageFinished, showProgress and
	 * exit are harmless.
	 */
	private void closeProgress() {
		if (progressDialog != null) {
			progressDialog.dismiss();
			progressDialog = null;
		}
	}

	/**
	 * Single exit point: dispatches the outcome before closing the dialog and finishing.
	 * accessToken is null for every state but SUCCESS.
	 */
	private synchronized void exit(int state, String accessToken) {
		TellanoController.getInstance().getEventManager()
				.dispatchEvent(new AuthorizeEvent(state, platformName, accessToken, null));
		closeProgress();
		finish();
	}

	private void showProgress() {
		closeProgress();
		progressDialog = new Dialog(this, ResourcesUtil.getStyleId(this, "sevenga_transparent_dialog"));
		progressDialog.setContentView(new ProgressBar(this));
		progressDialog.setCancelable(true);
		// Cancelling the dialog stops the current load and steps back in the web history instead
		// of leaving the activity.
		progressDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
			@Override
			public void onCancel(DialogInterface dialog) {
				webView.stopLoading();
				webView.goBack();
			}
		});
		progressDialog.show();
	}

	@Override
	public void onBackPressed() {
		// Back walks the web history first; only when there is no page left to return to is the
		// flow reported as cancelled.
		if (webView.canGoBack()) {
			webView.goBack();
		} else {
			exit(AuthorizeEvent.CANCEL, null);
		}
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		platformName = getIntent().getStringExtra("PlatformName");
		String authorizeUrl = getIntent().getStringExtra("AuthorizeURL");

		LinearLayout layout = new LinearLayout(this);
		layout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
				ViewGroup.LayoutParams.MATCH_PARENT));

		webView = new WebView(this);
		webView.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT));
		webView.getSettings().setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// the success URL carries the access token, so it is not logged in full
				PTDebug.log_operation("shouldOverrideUrlLoading : "
						+ (url.startsWith("fbconnect://success") ? "fbconnect://success" : url));
				if (url.startsWith("fbconnect://success")) {
					try {
						// token lies between "access_token=" (13 chars) and the last '&'
						String accessToken = url.substring(url.lastIndexOf("access_token=") + 13, url.lastIndexOf("&"));
						exit(AuthorizeEvent.SUCCESS, accessToken);
					} catch (Exception e) {
						exit(AuthorizeEvent.ERROR, null);
					}
				} else {
					// Any other URL is loaded into this same view by hand, and returning true
					// tells the WebView the host has handled it.
					view.loadUrl(url);
				}
				return true;
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				closeProgress();
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				showProgress();
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				PTDebug.log_operation("onReceivedError : " + errorCode + " , " + description);
				super.onReceivedError(view, errorCode, description, failingUrl);
				// Any reported load error ends the whole flow with ERROR.
				exit(AuthorizeEvent.ERROR, null);
			}
		});

		webView.setVisibility(View.VISIBLE);
		layout.addView(webView);
		setContentView(layout);
		webView.loadUrl(authorizeUrl);
	}

	@Override
	protected void onStart() {
		TellanoPlatform.getInstance().onActivityStart();
		super.onStart();
	}

	@Override
	protected void onStop() {
		TellanoPlatform.getInstance().onActivityStop();
		super.onStop();
	}

}

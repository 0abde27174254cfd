/*
 * Posts a URL-encoded form on a new thread and hands the body, or an error message, to an
 * HttpCallBack on the main thread of the given Context. init builds a Handler on the main looper
 * and URL stores the target. POST then starts one thread per call, which runs post and sends the
 * outcome back through that Handler. readAll is also used by PTNetworkClientURLConnection to read
 * response bodies.
 */
package com.welrano.utils;

import android.content.Context;
import android.os.Handler;

import com.welrano.utils.network.HttpCallBack;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

/**
 * Form POST on a worker thread: PTNetworkUtil.init(context).URL(url).POST(params, callback).
 */
public class PTNetworkUtil {

	private static final int TIMEOUT = 10000;

	/**
	 * Bound to the main looper, so callbacks run on the UI thread whichever thread called POST.
	 */
	private final Handler mainHandler;
	/**
	 * Read by the worker thread inside post, so URL must be set before POST is called.
	 */
	private String url;

	private PTNetworkUtil(Context context) {
		mainHandler = new Handler(context.getMainLooper());
	}

	public static PTNetworkUtil init(Context context) {
		return new PTNetworkUtil(context);
	}

	public PTNetworkUtil URL(String url) {
		this.url = url;
		return this;
	}

	public void POST(final Map<String, String> params, final HttpCallBack<String> callBack) {
		new Thread() {
			@Override
			public void run() {
				String body = null;
				String error = null;
				try {
					body = post(params);
				} catch (Exception e) {
					PTDebug.log_warning(e);
					// valueOf keeps failure non-null even when the exception has no message, so
					// such a failure is still reported, as "null".
					error = String.valueOf(e.getMessage());
				}
				// Copied into finals for the Runnable; exactly one of onSuccess and onFailure runs
				// for each POST.
				final String result = body;
				final String failure = error;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (failure == null) {
							callBack.onSuccess(result);
						} else {
							callBack.onFailure(failure);
						}
					}
				});
			}
		}.start();
	}

	private String post(Map<String, String> params) throws Exception {
		StringBuilder form = new StringBuilder();
		for (Map.Entry<String, String> entry : params.entrySet()) {
			if (form.length() > 0) {
				form.append('&');
			}
			// Keys and values are both encoded, in the map's iteration order, so q="a b" and n=1
			// become q=a+b&n=1.
			form.append(URLEncoder.encode(entry.getKey(), "UTF-8")).append('=')
					.append(URLEncoder.encode(entry.getValue(), "UTF-8"));
		}
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(TIMEOUT);
			connection.setReadTimeout(TIMEOUT);
			connection.setRequestMethod("POST");
			connection.setDoOutput(true);
			connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
			OutputStream out = connection.getOutputStream();
			out.write(form.toString().getBytes("UTF-8"));
			out.close();
			int status = connection.getResponseCode();
			// A non-200 status becomes an exception, so POST reports it through onFailure as, for
			// example, "HTTP 404".
			if (status != HttpURLConnection.HTTP_OK) {
				throw new IllegalStateException("HTTP " + status);
			}
			return readAll(connection.getInputStream());
		} finally {
			connection.disconnect();
		}
	}

	/**
	 * Reads the stream to its end in 4 KB chunks, closes it and decodes the bytes as UTF-8; the
	 * connection itself stays with the caller.
	 */
	public static String readAll(InputStream in) throws java.io.IOException {
		ByteArrayOutputStream bytes = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		int n;
		while ((n = in.read(buffer)) > 0) {
			bytes.write(buffer, 0, n);
		}
		in.close();
		return bytes.toString("UTF-8");
	}
}

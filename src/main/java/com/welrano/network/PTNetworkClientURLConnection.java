/*
 * Sends a PTRequest over HttpURLConnection and turns the outcome into a PTResult for the request's
 * callback. _connect first checks connectivity through the Context held by WelraNoPlatform, so
 * WelraNoPlatform.init must have run before any call. It then form-encodes the parameter map, and
 * either appends it to the address for GET or writes it as the body for any other method. The
 * callback runs on the thread that called _connect, and it is skipped when no PTResponse is set or
 * the request was interrupted meanwhile.
 */
package com.welrano.network;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTDebug;
import com.welrano.utils.PTNetworkUtil;

import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Client over HttpURLConnection: a 200 JSON body gives code 0 with the whole body as data; codes
 * otherwise as PTNetworkClientHttpClient (1 no network, 2 timeout, 4 non-200, 5 failure, 6 not JSON).
 */
public class PTNetworkClientURLConnection extends PTNetworkClient {

	private static final String TAG = "NetworkClientURLConnection";

	public PTNetworkClientURLConnection() {
	}

	@Override
	protected void _connect(PTRequest request) {
		PTResponse.PTResult result;
		// Without a network the result is code 1 and no connection is opened, but the callback
		// below still runs.
		if (!isNetworkAvailable()) {
			result = new PTResponse.PTResult(1, null);
		} else {
			try {
				StringBuilder query = new StringBuilder();
				for (Map.Entry<String, String> entry : request.getParamMap().entrySet()) {
					if (query.length() > 0) {
						query.append('&');
					}
					// Entries follow the request map's order and each value is URL-encoded as
					// UTF-8, so a=1 and b="x y" become a=1&b=x+y.
					query.append(entry.getKey()).append('=').append(URLEncoder.encode(entry.getValue(), "UTF-8"));
				}
				// The comparison is case-sensitive: only exactly "GET" puts the query in the URL,
				// and anything else is sent as POST with the query as the body.
				boolean get = "GET".equals(request.getRequestMethod());
				String address = request.getRequestAddress();
				if (get && query.length() > 0) {
					address = address + "?" + query;
				}
				PTDebug.log_networkData(TAG, "RequestURL : " + address);
				HttpURLConnection connection = (HttpURLConnection) new URL(address).openConnection();
				try {
					// Both the connect and every read are bounded by REQUEST_TIMEDOUT; a timeout
					// throws SocketTimeoutException, an InterruptedIOException, which maps to code
					// 2.
					connection.setConnectTimeout(REQUEST_TIMEDOUT);
					connection.setReadTimeout(REQUEST_TIMEDOUT);
					connection.setRequestMethod(get ? "GET" : "POST");
					if (!get) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded; charset=UTF-8");
						OutputStream out = connection.getOutputStream();
						out.write(query.toString().getBytes("UTF-8"));
						out.close();
					}
					// Any status other than 200 gives code 4 without reading the body.
					if (connection.getResponseCode() != HttpURLConnection.HTTP_OK) {
						result = new PTResponse.PTResult(4, null);
					} else {
						String body = PTNetworkUtil.readAll(connection.getInputStream());
						PTDebug.log_networkData(TAG, body);
						try {
							result = new PTResponse.PTResult(0, new JSONObject(body));
						} catch (JSONException e) {
							result = new PTResponse.PTResult(6, null);
						}
					}
				} finally {
					// Runs on every path, including exceptions, before the catch blocks below map
					// them to codes.
					connection.disconnect();
				}
			} catch (InterruptedIOException e) {
				// Caught before the general Exception so that timeouts keep their own code.
				result = new PTResponse.PTResult(2, null);
			} catch (Exception e) {
				PTDebug.log_warning(e);
				result = new PTResponse.PTResult(5, null);
			}
		}
		// Checked only after the work is done, so interrupt() suppresses the callback but does not
		// stop a request already under way.
		if (request.getResponse() != null && !request.isInterrupted()) {
			request.getResponse().onResponse(result);
		}
	}

	@Override
	public boolean isNetworkAvailable() {
		// Needs WelraNoPlatform.init to have set a context first; with none, the next line throws
		// outside _connect's try.
		Context context = WelraNoPlatform.getInstance().getContext();
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isAvailable();
	}

	@Override
	protected void onConnectStart(PTRequest request) {
	}

	@Override
	protected void onConnectStop(PTRequest request) {
	}
}

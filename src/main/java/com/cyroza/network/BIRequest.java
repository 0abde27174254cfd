/*
 * Base class for GET requests that carry an encrypted parameter payload and report the server's
 * JSON reply through onSuccess or onFailed. The constructor packs all params into one query
 * parameter using NetworkUtil.makeDataString and installs a response handler. connect sends the
 * request through PTNetworkClientURLConnection, which returns the result to that handler. A
 * transport status of 0 means the body is read for code and message, and code 0 counts as success.
 * On the first transport failure with status 2, 4 or 5, the request is pointed at NetworkUtil's
 * backup host and sent again.
 */
package com.cyroza.network;

import android.util.Log;

import com.welrano.network.PTNetworkClientURLConnection;
import com.welrano.network.PTRequest;
import com.welrano.network.PTResponse;
import com.welrano.utils.PTMD5Util;

import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BIRequest extends PTRequest {

	/**
	 * Name of the single query parameter that carries the whole encoded payload.
	 */
	protected String GET_DATA_KEY = "a";// param key
	/**
	 * Cleared on the first transport failure, so each request object retries on the backup host at
	 * most once.
	 */
	private boolean firstConnect = true;

	public BIRequest(String requestAddress, Map<String, String> params) {
		setRequestAddress(requestAddress);
		addParam(GET_DATA_KEY, NetworkUtil.makeDataString(params));
		setRequestMethod("GET");
		PTResponse response = new PTResponse() {

			@Override
			public void onResponse(PTResult result) {

				int statusCode = result.getCode();
				JSONObject resultData = result.getData();

				if (statusCode == 0) {
					try {
						int resultCode = resultData.getInt("code");
						String responseMessage = resultData.getString("message");

						if (resultCode == 0) {
							onSuccess(resultCode, responseMessage);
						} else {
							onFailed(resultCode, responseMessage);
						}
					} catch (JSONException e) {
						e.printStackTrace();
						// A reply body without an int code or a string message is reported as
						// failure 6 with an empty message.
						onFailed(6, "");
					}
				} else {
					switch (statusCode) {
					default:
						if (statusCode == 0 || !firstConnect) {
							onFailed(statusCode, "Unknown Error");
						} else {
							firstConnect = false;
							// retry once against the backup host
							if (result.getCode() == 2 || result.getCode() == 4 || result.getCode() == 5) {
								String originalUrl = getRequestAddress();
								int startIndex = originalUrl.indexOf("/bi-agent");
								if (startIndex > 0) {
									String subUrl = originalUrl.substring(startIndex, originalUrl.length());
									String backupUrl = "http://" + NetworkUtil.sDebug_bi_host_address_backup + subUrl;
									Log.d("BIRequest", "backup" + backupUrl);
									setRequestAddress(backupUrl);
									setRequestMethod("GET");
									connect();
								} else {
									onFailed(statusCode, "Unknown Error");
								}
							} else {
								onFailed(statusCode, "Unknown Error");
							}
						}
					}

				}

			}
		};

		setResponse(response);
	}

	/** 获取签名 */
	@SuppressWarnings("unused")
	private String getSign(TreeMap<String, String> map, String appkey) {
		String key, value;
		String signStr = "";

		for (Map.Entry<String, String> entry : map.entrySet()) {
			key = entry.getKey();
			value = entry.getValue();

			if (signStr.equals("")) {
				signStr = key + "=" + value;
			} else {
				signStr += key + "=" + value;
			}
		}
		signStr += appkey;
		return PTMD5Util.md5(signStr);
	}

	@Override
	public void connect() {
		PTNetworkClientURLConnection connection = new PTNetworkClientURLConnection();
		connection.connect(this);

	}

	protected abstract void onFailed(int statusCode, String message);

	protected abstract void onSuccess(int statusCode, String message);

}

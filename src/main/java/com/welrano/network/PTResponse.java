package com.welrano.network;

import org.json.JSONObject;

/**
 * Callback of a request; the client hands it the result code and the data it read.
 */
public abstract class PTResponse {

	public abstract void onResponse(PTResult result);

	/**
	 * Immutable. PTNetworkClientURLConnection sets data only with code 0; every other code carries
	 * null.
	 */
	public static class PTResult {
		private final int code;
		private final JSONObject data;

		public PTResult(int code, JSONObject data) {
			this.code = code;
			this.data = data;
		}

		public int getCode() {
			return code;
		}

		public JSONObject getData() {
			return data;
		}
	}
}

/*
 * Keeps the BI host addresses and secret as static state, and builds the encrypted payload that
 * BIRequest sends. setHostAddress has to run before any request, because the address fields start
 * as null and are read directly by getStatisticHostAddress and by BIRequest's backup retry.
 * makeDataString turns the params into JSON and URL-encodes it. It signs the encoded text together
 * with the app key and wraps sign and data in a second JSON object. It then encrypts that object
 * and returns it Base64-encoded.
 */
package com.cyroza.network;

import android.util.Base64;

import com.welrano.utils.PTDebug;
import com.welrano.utils.PTEncryptUtil;
import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.controller.Constants;
import com.cyroza.engine.controller.PTController;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static String sBiSecret = null;

	public static String sDebug_bi_host_address = null;

	public static String sDebug_statistic_host_address = null;

	public static String sDebug_bi_host_address_backup = null;

	public static String sDebug_statistic_host_address_backup = null;

	public static String getHostIP() {
		String host = "";
		if (PTController.GAME_DEBUG) {
			host = "203.0.113.1";
		} else {
			host = "203.0.113.2";
		}

		return host;
	}

	public static String getStatisticHostAddress() {
		return "http://" + sDebug_statistic_host_address;
	}

	public static String makeDataString(Map<String, String> params) {
		if (Constants.DEBUG || PTController.GAME_DEBUG) {
			// Writes into the caller's map, so the testing flag stays there after the call.
			params.put("testing", "1");
		}

		JSONObject params_ps = new JSONObject(params);
		PTDebug.log_operation("params : " + params_ps.toString());
		String encodeStr = URLEncoder.encode(params_ps.toString());
		String sign_string = PTEncryptUtil.encryptString(encodeStr + PTController.getInstance().getAppKey());
		JSONObject data_package = new JSONObject();
		try {
			data_package.put("sign", sign_string);
			data_package.put("data", encodeStr);
		} catch (JSONException e) {

		}

		// The JSON object holding sign and data is encrypted whole, not just the data part.
		byte[] data = PTEncryptUtil.nativeAES(data_package.toString());

		String b64_encoded_data = null;
		byte[] b64_encoded_byte = Base64.encode(data, Base64.DEFAULT);
		try {
			b64_encoded_data = new String(b64_encoded_byte, "UTF-8");
		} catch (UnsupportedEncodingException e) {
		}

		return b64_encoded_data;
	}

	public static void setHostAddress(PTRunConfig config) {
		try {
			sBiSecret = config.getBiSecret();
			sDebug_statistic_host_address = config.getBiagent() + "/bi-agent";
			// The primary addresses get the /bi-agent path, but the backups hold only the host,
			// because BIRequest appends the path it cuts from the failed URL.
			sDebug_bi_host_address = config.getBiagent() + "/bi-agent";

			if (config.getBiagent_backup() != null && !"".equals(config.getBiagent_backup())) {
				sDebug_bi_host_address_backup = config.getBiagent_backup();
				sDebug_statistic_host_address_backup = config.getBiagent_backup();
			} else {
				// With no backup configured, the retry goes to the primary host again.
				sDebug_bi_host_address_backup = config.getBiagent();
				sDebug_statistic_host_address_backup = config.getBiagent();
			}
		} catch (Exception e) {
			// An exception here is only printed, so some fields may stay null.
			e.printStackTrace();
		}
	}
}

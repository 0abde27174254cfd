/*
 * Shared helpers for the user-center requests: picking the host, turning server result codes into
 * localized messages, and packing request parameters into the one encrypted body that
 * SevengaRequest sends. setHostAddress fills the static primary and backup hosts from a run
 * config. getHostAddress reads the primary host only when Constants.DEBUG is set, and
 * SevengaRequest reads the backup when it retries. makeDataString runs at connect start, before
 * the parameters are replaced by its result.
 */
package com.tellano.network;

import android.util.Base64;

import com.welrano.utils.PTDebug;
import com.welrano.utils.PTEncryptUtil;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class NetworkUtil {

	public static final String MODULE_USER_CENTER = "user";

	public static String getHostAddress(String module) {

		if (Constants.DEBUG) {
			return "https://" + sDebug_host_address;
		} else if( TellanoController.GAME_DEBUG) {
			return "https://test." +Constants.HOST_ADDRESS;
		} else {
			return "https://" + module + TellanoController.getInstance().getAppId() + "." + Constants.HOST_ADDRESS;
		}
		
	}
	
	public static String getHostIP() {
		if(TellanoController.GAME_DEBUG) {
			return "203.0.113.10";
		} else {
			return "203.0.113.20";
		}
		
	}

	/**
	 * Codes not listed fall back to the server-error message, the same one -10 gets. -117 and -120
	 * share the email-already-bound message.
	 */
	public static String getCommonErrorMessage(int code) {

		String message;
		switch (code) {
		case 5:
			message = SevengaString.network_unknown_error;
			break;
		case 1:
			message = SevengaString.network_not_available;
			break;
		case 2:
			message = SevengaString.network_timed_out;
			break;
		case -10:
			message = SevengaString.network_server_error;
			break;
		case -104:
			message = SevengaString.network_login_password_incorrect;
			break;
		case -107:
			message = SevengaString.network_register_username_exists;
			break;
		case -16:
			message = SevengaString.network_invalid_relogin;
			break;
		case -28001:
			message = SevengaString.network_tp_invalid_relogin;
			break;
		case -123:
			message = SevengaString.network_mobile_code_limited;
			break;
		case -129:
			message = SevengaString.network_mobile_code_hour_limited;
			break;
		case -130:
			message = SevengaString.network_auth_code_limited;
			break;
		case -127:
			message = SevengaString.network_mobile_not_send_auth_code;
			break;
		case -126:
			message = SevengaString.network_auth_code_expire;
			break;
		case -125:
			message = SevengaString.network_auth_code_error;
			break;
		case -124:
			message = SevengaString.network_send_message_code_failed;
			break;
		case -122:
			message = SevengaString.network_mobile_has_been_bound;
			break;
		case -121:
			message = SevengaString.mobile_format_incorrect;
			break;
		case -128:
			message = SevengaString.network_mobile_not_binding;
			break;
		case -103:
			message = SevengaString.account_not_exists;
			break;
		case -119:
			message = SevengaString.email_send_faild;
			break;
		case -117:
			message = SevengaString.network_email_has_been_bound;
			break;
		case -120:
			message = SevengaString.network_email_has_been_bound;
			break;
		case -116:
			message = SevengaString.email_format_incorrect;
			break;
		case -118:
			message = SevengaString.network_email_not_exists;
			break;
		case -131:
			message = SevengaString.bound_email_already;
			break;
		case -132:
			message = SevengaString.bound_mobile_already;
			break;

		case -28003:
			message = SevengaString.bound_account_already;
			break;
		case -136:
			message = SevengaString.real_name_format_incorrect;
			break;
		case -135:
			message = SevengaString.identification_id_format_incorrect;
			break;
		case -137:
			message = SevengaString.identification_id_exist;
			break;
		case -8001:
			message = SevengaString.alreay_upgrade;
			break;
		default:
			message = SevengaString.network_server_error;
			break;
		}

		return message;
	}

	/**
	 * 构造POST参数
	 * 
	 * @param params
	 * @return
	 */
	public static String makeDataString(Map<String, String> params) {
		// Puts the flag into the caller's own map before it is serialized.
		if (Constants.DEBUG || TellanoController.GAME_DEBUG) {
			params.put("testing", "1");
		}
		JSONObject jsonObject = new JSONObject(params);
		PTDebug.log_operation("params : " + params.keySet());
		// Order of steps: serialize the map to JSON, URL-encode it with the platform default
		// charset, sign the encoded text with the app key appended, wrap sign and data in a second
		// JSON object, encrypt that with the native AES helper, then Base64 it. The sign is
		// computed over exactly the encoded string placed under data.
		String dataString = URLEncoder.encode(jsonObject.toString());

		String sign = PTEncryptUtil.encryptString(dataString + TellanoController.getInstance().getAppKey());
		JSONObject enCodeJsonObj = new JSONObject();
		try {
			enCodeJsonObj.put("sign", sign);
			enCodeJsonObj.put("data", dataString);
		} catch (JSONException e) {

		}

		byte[] desBytes = PTEncryptUtil.nativeAES(enCodeJsonObj.toString());
		// Base64.DEFAULT inserts line breaks into long output, and they remain in the returned
		// string.
		desBytes = Base64.encode(desBytes, Base64.DEFAULT);

		String result = null;
		try {
			result = new String(desBytes, "UTF-8");
		} catch (UnsupportedEncodingException e) {

		}
		return result;
	}

	public static String sDebug_host_address;
	public static String sDebug_host_address_backup;

	/**
	 * The primary host gets the /gamesdk-server path appended, and SevengaRequest looks for that
	 * path when deciding to retry. The backup is stored without it, and falls back to the primary
	 * base URL when null or empty. getBackupAddress later appends the original path to the backup.
	 */
	public static void setHostAddress(TellanoRunConfig appConfig) {

		try {
			sDebug_host_address = appConfig.getBase_url_com() + "/gamesdk-server";
			if (appConfig.getBase_url_com_backup() == null || "".equals(appConfig.getBase_url_com_backup())) {
				sDebug_host_address_backup = appConfig.getBase_url_com();
			} else {
				sDebug_host_address_backup = appConfig.getBase_url_com_backup();
			}

		} catch (Exception e) {
			e.printStackTrace();
		}

	}

}

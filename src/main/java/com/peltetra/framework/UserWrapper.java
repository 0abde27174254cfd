package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;
import com.peltetra.Util.WrapperUtil;

import java.util.Hashtable;

import org.json.JSONObject;

/**
 * Helpers of the user plug-ins: the access-token exchange with the SDK server and the results
 * for the game.
 */
public class UserWrapper {

	private static final String LOG_TAG = "UserWrapper";

	/** Receives every user plug-in result (0 init, 2 login, 5 login failed, 6 cancel, 15 logout, ...). */
	public interface ActionListener {
		void onActionResult(InterfaceUser adapter, int code, String msg);
	}

	private static ActionListener sListener;

	/** The game's listener for user plug-in results. */
	public static void setActionListener(ActionListener listener) {
		// Static: a later call replaces the listener. With null, results are only logged.
		sListener = listener;
	}

	/** Delivered on the main thread. */
	public static void onActionResult(final InterfaceUser adapter, final int code, final String msg) {
		Log.d(LOG_TAG, "onActionResult(" + code + ", " + msg + ")");
		// sListener is read when the runnable runs, so a listener set in between receives the
		// result.
		PluginWrapper.runOnMainThread(new Runnable() {
			@Override
			public void run() {
				if (sListener != null) {
					sListener.onActionResult(adapter, code, msg);
				}
			}
		});
	}

	/** URL of the SDK server's login (access-token) service, "" when the config has none. */
	public static String getLoginServerIP() {
		return Wrapper.value("login_server");
	}

	public static String getLoginServerId() {
		return Wrapper.value("login_server_id");
	}

	/** The exchange's form fields, each under its argument's name; null values are sent as "". */
	public static Hashtable<String, String> getAccessTokenInfo(String r_sdkserver_name, String r_token, String r_refresh_token,
			String r_pid, String r_nickname, String r_userType, String r_customData, String r_login_time, String r_sign,
			String r_platform_sdk_data, String r_ext1, String r_ext2, String r_ext3) {
		// Hashtable refuses null values, hence put turns null into "".
		Hashtable<String, String> params = new Hashtable<String, String>();
		put(params, "r_sdkserver_name", r_sdkserver_name);
		put(params, "r_token", r_token);
		put(params, "r_refresh_token", r_refresh_token);
		put(params, "r_pid", r_pid);
		put(params, "r_nickname", r_nickname);
		put(params, "r_userType", r_userType);
		put(params, "r_customData", r_customData);
		put(params, "r_login_time", r_login_time);
		put(params, "r_sign", r_sign);
		put(params, "r_platform_sdk_data", r_platform_sdk_data);
		put(params, "r_ext1", r_ext1);
		put(params, "r_ext2", r_ext2);
		put(params, "r_ext3", r_ext3);
		return params;
	}

	public static void getAccessToken(Context context, Hashtable<String, String> params, SdkHttpListener listener) {
		WrapperUtil.getAccessToken(context, params, listener);
	}

	/** {"status":"ok","data":{"pid","pid_prefix","user_type"}}; null for any other answer. */
	public static LoginCallbackDataInfo handlerLoginDataFromServer(String json) {
		JSONObject data = okData(json);
		// A missing or empty pid counts as failure, the same as a refused answer.
		if (data == null || data.optString("pid", "").length() == 0) {
			return null;
		}
		LoginCallbackDataInfo info = new LoginCallbackDataInfo();
		info.pid = data.optString("pid");
		// optString gives "" for a missing pid_prefix or user_type.
		info.pid_prefix = data.optString("pid_prefix");
		info.user_type = data.optString("user_type");
		return info;
	}

	/** The "data" object of an answer whose status is "ok", else null. */
	static JSONObject okData(String json) {
		try {
			JSONObject answer = new JSONObject(json);
			// A missing status reads as "", so it counts as a refusal. The match is
			// case-sensitive.
			if (!"ok".equals(answer.optString("status"))) {
				Log.w(LOG_TAG, "SDK server refused: " + json);
				return null;
			}
			// getJSONObject throws when data is missing or not an object. The catch below then
			// returns null.
			return answer.getJSONObject("data");
		} catch (Exception e) {
			Log.w(LOG_TAG, "SDK server answer not understood: " + json);
			return null;
		}
	}

	static void put(Hashtable<String, String> params, String key, String value) {
		// Hashtable.put throws on a null value.
		params.put(key, value == null ? "" : value);
	}
}

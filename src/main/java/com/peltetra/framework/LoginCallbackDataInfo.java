package com.peltetra.framework;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The SDK server's answer to the access-token exchange.
 */
public class LoginCallbackDataInfo {

	/** The platform user id. */
	public String pid;

	/** Prefix that tells this channel's users apart from other channels'. */
	public String pid_prefix;

	/** "0" guest, "1" platform account, "2" facebook, "3" other. */
	public String user_type;

	@Override
	public String toString() {
		JSONObject json = new JSONObject();
		try {
			// JSONObject.put with a null value drops the key, e.g. {"pid":"42","user_type":"0"}
			// when pid_prefix is null.
			json.put("pid", pid).put("pid_prefix", pid_prefix).put("user_type", user_type);
		} catch (JSONException e) {
			// keys are never null
		}
		return json.toString();
	}
}

/*
 * Logs in with a third-party provider token at the logintp endpoint. The constructor sends the
 * provider name and token, optional extra data as a JSON string, and an optional provider account.
 * When isGoogle is set, it also sends the current user id and login token. It then chooses the
 * dialog setting the same way LoginRequest does. A code-0 reply is read entirely with opt methods,
 * so missing fields never abort the callback, and the provider name and uid come from a nested
 * extra_data object.
 */
package com.tellano.network;

import android.text.TextUtils;

import com.welrano.network.PTResponse;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;

public abstract class TPLoginRequest extends SevengaRequest {

	public TPLoginRequest(String tpName, String access_token, Map<String, String> extraData,
                          boolean isGoogle, String account) {

		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/logintp";
		setRequestAddress(url);

		addParam("tp_name", tpName);
		// These keys were already added by the SevengaRequest constructor from the same controller
		// getters.
		addParam("app_id", TellanoController.getInstance().getAppId());
		addParam("lang", TellanoController.getInstance().getAppLanguage());
		addParam("access_token", access_token);
		if(extraData!=null){
			addParam("extra_data", new JSONObject(extraData).toString());
		}
		if (account != null) {
			addParam("tp_uid", account);
		}

		if(isGoogle ){
			String loginToken = TellanoController.getInstance().getUserInfoCache().getLoginToken();
			String userId = TellanoController.getInstance().getUserInfoCache().getUserId();
			// Falls back to the tourist id and token only when both the logged-in token and the
			// user id are empty; if just one is empty, the pair is sent as it is.
			if(TextUtils.isEmpty(loginToken)&&TextUtils.isEmpty(userId)){
				loginToken = TellanoController.getInstance().getUserInfoCache().getTouristLoginToken();
				userId = TellanoController.getInstance().getUserInfoCache().getTouristUserId();
			}
			addParam("user_id", userId);
			addParam("login_token", loginToken);
		}


		addParam("channel_id", TellanoController.getInstance().getChannelId());
		addParam("udid", TellanoController.getInstance().getSystemInfo().udid);

        // As in LoginRequest, the user-type check runs second and overrides the no-login flag for
        // non-guest users.
        if (TellanoController.getInstance().getUserInfoCache().getClickNoneLogin()) {
            enableProgressDialog(false);
        }
        if (!"rayjoy_guest".equals(TellanoController.getInstance().getUserInfoCache().getUsertype())) {
            enableProgressDialog(true);
            loadingString = SevengaString.network_loading_login;
        }

		setResponse(createRealResponse());
	}

	private PTResponse createRealResponse() {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				int code = ptResult.getCode();
				JSONObject jsonObject = ptResult.getData();
				if (code == 0) {

					String userId = jsonObject.optString("user_id");
					String displayName = jsonObject.optString("display_name");
					String  loginToken = jsonObject.optString("login_token");

					JSONArray binding_jsonarray = jsonObject.optJSONArray("binding_arr");
					TellanoController.getInstance().setBinding_arr(binding_jsonarray);

					JSONObject extraDataObj = jsonObject.optJSONObject("extra_data");
					String tp_name = null;
					String tp_uid = null;
					if (extraDataObj != null) {
						// With null as the fallback, absent keys give null instead of an empty
						// string. Both values also stay null when extra_data itself is missing.
						tp_name = extraDataObj.optString("tp_name", null);
						tp_uid = extraDataObj.optString("tp_uid", null);
					}
					TPLoginRequest.this.onLoginSuccess(userId, displayName, loginToken, tp_name, tp_uid);
				} else {
					TPLoginRequest.this.onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}

	protected abstract void onLoginFailed(int code, String message);

	protected abstract void onLoginSuccess(String userId, String displayName, String  loginToken, String partner, String account);

}

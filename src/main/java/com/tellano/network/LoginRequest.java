/*
 * Logs in with a username and password at the login endpoint. The constructor uses the cached user
 * info to decide whether the base class shows its progress dialog. It then installs a handler that
 * sends a code-0 reply to onLoginSuccess and any other code to onLoginFailed with the common
 * message. Only user_id is required in the reply; the other fields become empty strings through
 * optString when absent.
 */
package com.tellano.network;

import android.text.TextUtils;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class LoginRequest extends SevengaRequest {

	public LoginRequest(String username, String password) {
		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/login";
		setRequestAddress(url);
		addParam("username", username);
		addParam("password", password);

		// The two checks run in this order, so the second one wins. A cached user type other than
		// "rayjoy_guest" turns the dialog back on even after the no-login flag turned it off. For
		// the guest type, the flag alone decides, and the dialog stays on by default.
		if (TellanoController.getInstance().getUserInfoCache().getClickNoneLogin()) {
			enableProgressDialog(false);
		}
		if (!"rayjoy_guest".equals(TellanoController.getInstance().getUserInfoCache().getUsertype())) {
			enableProgressDialog(true);
			loadingString = SevengaString.network_loading_login;
		}
		setResponse(createRealResponse(username, password));
	}

	/**
	 * The first parameter receives the username given to the constructor, and it is forwarded as
	 * the displayName argument of onLoginSuccess.
	 */
	private PTResponse createRealResponse(final String displayName, final String password) {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				int code = ptResult.getCode();
				JSONObject jsonObject = ptResult.getData();
				if (code == 0) {
					try {
						
						String userId = jsonObject.getString("user_id");
						String loginToken = jsonObject.optString("login_token");
						String userType = jsonObject.optString("user_type");
						String username = "";

						// Uses the reply's username when it is non-empty; otherwise falls back to
						// display_name, which may also be empty.
						if(!TextUtils.isEmpty(jsonObject.optString("username"))){
                            username = jsonObject.optString("username");
						}else {
                            username = jsonObject.optString("display_name");
						}

						JSONArray binding_jsonarray = jsonObject.optJSONArray("binding_arr");
						TellanoController.getInstance().setBinding_arr(binding_jsonarray);

						PTDebug.log_warning("LoginRequest userType = " + userType);
						LoginRequest.this.onLoginSuccess(username, password, userId, displayName, loginToken,userType);

					} catch (JSONException e) {
						PTDebug.log_warning(e);
					}

				} else {
					LoginRequest.this.onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));

				}
			}
		};
	}

	/**
	 * 登录失败
	 * 
	 * @param code
	 *            错误码
	 * @param message
	 *            错误信息
	 */
	protected abstract void onLoginFailed(int code, String message);

	/**
	 * 登录成功
	 * 
	 * @param username
	 * @param password
	 * @param userId
	 * @param displayName
	 * @param loginToken
	 */
	protected abstract void onLoginSuccess(String username, String password, String userId, String displayName,
										   String loginToken,String usertype);
}

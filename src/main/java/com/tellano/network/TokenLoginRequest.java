/*
 * Sends a token-based login to the user host's login_with_token endpoint and turns the reply into
 * one of two abstract callbacks that a subclass implements. The constructor sets the address and
 * parameters, decides from the cached user info whether a progress dialog shows, then installs the
 * handler built by createRealResponse. On code 0 the handler reads the required fields, stores the
 * binding array on the controller and takes optional third-party name and uid from extra_data. A
 * missing required field or any nonzero code ends in onLoginFailed.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 令牌登录请求类.
 */
public abstract class TokenLoginRequest extends SevengaRequest
{
	public TokenLoginRequest(final String userId, String loginToken)
	{
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login_with_token");

		addParam("user_id", userId);
		addParam("login_token", loginToken);

		if (TellanoController.getInstance().getUserInfoCache().getClickNoneLogin()) {
			enableProgressDialog(false);
		}

		// This check runs after the one above, so a non-guest user gets the dialog turned back on
		// even when getClickNoneLogin is true; only a "rayjoy_guest" user keeps it off.
		if (!"rayjoy_guest".equals(TellanoController.getInstance().getUserInfoCache()
				.getUsertype())) {
			enableProgressDialog(true);
			loadingString = SevengaString.network_loading_login;
		}

		setResponse(createRealResponse());
	}

	private PTResponse createRealResponse()
	{
		return new PTResponse()
		{
			@Override
			public void onResponse(PTResult result)
			{
				int code = result.getCode();
				JSONObject data = result.getData();

				if (code == 0)
				{
					try {
						final String userId = data.getString("user_id");
						final String displayName = data.getString("display_name");
						final String loginToken = data.getString("login_token");
						// optString yields an empty string when user_type is absent, while the
						// three getString calls above throw and send the reply to the failure
						// path.
						String userType = data.optString("user_type");
						String tpName = null;
						String tpUid = null;
						JSONArray bindingArr = data.optJSONArray("binding_arr");
						// Stored before extra_data is read, and may be null when binding_arr is
						// absent, since optJSONArray returns null then.
						TellanoController.getInstance().setBinding_arr(bindingArr);
						JSONObject extraData = data.optJSONObject("extra_data");
						if (extraData != null) {
							tpName = extraData.optString("tp_name", null);
							tpUid = extraData.optString("tp_uid", null);
							// Values that VerifyUtil.notEmpty rejects become null, so the success
							// callback sees null for a blank or absent third-party field.
							if(!VerifyUtil.notEmpty(tpName))
								tpName = null;
							if(!VerifyUtil.notEmpty(tpUid))
								tpUid = null;
						}
						onLoginSuccess(userId, displayName, loginToken, tpName, tpUid, userType);
					} catch (JSONException e) {
						PTDebug.log_warning(e);
						// A malformed success reply is reported with code 5 and that code's common
						// message, not the server's code.
						onLoginFailed(5, NetworkUtil.getCommonErrorMessage(5));
					}
				}
				else
				{
					onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}

	protected abstract void onLoginSuccess(String userId,
                                           String displayName, String loginToken, String tpName, String tpUid, String userType);

	protected abstract void onLoginFailed(int code, String message);
}

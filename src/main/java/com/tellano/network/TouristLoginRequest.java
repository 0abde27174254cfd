/*
 * Logs in with username and password against the user host's login endpoint and reports the
 * outcome through two abstract callbacks. The password is MD5-hashed before it is sent, but the
 * success callback receives the plain password the caller passed in. Here user_type is required,
 * so a reply without it fails as a parse error.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class TouristLoginRequest extends SevengaRequest
{
	public TouristLoginRequest(final String username, final String password)
	{
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/login");

		addParam("username", username);
		addParam("password", PTMD5Util.md5(password));

		// When getClickNoneLogin is true the dialog is disabled; otherwise only a non-guest user
		// gets the login loading text, and a guest keeps the default dialog settings.
		if (TellanoController.getInstance().getUserInfoCache().getClickNoneLogin()) {
			enableProgressDialog(false);
		} else {
			if (!"rayjoy_guest".equals(TellanoController.getInstance().getUserInfoCache()
					.getUsertype())) {
				loadingString = SevengaString.network_loading_login;
			}
		}

		setResponse(createRealResponse(username, password));
	}

	private PTResponse createRealResponse(final String username, final String password)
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
						final String userType = data.getString("user_type");

						onTouristLoginSuccess(username, password, userId, displayName, loginToken,
								userType);
					} catch (JSONException e) {
						PTDebug.log_warning(e);
						// A reply with code 0 but a missing field is turned into code 5 with its
						// common message.
						onTouristLoginFailed(5, NetworkUtil.getCommonErrorMessage(5));
					}
				}
				else
				{
					switch (code)
					{
						// Code -104 gets the specific wrong-password text; every other nonzero
						// code falls back to the common message for that code.
						case -104:
							onTouristLoginFailed(code, SevengaString
									.network_login_password_incorrect);
							break;
						default:
							onTouristLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
							break;
					}
				}
			}
		};
	}

	protected abstract void onTouristLoginSuccess(String username, String password,
                                                  String userId, String displayName, String loginToken, String userType);

	protected abstract void onTouristLoginFailed(int code, String message);
}

/*
 * Performs guest one-tap login against the guest_login endpoint and reports the credentials the
 * server returns. The constructor uses cached user info to decide whether a progress dialog is
 * shown. On code 0 the reply's user id, display name, token, username and password are passed to
 * onFastLoginSuccess together with a fixed guest user type.
 */
package com.tellano.network;

import android.text.TextUtils;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class FastLoginRequest extends SevengaRequest {
	protected static final String GUEST_LOGIN = "GUEST_LOGIN";
	public FastLoginRequest() {
		super();
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/guest_login");
		// Order matters here: the dialog is first turned off when the cached flag is set, then
		// turned back on with a login message when a non-guest user type is cached, so the second
		// check wins when both hold.
		if(TellanoController.getInstance().getUserInfoCache().getClickNoneLogin()) {
		    enableProgressDialog(false);
		}
        String storedUserType = TellanoController.getInstance().getUserInfoCache().getUsertype();
        // A null or empty cached type, or the guest type itself, leaves the dialog setting from
        // the step above unchanged.
        if(!"rayjoy_guest".equals(storedUserType) && !TextUtils.isEmpty(storedUserType)) {
            enableProgressDialog(true);
            loadingString = SevengaString.network_loading_login;
        }
		
		setResponse(createRealResponse());
	}
	private PTResponse createRealResponse() {
		return new PTResponse() {
			
			@Override
			public void onResponse(PTResult result) {
				int responseCode = result.getCode();
				JSONObject data = result.getData();
				if(responseCode == 0){
					try {
						String userId = data.getString("user_id");
						String displayName = data.getString("display_name");
						String loginToken = data.getString("login_token");
						String username = data.getString("username");
						String password = data.getString("password");
						// The user type passed on is always the fixed guest string, not a value
						// taken from the reply.
						onFastLoginSuccess(username, password, userId, displayName, loginToken, "rayjoy_guest");
					} catch (JSONException e) {
						PTDebug.log_warning(e);
					}
				} else {
					onFastLoginFailed(responseCode, NetworkUtil.getCommonErrorMessage(responseCode));
				}
			}
		};
	}
	protected abstract void onFastLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType);
	protected abstract void onFastLoginFailed(int code, String errorMessage);


}

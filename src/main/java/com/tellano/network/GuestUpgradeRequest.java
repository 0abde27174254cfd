/*
 * Turns a guest account into a registered one through the guest_upgrade endpoint. The constructor
 * always sends username, password, user_id and login_token, and adds email, mobile and
 * message_code only when VerifyUtil.notEmpty accepts them. The handler keeps the username and
 * password given here and passes them back on success, together with the id, display name and
 * token read from the reply.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestUpgradeRequest extends SevengaRequest {

	public GuestUpgradeRequest(String username, String password, String email, String loginToken, String userId,
			String mobile,String messageCode) {
		
		
		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/guest_upgrade";
		setRequestAddress(url);
		
		
		addParam("username", username);
		addParam("password", password);
		
		if(VerifyUtil.notEmpty(email)) {
			addParam("email", email);
		}
		
		if(VerifyUtil.notEmpty(mobile)) {
			addParam("mobile", mobile);
		}
		
		if (VerifyUtil.notEmpty(messageCode)) {
			addParam("message_code", messageCode);
		}

		addParam("user_id", userId);
		addParam("login_token", loginToken);
		
		loadingString = SevengaString.network_loading_login;
		setResponse(createRealResponse(username, password));
		
	}
	
	private PTResponse createRealResponse(final String username, final String password) {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				int code = ptResult.getCode();
				JSONObject jsonObject = ptResult.getData();
				
				if (code == 0) {
					try {
						String userId = jsonObject.getString("user_id");
						String displayName = jsonObject.getString("display_name");
						String loginToken = jsonObject.getString("login_token");
						
						
						JSONArray binding_jsonarray = jsonObject.optJSONArray("binding_arr");
						// optJSONArray yields null when binding_arr is absent, and that null is
						// stored on the controller as well, before the success callback runs.
						TellanoController.getInstance().setBinding_arr(binding_jsonarray);
						
						// The user type handed to the callback is a fixed literal, not a value
						// read from the reply.
						onGuestUpgradeSuccess(username, password, userId, displayName, loginToken,"rayjoy");
					} catch (JSONException e) {
						e.printStackTrace();
					}
					
				} else {
					onGuestUpgradeFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}
	
	protected abstract void onGuestUpgradeFailed(int code, String message);
	
	protected abstract void onGuestUpgradeSuccess(String username, String password,String userId, String displayName, String loginToken,String usertype);

}

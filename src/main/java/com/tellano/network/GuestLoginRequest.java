/*
 * Requests a guest account from the user-center guest_login endpoint and passes the result to a
 * subclass through two abstract callbacks. The constructor sets the address and the loading text,
 * then installs a response handler with setResponse. SevengaRequest keeps that handler as the real
 * handler behind its retry wrapper. On code 0 the handler reads six string fields from the reply
 * data and passes them to onLoginSuccess. Any other code goes to onLoginFailed with a message.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.utils.SevengaString;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class GuestLoginRequest extends SevengaRequest {

	public GuestLoginRequest() {
		
		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/guest_login";
		setRequestAddress(url);
 
		loadingString = SevengaString.network_loading_login;
		setResponse(createRealResponse());
	}
	
	private PTResponse createRealResponse() {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				
				int code = ptResult.getCode();
				JSONObject jsonObject = ptResult.getData();		
				
				if (code == 0) {
					
					// getString throws when any of the six keys is missing. A success reply
					// without one of them only logs a warning, and neither callback runs.
					try {
						String username = jsonObject.getString("username");
						String password = jsonObject.getString("password");
						String userId = jsonObject.getString("user_id");
						String displayName = jsonObject.getString("display_name");
						String  loginToken = jsonObject.getString("login_token");
						String userType = jsonObject.getString("user_type");
						GuestLoginRequest.this.onLoginSuccess(username, password, userId, displayName, loginToken,userType);
						
					} catch (JSONException e) {
						PTDebug.log_warning(e);
					}
					
				} else {
					switch (code) {
					// -104 gets the same message that getCommonErrorMessage returns for it; every
					// other code uses that shared lookup.
					case -104:
						GuestLoginRequest.this.onLoginFailed(code, SevengaString.network_login_password_incorrect);
						break;
					default:
						GuestLoginRequest.this.onLoginFailed(code, NetworkUtil.getCommonErrorMessage(code));
						break;
					}

				}
			}
		};
	}
	
	/**
	 * 登录失败
	 * @param code 错误码
	 * @param message 错误信息
	 */
	protected abstract void onLoginFailed(int code, String message);
	
	/**
	 * 登录成功
	 * @param username
	 * @param password
	 * @param userId
	 * @param displayName
	 * @param loginToken
	 */
	protected abstract void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken,String usertype);

}

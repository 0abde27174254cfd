/*
 * Registers a new account through the register endpoint. It always sends username and password,
 * and adds email, mobile and message_code only when VerifyUtil finds each non-empty. On code 0 the
 * handler reads user_id and calls onRegisterSuccess with the username and password kept from the
 * constructor. Other codes go to onRegisterFailed with the common message.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.utils.VerifyUtil;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class RegisterRequest extends SevengaRequest {

	public RegisterRequest(String username, String password, String email, String mobile,String messageCode) {
		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/register";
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
						// The reply is read only for user_id, so the username fills both the
						// username and the displayName arguments.
						RegisterRequest.this.onRegisterSuccess(username, password, userId, username);
					} catch (JSONException e) {
						PTDebug.log_warning(e);
					}
				} else {
					RegisterRequest.this.onRegisterFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}
	
	/**
	 * 注册失败
	 * @param code
	 * @param message
	 */
	protected abstract void onRegisterFailed(int code, String message);
	
	/**
	 * 注册成功
	 * @param username
	 * @param password
	 * @param userId
	 * @param displayName
	 */
	protected abstract void onRegisterSuccess(String username, String password, String userId, String displayName);

}

/*
 * Resets an account's password with a mobile number and message code through the
 * password_reset_by_mobile endpoint. The reply's data is never read. Code 0 calls the success
 * callback, and any other code calls the failure callback with the code and its common message;
 * for example, -126 gives the auth-code-expired string.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

public abstract class RestorePasswordByMobileRequest extends SevengaRequest {

	public RestorePasswordByMobileRequest(String mobile, String messageCode, String password) {
		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/password_reset_by_mobile";
		setRequestAddress(url);

		addParam("mobile", mobile);
		addParam("message_code", messageCode);
		addParam("password", password);
		
		setResponse(createRealResponse());
	}
	
	private PTResponse createRealResponse() {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				int code = ptResult.getCode();
				
				if (code == 0) {
					RestorePasswordByMobileRequest.this.onRestorePasswordByMobileSuccess();
				} else {
					RestorePasswordByMobileRequest.this.onRestorePasswordByMobileFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}
	
	protected abstract void onRestorePasswordByMobileSuccess();

	protected abstract void onRestorePasswordByMobileFailed(int code, String message);

}

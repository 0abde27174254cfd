/*
 * Starts a password reset for an email address through the password_reset endpoint. Only the
 * result code is used: 0 calls onRestorePasswordSuccess, and any other code calls
 * onRestorePasswordFailed with getCommonErrorMessage's text; for example, -118 yields the
 * email-not-exists message.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

public abstract class RestorePasswordRequest extends SevengaRequest {

	public RestorePasswordRequest(String email) {
		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/password_reset";
		setRequestAddress(url);
		
		addParam("email", email);
		
		setResponse(createRealResponse());
	}
	
	private PTResponse createRealResponse() {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				int code = ptResult.getCode();
				
				if (code == 0) {
					RestorePasswordRequest.this.onRestorePasswordSuccess();
				} else {
					RestorePasswordRequest.this.onRestorePasswordFailed(code, NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}
	
	protected abstract void onRestorePasswordSuccess();

	protected abstract void onRestorePasswordFailed(int code, String message);

}

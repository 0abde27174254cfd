/*
 * Asks the is_identification endpoint about the given account without showing a progress dialog.
 * The subclass learns only that the code was 0, or otherwise gets the code and its common message.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

public abstract class IsIdentificationRequest extends SevengaRequest {

	public IsIdentificationRequest(String username, String password) {
		// Set before the connection starts, so onConnectStart in SevengaRequest skips the progress
		// dialog for this request.
		showProgressDialog = false;

		String url = NetworkUtil.getHostAddress(NetworkUtil.MODULE_USER_CENTER) + "/api/usercenter/is_identification";
		setRequestAddress(url);

		addParam("username", username);
		addParam("password", password);

		addParam("display", "1");

		setResponse(createRealResponse());
	}

	private PTResponse createRealResponse() {
		return new PTResponse() {

			@Override
			public void onResponse(PTResult ptResult) {
				
				int code = ptResult.getCode();
				
				if (code == 0) {
					
					IsIdentificationRequest.this.onIsIdentificationSuccess();
							
					

				} else {

					IsIdentificationRequest.this.onIsIdentificationFailed(code, NetworkUtil.getCommonErrorMessage(code));
					
				}
			}
		};
	}

	protected abstract void onIsIdentificationFailed(int code, String message);

	protected abstract void onIsIdentificationSuccess();

}

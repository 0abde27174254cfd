/*
 * Submits a user's real name and identity number with their credentials to the user host's
 * user_identification endpoint. The reply maps to a success callback on code 0 and to a failure
 * callback with the common message for any other code. The password is passed through as given,
 * with no hashing in this class.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

public abstract class UserIdentificationRequest extends SevengaRequest {

	public UserIdentificationRequest(String username, String password, String realname, String identifyId)
	{
		setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/user_identification");

		addParam("username", username);
		addParam("password", password);
		addParam("real_name", realname);
		addParam("identify_id", identifyId);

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

				// No response data is read; code 0 alone means success.
				if (code == 0)
				{
					onUserIdentificationSuccess();
				} else {
					onUserIdentificationFailed(code,NetworkUtil.getCommonErrorMessage(code));
				}
			}
		};
	}

	protected abstract void onUserIdentificationSuccess();

	protected abstract void onUserIdentificationFailed(int code, String message);
}

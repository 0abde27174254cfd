/*
 * Looks up the username bound to a mobile number through the get_user_by_mobile endpoint, then
 * hands it to a subclass callback on success or passes the code and its common message on failure.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据手机号码获取用户名请求
 * 
 * 
 */
public abstract class GetUserByMobileRequest extends SevengaRequest {

    public GetUserByMobileRequest(String mobile) {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/get_user_by_mobile");
        addParam("mobile", mobile);
        setResponse(createRealResponse());
    }

    private PTResponse createRealResponse() {
        return new PTResponse() {

            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                // The data object is read before the code check, but it is used only on the
                // success path.
                JSONObject data = result.getData();
                if (code == 0) {
                    try {
                        // username is read with getString, so a reply without that key goes to the
                        // catch below and is logged instead of reaching a callback.
                        String username = data.getString("username");
                        onGetUserByMobileSuccess(username);
                    } catch (JSONException e) {
                        PTDebug.log_warning(e);
                    }
                } else {
                    onGetUserByMobileFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }

        };
    }

    protected abstract void onGetUserByMobileSuccess(String username);
    protected abstract void onGetUserByMobileFailed(int code,String errorMessage);
}

/*
 * Fetches the mobile number registered to an account by posting the username and password to
 * get_user_mobile. On code 0 the number is passed to onGetUserMobileSuccess; any other code goes
 * to onGetUserMobileFailed with its common message.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 获取用户绑定的手机号码的网络操作
 * 
 * 
 */
public abstract class GetUserMobileRequest extends SevengaRequest {
    /**
     * 获取用户的注册手机号码
     * 
     * @param username 用户名
     * @param password 用户登陆密码
     */
    public GetUserMobileRequest(String username, String password) {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/get_user_mobile");
        addParam("username", username);
        // The password is added exactly as given, so the caller decides what form it takes.
        addParam("password", password);
        setResponse(createRealResponse());
    }

    private PTResponse createRealResponse() {
        return new PTResponse() {

            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                JSONObject data = result.getData();
                if (code == 0) {
                    try {
                        // mobile is read with getString, so it must be present in the reply data;
                        // a JSONException here is printed as a stack trace rather than logged
                        // through the debug helper.
                        String mobile = data.getString("mobile");
                        onGetUserMobileSuccess(mobile);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } else {
                    // Any non-zero code, e.g. 2, is reported together with the shared message for
                    // that code.
                    onGetUserMobileFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }
    
    /**
     * 获取用户的注册手机失败
     * 
     * @param code	错误码
     * @param errorMsg 错误信息
     */
    protected abstract void onGetUserMobileFailed(int code, String errorMsg);

    /**
     * 获取用户的注册手机成功
     * 
     * @param mobile	获取到的手机号码
     */
    protected abstract void onGetUserMobileSuccess(String mobile);
}

/*
 * Asks the get_message_auth_code endpoint to send an SMS verification code to a mobile number;
 * success carries no data, and failure passes on the code with its common message.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

/**
 * 手机验证码请求
 * 
 * 
 */
public abstract class GetAuthCodeRequest extends SevengaRequest {

    /**
     * 向用户输入的手机号码发送验证码
     * 
     * @param mobile	需要验证的手机号码
     */
    public GetAuthCodeRequest(String mobile) {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/get_message_auth_code");
        addParam("mobile", mobile);
        setResponse(createRealResponse());
    }

    private PTResponse createRealResponse() {
        return new PTResponse() {
            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                // Only code 0 is success; any other code, e.g. 1, reaches onGetAuthCodeFailed with
                // the text NetworkUtil maps to that code.
                if (code == 0) {
                    onGetAuthCodeSuccess();
                } else {
                    onGetAuthCodeFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }

    /**
     * 获取验证码失败
     * 
     * @param code	错误码
     * @param errorMsg	错误信息
     */
    protected abstract void onGetAuthCodeFailed(int code, String errorMsg);

    /**
     * 获取验证码成功
     */
    protected abstract void onGetAuthCodeSuccess();
}

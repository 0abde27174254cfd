/*
 * Posts a mobile number and its SMS code to the user service's auth_mobile endpoint, then maps the
 * server's result code onto two abstract callbacks that subclasses implement.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

/**
 * 验证手机号码函数<br>
 * 注册时获取手机验证码后，需要使用这个验证码和手机号来验证
 * 
 * 
 */
public abstract class AuthMobileRequest extends SevengaRequest {

    /**
     * 根据输入的手机号和验证码验证手机号是否有效
     * 
     * @param mobile	注册的手机号码
     * @param messageCode	注册手机号码获取的验证码
     */
    public AuthMobileRequest(String mobile, String messageCode) {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/auth_mobile");
        addParam("mobile", mobile);
        addParam("message_code", messageCode);
        setResponse(createRealResponse());
    }

    private PTResponse createRealResponse() {
        return new PTResponse() {
            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                // Only code 0 counts as success; every other code, e.g. 3, goes to the failure
                // callback along with NetworkUtil's common message for that code.
                if (code == 0) {
                    onAuthMobileSuccess();
                } else {
                    onAuthMobileFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }

    /**
     * 验证手机号码验证失败
     * 
     * @param code	错误码
     * @param errorMsg	错误信息描述
     */
    protected abstract void onAuthMobileFailed(int code, String errorMsg);

    /**
     * 验证手机号码验证成功
     */
    protected abstract void onAuthMobileSuccess();
}

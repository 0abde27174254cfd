package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTMD5Util;

/**
 * 账号绑定手机 <br/>
 * 
 * 接口请求参数
 * <table>
 * <tbody>
 * <tr>
 * <td>key</td>
 * <td>说明</td>
 * <td>value</td>
 * </tr>
 * <tr>
 * <td>mobile</td>
 * <td>手机号</td>
 * <td>string</td>
 * </tr>
 * <tr>
 * <td>username</td>
 * <td>帐号</td>
 * <td>string</td>
 * </tr>
 * <tr>
 * <td>password</td>
 * <td>帐号密码</td>
 * <td>string (md5)</td>
 * </tr>
 * <tr>
 * <td>message_code</td>
 * <td>手机验证码</td>
 * <td>String(手机验证码)</td>
 * </tr>
 * <tr>
 * <td>action</td>
 * <td>操作类型</td>
 * <td>string</td>
 * </tr>
 * </tbody>
 * </table>
 */
public abstract class BindMobileRequest extends SevengaRequest {

    protected static final String TAG = "BindMobileRequest";

    /**
     * Only code 0 is success; other codes go to onBindMobileFailed with the shared message.
     */
    public BindMobileRequest(String username, String password, String mobile,String messageCode, String action) {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/bind_mobile");
        addParam("username", username);
        // Callers pass the plain password; it is hashed here, so a pre-hashed value would be
        // hashed twice.
        addParam("password", PTMD5Util.md5(password));
        addParam("mobile", mobile);
        addParam("message_code", messageCode);
        // action is sent as given, with no check here.
        addParam("action", action);
        
        // onBindMobileSuccess receives the mobile passed in, not a value from the reply.
        setResponse(createRealResponse(mobile));
    }


    private PTResponse createRealResponse(final String mobile) {
        return new PTResponse() {

            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                if (code == 0){
                    onBindMobileSuccess(mobile);
                }
                else{
                    onBindMobileFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }

    protected abstract void onBindMobileSuccess(String mobile);
    protected abstract void onBindMobileFailed(int code,String errorMessage);

}

/*
 * Binds an email address to an account by posting the username, the MD5-hashed password and the
 * email to the bind_email endpoint, then routes the server's result code to one of two abstract
 * callbacks.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTMD5Util;

/**
 * 账号绑定邮箱 <br/>
 * 
 * 接口请求参数<br/>
 * <table>
 * <tbody>
 * <tr>
 * <td>key</td>
 * <td>说明</td>
 * <td>value</td>
 * </tr>
 * <tr>
 * <td>email</td>
 * <td>邮箱名称</td>
 * <td>string</td>
 * </tr>
 * <tr>
 * <td>username</td>
 * <td>帐号</td>
 * <td>string</td>
 * </tr>
 * <tr>
 * <td>password</td>
 * <td>帐号密码 采用md5方式</td>
 * <td>string</td>
 * </tr>
 * </tbody>
 * </table>
 * 
 */
public abstract class BindEmailRequest extends SevengaRequest {


    protected static final String TAG = "BindEmailRequest";

    public BindEmailRequest(String username, String password, String email) {   
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/bind_email");
        addParam("username", username);
        // The password is hashed with MD5 here, so callers pass it in plain form.
        addParam("password", PTMD5Util.md5(password));
        addParam("email", email);
        // The email is captured by the response handler, so the success callback can return the
        // bound address without reading it from the reply.
        setResponse(createRealResponse(email));
    }
    

    private PTResponse createRealResponse(final String email) {
        return new PTResponse() {
            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                // Code 0 is success; any other value goes to onBindEmailFailed with the common
                // message for that code.
                if (code == 0){
                    onBindEmailSuccess(email);
                }
                else{
                    onBindEmailFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }
    protected abstract void onBindEmailSuccess(String email);
    protected abstract void onBindEmailFailed(int code,String errorMessage);
}

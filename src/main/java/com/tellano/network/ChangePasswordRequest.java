/*
 * Changes a user's password by posting the username, old password and new password to the
 * modify_password endpoint; the reply's code decides which of two abstract callbacks the subclass
 * receives.
 */
package com.tellano.network;

import com.welrano.network.PTResponse;

/**
 * 修改密码 <br/>
 * 
 * <code>接口请求参数</code>
 * 
 * <table>
 * <tbody>
 * <tr>
 * <td>key</td>
 * <td>说明</td>
 * <td>value</td>
 * </tr>
 * <tr>
 * <td>new_password</td>
 * <td>新密码</td>
 * <td>string</td>
 * </tr>
 * <tr>
 * <td>password</td>
 * <td>原始密码</td>
 * <td>string</td>
 * </tr>
 * <tr>
 * <td>username</td>
 * <td>用户名</td>
 * <td>string</td>
 * </tr>
 * </tbody>
 * </table>
 * 
 */
public abstract class ChangePasswordRequest extends SevengaRequest {

    public ChangePasswordRequest(String username, String oldPassword, String newPassword) {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("user") + "/api/usercenter/modify_password");
        addParam("username", username);
        // Both passwords are added exactly as passed in, so any hashing is left to the caller.
        addParam("password", oldPassword);
        addParam("new_password", newPassword);
        setResponse(createRealResponse());
    }

    private PTResponse createRealResponse() {
        return new PTResponse() {
            @Override
            public void onResponse(PTResult result) {
                int code = result.getCode();
                // Success carries no data; only code 0 counts as success, and everything else
                // calls onChangePasswordFailed with the shared message for that code.
                if (code == 0){
                    onChangePasswordSuccess();
                }
                else{
                    onChangePasswordFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }

    protected abstract void onChangePasswordSuccess();

    protected abstract void onChangePasswordFailed(int code, String errorMessage);
}

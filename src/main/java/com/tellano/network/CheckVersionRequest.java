/*
 * Asks the server's check_update endpoint whether the installed build is current, sending the
 * package's version name and code read from the PackageManager. The reply is split three ways:
 * code 0 means up to date, NEED_UPDATE passes the reply data to onNewVersion, and any other code
 * is reported as a failure.
 */
package com.tellano.network;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;

import org.json.JSONObject;

public abstract class CheckVersionRequest extends SevengaRequest {

    /**
     * Server result code meaning a newer build exists, while 0 means the installed build is the
     * latest.
     */
    protected static final int NEED_UPDATE = 1;
    
    public CheckVersionRequest() {
        super();
        setRequestAddress(NetworkUtil.getHostAddress("server") + "/api/server/check_update");
        // The controller singleton must already hold a Context, because the package info is read
        // here during construction.
        Context context = TellanoController.getInstance().getContext();
        String packageName = context.getPackageName();
        PackageInfo packageInfo = null;
        try {
            packageInfo = context.getPackageManager().getPackageInfo(packageName, 0);
        } catch (PackageManager.NameNotFoundException e) {
            PTDebug.log_warning("CheckVersionRequest","Cannot get PackageInfo.");
            PTDebug.log_warning(e);
        }
        addParam("version_name", packageInfo.versionName);
        // versionCode is an int turned into a string by concatenation, e.g. 42 becomes "42".
        addParam("version_code", packageInfo.versionCode + "");
        setResponse(createRealResponse());
    }

    private PTResponse createRealResponse() {
        return new PTResponse() {
            @Override
            public void onResponse(PTResult result){
                int code = result.getCode();
                if(code == 0){
                    onLastestVersion();
                }
                else if(code == NEED_UPDATE){
                    // The reply's data object is passed on unchanged, so the subclass can read the
                    // update details from it.
                    onNewVersion(result.getData());
                }
                else{
                    onCheckVersionFailed(code, NetworkUtil.getCommonErrorMessage(code));
                }
            }
        };
    }
    
    protected abstract void onLastestVersion();
    protected abstract void onNewVersion(JSONObject response);
    protected abstract void onCheckVersionFailed(int code, String errorMessage);
}

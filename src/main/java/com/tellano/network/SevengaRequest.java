/*
 * Base for the user-center requests. It adds app id, language and device udid to the parameters,
 * shows and hides a progress dialog around the connection, encrypts all parameters into one field
 * at connect start, and retries once against a backup host. Subclasses call setResponse with their
 * own handler, which is stored in realResponse; the handler the superclass actually receives is a
 * wrapper installed in the constructor. That wrapper either reconnects to the backup address or
 * forwards the result to realResponse.
 */
package com.tellano.network;

import android.util.Log;

import com.welrano.network.PTRequest;
import com.welrano.network.PTResponse;
import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.SevengaString;

public class SevengaRequest extends PTRequest {
    protected static final String TAG = "sevengarequest";

    /**
     * Name of the single parameter that carries the encrypted payload after onConnectStart has
     * run.
     */
    protected String POST_DATA_KEY = "a"; // 上传加密的keyName

    /**
     * Stays true until the one retry is used. It also gates the encryption in onConnectStart, so
     * the retry resends the already encrypted map instead of encrypting it a second time.
     */
    private boolean isReConnect = true;

    protected boolean showProgressDialog = true;

    protected String loadingString = SevengaString.network_loading_loading;

    public SevengaRequest() {
        addParam("app_id", TellanoController.getInstance().getAppId());
        addParam("lang", TellanoController.getInstance().getAppLanguage());
        addParam("udid", TellanoController.getInstance().getSystemInfo().udid);
        // Calls the superclass method directly, because this class's own setResponse override only
        // stores into realResponse.
        super.setResponse(createResponse());
    }

    private PTResponse createResponse() {
        return new PTResponse() {

            @Override
            public void onResponse(PTResult ptResult) {
                Log.e("", "realResponse = " + realResponse);
                // retry once against the backup host, when the address names it
                if (needRetry(ptResult) && isReConnect
                        && getRequestAddress().contains("/gamesdk-server")) {
                    isReConnect = false;
                    setRequestAddress(getBackupAddress());
                    connect();
                } else {
                    realResponse.onResponse(ptResult);
                }
            }
        };
    }

    private String getBackupAddress() {
        String originalAddress = getRequestAddress();
        int apiIndex = originalAddress.indexOf("/gamesdk-server");
        String apiPath = originalAddress.substring(apiIndex,originalAddress.length());
        return "https://" + NetworkUtil.sDebug_host_address_backup + apiPath;
    }

            private boolean needRetry(PTResponse.PTResult ptResult) {
                return (ptResult.getCode() == 2 || ptResult.getCode() == 4 || ptResult.getCode() == 5
                        || ptResult.getCode() == 6);
            }

    public void enableProgressDialog(boolean enable) {
        showProgressDialog = enable;
    }

    public String getLoadingString() {
        return loadingString;
    }

    public boolean isShowProgressDialog() {
        return showProgressDialog;
    }


    @Override
    protected void onConnectStart() {
        super.onConnectStart();

        if (showProgressDialog) {
            TellanoController.getInstance().showProgressDialog(loadingString);
        }

        if (isReConnect) {
            String dataString = NetworkUtil.makeDataString(paramMap);
            paramMap.clear();
            paramMap.put(POST_DATA_KEY, dataString);

        }

    }

    @Override
    protected void onConnectStop() {
        super.onConnectStop();
        if (showProgressDialog) {
            TellanoController.getInstance().closeProgressDialog();
        }
    }


    public PTRequest setLoadingString(String loadingString) {
        this.loadingString = loadingString;
        return this;
    }

    /**
     * Does not pass the handler to the superclass, which keeps the wrapper from the constructor.
     */
    @Override
    public PTRequest setResponse(PTResponse response) {
        this.realResponse = response;
        PTDebug.log_error("SevengaRequest setResponse22222222222222222222 = " + response);
        return this;
    }

    private PTResponse realResponse;

}

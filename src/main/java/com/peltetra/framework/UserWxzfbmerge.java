/*
 * User plugin whose getters, init and login all go to the WxzfbmergeWrapper singleton, where the
 * login state lives. The constructor starts init with the developer info from Wrapper and passes
 * LOG_TAG and this object to the wrapper. As in the Tellano plugin, init results are reduced to
 * code 1 and code 0, while login codes and messages pass through actionResult unchanged. The
 * remaining actions only log and post a task to runOnMainThread. They report no result.
 */
package com.peltetra.framework;

import android.content.Context;
import android.util.Log;

import java.lang.reflect.Method;
import java.util.Hashtable;

public class UserWxzfbmerge implements InterfaceUser {
    private static final String LOG_TAG = "UserWxzfbmerge";
    private Context mContext = null;
    /**
     * Always this object. It is handed to initSDK and to every onActionResult call.
     */
    private InterfaceUser mAdapter = null;

    public UserWxzfbmerge(Context context) {
        mContext = context;
        mAdapter = this;

        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    /**
     * Init outcomes become code 1 for failure and code 0 for success, whatever code the wrapper
     * gave. A false return from initSDK adds its own code 1 with "initSDK false".
     */
    private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
        LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              ILoginCallback listener = new ILoginCallback() {
                                                  @Override
                                                  public void onFailed(int code, String message) {
                                                      actionResult(1, message);
                                                  }

                                                  @Override
                                                  public void onSuccessed(int code, String message) {
                                                      actionResult(0, message);
                                                  }
                                              };
                                              if (!WxzfbmergeWrapper.getInstance().initSDK(mContext, LOG_TAG, curCPInfo, mAdapter, listener)) {
                                                  actionResult(1, "initSDK false");
                                              }
                                          }
                                      }
        );
    }

    protected void LogD(String msg) {
        try {
            Log.d(LOG_TAG, msg);
        } catch (Exception e) {
            LogE("LogD error", e);
        }
    }

    protected void LogE(String msg, Exception e) {
        if (e == null) {
            Log.e(LOG_TAG, msg);
        } else {
            Log.e(LOG_TAG, msg, e);
        }
    }

    public void accountSwitch() {
        LogD("accountSwitch() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * Every result from this plugin goes through here to UserWrapper.onActionResult, with this
     * object as the adapter.
     */
    public void actionResult(int code, String msg) {
        LogD("actionResult( " + code + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, code, msg);
    }
    
    public void exit() {
        LogD("exit() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    /**
     * The user type, the ids and the login flag are all read from the WxzfbmergeWrapper singleton.
     * This class holds no copy.
     */
    @Override
    public String getLoginUserType() {
        return WxzfbmergeWrapper.getInstance().getLoginUserType();
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return WxzfbmergeWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return WxzfbmergeWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return WxzfbmergeWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return WxzfbmergeWrapper.getInstance().getUserID();
    }

    @Override
    public String getUserIDPrefix() {
        return WxzfbmergeWrapper.getInstance().getUserIDPrefix();
    }

    @Override
    public String getUserIDWithPrefix() {
        return WxzfbmergeWrapper.getInstance().getUserIDWithPrefix();
    }

    public void hideToolBar() {
        LogD("hideToolBar() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return WxzfbmergeWrapper.getInstance().isLogined();
    }

    /**
     * Matches by name against the public methods of UserWxzfbmerge, inherited ones included. For
     * example, "exit" and "showToolBar" return true here, while "bindAccount" returns false.
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        LogD("isSupportFunction(" + functionName + ") invoked!");
        Method[] allFuncs = UserWxzfbmerge.class.getMethods();
        for (int i = 0; i < allFuncs.length; i++) {
            if (allFuncs[i].getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public void login() {
        LogD("login() invoked!");
        // Codes and messages from the wrapper are passed through unchanged. Unlike the Tellano
        // plugin, no toolbar is shown on success.
        WxzfbmergeWrapper.getInstance().userLogin(new ILoginCallback() {

            @Override
            public void onFailed(int code, String message) {
                actionResult(code, message);
            }

            @Override
            public void onSuccessed(int code, String message) {
                actionResult(code, message);
            }
        });
    }

    public void logout() {
        LogD("logout() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }

    @Override
    public void setGameUserInfo(GameUserInfo roleInfo) {
    }
    
    /**
     * Takes a location argument, unlike the no-argument showToolBar of the Tellano plugin. Only
     * the value is logged.
     */
    public void showToolBar(int location) {
        LogD("showToolBar(" + location + ") invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
            }
        });
    }
}

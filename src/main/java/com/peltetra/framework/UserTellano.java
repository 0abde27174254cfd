/*
 * Implements the framework's user interface for the Tellano channel by forwarding to
 * TellanoWrapper and to the TellanoPlatform user and toolbar managers. The constructor starts SDK
 * init with the developer info from Wrapper and passes this object as the adapter, so register
 * results also come back to it. Login, logout and account binding each report an integer code
 * through actionResult, which passes it to UserWrapper.onActionResult with this object as the
 * adapter. The toolbar is shown after a successful login when the config flag or the login user
 * type allows it, and it is hidden after a successful logout.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.Constants;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLogoutHandler;
import com.tellano.event.handler.UserUpgradeHandler;

import java.lang.reflect.Method;
import java.util.Hashtable;

/**
 * User plugin for the Tellano channel. Most getters delegate to the TellanoWrapper singleton. Results
 * reach the framework through actionResult.
 */
public class UserTellano implements InterfaceUser {
    private static final String LOG_TAG = "UserTellano";
    private Context mContext = null;
    /**
     * Always this object. It is passed to initSDK and to every onActionResult call.
     */
    private InterfaceUser mAdapter = null;

    /**
     * Init starts inside the constructor, so init results can be reported before the caller has
     * used the new object. The context must be an Activity because TellanoWrapper and bindAccount
     * cast it.
     */
    public UserTellano(Context context) {
        mContext = context;
        mAdapter = this;

        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(final Hashtable<String, String> curCPInfo) {
        LogD("configDeveloperInfo(" + curCPInfo.toString() + ")invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
                                          @Override
                                          public void run() {
                                              // Init outcomes are reduced to code 1 for failure
                                              // and code 0 for success. The codes from
                                              // TellanoWrapper are discarded.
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
                                              // A false return is reported as code 1 with "initSDK
                                              // false". This is in addition to anything the
                                              // listener reports.
                                              if (!TellanoWrapper.getInstance().initSDK(mContext, curCPInfo, mAdapter, listener)) {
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

    /**
     * Logs out through the platform. On success it clears the wrapper's login flag, hides the
     * toolbar and reports code 15. If no user is logged in it reports code 16. It does not start a
     * new login.
     */
    public void accountSwitch() {
        LogD("accountSwitch() invoked!");
        PluginWrapper.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                TellanoPlatform.getInstance().getUserManager().requestLogout(new UserLogoutHandler() {
                    @Override
                    protected void onLogoutSuccess(User user) {
                        LogD("onLogoutSuccess() invoked!");
                        TellanoWrapper.getInstance().setLogined(false);
                        hideToolBar();
                        actionResult(15, "");
                    }

                    @Override
                    protected void onUserNotLogin() {
                        LogD("onUserNotLogin() invoked!");
                        actionResult(16, "");
                    }
                });
            }
        });

    }

    public void actionResult(int code, String msg) {
        LogD("actionResult( " + code + ", " + msg + ") invoked!");
        UserWrapper.onActionResult(mAdapter, code, msg);
    }

    public void bindAccount(String token) {
        LogD("bindAccout() invoked!");
         // Starts the platform's account upgrade screen from the stored Activity and reports code
         // 32 on failure, 33 on success and 34 on cancel.
         TellanoPlatform.getInstance().getUserManager().requestUpgrade((Activity)this.mContext, new UserUpgradeHandler() {
            @Override
            protected void onUpgradeFailed() {
                LogD("onUpgradeFailed() invoked!");
                actionResult(32, "bind fail");
            }

            @Override
            protected void onUpgradeSuccess(User user) {
                LogD("onUpgradeSuccess() invoked!");
                actionResult(33, "bind success");
            }

            @Override
            protected void onUserCancel() {
                LogD("onUserCancel() invoked!");
                actionResult(34, "bind cancel");
            }
        });
    }
    
    @Override
    public String getLoginUserType() {
        return TellanoWrapper.getInstance().getLoginUserType();
    }

    @Override
    public String getPluginId() {
        LogD("getPluginId() invoked!");
        return TellanoWrapper.getInstance().getPluginId();
    }

    @Override
    public String getPluginVersion() {
        LogD("getPluginVersion() invoked!");
        return TellanoWrapper.getInstance().getPluginVersion();
    }

    @Override
    public String getSDKVersion() {
        LogD("getSDKVersion() invoked!");
        return TellanoWrapper.getInstance().getSDKVersion();
    }

    @Override
    public String getUserID() {
        LogD("getUserID() invoked!");
        return TellanoWrapper.getInstance().getUserID();
    }

    @Override
    public String getUserIDPrefix() {
        return TellanoWrapper.getInstance().getUserIDPrefix();
    }

    @Override
    public String getUserIDWithPrefix() {
        return TellanoWrapper.getInstance().getUserIDWithPrefix();
    }

    /**
     * Both the Constants.toolBar_control change and the hide run inside the posted task, so they
     * happen together on that thread.
     */
    public void hideToolBar() {
        LogD("hideToolBar() invoked!");
        PluginWrapper.postOnMainThread(new Runnable() {
            @Override
            public void run() {
                Constants.toolBar_control = false;
                TellanoPlatform.getInstance().getToolbarManager().hide();
            }
        });
    }

    @Override
    public boolean isLogined() {
        LogD("isLogined() invoked!");
        return TellanoWrapper.getInstance().isLogined();
    }

    /**
     * Matches by name against every public method of UserTellano, including those inherited from
     * Object, and the match is case-sensitive. So "bindAccount" and "toString" return true, while
     * "exit" returns false.
     */
    @Override
    public boolean isSupportFunction(String functionName) {
        LogD("isSupportFunction(" + functionName + ") invoked!");
        Method[] allFuncs = UserTellano.class.getMethods();
        for (int i = 0; i < allFuncs.length; i++) {
            if (allFuncs[i].getName().equals(functionName)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Returns the platform's tourist flag as the text "true" or "false".
     */
    public String isTourist() {
        LogD("isTourist() invoked!");
        return String.valueOf(TellanoWrapper.getInstance().isTourist());
    }

    /**
     * Codes pass through from TellanoWrapper: 2 on success, and 5 or 6 on failure. On success the
     * toolbar request is made before the result is reported.
     */
    @Override
    public void login() {
        LogD("login() invoked!");
        TellanoWrapper.getInstance().userLogin(new ILoginCallback() {
            @Override
            public void onFailed(int code, String message) {
                actionResult(code, message);
            }

            @Override
            public void onSuccessed(int code, String message) {
                showToolBar();
                actionResult(code, message);
            }
        });
    }

    /**
     * Uses the same logout path as accountSwitch, so it reports the same codes, 15 and 16.
     */
    public void logout() {
        accountSwitch();
    }

    @Override
    public void setDebugMode(boolean debug) {
        LogD("setDebugMode(" + debug + ") invoked! it is not used.");
    }

    /**
     * Only logs. It calls toString on roleInfo, so roleInfo must not be null.
     */
    @Override
    public void setGameUserInfo(GameUserInfo roleInfo) {
        LogD("setGameUserInfo(" + roleInfo.toString() + ") invoked!");
    }

    public void showToolBar() {
        LogD("showToolBar() invoked!");

        // getLoginUserType is the user_type from the server reply. For example, with the config
        // flag false, type "2" shows no toolbar, while type "0" or "1" shows it whatever the flag
        // is.
        if(TellanoWrapper.isTPShowToolbar || "0".equals(getLoginUserType()) || "1".equals(getLoginUserType())){
            PluginWrapper.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    TellanoPlatform.getInstance().getToolbarManager().show();
                }
            });
        }
    }
}

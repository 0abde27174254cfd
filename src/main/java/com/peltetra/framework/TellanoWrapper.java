/*
 * Keeps one shared instance that starts the Tellano platform, runs its login screen, and then
 * trades the platform token for a framework login through UserWrapper.getAccessToken. initSDK has
 * to run first, because it stores the Context that later calls cast to Activity, hooks up
 * lifecycle forwarding and posts the platform init. userLogin copies the token, user id and mapped
 * user type from the platform User into the r_ fields. getAccessToken then sends all r_ fields and
 * stores the prefix, type and id from the server reply. The isInited and isLogined flags are also
 * changed by onDestroy and by the public setters.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

/**
 * Singleton bridge between the rsdk framework and the TellanoPlatform SDK. It holds the login state
 * and the credential fields that getAccessToken sends to the SDK server.
 */
public class TellanoWrapper {
    private static final String LOG_TAG = "TellanoWrapper";
    private final String SDK_VERSION = "1.0.0";
    private final String PLUGIN_VERSION = "2.0.01.0.0";
    private final String PLUGIN_ID = "100012";
    private final String SDK_SERVER_NAME = "tellano";
    private boolean mDebug = false;
    private static TellanoWrapper mInstance = null;
    /**
     * Read from the "tellano_isTPShowToolbar" key during the first successful initSDK pass. It is
     * public static so that UserTellano.showToolBar can read it directly.
     */
    public static boolean isTPShowToolbar = false;
    /**
     * Replaced on every initSDK call and null before the first one. userLogin and the register
     * listener cast it to Activity, so it must be an Activity.
     */
    private Context mContext = null;
    private boolean isLogined = false;
    private boolean isInited = false;
    /**
     * sUid, userIDPrefix and userType stay empty until getAccessToken gets a reply that parses.
     */
    private String sUid = "";
    private String userIDPrefix = "";
    private String userType = "";

    /**
     * Each initSDK call sets at most one of these, chosen by the adapter's runtime type. Only
     * mUserAdapter is read, as the target of register results.
     */
    private InterfaceUser mUserAdapter = null;
    private InterfaceIAP mIAPAdapter = null;

    /**
     * Request payload for getAccessToken. userLogin sets r_token, r_pid and r_userType, and
     * getAccessToken refreshes r_ext1. The other fields are sent with the values they were given
     * here.
     */
    private String r_sdkserver_name = "tellano";
    private String r_token = "";
    private String r_refresh_token = "";
    private String r_pid = "";
    private String r_nickname = "";
    private String r_userType = "1";
    private String r_customData = "";
    private String r_login_time = "";
    private String r_sign = "";
    private String r_platform_sdk_data = "";
    private String r_ext1 = "";
    private String r_ext2 = "";
    private String r_ext3 = "";

    /**
     * Creates the instance on the first call, and every later call returns that same object, so
     * all plugins share the state above.
     */
    public static TellanoWrapper getInstance() {
        if (mInstance == null) {
            mInstance = new TellanoWrapper();
        }
        return mInstance;
    }

    /**
     * Maps platform user types to the codes sent as r_userType: "rayjoy_guest" gives "0", "rayjoy"
     * gives "1", "facebook" gives "2", and anything else gives "3". equals is called on the
     * literal, so a null type also gives "3".
     */
    private String getUserType(String platformUserType) {
        String result = "";
        if ("rayjoy_guest".equals(platformUserType)) {
            result = "0";
        } else if ("rayjoy".equals(platformUserType)) {
            result = "1";
        } else if ("facebook".equals(platformUserType)) {
            result = "2";
        } else {
            result = "3";
        }

        return result;
    }

    /**
     * If Log.d throws, the same message goes to LogE together with the exception.
     */
    protected void LogD(String message) {
        try {
            Log.d(LOG_TAG, message);
        } catch (Exception e) {
            LogE(message, e);
        }
    }

    protected void LogE(String message, Exception e) {
        if (e == null) {
            Log.e(LOG_TAG, message);
        } else {
            Log.e(LOG_TAG, message, e);
        }
    }


    /**
     * Takes r_ext1 from the channel parameter for r_sdkserver_name on each call, then builds the
     * table from every r_ field and sends it. An HTTP error, or a reply that
     * handlerLoginDataFromServer turns into null, clears isLogined and reports code 5. A parsed
     * reply sets isLogined, stores pid_prefix, user_type and pid, then reports code 2 with the
     * data's string form.
     */
    public void getAccessToken(final ILoginCallback listener) {
        r_ext1 = Wrapper.getChannelParm_r_sub_app_id(r_sdkserver_name);
        final Hashtable<String, String> accessTokenParams = UserWrapper.getAccessTokenInfo(r_sdkserver_name,
                r_token,
                r_refresh_token,
                r_pid,
                r_nickname,
                r_userType,
                r_customData,
                r_login_time,
                r_sign,
                r_platform_sdk_data,
                r_ext1,
                r_ext2,
                r_ext3);
        LogD("getAccessTokenParams:" + accessTokenParams.toString());
        UserWrapper.getAccessToken(mContext, accessTokenParams, new SdkHttpListener() {
            @Override
            public void onError() {
                isLogined = false;
                listener.onFailed(5, "getAccessToken onError");
            }

            @Override
            public void onResponse(String json) {
                LogD("getAccessToken response:" + json);
                LoginCallbackDataInfo loginCallbackData = UserWrapper.handlerLoginDataFromServer(json);
                if (loginCallbackData != null) {
                    // State is stored before onSuccessed runs, so a listener that calls getUserID
                    // or getLoginUserType already sees the new values.
                    isLogined = true;
                    userIDPrefix = loginCallbackData.pid_prefix;
                    userType = loginCallbackData.user_type;
                    sUid = loginCallbackData.pid;
                    listener.onSuccessed(2, loginCallbackData.toString());
                } else {
                    isLogined = false;
                    listener.onFailed(5, "getAccessToken error");
                }
            }
        });
    }

    public String getLoginUserType() {
        LogD("getLoginUserType() invoked! return: " + userType);
        return userType;
    }

    public String getPluginId() {
        return PLUGIN_ID;
    }

    public String getPluginVersion() {
        return PLUGIN_VERSION;
    }

    public String getSDKServerName() {
        return SDK_SERVER_NAME;
    }

    public String getSDKVersion() {
        return SDK_VERSION;
    }

    public String getUserID() {
        return sUid;
    }

    public String getUserIDPrefix() {
        LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
        return userIDPrefix;
    }

    /**
     * Example: prefix "ab" and id "123" return "ab123". Before any login both are empty, so the
     * result is "". The log line reads the prefix again, which logs a second time.
     */
    public String getUserIDWithPrefix() {
        LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
        return getUserIDPrefix() + getUserID();
    }

    /**
     * The adapter and the context are stored on every call, even after init has happened, and only
     * then is the guard checked. The platform is initialized only while isInited is false. A
     * repeat call returns true at once and never calls the listener. The platform result comes
     * later through the listener: code 0 on SUCCESS and code 1 on any other code.
     */
    public boolean initSDK(Context context, Hashtable<String, String> curCPInfo, Object curAdapter, final ILoginCallback listener) {
        if (curAdapter instanceof InterfaceUser) {
            mUserAdapter = (InterfaceUser) curAdapter;
        } else if (curAdapter instanceof InterfaceIAP) {
            mIAPAdapter = (InterfaceIAP) curAdapter;
        }
        this.mContext =  context;
        if (isInited) {
            return isInited;
        }
        isInited = true;
        // parseBoolean gives false for a missing key or any text other than "true" in any case, so
        // the toolbar flag stays off unless the config enables it.
        isTPShowToolbar = Boolean.parseBoolean(curCPInfo.get("tellano_isTPShowToolbar"));
        // Lifecycle forwarding is registered only on a pass that actually starts init.
        setActivityCallback();
        PluginWrapper.postOnMainThread(new Runnable() {
                @Override
                public void run() {
                    TellanoPlatform.init(mContext, new TellanoPlatform.PlatformInitCompleteCallback() {
                        @Override
                        public void onPlatformInitComplete(int code) {
                            switch (code) {
                                case TellanoPlatform.PlatformInitCompleteCallback.SUCCESS:
                                    // The listener hears of success before the register listener
                                    // is attached. Register results go to mUserAdapter as code 18
                                    // on success and 19 on failure, not to this listener.
                                    listener.onSuccessed(0, "");
                                    TellanoPlatform.getInstance().getUserManager().registerListener((Activity) mContext, new UserRegisterHandler() {
                                        @Override
                                        protected void onRegisterFailed() {
                                            Log.d(LOG_TAG, "onRegisterFailed() invoked!");
                                            UserWrapper.onActionResult(mUserAdapter, 19, "");
                                        }

                                        @Override
                                        protected void onRegisterSuccess(User user) {
                                            Log.d(LOG_TAG, "onRegisterSuccess() invoked!");
                                            UserWrapper.onActionResult(mUserAdapter, 18, "");
                                        }
                                    });
                                    break;
                                default:
                                    listener.onFailed(1, "");
                                    // Clearing the flag lets the next initSDK call run the
                                    // platform init again.
                                    isInited = false;
                                    break;
                            }
                        }
                    });
                }
            }
        );
        // Returns the flag as it stands right after posting. If the init callback has not run yet,
        // this is true whatever the outcome will be.
        return isInited;
    }

    public boolean isInited() {
        return isInited;
    }

    public boolean isLogined() {
        return isLogined;
    }

    /**
     * Queries the platform's user manager on each call rather than a cached value, so the platform
     * must already be initialized.
     */
    public boolean isTourist() {
        return TellanoPlatform.getInstance().getUserManager().isTourist();
    }

    /**
     * 返回当前网络是否可用
     *
     * @param context Context对象
     */
    public boolean networkReachable(Context context) {
        // Returns false when there is no active network or when the lookup throws. Otherwise it
        // returns isAvailable of the active network.
        boolean bRet = false;
        try {
            ConnectivityManager conn = (ConnectivityManager) context
                    .getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkInfo network = conn.getActiveNetworkInfo();
            if (network != null) {
                bRet = network.isAvailable();
            }
        } catch (Exception e) {
            Log.e("getActiveNetworkInfo", e.getMessage());
            e.printStackTrace();
        }
        return bRet;
    }

    /**
     * Routes host Activity lifecycle events to TellanoPlatform. Pause, resume and start are posted
     * to the main thread. Stop and activity results run on the calling thread.
     */
    protected void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {
            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
                LogD("onActivityResult()");
                TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
            }

            @Override
            public void onBackPressed() {
                LogD("onBackPressed()");
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
                LogD("onConfigurationChanged()");
            }

            // Nothing is forwarded on create, because the platform is initialized from initSDK
            // instead.
            @Override
            public void onCreate(Bundle savedInstanceState) {

            }

            @Override
            public void onDestroy() {
                LogD("onDestroy()");
                // Releases the platform when the host Activity is destroyed. Later platform calls
                // need a new init, so the init and login flags are cleared with it.
                TellanoPlatform.release();
                isInited = false;
                isLogined = false;
            }

            @Override
            public void onNewIntent(Intent intent) {
                LogD("onNewIntent()");
            }

            @Override
            public void onPause() {
                LogD("onPause()");
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TellanoPlatform.getInstance().onActivityPause();
                    }
                });
            }

            @Override
            public void onRestart() {
                LogD("onRestart()");
            }

            @Override
            public void onResume() {
                LogD("onResume()");
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TellanoPlatform.getInstance().onActivityResume();
                    }
                });
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
                LogD("onSaveInstanceState");
            }

            @Override
            public void onStart() {
                PluginWrapper.postOnMainThread(new Runnable() {
                    @Override
                    public void run() {
                        TellanoPlatform.getInstance().onActivityStart();
                    }
                });
            }

            @Override
            public void onStop() {
                LogD("onStop()");
                TellanoPlatform.getInstance().onActivityStop();
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
                LogD("onWindowFocusChanged()");
            }
        });
    }

    /**
     * These setters overwrite the flags directly. UserTellano uses setLogined(false) after a
     * logout succeeds.
     */
    public void setInited(boolean inited) {
        this.isInited = inited;
    }

    public void setLogined(boolean logined) {
        this.isLogined = logined;
    }

    /**
     * initSDK must have run, since mContext is cast to Activity here. Failure reports code 5 and
     * cancel reports code 6. Success does not report directly. It stores the token, the user id
     * and the mapped type (a "facebook" user gives r_userType "2"), then getAccessToken makes the
     * final report.
     */
    public void userLogin(final ILoginCallback listener) {
        TellanoPlatform.getInstance().getUserManager().requestLogin((Activity) mContext, new UserLoginHandler() {
            @Override
            protected void onLoginFailed() {
                LogD("onLoginFailed() invoked!");
                listener.onFailed(5, "");
            }

            @Override
            protected void onLoginSuccess(User user) {
                LogD("onLoginSuccess() invoked!");
                r_token = user.getToken();
                r_pid = user.getUserId();
                r_userType = getUserType(user.getUserType());

                getAccessToken(listener);
            }

            @Override
            protected void onUserCancel() {
                LogD("onUserCancel() invoked!");
                listener.onFailed(6, "");
            }
        });
    }
}

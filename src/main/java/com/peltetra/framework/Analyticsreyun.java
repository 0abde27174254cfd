/*
 * Wraps a tracking SDK keyed by developer info "reyun_key" and reports registration, login and
 * payment events to it. When developer info "activeSwitch" equals "open", the constructor
 * initializes the SDK at once. Otherwise it starts on the first of those three events through
 * initReYunSdk. All state is static, so every instance shares the context, key, switch and flag.
 * The lifecycle callback shuts the SDK down on destroy.
 */
package com.peltetra.framework;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.util.Log;

import com.reyun.tracking.sdk.Tracking;

import java.util.Hashtable;

public class Analyticsreyun implements InterfaceAnalytics {
    private static final String PLUGINID="700017";
    private static final String VERSION = "1.0";
    private static Context mContext = null;
    private static String REYUN_KEY = null;
    private static String activeSwitch = null;
    private static String ACTIVE_SWITCH_STATUS = "open";
    /**
     * Set after either startup path and never reset; only the deferred path checks it.
     */
    private static Boolean initFlag = false;

    public static final String LOG_TAG = "REYUN";

    /**
     * Each construction overwrites the shared static context and re-reads developer info.
     */
    public Analyticsreyun(Context context) {
        mContext = context;
        setActivityCallback();
        configDeveloperInfo(Wrapper.getDeveloperInfo());
    }

    private void configDeveloperInfo(Hashtable<String, String> developerInfo) {
        REYUN_KEY = developerInfo.get("reyun_key");
        activeSwitch = developerInfo.get("activeSwitch");
        Log.d("LOG_TAG", "activeSwitch");
        if (ACTIVE_SWITCH_STATUS.equals(activeSwitch)) {
            Log.d("LOG_TAG", "init reyun SDK!");
            Tracking.initWithKeyAndChannelId(mContext, REYUN_KEY, "");
            initFlag = true;
        }
    }

    private void initReYunSdk() {
        // Example: with activeSwitch "open" the constructor already started the SDK, so this is
        // skipped. With activeSwitch null, the first event starts it and the flag blocks repeats.
        if (!ACTIVE_SWITCH_STATUS.equals(activeSwitch) && !initFlag) {
            Log.d("LOG_TAG", "Init reyun SDK!");
            Tracking.initWithKeyAndChannelId(mContext, REYUN_KEY, "");
            initFlag = true;
        }
    }

    @Override
    public String getPluginId() {
        return PLUGINID;
    }

    @Override
    public String getPluginVersion() {
        return VERSION;
    }

    @Override
    public String getSDKVersion() {
        return VERSION;
    }

    @Override
    public void startSession() {

    }

    @Override
    public void stopSession() {

    }

    @Override
    public void setSessionContinueMillis(int millis) {

    }

    @Override
    public void setCaptureUncaughtException(boolean enabled) {

    }

    @Override
    public void logError(String errorId, String message) {

    }

    @Override
    public void logEvent(String eventId) {

    }

    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        Log.d(LOG_TAG, "logEvent( " + eventId + ", " + paramMap + " ) invoked!");
        // Only these three events are handled and all others are ignored; eventId must be
        // non-null.
        if(eventId.equals("completed_registration")){
            initReYunSdk();
            Tracking.setRegisterWithAccountID(paramMap.get("game_user_id"));
        }else if(eventId.equals("completed_login")){
            initReYunSdk();
            Tracking.setLoginSuccessBusiness(paramMap.get("game_user_id"));
        }else if(eventId.equals("completed_pay" )){
            initReYunSdk();
            Log.d(LOG_TAG, "reyun pay static invoke!");
            // The price must be present and numeric. A missing price throws NullPointerException
            // and non-numeric text throws NumberFormatException, and neither is caught here.
            Tracking.setPaymentStart(paramMap.get("game_orderid"), "unknow", paramMap.get("currency"), Float.parseFloat(paramMap.get("price")));
        }
    }

    @Override
    public void logTimedEventBegin(String eventId) {

    }

    @Override
    public void logTimedEventEnd(String eventId) {

    }

    @Override
    public void setDebugMode(boolean debug) {

    }

    /**
     * Registered once per construction; it only uses onDestroy, where it calls Tracking.exitSdk().
     */
    private static void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onBackPressed() {
            }

            @Override
            public void onCreate(Bundle savedInstanceState) {
            }

            @Override
            public void onDestroy() {
                Tracking.exitSdk();
            }

            @Override
            public void onNewIntent(Intent newIntent) {
            }

            @Override
            public void onPause() {
            }

            @Override
            public void onRestart() {
            }

            @Override
            public void onResume() {
            }

            @Override
            public void onStart() {
            }

            @Override
            public void onStop() {
            }

            @Override
            public void onWindowFocusChanged(boolean hasFocus) {
            }

            @Override
            public void onConfigurationChanged(Configuration newConfig) {
            }

            @Override
            public void onActivityResult(int requestCode, int resultCode, Intent data) {
            }

            @Override
            public void onSaveInstanceState(Bundle outState) {
            }
        });
    }
}

/*
 * Brings up the PTPlatform SDK and reports login and tutorial-step data to its analytics manager.
 * When developer info "many_regions" is "true", the constructor defers startup to the first
 * "completed_login" event, so PTRunConfig.SUBAPPID can first be taken from that login.
 * analyticsModel registers lifecycle forwarding and starts the SDK. On Android 6+ with targetSdk
 * 23+, it also adds a headless MyFragment that requests READ_PHONE_STATE and starts the SDK once
 * the permission is granted. After a second denial, MyFragment shows a dialog whose cancel button
 * ends the process. Most InterfaceAnalytics methods are empty.
 */
package com.peltetra.framework;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.util.Log;

import com.cyroza.engine.PTPlatform;
import com.cyroza.engine.PTRunConfig;
import com.cyroza.manager.AnalyticsManager.GameUserInfo;
import com.peltetra.framework.java.RSDK;

import java.util.Hashtable;

public class AnalyticsCyroza implements InterfaceAnalytics {
    private static final String LOG_TAG = "AnalyticsCyroza";

    private Context   mContext = null;
    /**
     * True while startup waits for the first login. logEvent clears it before calling
     * analyticsModel, so that deferred call happens once.
     */
    private boolean mDeferActivation;

    private String mGameUserId;
    /**
     * Set together with mGameUserId on each "completed_login" and read by heartBeat; both stay
     * null until a login is logged.
     */
    private String mServerId;

    private Boolean mIsInit;

    public AnalyticsCyroza(Context context) {
        Log.d(LOG_TAG, "AnalyticsCyroza() ivoked!");
        this.mContext = context;

        // With the switch on, nothing is initialized and no lifecycle callback is registered until
        // logEvent sees a login.
        mDeferActivation = activateSwitch();
        if( !mDeferActivation ) {
            analyticsModel();
        }
    }


    /**
     * Only the exact text "true" enables deferral. A null developer info throws inside the try and
     * yields false.
     */
    public static boolean activateSwitch() {
        boolean isActivation = false;
        Hashtable<String, String> developerInfo = Wrapper.getDeveloperInfo();
        try{
            String manyRegion = developerInfo.get( "many_regions" );
            if( "true".equals( manyRegion ) ) {
                isActivation = true;
            }
        } catch( Exception e ) {

        }

        return isActivation;
    }


    private void analyticsModel() {
        // Below targetSdk 23 the runtime permission model does not apply to the app, so the SDK is
        // started directly.
        int targetSdkVersion = this.mContext.getApplicationInfo().targetSdkVersion;
        Log.d( LOG_TAG, "target sdk version ==== " + targetSdkVersion );
        // Registered before any startup path so resume and stop reach PTPlatform from here on.
        setActivityCallback();
        if (targetSdkVersion < Build.VERSION_CODES.M) {
            Log.d( LOG_TAG, "target sdk version < 23" );
            initSDK();
        } else {
            // Devices below Android 6 grant permissions at install, so no request is needed.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                initSDK();
            } else if ( Build.VERSION.SDK_INT >= Build.VERSION_CODES.M ) {
                // The fragment is added even when permission is already granted; it then
                // requests nothing.
                if( checkerPermission() ) {
                    initSDK();
                }

                // 初始化Fragment 用于权限的请求，并返回回调
                Activity ac = (Activity)this.mContext;
                // mContext must be an Activity on this path, or the cast above throws
                // ClassCastException.
                FragmentManager fm = ac.getFragmentManager();
                FragmentTransaction tx = fm.beginTransaction();
                MyFragment fragment = new MyFragment();
                // Added with a tag and no container view, so the fragment has no UI. commit() only
                // schedules the transaction, so onAttach runs later.
                tx.add(fragment, "990");
                tx.commit();
            }
        }
    }


    /**
     * Returns false only when READ_PHONE_STATE is denied; any other check result counts as
     * allowed.
     */
    private boolean checkerPermission() {
        boolean isAllow = true;
        if( ContextCompat.checkSelfPermission(this.mContext, Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_DENIED ) {
            isAllow = false;
        }

        return isAllow;
    }


    /**
     * Sends BI event 12 using the ids saved by the last login and the channel from
     * RSDK.getSubAppId().
     */
    private void heartBeat() {
        GameUserInfo gameUserInfo = new GameUserInfo();
        gameUserInfo.gameUserId = this.mGameUserId;
        gameUserInfo.channelId = RSDK.getSubAppId();
        gameUserInfo.serverId = this.mServerId;
        PTPlatform.getInstance().getAnalyticsManager().analyticsBI( 12, gameUserInfo );
    }


    /**
     * The init result is only logged; a failure is neither retried nor reported to callers.
     */
    private void initSDK() {
        PTPlatform.init( this.mContext, new PTPlatform.PlatformInitCompleteCallback() {
            @Override
            public void onPlatformInitComplete(int code) {
                switch (code) {
                    case PTPlatform.PlatformInitCompleteCallback.SUCCESS:
                        Log.d(LOG_TAG, "AnalyticspttrackSDK init success");
                        break;
                    default:
                        Log.d( LOG_TAG, "AnalyticspttrackSDK init fail" );
                        break;
                }
            }
        } );
    }


    /**
     * Only onResume and onStop are forwarded to PTPlatform; every other lifecycle hook is a no-op.
     */
    private void setActivityCallback() {
        PluginWrapper.setActivityCallback(new IActivityCallback() {

            @Override
            public void onBackPressed() {

            }

            @Override
            public void onCreate(Bundle savedInstanceState) {

            }


            @Override
            public void onDestroy() {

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
                PTPlatform.getInstance().onActivityResume();
            }


            @Override
            public void onStart() {

            }


            @Override
            public void onStop() {
                PTPlatform.getInstance().onActivityStop();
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
        } );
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
    public String getPluginId() {
        // Fixed plugin identifier; the version getters below return null.
        return "700005";
    }

    @Override
    public String getPluginVersion() {
        return null;
    }

    @Override
    public String getSDKVersion() {
        return null;
    }

    /**
     * 事件统计
     *   1. "completed_login"    用于记录用户信息。
     *   2. "tutorial_step"      用于记录新手步骤。
     *   3. "heartbeat"          不做处理。
     */
    @Override
    public void logEvent(String eventId, Hashtable<String, String> paramMap) {
        Log.d(LOG_TAG, "logEvent( " + eventId + ", " + paramMap + " ) invoked!");

        // eventId must be non-null, since equals is called on it.
        if (eventId.equals("completed_login")) {
            String subAppId = paramMap.get( "sub_app_id" );
            if( subAppId != null && !subAppId.isEmpty() ){
                // Set only for a non-empty value, and before the deferred analyticsModel below, so
                // the SDK starts with it.
                PTRunConfig.SUBAPPID = subAppId;
            }

            if( mDeferActivation ) {
                mDeferActivation = false;
                // Runs the full startup path, permission fragment included, on the first login
                // when deferred.
                analyticsModel();
            }


            // Stored for heartBeat.
            this.mGameUserId = paramMap.get("game_user_id");
            this.mServerId = paramMap.get("server_id");
            GameUserInfo gameUserInfo = new GameUserInfo();
            gameUserInfo.gameUserName = paramMap.get("game_user_name");
            gameUserInfo.gameUserId = paramMap.get("game_user_id");
            gameUserInfo.serverId = paramMap.get("server_id");
            gameUserInfo.userId = paramMap.get("platform_user_id");
            gameUserInfo.registTime = paramMap.get("timestamp");
            gameUserInfo.channelId = paramMap.get("channel");

            // Missing map entries are passed on as null fields.
            PTPlatform.getInstance().getAnalyticsManager().analyticsUser(0, gameUserInfo);

        } else if (eventId.equals("tutorial_step")) {
            GameUserInfo gameUserInfo = new GameUserInfo();
            gameUserInfo.gameUserId = paramMap.get("game_user_id");
            gameUserInfo.channelId = paramMap.get("channel");
            gameUserInfo.serverId = paramMap.get("server_id");
            // A non-empty "num_items" takes precedence over "step". Example: {num_items:"3",
            // step:"5"} gives "3", while {num_items:"", step:"5"} gives "5".
            if(  paramMap.get("num_items") != null && !"".equals( paramMap.get("num_items") )  ){
                gameUserInfo.firstexperienceStep = paramMap.get("num_items");
                Log.d( LOG_TAG, "old step ---> " + gameUserInfo.firstexperienceStep);
            }else{
                gameUserInfo.firstexperienceStep = paramMap.get("step");
                Log.d( LOG_TAG, "new step ---> " + gameUserInfo.firstexperienceStep );
            }


            // Reported even if the SDK has not finished starting; the call is not gated on init.
            PTPlatform.getInstance().getAnalyticsManager().analyticsBI(11, gameUserInfo);

        } else if (eventId.equals("heartbeat")) {
            // do nothing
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
     * Public, static and with a no-arg constructor so the framework can recreate it after the
     * Activity is rebuilt.
     */
    public static class MyFragment extends Fragment {

        /**
         * Stays at 0 or 1. It allows one silent re-request after a denial before the dialog
         * appears, and the dialog's retry resets it.
         */
        private int mDenialCount;

        public MyFragment() {

        }

        @Override
        @RequiresApi(api = Build.VERSION_CODES.M)
        public void onAttach(Context context) {
            // The fragment is only added on Android 6+, where this Context overload of onAttach is
            // called.
            super.onAttach(context);
            Log.d( "MyFragment", "onAttach() invoked!" );

            // Both branches request READ_PHONE_STATE; when it is granted, nothing is requested.
            if (ContextCompat.checkSelfPermission(context, android.Manifest.permission.READ_PHONE_STATE)
                    != PackageManager.PERMISSION_GRANTED) {

                // Should we show an explanation?
                if (ActivityCompat.shouldShowRequestPermissionRationale((Activity)context,
                        android.Manifest.permission.READ_PHONE_STATE)) {

                    requestPermission((Activity)context);

                } else {
                    requestPermission((Activity)context);
                }
            }
        }

        /**
         * Requests with code 723, which onRequestPermissionsResult matches. If the permission is
         * already granted, it starts the SDK directly instead.
         */
        @RequiresApi(api = Build.VERSION_CODES.M)
        private void requestPermission( Activity activity ) {
            if (ContextCompat.checkSelfPermission(activity, android.Manifest.permission.READ_PHONE_STATE)
                    == PackageManager.PERMISSION_DENIED) {
                requestPermissions(new String[] { android.Manifest.permission.READ_PHONE_STATE } ,           //请求的权限
                        723 );
            }else{
                PTPlatform.init( getActivity(), new PTPlatform.PlatformInitCompleteCallback() {
                    @Override
                    public void onPlatformInitComplete(int code) {
                        switch (code) {
                            case PTPlatform.PlatformInitCompleteCallback.SUCCESS:
                                Log.d(LOG_TAG, "AnalyticspttrackSDK init success");
                                break;
                            default:
                                Log.d( LOG_TAG, "AnalyticspttrackSDK init fail" );
                                break;
                        }
                    }
                } );
            }
        }


        @RequiresApi(api = Build.VERSION_CODES.M)
        @Override
        public void onRequestPermissionsResult(
                int requestCode,
                @NonNull String[] permissions,
                @NonNull int[] grantResults) {
            super.onRequestPermissionsResult( requestCode, permissions, grantResults );
            Log.d( "MyFragment", "onRequestPermissionsResult() invoked! requestCode = " + requestCode );

            Log.d( "MyFragment", "================================" );
            // Logs each requested permission and its result code for diagnosis; it does not affect
            // the outcome.
            if( permissions.length > 0 ) {
                for( int i = 0; i < permissions.length; i++ ) {
                    Log.d( "MyFragment", permissions[i] );
                }
            }

            if( grantResults.length > 0 ) {
                for( int i = 0; i < grantResults.length; i++ ) {
                    Log.d( "MyFragment", String.valueOf( grantResults[i] ) );
                }
            }
            Log.d( "MyFragment", "================================" );

            switch (requestCode) {
                case 723: {
                    // Only one permission is requested, so only the first result is checked. An
                    // empty result array counts as a denial.
                    if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                        // 权限已授予，初始化 SDK
                        PTPlatform.init( getActivity(), new PTPlatform.PlatformInitCompleteCallback() {
                            @Override
                            public void onPlatformInitComplete(int code) {
                                switch (code) {
                                    case PTPlatform.PlatformInitCompleteCallback.SUCCESS:
                                        Log.d(LOG_TAG, "AnalyticspttrackSDK init success");
                                        break;
                                    default:
                                        Log.d( LOG_TAG, "AnalyticspttrackSDK init fail" );
                                        break;
                                }
                            }
                        } );
                    } else {

                        // 权限被拒绝：第一次直接重新请求，之后弹框提示
                        if( mDenialCount < 1 ) {
                            mDenialCount = 1;
                            requestPermission( getActivity() );
                            break;
                        }

                        AlertDialog.Builder builder = new AlertDialog.Builder( this.getActivity() );
                        builder.setTitle( "权限申请" );
                        builder.setMessage( "由于 android 6.0+ 进行游戏，需要允许所需授权。请至设定中=>应用程式资讯=>允许所有权限许可，即可进行游戏。" );
                        /**
                         * -1 是确定按钮
                         * -2 是取消按钮
                         * -3 是忽略按钮
                         */
                        builder.setPositiveButton("重试", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Retry resets the count, so the next denial again re-requests
                                // once before showing the dialog.
                                mDenialCount = 0;
                                requestPermission( getActivity() );
                                dialog.dismiss();
                            }
                        } );
                        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Cancel ends the whole process; the game cannot continue without
                                // the permission.
                                System.exit( 0 );
                            }
                        } );

                        AlertDialog dialog = builder.create();
                        dialog.show();
                    }
                    break;
                }
            }
        }

    }

}

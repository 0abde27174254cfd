/*
 * Base for user managers. Each public request method registers the optional handler on the event
 * manager and then hands off to an abstract do* hook or to the activity manager. Results come back
 * as events dispatched through the controller. requestLogin stores the activity and runs
 * requestAutoLogin. When auto-login is on, that posts a task to the main thread that tries a token
 * login from the cached user id and token, and falls back to doLogin if either is empty or the
 * request fails. When auto-login is off, it calls doLoginSwitchUser. The isLoginStage value saved
 * by requestSwitchUser is later passed to doSwitchUser by the loading dialog's switch button.
 */
package com.tellano.engine.manager;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;
import android.util.Log;
import android.view.View;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserLogoutHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.event.handler.UserUpgradeHandler;
import com.tellano.manager.UserManager;
import com.tellano.network.TokenLoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.VerifyUtil;

import java.lang.ref.SoftReference;

public abstract class AbstractUserManager implements UserManager {
    /**
     * Starts true. enableAutoLogin(false) makes requestAutoLogin skip the cached token and call
     * doLoginSwitchUser.
     */
    protected boolean autoLogin = true;
    /**
     * Replaced on each requestLogin and requestSwitchUser call. Because the reference is soft, the
     * activity can be reclaimed, which is why getActivityContext has a fallback.
     */
    protected SoftReference<Activity> activityRef;
    private DBHelper dbHelper;

    /**
     * Written only by requestSwitchUser and false until then. The switch button in the auto-login
     * dialog reads it.
     */
    private boolean isLoginStage;
    @Override
    public void enableAutoLogin(boolean flag) {
        autoLogin = flag;
    }
    @Override
    public User getActiveUser() {
        return TellanoController.getInstance().getUserSession().getActiveUser();
    }

    protected abstract void doFastLogin();

    protected abstract void doLogin();

    protected abstract void doLoginSwitchUser();

    protected abstract void doLogout();

    protected abstract void doSwitchUser(boolean isLoginStage);

    /**
     * Returns the stored activity when the reference exists and is still live. Otherwise it casts
     * the controller's context to Activity, which throws ClassCastException if that context is not
     * an Activity.
     */
    protected Activity getActivityContext() {
        if (activityRef == null) {
            return (Activity) TellanoController.getInstance().getContext();
        }

        if (activityRef.get() == null) {
            return (Activity) TellanoController.getInstance().getContext();
        }
        return activityRef.get();
    }
    protected void notifyLoginCancel() {
        Log.e("","sajdhfkasjfjasflksjflkjasfkljsaklfjalj=================");
        // Code 1 with a null user reports a cancel, and notifyLoginFailed below uses code 2 for a
        // failure.
        TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
    }

    protected void notifyLoginFailed() {
        TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(2, null));
    }

    @Override
    public void registerListener(Activity activity, UserRegisterHandler handler) {
        // The activity argument is not used; a non-null handler is registered, so it receives
        // later events.
        if(handler != null){
            TellanoController.getInstance().getEventManager().registerEventHandler(handler);
        }
    }

    protected void requestAutoLogin() {
        if (autoLogin) {
            TellanoController.getInstance().post2MainThread(new Runnable() {
                public void run() {
                    final String userId = TellanoController.getInstance().getUserInfoCache().getUserId();
                    final String loginToken = TellanoController.getInstance().getUserInfoCache().getLoginToken();
                    TellanoController.getInstance().getUserInfoCache().getUsername();
                    TellanoController.getInstance().getUserInfoCache().getPassword();
                    // Both the cached user id and the token must be non-empty for a token login;
                    // if either is empty, the task goes straight to doLogin.
                    if (VerifyUtil.notEmpty(userId) && VerifyUtil.notEmpty(loginToken)) {
                        // Both the dialog and the style id it uses are resolved from the
                        // controller's active context, looking the style up by name.
                        final Dialog dialog= new Dialog(TellanoController.getInstance().getActiveContext(),
                                ResourcesUtil.getStyleId(TellanoController.getInstance().getActiveContext(), "sevenga_fullscreen_transparent_dialog"));
                        final TokenLoginRequest request = new TokenLoginRequest(userId, loginToken) {

                            @Override
                            protected void onLoginFailed(int errorCode, String msg) {
                                // Every failure, whatever its error code, falls back to the full
                                // login flow.
                                doLogin();
                            }

                            @Override
                            protected void onLoginSuccess(String userId, String displayName, String loginToken, String tpName, String tpUserId, String userType) {
                                // The controller is told of the token login, and the login
                                // frequency is saved, before the gift check below reads
                                // getLoginFrequency.
                                TellanoController.getInstance().notifyTokenLoginSuccess(userId, displayName, loginToken, tpName, tpUserId, userType);
                                TellanoController.getInstance().saveLoginFrequency();
                                // Posting the backups as a separate main-thread task means they
                                // run after this callback returns, not inside it.
                                TellanoController.getInstance().post2MainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TellanoController.getInstance().backupDatabase();
                                        TellanoController.getInstance().backupSharedPrefers();
                                    }
                                });
                                // The gift screen opens only when the gift has not been claimed
                                // and the login frequency is exactly 2 or 7. For example,
                                // frequency 3, or a claimed gift, takes the else branch and
                                // completes the login directly.
                                if((!TellanoController.getInstance().getUserInfoCache().getClickGetGift())&&(TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 2||TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 7)){
                                    // The bundle carries the same values that the else branch
                                    // passes to notifyLoginSuccess, tagged with loginType
                                    // "tokenLogin"; in this branch notifyLoginSuccess is not
                                    // called here.
                                    Bundle b = new Bundle();
                                    b.putString("loginType", "tokenLogin");
                                    b.putString("userId", userId);
                                    b.putString("displayName", displayName);
                                    b.putString("loginToken", loginToken);
                                    b.putString("userType", userType);
                                    b.putString("tpName", tpName);
                                    b.putString("tpUserId", tpUserId);
                                    requestGetGift(getActivityContext(), b);
                                }else{
                                    TellanoController.getInstance().notifyLoginSuccess("tokenLogin", userId, displayName, loginToken, userType, tpName, tpUserId);
                                }
                            }

                            @Override
                            protected void onConnectStop() {
                                // After the parent's handling, the loading dialog is dismissed if
                                // it is showing, so it closes however the connection ends.
                                super.onConnectStop();
                                if(dialog.isShowing()){
                                    dialog.dismiss();
                                }
                            }

                        };
                        // The request's own progress dialog is turned off because the custom
                        // loading dialog above takes its place.
                        request.enableProgressDialog(false);
                        dialog.setContentView(ResourcesUtil.getLayoutId(TellanoController.getInstance().getActiveContext(), "sevenga_login_loading"));
                        // The controller's static switchuser flag decides the dialog's use. When
                        // it is set, the switch button is wired and the dialog is shown. Otherwise
                        // the button is hidden and this method never shows the dialog.
                        if(TellanoController.switchuser){
                            Log.e("","显示切换用户");
                            dialog.findViewById(ResourcesUtil.getId(TellanoController.getInstance().getActiveContext(), "sevenga_loginloading_switch_btn")).setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // The request is interrupted first, so the delayed thread
                                    // below finds isInterrupted true and skips connect if it is
                                    // still sleeping.
                                    request.interrupt();
                                    if(dialog.isShowing()){
                                        dialog.dismiss();
                                    }
                                    doSwitchUser(isLoginStage);
                                }
                            });
                            dialog.show();
                        }else{
                            Log.e("","不显示切换用户");
                            dialog.findViewById(ResourcesUtil.getId(TellanoController.getInstance().getActiveContext(), "sevenga_loginloading_switch_btn")).setVisibility(View.GONE);
                        }
                        // With cancelable false, the back key cannot dismiss the loading dialog;
                        // it closes through onConnectStop or the switch button.
                        dialog.setCancelable(false);
                        new Thread(){  // wait one second before connecting, unless the user switched account meanwhile
                            public void run() {
                                try {
                                    Thread.sleep(1000);
                                } catch (InterruptedException e) {
                                }
                                if(!request.isInterrupted()){
                                    request.connect();
                                }
                            };
                        }.start();
                    } else {
                        // Reached when no usable cached credentials exist, so the user goes
                        // through the full login flow.
                        doLogin();
                    }
                }
            });
        } else {
            // Auto-login is disabled, so the cached token is not tried.
            doLoginSwitchUser();
        }
    }
    @Override
    public void requestChangeMobile(Activity activity) {
        TellanoController.getInstance().getActivityManager().requestChangeMobile(activity);
    }
    @Override
    public void requestChangePassword(Activity activity) {
        TellanoController.getInstance().getActivityManager().requestChangePassword(activity);
    }

    @Override
    public void requestFast(Activity activity, UserLoginHandler handler) {
        // Unlike requestLogin, this leaves activityRef untouched and calls doFastLogin right after
        // registering the handler.
        if (handler != null) {
            TellanoController.getInstance().getEventManager().registerEventHandler(handler);
        }
        doFastLogin();
    }

    @Override
    public void requestGetGift(Activity activity, Bundle bundle) {
        TellanoController.getInstance().getActivityManager().requestGetGift(activity, bundle);
    }

    @Override
    public void requestLogin(Activity activity, UserLoginHandler handler) {
        // The handler is registered before requestAutoLogin runs, so it receives the login events
        // that follow.
        activityRef = new SoftReference<Activity>(activity);
        TellanoController.getInstance().getActivityManager().notifyActivityActive(activity);
        if (handler != null) {
            TellanoController.getInstance().getEventManager().registerEventHandler(handler);
        }
        requestAutoLogin();
    }
    @Override
    public void requestLogout(UserLogoutHandler handler) {
        if (handler != null) {
            TellanoController.getInstance().getEventManager().registerEventHandler(handler);
        }
        doLogout();
    }
    @Override
    public void requestRealnameCertification(Activity activity) {
        TellanoController.getInstance().getActivityManager().requestRealnameCertification(activity);
    }

    @Override
    public void requestSwitchUser(Activity activity, SwitchUserHandler handler, boolean isLoginStage) {
        // The activity and flag are stored before doSwitchUser runs, so the hook and the later
        // dialog button see the current values.
        activityRef = new SoftReference<Activity>(activity);
        this.isLoginStage=isLoginStage;
        if (handler != null) {
            TellanoController.getInstance().getEventManager().registerEventHandler(handler);
        }
        doSwitchUser(isLoginStage);
    }

    @Override
    public void requestUpgrade(Activity activity, UserUpgradeHandler handler) {
        if (handler != null) {
            TellanoController.getInstance().getEventManager().registerEventHandler(handler);
        }
        // The upgrade runs in the activity manager. A registered handler gets the UserUpgradeEvent
        // that UserSession dispatches on success.
        TellanoController.getInstance().getActivityManager().requestUpgrade(activity);
    }
}

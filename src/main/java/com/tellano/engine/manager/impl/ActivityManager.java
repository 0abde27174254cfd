/*
 * Routes the account screens and login flows. Each launch method starts OriginalLoginActivity with
 * an IK_REQUEST_STAGE extra that names the screen, or it runs a network login whose success is
 * reported to TellanoController and saved through DBHelper. Soft references hold the last active
 * activity and the login activity. A flag is set by six of the nine launch methods and cleared in
 * notifyLoginActivityDestroy, and isLoginActivityRunning reads it. requestFast tries the
 * GoogleGame third platform first and falls back to requestGuest. requestGuest calls
 * requestPasswordLogin when both cached credentials are present, and runs a fast login otherwise.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;

import com.welrano.utils.PTDebug;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.Manager;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.FastLoginRequest;
import com.tellano.network.LoginRequest;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.utils.DBHelper;

import java.lang.ref.SoftReference;

public class ActivityManager implements Manager {
	
	/**
	 * Intent extra key whose value, one of the stage constants below, goes to
	 * OriginalLoginActivity; it is protected, so subclasses and this package use the same key.
	 */
	protected static final String IK_REQUEST_STAGE = "IK_REQUEST_STAGE";
	/**
	 * Values sent under IK_REQUEST_STAGE; LOGIN_SWITCH_ACTIVITY and SWITCH_ACTIVITY are stage
	 * values like the rest, whatever their names suggest.
	 */
	private static final String LOGIN_SWITCH_ACTIVITY = "LOGIN_SWITCH_ACTIVITY";
	private static final String SWITCH_ACTIVITY = "SWITCH_ACTIVITY";
	private static final String GUEST_UPGRADE_STAGE = "GUEST_UPGRADE_STAGE";
	private static final String CHANGE_MOBILE_STAGE = "CHANGE_MOBILE_STAGE";
	private static final String CHANGE_PASSWORD_STAGE = "CHANGE_PASSWORD_STAGE";
	private static final String REALNAME_CERTIFICATION_STAGE = "REALNAME_CERTIFICATION_STAGE";
	private static final String GET_GIFT_STAGE = "GET_GIFT_STAGE";
	private static final String SEVENGA_REGISTER_STAGE = "SEVENGA_REGISTER_STAGE";
	
	private DBHelper dbHelper;
	/**
	 * Soft references let these activities be garbage-collected under memory pressure, so either
	 * getter can return null even with no destroy notification.
	 */
	private SoftReference<Activity> loginActivityRef;
	private SoftReference<Activity> activeActivityRef;
	
	/**
	 * Set to true by six launch methods before they start the activity, and reset only by
	 * notifyLoginActivityDestroy; isLoginActivityRunning also checks the referenced activity.
	 */
	private boolean loginActivityRunning = false;
	
	@Override
	public void init(TellanoRunConfig config) {
		
	}

	/**
	 * Null when nothing has been reported yet or the soft reference has been cleared.
	 */
	public Activity getActiveActivity() {
		return activeActivityRef == null ? null : activeActivityRef.get();
	}
	
	public Activity getLoginActivity() {
		return loginActivityRef == null ? null : loginActivityRef.get();
	}
	
	/**
	 * Replaces the previous reference on each call; the share and invite managers call this before
	 * handing off to a third platform.
	 */
	public void notifyActivityActive(Activity activity) {
		activeActivityRef = new SoftReference<Activity>(activity);
	}
	
	public void notifyLoginActivityCreate(Activity activity) {
		loginActivityRef = new SoftReference<Activity>(activity);
	}
	
	/**
	 * The flag is cleared first, so isLoginActivityRunning turns false even when no login activity
	 * was ever stored; the early return only skips clearing a missing reference.
	 */
	public void notifyLoginActivityDestroy() {
		loginActivityRunning = false;
		if (loginActivityRef == null) {
			return;
		}
		loginActivityRef.clear();
		loginActivityRef = null;
	}
	
	/**
	 * Starts from the controller's context rather than a caller's activity, and passes both
	 * arguments under the extras "PlatformName" and "AuthorizeURL".
	 */
	public void requestAuthorize(String platformName, String authorizeUrl) {
		Context context = TellanoController.getInstance().getContext();
		Intent intent = new Intent(context, AuthorizeActivity.class);
		
		intent.putExtra("PlatformName", platformName);
		intent.putExtra("AuthorizeURL", authorizeUrl);
		context.startActivity(intent);
	}	
	
	public void requestChangeMobile(Activity activity) {
		loginActivityRunning = true;
		startChangeMobileActivity(activity);
	}
	
	public void requestChangePassword(Activity activity) {
		loginActivityRunning = true;
		startChangePasswordActivity(activity);
	}	
	
	
	/**
	 * A missing GoogleGame platform counts as unsupported, so the method falls straight through to
	 * requestGuest.
	 */
	public void requestFast() {
		ThirdPlatform tp = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		Log.e("","thirdPlatform = "+tp);
		boolean supportGoogle = tp != null ? tp.isSupportGoogle():false;
		if(!supportGoogle){
			Log.e("","不支持Google 游客登录");
			requestGuest();
			return;
		}
		// When the platform login fails, the guest path runs as well; the success callback does
		// nothing here.
		tp.requestLogin(new ThirdPlatform.LoginCallback() {
			
			@Override
			public void onLoginSuccess() {
				
			}
			
			@Override
			public void onLoginFailed() {
				Log.e("","onLoginFailed  登录失败 游客登录");
				requestGuest();
			}
		});
		
	}
	
	/**
	 * gameInfo may be null; when present, its entries are merged into the launch intent next to
	 * the stage.
	 */
	public void requestGetGift(Activity activity, Bundle gameInfo) {
		loginActivityRunning = true;
		startGetGiftActivity(activity, gameInfo);
	}	
	
	
	
	/**
	 * Four checks must all pass: the flag is set, the reference exists, the referent is not
	 * collected and the activity is not finishing. Example: after requestLogin the flag is true,
	 * but if notifyLoginActivityCreate has stored nothing, the reference is null and the result is
	 * false.
	 */
	public boolean isLoginActivityRunning() {
		if (!loginActivityRunning)
			return false;
		if (loginActivityRef == null)
			return false;
		if (loginActivityRef.get() == null)
			return false;
		return !loginActivityRef.get().isFinishing();
	}
	
	public void requestGuest() {		
		String username = TellanoController.getInstance().getUserInfoCache().getUsername();
		String password = TellanoController.getInstance().getUserInfoCache().getPassword();
		// The cached username and password are reused only when both are non-empty; otherwise a
		// fast-login request runs with no screen shown.
		if(!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
			requestPasswordLogin(username, password);
		}else {
			new FastLoginRequest() {

				@Override
				protected void onFastLoginSuccess(final String username, final String password,
													final String userId, final String displayName,
													final String loginToken,final String userType) {
					Log.e("","游客登录成功，请求回调");
					// Success is reported to the controller first; the account row is then written
					// on the main thread, stamped with the current time in milliseconds.
					TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
					TellanoController.getInstance().notifyLoginSuccess("normalLogin", userId, displayName, loginToken, userType, null, null);
					TellanoController.getInstance().sendMarkToSP(false);
					
					TellanoController.getInstance().post2MainThread(new Runnable() {

						@Override
						public void run() {
							// The dbHelper field is fetched again from the controller on each
							// write, since init leaves it unset.
							dbHelper = TellanoController.getInstance().getDBHelper();
							long loginTime = System.currentTimeMillis();
							dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, loginTime, 1);
						}
					});
				}

				@Override
				protected void onFastLoginFailed(int errorCode, String errorResp) {
					// A failure surfaces only as a toast of the error response text; no event or
					// retry follows.
					TellanoController.getInstance().showToast(errorResp);
				}
				
			}.connect();	
		}
	}
	
	public void requestLogin(Activity activity) {
		loginActivityRunning = true;
		startLoginActivity(activity);
	}	
	
	/**
	 * This method, requestRegister and requestSwitchUser leave loginActivityRunning unchanged.
	 */
	public void requestLoginSwitchUser(Activity activity) {
		startLoginSwitchActivity(activity);
	}
	
	public void requestRealnameCertification(Activity activity) {
		loginActivityRunning = true;
		startRealnameCertificationActivity(activity);
	}
	
	public void requestRegister(Activity activity) {
		startRegisterActivity(activity);
	}
	
	public void requestSwitchUser(Activity activity, boolean isLoginStage) {
		startSwitchActivity(activity, isLoginStage);
	}
	
	public void requestUpgrade(Activity activity) {
		loginActivityRunning = true;
		startUpgradeActivity(activity);
	}
	
	@Override
	public void release() {
		
	}
	
	private void startChangeMobileActivity(Activity activity) {
		PTDebug.log_warning("startChangeMobileActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		
		it.putExtra(IK_REQUEST_STAGE, CHANGE_MOBILE_STAGE);
		activity.startActivity(it);
	}
	
	private void startChangePasswordActivity(Activity activity) {
		PTDebug.log_warning("startChangePasswordActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		
		it.putExtra(IK_REQUEST_STAGE, CHANGE_PASSWORD_STAGE);
		activity.startActivity(it);
	}
	
	private void startGetGiftActivity(Activity activity, Bundle gameInfo) {
		PTDebug.log_warning("startGetGiftActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		
		it.putExtra(IK_REQUEST_STAGE, GET_GIFT_STAGE);
		if (gameInfo != null) {
			it.putExtras(gameInfo);
		}
		activity.startActivity(it);
	}		
	
	/**
	 * Sends only the screen orientation and no IK_REQUEST_STAGE extra; every other launcher here
	 * sets a stage.
	 */
	private void startLoginActivity(Activity activity) {
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		activity.startActivity(it);
	}
	
	/**
	 * Omits the screen_orientation extra, as startRegisterActivity also does.
	 */
	private void startLoginSwitchActivity(Activity activity) {
		PTDebug.log_warning("startLoginSwitchActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		
		it.putExtra(IK_REQUEST_STAGE, LOGIN_SWITCH_ACTIVITY);
		activity.startActivity(it);
	}
	
	private void startRealnameCertificationActivity(Activity activity) {
		PTDebug.log_warning("startRealnameCertificationActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		
		it.putExtra(IK_REQUEST_STAGE, REALNAME_CERTIFICATION_STAGE);
		activity.startActivity(it);
	}
	
	private void startRegisterActivity(Activity activity) {
		PTDebug.log_warning("startRegisterActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		
		it.putExtra(IK_REQUEST_STAGE, SEVENGA_REGISTER_STAGE);
		activity.startActivity(it);
	}
	
	private void startSwitchActivity(Activity activity, boolean isLoginStage) {
		PTDebug.log_warning("startSwitchActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		
		it.putExtra(IK_REQUEST_STAGE, SWITCH_ACTIVITY);
		it.putExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", isLoginStage);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());
		activity.startActivity(it);
	}
	
	private void startUpgradeActivity(Activity activity) {
		PTDebug.log_warning("startUpgradeActivity ===========>");
		Intent it = new Intent(activity, OriginalLoginActivity.class);
		it.putExtra("screen_orientation", TellanoController.getInstance().getScreenOrientation());

		it.putExtra(IK_REQUEST_STAGE, GUEST_UPGRADE_STAGE);
		activity.startActivity(it);
	}


	/**
	 * If either argument is empty, both are replaced by the cached pair, so a passed value is
	 * never mixed with a cached one; the cached values are used as they are, even when empty.
	 */
	public void requestPasswordLogin (String username, String password) {
		if (TextUtils.isEmpty(username) || TextUtils.isEmpty(password)) {
			username = TellanoController.getInstance().getUserInfoCache().getUsername();
			password = TellanoController.getInstance().getUserInfoCache().getPassword();
		}
		new LoginRequest(username, password) {

			@Override
			protected void onLoginSuccess(final String username, final String password,
					final String userId, final String displayName,
					final String loginToken, final String userType) {
					TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
					TellanoController.getInstance().notifyLoginSuccess("normalLogin", userId, displayName, loginToken, userType, null, null);
					TellanoController.getInstance().sendMarkToSP(false);
					
					// After the first notifications, a main-thread task repeats the normal-login
					// notification, reports the guest upgrade with userId and token, and posts a
					// further task that saves the account with the current time.
					TellanoController.getInstance().post2MainThread(new Runnable() {
	
						@Override
						public void run() {
							TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
							TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
							
							TellanoController.getInstance().sendMarkToSP(false);
							
							TellanoController.getInstance().post2MainThread(new Runnable() {
	
								@Override
								public void run() {
									dbHelper = TellanoController.getInstance().getDBHelper();
									long loginTime = System.currentTimeMillis();
									dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, loginTime, 1);
								}
								
							});
						}
					});
			}

			@Override
			protected void onLoginFailed(int errorCode, String errorResp) {
				TellanoController.getInstance().showToast(errorResp);
			}
			
		}.connect();
	}

}

/*
 * Runs a login and account flow inside one activity, where each screen is a Stage fragment swapped
 * into a single container view. onCreate reads the screen orientation and an IK_REQUEST_STAGE
 * extra from the launching intent, builds the stage instances, and picks the first stage from that
 * extra or from the cached user info. The to... methods route between stages, and many of them
 * hand the current stage to setLastStage before switching. changeStage is the one place that
 * changes the visible fragment: it adds the first stage directly, and for later switches it plays
 * a two-half rotate animation on the container and swaps the fragment between the halves.
 * currentStage and lastStage are shared state read by back handling and the routing methods.
 */
package com.tellano.ui.origin;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.inputmethod.InputMethodManager;

import com.welrano.utils.PTDebug;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.network.GetUserMobileRequest;
import com.tellano.network.IsIdentificationRequest;
import com.tellano.ui.LoginActivity;
import com.tellano.ui.anim.RotateAnimation;
import com.tellano.utils.ResourcesUtil;

/**
 * Builds on LoginActivity, whose fragmentManager field is used here for every fragment
 * transaction.
 */
public class OriginalLoginActivity extends LoginActivity {

	private static final String TAG = "OriginalLoginActivity";
	
	/**
	 * The protected *_STAGE keys are the values of the IK_REQUEST_STAGE intent extra that onCreate
	 * matches to choose the opening stage.
	 */
	protected static final String SELECT_LOGIN_TYPE_STAGE = "SELECT_LOGIN_TYPE_STAGE";
	
	protected static final String LOGIN_STAGE = "LOGIN_STAGE";
	
	protected static final String GUEST_UPGRADE_STAGE = "GUEST_UPGRADE_STAGE";
	
	protected static final String CHANGE_PASSWORD_STAGE = "CHANGE_PASSWORD_STAGE";
	
	protected static final String REALNAME_CERTIFICATION_STAGE = "REALNAME_CERTIFICATION_STAGE";
	
	protected static final String GET_GIFT_STAGE = "GET_GIFT_STAGE";
	
	protected static final String CHANGE_MOBILE_STAGE = "CHANGE_MOBILE_STAGE";
	
	/**
	 * With this operation, the boolean extra named by LOGIN_SWITCH_IS_LOGIN_STAGE picks the login
	 * stage when true and the tourist login stage when false or absent.
	 */
	private static final String SWITCH_ACTIVITY = "SWITCH_ACTIVITY";
	protected static final String IK_REQUEST_STAGE = "IK_REQUEST_STAGE";
	private static final String LOGIN_SWITCH_IS_LOGIN_STAGE = "LOGIN_SWITCH_IS_LOGIN_STAGE";
	
	private static final String SEVENGA_REGISTER_STAGE = "SEVENGA_REGISTER_STAGE";
	
	/**
	 * Each stage is created once in onCreate, and every later navigation to it reuses that same
	 * instance.
	 */
	protected LoginStage loginStage;
	protected ChooseLoginStage chooselogin;
	protected TouristLoginStage touristloginstage;
	protected TouristLoginSuccessStage touristloginsuccessstage;
	protected LoginTwoStage logintwostage;
	protected PopupwindowStage popupwindowstage;
	
	protected BindMobileStage bindMobileStage;
	protected BindTwoEmailStage bindtwoemailstage;
	
	protected RegisterSuccessStage registerSuccessStage;
	
	protected PhoneRegisterStage phoneRegisterStage;
	protected EmailRegisterStage emailRegisterStage;
	
	protected RestorePasswordStage restorePasswordStage;
	protected RestorePasswordByMobileStage restorePasswordByMobileStage;
	protected RestorePasswordSuccessStage restorePasswordSuccessStage;
	
	protected UpgradeRemindingStage upgraderemindingstage;
	
	protected GuestUpgradeMobileStage guestUpgradeMobileStage;
	protected GuestUpgradeEmailStage guestUpgradeEmailStage;
	
	/**
	 * Null until the first changeStage. After that it names the stage now shown. During an
	 * animated switch it keeps pointing at the outgoing stage until the first half of the
	 * animation ends.
	 */
	protected Stage currentStage;
	protected Stage lastStage;

	protected BindEmailStage bindEmailStage;
	protected BindEmailSuccessStage bindEmailSuccessStage;

	protected SwichtRemindingStage swichtremindingstage;
	
	protected ChooseUpgradeStage chooseupgradestage;
	protected ChangePasswordStage changePasswordStage;
	protected ErrorMessageStage errorMessageStage;
	protected GetGiftStage getGiftStage;
	protected ChangeMobileStepOneStage changeMobileStepOneStage;
	protected ChangeMobileStepTwoStage changeMobileStepTwoStage;
	protected FastLoginStage fastLogin;
	protected  RealnameCertificationStage realnameCertificationStage;

	/**
	 * The fragment container itself. It is animated, made unclickable and measured as a whole.
	 */
	protected View containerView;

	@Override
	public void onBackPressed() {
		if (currentStage != null) {
			currentStage.onBack();
		}
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		// Codes 2, 1 and 3 map to landscape, portrait and sensor landscape. The default 0, or any
		// other value, leaves the requested orientation unchanged.
		int screenOrientation = this.getIntent().getIntExtra("screen_orientation",0);
        if (screenOrientation == 2) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        } else if (screenOrientation == 1) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
        } else if (screenOrientation == 3) {
        	setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
        }
		
		// requestWindowFeature has to run before setContentView, or Android throws because content
		// was already added.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,  
				 WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		// The layout and container ids are looked up by name at run time through ResourcesUtil,
		// not through generated R constants.
		setContentView(ResourcesUtil.getLayoutId(this, "sevenga_fragment_layout"));
		
		containerView = findViewById(ResourcesUtil.getId(this, "sevenga_fragment_container"));
		loginStage = new LoginStage();
		chooselogin = new ChooseLoginStage();
		
		// Only one of each pair is built, depending on TellanoController.foreign. The other stays
		// null, so navigation to the variant for the other region must not be reached.
		if(!TellanoController.foreign ){
			phoneRegisterStage = new PhoneRegisterStage();
			guestUpgradeMobileStage = new GuestUpgradeMobileStage();
			bindMobileStage = new BindMobileStage();
		} else {
			emailRegisterStage = new EmailRegisterStage();
			guestUpgradeEmailStage = new GuestUpgradeEmailStage();
			bindtwoemailstage = new BindTwoEmailStage();
		}
		
		restorePasswordStage = new RestorePasswordStage();
		restorePasswordByMobileStage = new RestorePasswordByMobileStage();
		bindEmailStage = new BindEmailStage();
		registerSuccessStage = new RegisterSuccessStage();
		restorePasswordSuccessStage = new RestorePasswordSuccessStage();
		bindEmailSuccessStage = new BindEmailSuccessStage();
		touristloginsuccessstage = new TouristLoginSuccessStage();
		chooseupgradestage = new ChooseUpgradeStage();
		changePasswordStage = new ChangePasswordStage();
		getGiftStage = new GetGiftStage();
		changeMobileStepOneStage = new ChangeMobileStepOneStage();
		changeMobileStepTwoStage = new ChangeMobileStepTwoStage();
		touristloginstage = new TouristLoginStage();
		popupwindowstage = new PopupwindowStage();
		logintwostage = new LoginTwoStage();
		swichtremindingstage = new SwichtRemindingStage();
		upgraderemindingstage = new UpgradeRemindingStage();
		errorMessageStage = new ErrorMessageStage();
		fastLogin = new FastLoginStage();
		realnameCertificationStage = new  RealnameCertificationStage();
		
		final Intent intent = getIntent();
		String operation = intent.getStringExtra(IK_REQUEST_STAGE);
	
		// With no requested operation, the cached user type decides. A non-empty type opens the
		// tourist login stage. Otherwise fast login opens unless the cache's click-none-login flag
		// is set, in which case the activity finishes without showing any stage.
		if (operation == null || TextUtils.isEmpty(operation)) {
			
			UserInfoCache userInfoCache = TellanoController.getInstance().getUserInfoCache();
			Boolean clickNoneLogin = TellanoController.getInstance().getUserInfoCache().getClickNoneLogin();

		 	if (!TextUtils.isEmpty(userInfoCache.getUsertype())){
		 		toTouristLoginStage();
		 	}else {
		 		if (!clickNoneLogin) {
		 			toFastLogin();
		 		}else {
		 		  finish();
		 		}
		 	}
		
		} else if (operation.equals(GUEST_UPGRADE_STAGE)) {
			// Only non-Tellano (guest) accounts can be upgraded. Tellano accounts get the warning
			// stage with a fixed message instead.
			if (!TellanoPlatform.getInstance().getUserManager().isTellanoAccount()) {
				toGuestUpgradeStage();
			} else {
				Bundle data = new Bundle();                                                                                                  
				data.putString("title", getResources().getString(ResourcesUtil.getStringId(this, "sevenga_warning_title")));
				data.putString("message","当前用户无需升级");
				toErrorMessageStage(data);
			}
		} else if (operation.equals(CHANGE_PASSWORD_STAGE)) {
			toChangePasswordStage();
		} else if (operation.equals(REALNAME_CERTIFICATION_STAGE)) {
			 // Nothing is shown until the request answers, so currentStage is still null and the
			 // stage chosen by the callback is added without animation. Both paths use the cached
			 // username and password. Success passes them to the real-name stage under "username"
			 // and "password", and failure shows the warning stage with a fixed message.
			 new IsIdentificationRequest(TellanoController.getInstance().getUserInfoCache().getUsername(),
		    		 TellanoController.getInstance().getUserInfoCache().getPassword()){
		    	   protected void onIsIdentificationFailed(int resultCode, String msg){
		    		   Bundle data = new Bundle();                                                                                                  
		    		   data.putString("title", getResources().getString(ResourcesUtil.getStringId(OriginalLoginActivity.this, "sevenga_warning_title")));
		    		   data.putString("message","当前用户已实名认证");
		    		   toErrorMessageStage(data);
		    	   }
		    	   protected void onIsIdentificationSuccess(){
				 	   Bundle data = new Bundle();                                                                                                                                                                                                                                                                                                 
				 	   data.putString("username", TellanoController.getInstance().getUserInfoCache().getUsername());
				 	   data.putString("password", TellanoController.getInstance().getUserInfoCache().getPassword());	               
		    		   toRealnameCertificationStage(data);
		    	   }
			 }.connect();
		} else if (operation.equals(GET_GIFT_STAGE)) {
			// Passes every intent extra, including IK_REQUEST_STAGE itself, as the gift stage's
			// arguments.
			toGetGiftStage(intent.getExtras());
		} else if (operation.equals(CHANGE_MOBILE_STAGE)) {
		 	// On success the returned number goes to step one of the mobile change. On failure the
		 	// string handed to the callback becomes the warning stage's message.
		 	new GetUserMobileRequest(TellanoController.getInstance().getUserInfoCache().getUsername(),
		    		 TellanoController.getInstance().getUserInfoCache().getPassword()){
		    	   protected void onGetUserMobileFailed(int resultCode, String mobile){
		    		   Bundle data = new Bundle();                                                                                                  
		    		   data.putString("title", getResources().getString(ResourcesUtil.getStringId(OriginalLoginActivity.this, "sevenga_warning_title")));
		    		   data.putString("message", mobile);
		    		   toErrorMessageStage(data);
		    	   }
		    	   protected void onGetUserMobileSuccess(String mobile){
		    		   toChangeMobileStepOneStage(mobile);
		    	   }
			 }.connect();
			
		} else if (operation.equals(LOGIN_STAGE) || operation.equals("LOGIN_SWITCH_ACTIVITY")) {
			toLoginTwoStage();
		} else if (operation.equals(SWITCH_ACTIVITY)) {
			boolean isLogin = intent.getBooleanExtra(LOGIN_SWITCH_IS_LOGIN_STAGE, false);
			if (isLogin) {
				toLogin();
			} else {
				toTouristLoginStage();
			}
		} else if (operation.equals(SEVENGA_REGISTER_STAGE)) {
			toRegister();		
		} else {
			// An unknown operation is only logged. No stage is added and the container stays
			// empty.
			PTDebug.log_warning(TAG, "unexpected stage : " + operation);
		}
	}

	/**
	 * Same as the three-argument form with null arguments, so the target stage's arguments are set
	 * to null.
	 */
	protected void changeStage(final Stage targetStage, final boolean left) {
		changeStage(targetStage, left, null);
	}
	
	protected void changeStage(final Stage targetStage, final boolean left, final Bundle data) {
		// A null target, or a switch to the stage already visible, does nothing, so repeated taps
		// on the same route do not restart the animation.
		if (targetStage == null || targetStage == currentStage) {
			return;
		}
		if (currentStage != null) {
			lastStage = currentStage;
			// Makes every leaf view of the outgoing stage unclickable, so taps during the
			// transition cannot start another switch. The keyboard is hidden at the same time so
			// it does not stay over the next stage.
			enableViewGroup((ViewGroup)containerView, false);
			((InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE)).hideSoftInputFromWindow(containerView.getWindowToken(), 0);
			// Posting defers the work to the UI queue, so the container has been laid out and
			// getWidth and getHeight give real sizes for the pivot.
			containerView.post(new Runnable() {
				@Override
				public void run() {
					float centerX = containerView.getWidth() / 2.0f;
					float centerY = containerView.getHeight() / 2.0f;
					// Every caller in this file passes left as true, so in practice the outgoing
					// half uses mode 1 and the incoming half uses mode 0.
					RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, left ? 1 : 3);
					// fillAfter keeps the end transform of the outgoing half, so the old stage
					// does not snap back into view before the fragment is swapped.
					rotateAnim.setFillEnabled(true);
					rotateAnim.setFillAfter(true);
					rotateAnim.setInterpolator(new AccelerateInterpolator());
					rotateAnim.setAnimationListener(new Animation.AnimationListener() {
						@Override
						public void onAnimationStart(Animation animation) {
						}
						@Override
						public void onAnimationRepeat(Animation animation) {
						}
						@Override
						public void onAnimationEnd(Animation animation) {
							// The swap happens only once the outgoing half has finished. Arguments
							// are attached, the old fragment is replaced, and only then does
							// currentStage move to the target.
							targetStage.setArguments(data);
							fragmentManager.beginTransaction().replace(ResourcesUtil.getId(OriginalLoginActivity.this, "sevenga_fragment_container"), targetStage).commit();
							currentStage = targetStage;
							float centerX = containerView.getWidth() / 2.0f;
							float centerY = containerView.getHeight() / 2.0f;
							// If the container reports a zero size, measure(0, 0) measures it with
							// an UNSPECIFIED spec, because that mode's constant is 0, and the
							// pivot comes from the measured size instead.
							if (centerX == 0 || centerY == 0) {
								containerView.measure(0, 0);
								centerX = containerView.getMeasuredWidth() / 2.0f;
								centerY = containerView.getMeasuredHeight() / 2.0f;
							}
							// The incoming half turns about the container centre. For example, a
							// 720 by 1280 container gives a pivot of 360, 640.
							RotateAnimation rotateAnim = new RotateAnimation(centerX, centerY, left ? 0 : 2);
							rotateAnim.setInterpolator(new DecelerateInterpolator());
							rotateAnim.setFillEnabled(true);
							rotateAnim.setFillAfter(true);
							rotateAnim.setAnimationListener(new Animation.AnimationListener() {
								@Override
								public void onAnimationStart(Animation animation) {
								}
								@Override
								public void onAnimationRepeat(Animation animation) {
								}
								@Override
								public void onAnimationEnd(Animation animation) {
									
								}
							});
							containerView.startAnimation(rotateAnim);
						}
					});
					containerView.startAnimation(rotateAnim);
				}
			});
			
		} else {
			// The first stage is added with no animation, and currentStage is set at once instead
			// of after an animation.
			currentStage = targetStage;
			targetStage.setArguments(data);
			fragmentManager.beginTransaction().add(ResourcesUtil.getId(this, "sevenga_fragment_container"), targetStage).commit();
			targetStage.setUserVisibleHint(true);
		}
	}

	/**
	 * Loads the shake animation by name and plays it on the whole container after a 500 ms delay.
	 * Each call posts its own delayed run.
	 */
	public void shake() {
		containerView.postDelayed(new Runnable() {

			@Override
			public void run() {
				Animation shakeAnim = AnimationUtils.loadAnimation(OriginalLoginActivity.this, ResourcesUtil.getAnimId(OriginalLoginActivity.this, "sevenga_shake"));
				containerView.startAnimation(shakeAnim);
			}
		}, 500);
	}
	
	/**
	 * Recurses into nested groups and sets clickable only on leaf views, never on the ViewGroups
	 * themselves. The order of children does not matter to the result.
	 */
	protected void enableViewGroup(ViewGroup viewGroup, boolean enable) {
		for (int i = viewGroup.getChildCount() - 1; i >= 0; i--) {
			View childView = viewGroup.getChildAt(i);
			if (childView instanceof ViewGroup) {
				enableViewGroup((ViewGroup)childView, enable);
			} else {
				childView.setClickable(enable);
			}
		}
	}

	protected void toErrorMessageStage(final Bundle data) {
		changeStage(errorMessageStage,true, data);
	}
	
	protected void toFastLogin() {
		changeStage(fastLogin,true);
	}
	
	// login
	protected void toLogin() {
		// The stage is passed to setLastStage before changeStage runs. When called from onCreate,
		// currentStage is still null here.
		loginStage.setLastStage(currentStage);
		changeStage(loginStage, true);
	}

	protected void toChooseLogin() {
		changeStage(chooselogin, true);
	}

	protected void toTouristLoginStage() {
		touristloginstage.setLastStage(currentStage);
		changeStage(touristloginstage, true);
	}	

	protected void toLoginTwoStage() {
		logintwostage.setLastStage(currentStage);
		changeStage(logintwostage, true);
	}

	protected void toTouristLoginSuccess() {
		changeStage(touristloginsuccessstage, true);
	}

	protected void toRealnameCertificationStage(final Bundle data) {
		changeStage(realnameCertificationStage, true, data);
	}
	
	
	protected void toPopupwindowStage() {
		changeStage(popupwindowstage, true);
	}

	// register
	protected void toRegister() {
		// Picks the same region variant that onCreate built, so the null variant of the pair is
		// never touched.
		if(!TellanoController.foreign) {
			phoneRegisterStage.setLastStage(currentStage);
			changeStage(phoneRegisterStage, true);
		} else {
			emailRegisterStage.setLastStage(currentStage);
			changeStage(emailRegisterStage, true);
		}

	}

	// restore password
	protected void toRestorePassword() {
		restorePasswordStage.setLastStage(currentStage);
		changeStage(restorePasswordStage, true);
	}

	protected void toRegisterSuccess(final Bundle data) {
		changeStage(registerSuccessStage, true, data);
	}

	protected void toRestorePasswordByMobile(final Bundle data) {
		restorePasswordByMobileStage.setLastStage(currentStage);
		changeStage(restorePasswordByMobileStage, true, data);
	}

	protected void toRestorePasswordSuccess(final Bundle data) {
		changeStage(restorePasswordSuccessStage, true, data);
	}
	
	protected void toBindEmailSuccess(final Bundle data) {
		changeStage(bindEmailSuccessStage, true, data);
	}

	// guest upgrade
	protected void toGuestUpgradeStage() {
		
		if(!TellanoController.foreign) {
			guestUpgradeMobileStage.setLastStage(currentStage);
			changeStage(guestUpgradeMobileStage, true);
		} else {
			guestUpgradeEmailStage.setLastStage(currentStage);
			changeStage(guestUpgradeEmailStage, true);
		}
		
	}
	
	/**
	 * Always uses the email variant, whatever the region, unlike the overload without arguments,
	 * which checks TellanoController.foreign.
	 */
	protected void toGuestUpgradeStage(final Bundle data) {
		guestUpgradeEmailStage.setLastStage(currentStage);
		changeStage(guestUpgradeEmailStage, true, data);
	}
	
	protected void toBindTwoEmail() {
		bindtwoemailstage.setLastStage(currentStage);
		changeStage(bindtwoemailstage, true);
	}

	protected void toBindMobile() {
    	bindMobileStage.setLastStage(currentStage);
		changeStage(bindMobileStage, true);
	}
	
	protected void toUpgradeRemindingStage(final Bundle data) {
		upgraderemindingstage.setLastStage(currentStage);
		changeStage(upgraderemindingstage, true, data);
	}
	
	protected void toSwichtRemindingStage(final Bundle data) {
		changeStage(swichtremindingstage, true, data);
	}
	
	protected void toChangePasswordStage() {
		changeStage(changePasswordStage, true);
	}
	
	protected void toBindEmail(final Bundle data) {
		bindEmailStage.setLastStage(currentStage);
		changeStage(bindEmailStage, true, data);
	}
	
	protected void toBindEmail() {
		bindEmailStage.setLastStage(currentStage);
		changeStage(bindEmailStage, true);
	}
	
	protected void toChooseUpgradeStage() {
		changeStage(chooseupgradestage, true);
	}
	
	protected void toGetGiftStage(final Bundle data) {
		changeStage(getGiftStage, true, data);
	}
	
	protected void toChangeMobileStepOneStage(String mobile) {
		// The target stage receives the number under the key "mobile".
		Bundle data = new Bundle();
		data.putString("mobile", mobile);
		changeStage(changeMobileStepOneStage, true, data);
	}
	
	protected void toChangeMobileStepTwoStage() {
		changeStage(changeMobileStepTwoStage, true);
	}

}

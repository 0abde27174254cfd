/*
 * Forwards login, logout and switch-user requests to the user manager of the TellanoPlatform
 * singleton, always passing null as the second argument. It also declares native hooks for login,
 * recharge and initialization results.
 */
package com.tellano.engine.thirdplatform;

import android.app.Activity;

import com.tellano.engine.TellanoPlatform;

public class CppSupport {

	public void requestLogin(Activity activity) {
		TellanoPlatform.getInstance().getUserManager().requestFast(activity, null);
	}
	
	public void requestLogout() {
		TellanoPlatform.getInstance().getUserManager().requestLogout(null);
	}
	
	public void requestSwitchUser(Activity activity) {
		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(activity, null, false);
		
	}
	
	/**
	 * A native method needs a JNI implementation bound at runtime; calling it without one throws
	 * UnsatisfiedLinkError.
	 */
	private native void nativeNotifyLoginSuccess();
	
	private native void nativeNotifyLoginFailed();
	
	private native void nativeNotifyRechargeSuccess();
	
	private native void nativeNotifyRechargeFailed();
	
	private native void nativeInit();
}

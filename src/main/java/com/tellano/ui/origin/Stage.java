package com.tellano.ui.origin;

import android.support.v4.app.Fragment;
import android.util.Log;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserUpgradeEvent;
import com.tellano.utils.VerifyUtil;

/**
 * The Class Stage.
 */
public abstract class Stage extends Fragment {

	/**
	 * Gets the last stage.
	 *
	 * @return the last stage
	 */
	protected Stage getLastStage() {
		// Default previous stage is the one the hosting activity tracks; it assumes the host is an
		// OriginalLoginActivity.
		return ((OriginalLoginActivity) this.getActivity()).lastStage;
	}

	/**
	 * On back.
	 */
	protected void onBack() {
	}

	/**
	 * On choose back.
	 */
	protected void onChooseBack() {
	}

	/**
	 * On drop down.
	 */
	public void onDropDown() {
	}

	/**
	 * Request exit.
	 *
	 * @param success the success
	 */
	protected void requestExit(boolean success) {
		Log.e("","dlhkfasjdkhfkasjhfasfkasj==================000000000000000");
		// Only on success are login and upgrade events dispatched, both before the progress dialog
		// is closed and the activity finished.
		if (success) {
			Log.e("","dlhkfasjdkhfkasjhfasfkasj==================1111111111111111");
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserUpgradeEvent(1,null));
		}
		TellanoController.getInstance().closeProgressDialog();
		// The fragment may already be detached, in which case getActivity returns null and
		// finishing is skipped.
		if (this.getActivity() != null) {
			this.getActivity().finish();
		}
	}

	/**
	 * Shake.
	 */
	protected void shake() {
		// Shaking needs the hosting activity, so it is skipped when the fragment is detached.
		if (this.getActivity() != null) {
			((OriginalLoginActivity) this.getActivity()).shake();
		}
	}

	/**
	 * Show error message.
	 *
	 * @param message the message
	 */
	protected void showErrorMessage(String message) {
		// Every error both shows a toast and shakes the login window.
		TellanoController.getInstance().showToast(message);
		this.shake();
	}

	/**
	 * Valid code.
	 *
	 * @param code the code
	 * @return true, if successful
	 */
	protected boolean validCode(String code) {
		// All valid* helpers follow one rule: VerifyUtil returns null for valid input, else a
		// message that is shown before returning false.
		String errorMessage = VerifyUtil.verifyCode(code);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid display name.
	 *
	 * @param displayname the displayname
	 * @return true, if successful
	 */
	protected boolean validDisplayName(String displayname) {
		String errorMessage = VerifyUtil.verifyDisplayName(displayname);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid email.
	 *
	 * @param email the email
	 * @return true, if successful
	 */
	protected boolean validEmail(String email) {
		String errorMessage = VerifyUtil.verifyEmail(email);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid identification.
	 *
	 * @param id the id
	 * @return true, if successful
	 */
	protected boolean validIdentification(String id) {
		String errorMessage = VerifyUtil.verifyIdentification(id);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid password.
	 *
	 * @param password the password
	 * @return true, if successful
	 */
	protected boolean validPassword(String password) {
		String errorMessage = VerifyUtil.verifyPassword(password);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid phone.
	 *
	 * @param phone the phone
	 * @return true, if successful
	 */
	protected boolean validPhone(String phone) {
		String errorMessage = VerifyUtil.verifyPhone(phone);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid real name.
	 *
	 * @param realname the realname
	 * @return true, if successful
	 */
	protected boolean validRealName(String realname) {
		String errorMessage = VerifyUtil.verifyRealName(realname);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid username.
	 *
	 * @param username the username
	 * @return true, if successful
	 */
	protected boolean validUsername(String username) {
		String errorMessage = VerifyUtil.verifyUsername(username);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}

	/**
	 * Valid username isBlank.
	 *
	 * @param username the username
	 * @return true, if successful
	 */
	protected boolean validUsernameBlank(String username) {
		String errorMessage = VerifyUtil.verifyUsernameBlank(username);
		if (errorMessage != null) {
			this.showErrorMessage(errorMessage);
			return false;
		}
		return true;
	}
}

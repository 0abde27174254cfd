/*
 * Lets a logged-in user change their password by typing the old one, the new one and a
 * confirmation. The old password is sent MD5-hashed with the cached username, while the new one is
 * sent as typed. On success the controller receives the hash of the new password, and the activity
 * shows a message stage whose body is the new password. A failed request or a mismatched
 * confirmation shows an error message.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.ChangePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;

public class ChangePasswordStage extends Stage{
	private EditTextWrapper oldPasswordText;
	private EditTextWrapper newPasswordText;
	private EditTextWrapper confirmNewPasswordText;
	
	/**
	 * Unlike the mobile-change stages, this stage passes true to requestExit.
	 */
	@Override
	protected void onBack() {
		requestExit(true);
	}
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_change_password"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				final String oldPassword = oldPasswordText.getText();
				final String newPassword = newPasswordText.getText();
				final String newConfirmPassword = confirmNewPasswordText.getText();
				// Both passwords must pass validPassword before the confirmation is compared, and
				// the first failing check stops the rest. For example, a valid old and new
				// password with a different confirmation shows only the mismatch error.
				if(!validPassword(oldPassword)){
					oldPasswordText.alert();
				} else if(!validPassword(newPassword)){
					newPasswordText.alert();
				} else if(!newPassword.equals(newConfirmPassword)){
					showErrorMessage(SevengaString.password_confirm_incorrect);
				} else{
					// PTMD5Util.md5 hashes the old password for the request, while the new
					// password is sent unhashed.
					new ChangePasswordRequest(TellanoController.getInstance().getUserInfoCache().getUsername(),PTMD5Util.md5(oldPassword),newPassword) {
						
						@Override
						protected void onChangePasswordSuccess() {
							// The controller gets the hash of the new password, the same form in
							// which the old password was sent above.
							TellanoController.getInstance().notifyChangePasswordSuccess(PTMD5Util.md5(newPassword));
							Bundle bundle = new Bundle();
							bundle.putString("title", "密码重置成功，请牢记新密码:");
							// The new password is placed in the bundle under "message", so the
							// next stage displays it as the body text.
							bundle.putString("message", newPassword);
							((OriginalLoginActivity)getActivity()).toErrorMessageStage(bundle);
						}

						@Override
						protected void onChangePasswordFailed(int errorCode,
								String message) {
							showErrorMessage(message);
						}
					}.connect();
				}
			}
		});
		view.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		// The wrappers are built after the click listener that reads them. This works because no
		// click can arrive before the view is returned.
		oldPasswordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_oldpassword_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_oldpassword_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_oldpassword_alert")));
		newPasswordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_newpassword_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_newpassword_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_newpassword_alert")));
		confirmNewPasswordText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_confirmnewpassword_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_confirmnewpassword_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "changepassword_confirmnewpassword_alert")));
		return view;
	}
}

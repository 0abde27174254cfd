/*
 * Lets the user bind an email address to an account by entering a username, a password and an
 * email, then sending all three in one BindEmailRequest. onCreateView inflates the layout, wraps
 * each input with its clear and alert icons, and wires the confirm, return and show-password
 * controls. On success the bound email is saved through the controller and handed, with the
 * credentials, to the activity's bind-success step. On failure the server message is shown. Back
 * navigation returns to whatever stage was stored with setLastStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindEmailRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class BindTwoEmailStage extends Stage {
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper emailText;

	/**
	 * Target of onBack. It stays null until setLastStage is called, and onBack passes it on
	 * unchanged.
	 */
	private Stage lastStage;

	protected final static String LASTSTAGE = "LASTSTAGE";
	protected final static String LastStage_KEY = "LastStage_KEY";
	String lastStage_TAG;

	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	/**
	 * Tracks whether the password field hides its text. It starts true, so the field opens masked
	 * and the checkbox opens unchecked.
	 */
	private Boolean passwordMasked = true;
	private CheckBoxWrapper showPasswordCheckBox;

	public Stage getLastStage() {
		return lastStage;
	}

	/**
	 * Goes to the stage stored by setLastStage instead of calling requestExit. The hosting
	 * activity must be an OriginalLoginActivity or the cast throws.
	 */
	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(),
				false);
	}

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_bind_email"), null);
		// Each wrapper pairs an input with its clear and alert icons, and the ids are looked up by
		// name at run time through ResourcesUtil.
		usernameText = new EditTextWrapper((EditText) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_username_edittext")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_username_clear")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_username_alert")));
		passwordText = new EditTextWrapper((EditText) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_password_edittext")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_password_clear")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_password_alert")));
		emailText = new EditTextWrapper((EditText) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_email_edittext")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_email_clear")), (ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_email_alert")));
		view.findViewById(
				ResourcesUtil.getId(getActivity(), "bindemail_sure_btn"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// username and password are final because the success callback below
						// copies them into the result bundle.
						final String username = usernameText.getText();
						final String password = passwordText.getText();
						String email = emailText.getText();
						// Checks run in field order and stop at the first failure, so only one
						// field is alerted per tap. For example, a bad username and a bad email
						// alert only the username.
						if (!validUsername(username)) {
							usernameText.alert();
						} else if (!validPassword(password)) {
							passwordText.alert();
						} else if (!validEmail(email)) {
							emailText.alert();
						} else {

							new BindEmailRequest(username,password,email) {

								@Override
								protected void onBindEmailSuccess(
										String emailbinded) {
									// The email that is saved and forwarded is the one the server
									// returns in the callback, not the typed value.
									TellanoController.getInstance().saveEmail(emailbinded);

									Bundle bundle = new Bundle();
									bundle.putString("username", username);
									bundle.putString("password", password);
									bundle.putString("email", emailbinded);
									((OriginalLoginActivity) getActivity()).toBindEmailSuccess(bundle);

								}

								@Override
								protected void onBindEmailFailed(int errorCode,
										String errorMessage) {
									// Nothing in the form is cleared on failure, so the user can
									// correct the input and resend.
									showErrorMessage(errorMessage);
								}

							}.connect();
						}
					}
				});
		view.findViewById(
				ResourcesUtil.getId(getActivity(), "bindemail_return_btn"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});
		
		if(passwordMasked){
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		// The checkbox starts checked exactly when the password is shown, so its initial state
		// matches passwordMasked.
		showPasswordCheckBox = new CheckBoxWrapper(
				view.findViewById(ResourcesUtil.getId(getActivity(),
						"bindemail_show_password_layout")),
				(ImageView) view.findViewById(ResourcesUtil.getId(
						getActivity(), "bindemail_show_password_checkbox")),
				!passwordMasked);
		
		showPasswordCheckBox.setOnCheckedChangeListener(new OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				// Flips the flag on every change instead of reading isChecked, which keeps the
				// flag paired with the checkbox as long as each change fires this listener once.
				// The input variation then switches between hidden and visible password text.
				passwordMasked = !passwordMasked;
				if(passwordMasked){
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT|InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
		
		return view;
	}

	/**
	 * Stores the stage that onBack returns to. Call it before the user can press back.
	 */
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
}

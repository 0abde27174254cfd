/*
 * Form stage that binds an email address to an account, taking username, password and email.
 * Submitting checks the fields in order with the Stage base-class validators and alerts only the
 * first bad one. When all pass, a BindEmailRequest is sent; on success the email is saved through
 * the controller and the three values go in a bundle to the activity's bind-email-success step.
 * The password starts masked and a show-password checkbox toggles it. Back and the return button
 * go to the stage given through setLastStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindEmailRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class BindEmailStage extends Stage {

	protected static final String LASTSTAGE = "LASTSTAGE";
	protected static final String LastStage_KEY = "LastStage_KEY";
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper emailText;
	private CheckBoxWrapper showPasswordCheckBox;
	/**
	 * Tracks the masked state itself; the checkbox is built from its negation, so unchecked means
	 * masked.
	 */
	private Boolean passwordMasked = true;
	String lastStage_TAG;
	/**
	 * Stage that onBack hands to changeStage; it stays null until setLastStage is called.
	 */
	private Stage lastStage;

	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	
	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	@Override
	protected void onBack() {
		((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_bind_email"), null);

		usernameText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_username_alert")));
		passwordText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_password_alert")));
		emailText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_email_alert")));

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_sure_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String username = usernameText.getText();
						final String password = passwordText.getText();
						final String email = emailText.getText();
						// Checks run username, password, then email and stop at the first failure.
						// So an invalid username together with a bad email alerts only the
						// username.
						if (!validUsernameBlank(username))

							usernameText.alert();
						else if (!validPassword(password))
							passwordText.alert();
						else if (!validEmail(email))
							emailText.alert();
						else {
							new BindEmailRequest(username, password, email) {

								@Override
								protected void onBindEmailFailed(int errorCode, String message) {
									showErrorMessage(message);
								}

								@Override
								protected void onBindEmailSuccess(String email) {
									// Saves the email passed to this callback, which shadows the
									// typed one and is also the value bundled for the success
									// stage.
									TellanoController.getInstance().saveEmail(email);
									Bundle bundle = new Bundle();
									bundle.putString("username", username);
									bundle.putString("password", password);
									bundle.putString("email", email);
									((OriginalLoginActivity) getActivity()).toBindEmailSuccess(
											bundle);
								}
							}.connect();
						}
					}
				});

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_return_btn"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						// The return button shares the back path, so both lead to the stored
						// previous stage.
						onBack();

					}
				});

		
		
		// passwordMasked true means masked; the field starts masked to match the checkbox's initial
		// state.
		if (passwordMasked) {
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		showPasswordCheckBox = new CheckBoxWrapper(view.findViewById(ResourcesUtil.getId(getActivity(),
				"bindemail_show_password_layout")), (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"bindemail_show_password_checkbox")), !passwordMasked);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// The flag is flipped on each callback rather than read from isChecked, and the
				// input type follows the flag.
				passwordMasked = !passwordMasked;
				if(passwordMasked){
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					// The visible variation is set together with TYPE_CLASS_TEXT, like the masked
					// branch.
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				
			}
		});

		return view;
	}

	@Override
	public void onStart() {
		super.onStart();
		// Defaults are empty strings, so with no arguments both fields are set to empty text. If
		// the arguments lack either key, getString returns null and the fields keep their text.
		String username = "";
		String password = "";
		Bundle bundle = getArguments();
		if (bundle != null) {
			username = bundle.getString("username");
			password = bundle.getString("password");
		}

		if (username != null && password != null) {
			usernameText.setText(username);
			passwordText.setText(password);
			usernameText.postInvalidate();
			passwordText.postInvalidate();
		}
	}

	public void setLastStage(Stage lastStage){
		this.lastStage = lastStage;
	}
	
	
}

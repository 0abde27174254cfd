/*
 * Runs the email registration form: username, password, confirmation and optional email fields, a
 * show-password toggle, and an agreement checkbox whose state gates the register button. A valid
 * form sends a RegisterRequest. On success a loading dialog appears, the controller is notified,
 * the last-login key is recorded and the register-success stage opens with the credentials in a
 * bundle. On failure a failed UserRegisterEvent is dispatched and the message is shown. Back
 * returns to the stage given through setLastStage, or exits when none was given.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserRegisterEvent;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

public class EmailRegisterStage extends Stage {

	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper confirmPasswordText;
	private EditTextWrapper emailText;
	/**
	 * Target of back navigation; when null, back also exits the stage.
	 */
	private Stage lastStage;
	private CheckBoxWrapper showPasswordCheckBox;
	private CheckBoxWrapper showRulesCheckBox;
	/**
	 * Passed to the controller as the last-login key after a successful registration.
	 */
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	/**
	 * Mirrors the agreement checkbox and starts false, so the box starts unchecked and register is
	 * refused until it is ticked.
	 */
	protected boolean agreementAccepted = false;
	protected Boolean isChecked_key = true;
	/**
	 * True while both password fields hide their text; it starts true, so the show-password box
	 * starts unchecked.
	 */
	private Boolean passwordMasked = true;
	private TextView rulesTextView;

	private int count;
	CountDownTimer timer;

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	@Override
	protected void onBack() {
		((OriginalLoginActivity)getActivity()).changeStage(getLastStage(), false);
		if (getLastStage() == null) {
			requestExit(true);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_register_email"), null);
		view.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {

						// Without an accepted agreement no field is checked; the user gets a toast
						// and a shake instead.
						if (agreementAccepted) {
							String username = usernameText.getText();
							String password = passwordText.getText();
							String confirm_password = confirmPasswordText
									.getText();
							String email = emailText.getText();
							// Checks run in order and stop at the first failure: username, then
							// password, then email only when it is non-empty, then the
							// confirmation match. A bad username together with a bad email alerts
							// only the username field.
							if (!validUsername(username)) {
								usernameText.alert();
							} else if (!validPassword(password)) {
								passwordText.alert();
							} else if (VerifyUtil.notEmpty(email)
									&& !validEmail(email)) {
								emailText.alert();
							}else if (!password.equals(confirm_password)) {
								showErrorMessage(SevengaString.password_confirm_incorrect);
							} else {
								// An empty email becomes null before it goes to the request and to
								// the success bundle.
								if (!VerifyUtil.notEmpty(email)) {
									email = null;
								}
								// A final copy lets the success callback put the normalized email,
								// which may be null, into the bundle.
								final String tempEmail = email;
								new RegisterRequest(username, password, email,
										null, null) {
									@Override
									protected void onRegisterSuccess(
											String username, String password,
											String userId, String loginToken) {
										// The loading dialog is shown before the controller is
										// notified and before the switch to the success stage,
										// which receives the username, password and email.
										TellanoController
												.getInstance()
												.showProgressDialog(
														SevengaString.network_loading_login);
										TellanoController
												.getInstance()
												.notifyRegisterSuccess(username,
														password, userId, "rayjoy");

										Bundle bundle = new Bundle();
										bundle.putString("username", username);
										bundle.putString("password", password);
										bundle.putString("email", tempEmail);
										TellanoController.getInstance()
												.sendLastTimeLoginKey(
														SEVENGA_LOGIN);
										((OriginalLoginActivity)getActivity()).toRegisterSuccess(bundle);

									}

									@Override
									protected void onRegisterFailed(
											int errorCode, String message) {
										// The failure is dispatched as an event with null data
										// before the message is shown, so event listeners see
										// failed registrations too.
										TellanoController.getInstance()
												.getEventManager()
												.dispatchEvent(
														new UserRegisterEvent(
																UserRegisterEvent.FAILED,
																null));
										showErrorMessage(message);

									}
								}.connect();
							}
						} else {
							TellanoController
									.getInstance()
									.showToast(
											SevengaString.please_accept_agreement);
							shake();
						}
					}
				});

		view.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});

		usernameText = new EditTextWrapper(
				(EditText) view
						.findViewById(ResourcesUtil.getId(getActivity(),
								"register_username_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_username_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_username_alert")));
		passwordText = new EditTextWrapper(
				(EditText) view
						.findViewById(ResourcesUtil.getId(getActivity(),
								"register_password_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_password_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_password_alert")));
		confirmPasswordText = new EditTextWrapper(
				(EditText) view
						.findViewById(ResourcesUtil.getId(getActivity(),
								"register_confirm_password_edittext")),
				(ImageView) view
						.findViewById(ResourcesUtil.getId(getActivity(),
								"register_confirm_password_clear")),
				(ImageView) view
						.findViewById(ResourcesUtil.getId(getActivity(),
								"register_confirm_password_alert")));
		emailText = new EditTextWrapper(
				(EditText) view
						.findViewById(ResourcesUtil.getId(getActivity(),
								"register_email_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_email_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_email_alert")));

		// Applies the masked input type at creation, since passwordMasked starts true.
		if (passwordMasked) {
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
			confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT
					| InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}

		showPasswordCheckBox = new CheckBoxWrapper(
				view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_show_password_layout")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_show_password_checkbox")),
				!passwordMasked);
		// Flips passwordMasked instead of reading isChecked, and sets both fields to the same
		// input type each time so they show or hide together.
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {

				passwordMasked = !passwordMasked;
				if (passwordMasked) {
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
					confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT
							| InputType.TYPE_TEXT_VARIATION_PASSWORD);
				} else {
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
					confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});


		rulesTextView = (TextView) view
				.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_tv"));
		// Underlines the rules text; tapping it opens the popup stage.
		rulesTextView.getPaint().setFlags(
				Paint.UNDERLINE_TEXT_FLAG);
		rulesTextView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).toPopupwindowStage();
			}
		});

		showRulesCheckBox = new CheckBoxWrapper(view.findViewById(ResourcesUtil.getId(
				getActivity(), "guest_register_rules_layout")),(ImageView) view
				.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_checkbox")),
				agreementAccepted);
		showRulesCheckBox
						.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

							@Override
							public void onCheckedChanged(CompoundButton buttonView,
									boolean isChecked) {
								// Copies the new checked state into agreementAccepted, which the
								// register click reads.
								if (isChecked) {
									agreementAccepted = true;
								} else {
									agreementAccepted = false;
								}
							}
						});
		return view;
	}

	/**
	 * Without a call the field stays null, and back exits the stage.
	 */
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

}

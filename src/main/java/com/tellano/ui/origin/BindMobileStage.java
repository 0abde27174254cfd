/*
 * Form stage that binds a mobile number to an account, taking username, password, mobile and an
 * SMS code. The get-code button checks the number and sends a GetAuthCodeRequest. Once that
 * succeeds, it shows a toast and starts a 60-second countdown that disables the button and shows
 * the seconds left. Submitting checks the four fields in order, alerts the first bad one and sends
 * a BindMobileRequest. On success only the bound mobile is handed to the activity's bind-success
 * step, which then shows the mobile hint.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindMobileRequest;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class BindMobileStage extends Stage {

	protected static final String LASTSTAGE = "LASTSTAGE";
	protected static final String LastStage_KEY = "LastStage_KEY";
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	private EditTextWrapper mobileText;
	private EditTextWrapper authCodeText;
	private CheckBoxWrapper showPasswordCheckBox;
	private Boolean passwordMasked = true;
	String lastStage_TAG;
	private Button bindmobile_get_code_btn;
	/**
	 * Created on the first successful code request and reused afterwards; cancelled when the view
	 * is destroyed.
	 */
	private ResendCountdown timer;

	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	
	private Stage lastStage;
	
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
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_bind_mobile"), null);

		usernameText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_username_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_username_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_username_alert")));
		passwordText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_password_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_password_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_password_alert")));
		mobileText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_mobile_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_mobile_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_mobile_alert")));
		authCodeText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_code_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_code_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_code_alert")));

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindmobile_sure_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						final String username = usernameText.getText();
						final String password = passwordText.getText();
						final String mobile = mobileText.getText();
						final String authCode = authCodeText.getText();
						// Order is username, password, mobile, then code. Only the first failing
						// field is alerted, and no request is sent until all pass.
						if (!validUsernameBlank(username))

							usernameText.alert();
						else if (!validPassword(password))
							passwordText.alert();
						else if (!validPhone(mobile))
							mobileText.alert();
						else if (!validCode(authCode))
							authCodeText.alert();
						else {
							new BindMobileRequest(username, password, mobile, authCode, "bind") {

								@Override
								protected void onBindMobileFailed(int errorCode, String message) {
									showErrorMessage(message);
								}

								@Override
								protected void onBindMobileSuccess(String mobile) {
									// Only the mobile is bundled, so the success stage takes its
									// mobile branch; username and password are not passed on.
									Bundle bundle = new Bundle();
									bundle.putString("mobile", mobile);
									((OriginalLoginActivity) getActivity())
											.toBindEmailSuccess(bundle);
								}
							}.connect();
						}
					}
				});

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemail_return_btn"))
				.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBack();

					}
				});

		bindmobile_get_code_btn = (Button) view.findViewById(ResourcesUtil.getId(getActivity(),
				"bindmobile_get_code_btn"));
		bindmobile_get_code_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				final String mobile = mobileText.getText();
				// The code request needs only a valid mobile; the other fields are not checked
				// here.
				if (!validPhone(mobile))
					mobileText.alert();
				else {
					new GetAuthCodeRequest(mobile) {

						@Override
						protected void onGetAuthCodeFailed(int errorCode, String message) {
							showErrorMessage(message);
						}

						@Override
						protected void onGetAuthCodeSuccess() {
							// Toast, timer and button work is posted to the main thread, since the
							// countdown updates a view.
							TellanoController.getInstance().post2MainThread(new Runnable() {
								@Override
								public void run() {
									TellanoController.getInstance().showToast("短信验证码已发送到您的手机");
									// One timer of 60000 ms with 1000 ms ticks is kept, so a later
									// successful request restarts the same object from the full 60
									// s.
									if (timer == null) {
										timer = new ResendCountdown(60000, 1000);
									}
									timer.start();
								}
							});
						}
					}.connect();
				}

			}
		});

		// Starts masked, matching the checkbox built below from the negated flag.
		if (passwordMasked) {
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
		
		showPasswordCheckBox = new CheckBoxWrapper(view.findViewById(ResourcesUtil.getId(getActivity(),
				"bindemail_show_password_layout")), (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"bindemail_show_password_checkbox")), !passwordMasked);
		showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flipped per callback instead of reading isChecked, with the input type following
				// the flag.
				passwordMasked = !passwordMasked;
				if(passwordMasked){
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
				
			}
		});
		return view;
	}

	public void setLastStage(Stage lastStage){
		this.lastStage = lastStage;
	}
	
	@Override
	public void onDestroyView() {
		super.onDestroyView();
		// Null when no code was ever successfully requested in this stage.
		if (timer != null) {
			timer.cancel(); // the countdown holds the old view's button
		}
	}

	/**
	 * Drives the get-code button: each tick disables it and shows the whole seconds left, and
	 * finishing re-enables it with the resend label.
	 */
	class ResendCountdown extends CountDownTimer {
		public ResendCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			bindmobile_get_code_btn.setEnabled(true);
			bindmobile_get_code_btn.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			bindmobile_get_code_btn.setEnabled(false);
			// Integer division truncates, so 42500 ms left shows "42s".
			bindmobile_get_code_btn.setText(millisUntilFinished / 1000 + "s");
		}
	}
}

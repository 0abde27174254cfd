/*
 * Runs the second step of changing a phone number: the user types a new number, requests an SMS
 * code for it, and submits both. The bind request sends the username and password held in the
 * controller's user-info cache, together with the new number, the code and the mode string
 * "rebind". On success the number returned by the server is passed under "mobile" to the
 * activity's toBindEmailSuccess step, and failures show the server message. The get-code button
 * uses the same 60-second ResendCountdown pattern as the first step.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.os.CountDownTimer;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.BindMobileRequest;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class ChangeMobileStepTwoStage extends Stage {
	private EditTextWrapper mobileText;
	private EditTextWrapper authCodeText;

	private ResendCountdown timer;

	protected void onBack() {
		requestExit(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_change_mobile_step_two"), null);
		mobileText = new EditTextWrapper(
				(EditText) view.findViewById(ResourcesUtil.getId(getActivity(),
						"bindmobile_mobile_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"bindmobile_mobile_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"bindmobile_mobile_alert")));
		authCodeText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil
				.getId(getActivity(), "bindmobile_code_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"bindmobile_code_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"bindmobile_code_alert")));
		view.findViewById(
				ResourcesUtil.getId(getActivity(), "bindmobile_sure_btn"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// The phone is checked before the code, so a bad number alerts only the
						// number field even when the code is also wrong.
						final String mobile = mobileText.getText();
						String authCode = authCodeText.getText();
						if (!validPhone(mobile)) {
							mobileText.alert();
						} else if (!validCode(authCode)) {
							authCodeText.alert();
						} else {
							// Credentials come from the controller's cache rather than this form,
							// so the cache must already hold the user's username and password.
							new BindMobileRequest(TellanoController.getInstance().getUserInfoCache().getUsername(), TellanoController.getInstance().getUserInfoCache().getPassword(), mobile,authCode, "rebind") {

								@Override
								protected void onBindMobileSuccess(
										String mobilebinded) {
									// Only the returned number goes into the bundle, under the key
									// "mobile".
									Bundle bundle = new Bundle();
									bundle.putString("mobile", mobilebinded);
									((OriginalLoginActivity) getActivity()).toBindEmailSuccess(bundle);
								}

								@Override
								protected void onBindMobileFailed(int errorCode,
										String errorMessage) {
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
		bindmobile_get_code_btn = (Button) view.findViewById(ResourcesUtil
				.getId(getActivity(), "bindmobile_get_code_btn"));
		bindmobile_get_code_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// The number is read at tap time and validated before any request, so no code is
				// requested for an invalid number.
				final String mobile = mobileText.getText();
				if (!validPhone(mobile)) {
					mobileText.alert();
				} else {
					new GetAuthCodeRequest(mobile) {
						protected void onGetAuthCodeSuccess() {
							// Posted to the main thread because the countdown changes the button.
							// The timer is created on the first success and reused after that.
							TellanoController.getInstance().post2MainThread(
									new Runnable() {
										@Override
										public void run() {
											TellanoController.getInstance().showToast(
													"短信验证码已发送到您的手机");
											if (timer == null) {
												timer = new ResendCountdown(60000, 1000);
											}
											timer.start();
										}
									});
						};

						protected void onGetAuthCodeFailed(int errorCode,
								String errorMessage) {
							showErrorMessage(errorMessage);
						};
					}.connect();
				}
			}
		});

		return view;
	}

	/**
	 * Set in onCreateView and read by ResendCountdown, so the countdown updates the button of the
	 * most recently created view.
	 */
	private Button bindmobile_get_code_btn;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel(); // the countdown holds the old view's button
		}
	}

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
			// For example, 30999 ms left gives 30s after integer division. The button is disabled
			// on each tick and re-enabled only in onFinish.
			bindmobile_get_code_btn.setEnabled(false);
			bindmobile_get_code_btn
					.setText((millisUntilFinished / 1000) + "s");
		}

	}
}

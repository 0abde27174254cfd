/*
 * Runs the first step of changing a phone number. It shows the current number from the "mobile"
 * argument partly masked, sends an SMS code to that number, and checks the code the user types. A
 * successful GetAuthCodeRequest starts a 60-second ResendCountdown that keeps the get-code button
 * disabled and counts down on its label. A successful AuthMobileRequest moves the activity to the
 * second step, and a failure of either request shows the server message.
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
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.network.AuthMobileRequest;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;

public class ChangeMobileStepOneStage extends Stage {
	private EditTextWrapper codeText;
	private ResendCountdown timer;
	private String mobile;

	protected void onBack() {
		requestExit(false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_change_mobile_step_one"), null);
		// Requires a "mobile" argument of at least 7 characters, or substring fails. For example,
		// 12345678901 is displayed as 123****8901.
		mobile = getArguments().getString("mobile");
		((TextView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"tv_changeMobile_mobile")))
				.setText("您的手机号码：" + mobile.substring(0, 3) + "****"
						+ mobile.substring(7));
		view.findViewById(ResourcesUtil.getId(getActivity(),
				"register_return_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});
		register_get_code_btn = (Button) view.findViewById(ResourcesUtil
				.getId(getActivity(), "register_get_code_btn"));
		register_get_code_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				new GetAuthCodeRequest(mobile) {
					protected void onGetAuthCodeSuccess() {
						// The toast and the timer are posted to the main thread, where the button
						// that the countdown updates must be touched.
						TellanoController.getInstance().post2MainThread(
								new Runnable() {
									@Override
									public void run() {
										TellanoController.getInstance().showToast(
												"短信验证码已发送到您的手机");
										// The timer is created once per stage and reused on later
										// sends. 60000 ms in 1000 ms ticks gives labels counting
										// down from about 59s.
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
		});

		view.findViewById(
				ResourcesUtil.getId(getActivity(), "register_register_btn"))
				.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						String authCode = codeText.getText();
						// An invalid code only alerts the field, and no request is sent.
						if (!validCode(authCode)) {
							codeText.alert();
						} else {
							new AuthMobileRequest(mobile,authCode) {

								@Override
								protected void onAuthMobileSuccess() {
									((OriginalLoginActivity) getActivity()).toChangeMobileStepTwoStage();
								}

								@Override
								protected void onAuthMobileFailed(int errorCode,
										String errorMessage) {
									showErrorMessage(errorMessage);
								}
								
							}.connect();
						}
					}
				});
		// codeText is built after the listeners that read it. This works because clicks can only
		// arrive once the view has been returned.
		codeText = new EditTextWrapper((EditText) view.findViewById(ResourcesUtil
				.getId(getActivity(), "register_code_edittext")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_code_clear")),
				(ImageView) view.findViewById(ResourcesUtil.getId(getActivity(),
						"register_code_alert")));
		return view;
	}

	/**
	 * Shared with ResendCountdown, which enables and relabels it. It is reassigned on each
	 * onCreateView.
	 */
	private Button register_get_code_btn;

	@Override
	public void onDestroyView() {
		super.onDestroyView();
		if (timer != null) {
			timer.cancel(); // the countdown holds the old view's button
		}
	}

	/**
	 * Declared as an inner, non-static class so it can reach this stage's current button field.
	 */
	class ResendCountdown extends CountDownTimer {
		public ResendCountdown(long millisInFuture, long countDownInterval) {
			super(millisInFuture, countDownInterval);
		}

		@Override
		public void onFinish() {
			register_get_code_btn.setEnabled(true);
			register_get_code_btn.setText("重新获取");
		}

		@Override
		public void onTick(long millisUntilFinished) {
			// Integer division truncates, so 59400 ms left shows as 59s. The button stays disabled
			// until onFinish.
			register_get_code_btn.setEnabled(false);
			register_get_code_btn
					.setText((millisUntilFinished / 1000) + "s");
		}

	}
}

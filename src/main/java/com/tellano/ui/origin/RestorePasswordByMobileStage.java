/*
 * Resets a password using an SMS code sent to the mobile number passed in the fragment's "mobile"
 * argument. The get-code button sends a GetAuthCodeRequest. On success it shows a toast and starts
 * a 60-second countdown that disables that button and shows the seconds left. The submit button
 * validates the code, then the password, then that the two passwords match, and sends a
 * RestorePasswordByMobileRequest. On success it hands the new password to the activity's success
 * stage. The click handlers read the field wrappers and button fields, which onCreateView fills
 * before returning the view.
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
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.network.RestorePasswordByMobileRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;

/**
 * The Class RestorePasswordByMobile.
 */
public class RestorePasswordByMobileStage extends Stage {

    protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
    private EditTextWrapper passwordText;
    private EditTextWrapper confirmPasswordText;
    private EditTextWrapper codeText;
    /**
     * Created on the first successful code request and reused for every later one; stays null if
     * no code was ever requested.
     */
    private ResendCountdown timer;
    /**
     * The stage to return to on back; it stays null unless setLastStage is called first.
     */
    private Stage lastStage;
    /**
     * Kept as a field so ResendCountdown can change its enabled state and label on each tick and
     * at the end.
     */
    private Button restorepassword_by_mobile_get_code_btn;

    /* (non-Javadoc)
     * @see com.tellano.ui.origin.Stage#getLastStage()
     */
    @Override
    public Stage getLastStage() {
        // Replaces the base lookup, which reads the activity's lastStage, with this stage's own
        // field.
        return lastStage;
    }

    /* (non-Javadoc)
     * @see com.tellano.ui.origin.Stage#onBack()
     */
    @Override
    protected void onBack() {
        ((OriginalLoginActivity) this.getActivity()).changeStage(this.getLastStage(), false);
        // With no previous stage, requestExit(true) dispatches login and upgrade events, closes
        // the progress dialog and finishes the activity.
        if (this.getLastStage() == null) {
            this.requestExit(true);
        }
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(this.getActivity(), "sevenga_fragment_restore_password_by_mobile"), null);
        view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_register_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because the success callback below captures it and forwards it.
                final String password = passwordText.getText();
                String confirmPassword = confirmPasswordText.getText();
                String code =codeText.getText();
                // Checks run as code, password, then match, and the first failure stops the click;
                // validCode and validPassword already show a toast and shake, and alert() also
                // marks the field.
                if (!validCode(code)) {
                    codeText.alert();
                    return;
                }
                if (!validPassword(password)) {
                    passwordText.alert();
                    return;
                }
                // A mismatch shows a message but marks neither password field.
                if (!password.equals(confirmPassword)) {
                    showErrorMessage(SevengaString.password_confirm_incorrect);
                    return;
                }
                // The mobile number is the one RestorePasswordStage stored under "mobile" after
                // resolving the user.
                new RestorePasswordByMobileRequest(
                        getArguments().getString("mobile"),
                        code,
                        password) {

                    @Override
                    protected void onRestorePasswordByMobileFailed(int errCode, String errMsg) {
                        showErrorMessage(errMsg);
                    }

                    @Override
                    protected void onRestorePasswordByMobileSuccess() {
                        // The password is sent under "password" so the success stage shows it with
                        // a tip instead of an email.
                        Bundle args = new Bundle();
                        args.putString("password", password);
                        ((OriginalLoginActivity) getActivity()).toRestorePasswordSuccess(args);
                    }

                }.connect();
            }
        });
        view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_by_mobile_return_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });
        restorepassword_by_mobile_get_code_btn =(Button)view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_by_mobile_get_code_btn"));
        restorepassword_by_mobile_get_code_btn.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Sends the code to the same "mobile" argument that the restore request later
                // uses.
                new GetAuthCodeRequest(getArguments().getString("mobile")) {
                    @Override
                    protected void onGetAuthCodeFailed(int errCode, String errMsg) {
                        showErrorMessage(errMsg);
                    }

                    @Override
                    protected void onGetAuthCodeSuccess() {
                        // Runs the toast and timer start on the main thread; CountDownTimer posts
                        // its ticks to the looper of the thread that creates it, and the ticks
                        // change the button.
                        TellanoController.getInstance().post2MainThread(new Runnable() {
                            @Override
                            public void run() {
                                TellanoController.getInstance().showToast("短信验证码已发送到您的手机");
                                if (timer == null) {
                                    // 60 000 ms in total with a tick every 1 000 ms, so the label
                                    // counts down in whole seconds.
                                    timer = new ResendCountdown(60 * 1000, 1000);
                                }
                                // The button stays disabled from the first tick until onFinish, so
                                // a running countdown is normally not started again.
                                timer.start();
                            }
                        });
                    }
                }.connect();
            }
        });
        // Each wrapper groups an edit text with its clear and alert icons; the submit handler
        // reads them through getText() and alert().
        passwordText = new EditTextWrapper(
                (EditText) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_password_edittext")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_password_clear")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_password_alert")));
        this.confirmPasswordText = new EditTextWrapper(
                (EditText) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_confirm_password_edittext")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_confirm_password_clear")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_confirm_password_alert")));
        codeText = new EditTextWrapper(
                (EditText) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_code_edittext")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_code_clear")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "register_code_alert")));
        return view;
    }

    /**
     * Sets the last stage.
     *
     * @param stage the stage
     */
    public void setLastStage(Stage stage) {
        // Must be called before the user navigates back, or onBack takes the exit path.
        this.lastStage = stage;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Null when no code was requested in this view's lifetime.
        if (timer != null) {
            timer.cancel(); // the countdown holds the old view's button
        }
    }

    /**
     * An inner class, so the countdown can reach the fragment's get-code button field.
     */
    class ResendCountdown extends CountDownTimer {

        public ResendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        @Override
        public void onFinish() {
            // Makes the button clickable again and shows the retry label.
            restorepassword_by_mobile_get_code_btn.setEnabled(true);
            restorepassword_by_mobile_get_code_btn.setText("重新获取");
        }

        @Override
        public void onTick(long millisUntilFinished) {
            // Disabled on every tick and labelled with truncated seconds: 42 500 ms left shows
            // "42s".
            restorepassword_by_mobile_get_code_btn.setEnabled(false);
            restorepassword_by_mobile_get_code_btn.setText(millisUntilFinished / 1000 + "s");
        }

    }
}

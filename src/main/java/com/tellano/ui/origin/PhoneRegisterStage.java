/*
 * Registration screen for an account with a username and password, plus an optional phone number
 * that must then come with an SMS code. Clicks drive the flow: the register button first checks
 * the agreement box, then checks each field in order, marks the first bad field with alert(), and
 * only then sends a RegisterRequest. When that request succeeds, the username, password and phone
 * go to the activity's register-success stage. The get-code button sends a GetAuthCodeRequest and,
 * on success, starts a shared ResendCountdown that disables that button for a minute. onCreateView
 * builds the field wrappers and sets the two flags, which the click and checkbox listeners then
 * read.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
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
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserRegisterEvent;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

public class PhoneRegisterStage extends Stage {

    /**
     * Stage to return to on back; it is set by setLastStage, and null means back leaves the
     * screen.
     */
    private Stage lastStage;

    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private EditTextWrapper confirmPasswordText;
    private EditTextWrapper phoneText;
    private EditTextWrapper codeText;

    private CheckBoxWrapper showPasswordCheckBox;
    private CheckBoxWrapper showRulesCheckBox;

    private TextView rulesTextView;

    /**
     * Only the rules checkbox listener sets this; while it is false, register shows a toast and
     * shakes instead of validating.
     */
    protected boolean agreementAccepted = false;
    protected Boolean isChecked_key = true;
    /**
     * True means both password fields hide their text; it starts true, so onCreateView masks them
     * and the show-password box starts unchecked.
     */
    private Boolean passwordMasked = true;

    @Override
    public Stage getLastStage() {
        return lastStage;
    }

    @Override
    protected void onBack() {
        ((OriginalLoginActivity) getActivity()).changeStage(getLastStage(), false);
        // changeStage runs first even when the stage is null; this check then decides whether to
        // exit as well.
        if (getLastStage() == null) {
            requestExit(true);
        }
    }

    /**
     * Key passed to sendLastTimeLoginKey after a successful registration.
     */
    protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_register_phone"), null);

        view.findViewById(ResourcesUtil.getId(getActivity(), "register_register_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The checks run in a fixed order and stop at the first failure, so only one field
                // is flagged per click.
                if(agreementAccepted){
                    final String username = usernameText.getText();
                    final String password = passwordText.getText();
                    String confirmPassword = confirmPasswordText.getText();
                    String phone = phoneText.getText();
                    final String code = codeText.getText();
                    if (!validUsername(username)) {
                        usernameText.alert();
                    } else if (!validPassword(password)) {
                        passwordText.alert();
                    } else if (!password.equals(confirmPassword)) {
                        showErrorMessage(SevengaString.password_confirm_incorrect);
                    } else {
                        // Phone is optional: a non-empty phone must pass validPhone or the click
                        // ends here, while an empty one becomes null so the later checks and the
                        // request treat it as absent.
                        if (VerifyUtil.notEmpty(phone)) {
                            if (!validPhone(phone)) {
                                phoneText.alert();
                                return;
                            }
                        } else {
                            phone = null;
                        }
                        // A phone that is present needs a valid code.
                        if (phone != null && !validCode(code)) {
                            codeText.alert();
                        } else if (VerifyUtil.notEmpty(code) && !validPhone(phone)) {
                            phoneText.alert();
                        } else {
                            // phone is reassigned above, so the anonymous callback needs this
                            // final copy to read it.
                            final String phoneHolder = phone;
                            new RegisterRequest(username, password, null, phone, code) {

                                @Override
                                protected void onRegisterFailed(int errorCode, String errorMessage) {
                                    // The failure is broadcast as a UserRegisterEvent before the
                                    // server's message is shown.
                                    TellanoController.getInstance().getEventManager().dispatchEvent(new UserRegisterEvent(UserRegisterEvent.FAILED, null));
                                    showErrorMessage(errorMessage);
                                }

                                @Override
                                protected void onRegisterSuccess(String username, String password, final String userId, String loginToken) {
                                    TellanoController.getInstance().showProgressDialog(SevengaString.network_loading_login);
                                    TellanoController.getInstance().notifyRegisterSuccess(username, password, userId, "rayjoy");
                                    // These are the keys RegisterSuccessStage.onStart reads; no
                                    // "email" key is put, so that stage skips the email line.
                                    Bundle bundle = new Bundle();
                                    bundle.putString("username", username);
                                    bundle.putString("password", password);
                                    bundle.putString("phone", phoneHolder);
                                    TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
                                    ((OriginalLoginActivity) getActivity()).toRegisterSuccess(bundle);
                                }

                            }.connect();
                        }
                    }
                }else{
                TellanoController.getInstance().showToast(SevengaString.please_accept_agreement);
                shake();
            }
            }
        });

        view.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBack();
            }
        });

        register_get_code_btn = (Button) view.findViewById(ResourcesUtil.getId(getActivity(), "register_get_code_btn"));
        register_get_code_btn.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                String phone = phoneText.getText();
                if (!validPhone(phone)) {
                    phoneText.alert();
                } else {
                    new GetAuthCodeRequest(phone) {
                        @Override
                        protected void onGetAuthCodeSuccess() {
                            TellanoController.getInstance().post2MainThread(new Runnable() {

                                @Override
                                public void run() {
                                    TellanoController.getInstance().showToast("短信验证码已发送到您的手机");
                                    // The countdown is built once and reused; calling start()
                                    // again restarts it from a full 60 seconds, ticking once per
                                    // second.
                                    if (timer == null) {
                                        timer = new ResendCountdown(60 * 1000, 1 * 1000);
                                    }
                                    timer.start();
                                }
                            });
                        }

                        @Override
                        protected void onGetAuthCodeFailed(int errorCode, String errorMessage) {
                            showErrorMessage(errorMessage);
                        }

                    }.connect();
                }
            }
        });
        // Each field joins its EditText with its clear and alert icons in an EditTextWrapper,
        // which the click handlers use for getText() and alert().
        EditText usernameEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "register_username_edittext"));
        ImageView usernameClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_username_clear"));
        ImageView usernameAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_username_alert"));
        usernameText = new EditTextWrapper(usernameEdit, usernameClear, usernameAlert);
        EditText passwordEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "register_password_edittext"));
        ImageView passwordClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_password_clear"));
        ImageView passwordAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_password_alert"));
        passwordText = new EditTextWrapper(passwordEdit, passwordClear, passwordAlert);

        EditText confirmPasswordEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_edittext"));
        ImageView confirmPasswordClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_clear"));
        ImageView confirmPasswordAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_confirm_password_alert"));
        confirmPasswordText = new EditTextWrapper(confirmPasswordEdit, confirmPasswordClear, confirmPasswordAlert);

        EditText phoneEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_edittext"));
        ImageView phoneClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_clear"));
        ImageView phoneAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_alert"));
        phoneText = new EditTextWrapper(phoneEdit, phoneClear, phoneAlert);
        EditText codeEdit = (EditText) view.findViewById(ResourcesUtil.getId(getActivity(), "register_code_edittext"));
        ImageView codeClear = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_code_clear"));
        ImageView codeAlert = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_code_alert"));
        codeText = new EditTextWrapper(codeEdit, codeClear, codeAlert);
        // Applies the starting mask state before the checkbox can change it.
        if (passwordMasked) {
            passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
            confirmPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
        }

        View showPasswordLayout = view.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_layout"));
        ImageView showPasswordImage = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "register_show_password_checkbox"));
        showPasswordCheckBox = new CheckBoxWrapper(showPasswordLayout, showPasswordImage, !passwordMasked);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The flag is flipped on each callback rather than taken from isChecked, and both
                // password fields then get the matching input type.
                passwordMasked = !passwordMasked;

                if (passwordMasked) {
                    passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                    confirmPasswordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
                } else {
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                    confirmPasswordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }

            }
        });

        // Tapping the underlined rules text opens the agreement page stage.
        rulesTextView = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_tv"));
        rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rulesTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).toPopupwindowStage();
            }
        });

        View showRulesLayout = view.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_layout"));
        ImageView showRulesImage = (ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "guest_register_rules_checkbox"));
        showRulesCheckBox = new CheckBoxWrapper(showRulesLayout, showRulesImage, agreementAccepted);
        showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Copies the box's state into agreementAccepted, which the register button reads
                // on each click.
                if (isChecked) {
                    agreementAccepted = true;
                } else {
                    agreementAccepted = false;
                }

            }
        });

        return view;
    }

    public void setLastStage(Stage lastStage) {
        this.lastStage = lastStage;
    }

    /**
     * Reassigned in each onCreateView; ResendCountdown reads this field rather than a captured
     * view, so its ticks reach the newest button.
     */
    private Button register_get_code_btn;

    /**
     * Null until the first successful code request.
     */
    private ResendCountdown timer;

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        if (timer != null) {
            timer.cancel(); // the countdown holds the old view's button
        }
    }

    /**
     * Locks the get-code button while the wait runs and restores it at the end.
     */
    class ResendCountdown extends CountDownTimer {
        public ResendCountdown(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }

        /**
         * 计时完毕时触发
         */
        @Override
        public void onFinish() {
            // Re-enables the button and changes its label to the retry text.
            register_get_code_btn.setEnabled(true);
            register_get_code_btn.setText("重新获取");
        }

        /**
         * 计时过程显示
         */
        @Override
        public void onTick(long millisUntilFinished) {
            register_get_code_btn.setEnabled(false);
            // Shows whole seconds left, truncated: 59999 ms shows "59s" and 999 ms shows "0s".
            register_get_code_btn.setText(millisUntilFinished / 1000 + "s");
        }
    }

}

/*
 * Form that turns the current guest account into a named account with a password and an optional
 * email. The upgrade button only warns until the agreement box is ticked. Once ticked, it takes
 * the guest token and user id from the user info cache, validates the fields and sends a
 * GuestUpgradeRequest with the password as typed. On success it records the account in the local
 * database and notifies the controller using the MD5 digest of the password, then opens the
 * message stage with a summary of the new credentials. getLastStage returns whatever setLastStage
 * last stored.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.network.GuestUpgradeRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

/**
 * 游客 使用邮箱升级
 */

public class GuestUpgradeEmailStage extends  Stage {

    /**
     * Same value as in FastLoginStage; sent through sendLastTimeLoginKey once the upgrade
     * succeeds.
     */
    protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";

    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private EditTextWrapper emailText;
    /**
     * Starts false, so the rules box starts unticked and upgrade clicks only toast and shake until
     * the user ticks it.
     */
    private boolean agreementAccepted;
    /**
     * Starts true, unlike FastLoginStage, so the password field opens masked and the show-password
     * box unchecked.
     */
    private boolean passwordMasked = true;

    private CheckBoxWrapper showPasswordCheckBox;
    private CheckBoxWrapper showRulesCheckBox;

    private DBHelper dbHelper;
    /**
     * Null until setLastStage is called; nothing in this class assigns it otherwise.
     */
    private Stage lastStage;
    private TextView rulesTextView;

    /**
     * Overrides the Stage accessor so callers get the stage stored by setLastStage.
     */
    @Override
    public  Stage getLastStage(){
        return lastStage;
    }
    public void setLastStage(Stage stage){
        lastStage = stage;
    }

    @Override
    protected void onBack()
    {
        super.onBack();
        requestExit(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_guest_upgrade_email"), null);

        // dbHelper is fetched before the listeners are set, so it is ready by the time an upgrade
        // succeeds.
        dbHelper = TellanoController.getInstance().getDBHelper();

        view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_upgrade_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View view) {

                if(agreementAccepted == true)
                {
                    // The token and user id identify the guest being upgraded and come from the
                    // cache, not from the form.
                    UserInfoCache userInfo = TellanoController.getInstance().getUserInfoCache();
                    String loginToken = userInfo.getLoginToken();
                    String userId = userInfo.getUserId();

                    String username = usernameText.getText();
                    String password = passwordText.getText();
                    String email = emailText.getText();
                    // Fields are checked in order and only the first failure alerts. The email is
                    // optional: an empty one skips validEmail and is sent as null, while a
                    // non-empty one must pass it.
                    if (!validUsername(username)) {
                        usernameText.alert();
                    } else if (!validPassword(password)) {
                        passwordText.alert();
                    } else if (VerifyUtil.notEmpty(email) && !validEmail(email)){
                        emailText.alert();
                    } else {
                        if (!VerifyUtil.notEmpty(email)) {
                            email = null;
                        }

                        // email is reassigned above, so it is not effectively final; this copy is
                        // what the anonymous callback can capture.
                        String email_tmp = email;
                        new GuestUpgradeRequest(username, password, email, loginToken, userId, null, null) {
                            @Override
                            protected void onGuestUpgradeFailed(int status, String message) {
                                showErrorMessage(message);
                            }

                            @Override
                            protected void onGuestUpgradeSuccess(final String username, final String password,
                                                                 final String userId, final String displayName,
                                                                 final String loginToken, final String userType) {

                                // The login key is sent on the callback's own thread; the rest is
                                // posted to the main thread because it uses the activity and opens
                                // a stage.
                                TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
                                //升级成功后更新或插入数据库
                                TellanoController.getInstance().post2MainThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
                                        // SP保存
                                        TellanoController.getInstance().sendMarkToSP(false);

                                        long loginTime = System.currentTimeMillis();
                                        // The database row gets the MD5 digest of the password and
                                        // the username as display name, while the notice below
                                        // passes the server's displayName.
                                        dbHelper.insertOrUpdate(username, PTMD5Util.md5(password), userId, username, loginToken, userType, loginTime, 1);

                                        TellanoController.getInstance().notifyGuestUpgradeSuccess(username, PTMD5Util.md5(password), userId, displayName, loginToken, userType);

                                        // Lists name and password and adds the email only when one
                                        // was given; with no email the hint is two CRLF-ended
                                        // lines.
                                        StringBuilder hint = new StringBuilder();
                                        hint.append(SevengaString.username_hint).append(" : ").append(username).append("\r\n");
                                        hint.append(SevengaString.password_hint).append(" : ").append(password).append("\r\n");
                                        if (VerifyUtil.notEmpty(email_tmp)) {
                                            hint.append(SevengaString.email_hint).append(" : ").append(email_tmp).append("\r\n");
                                        }
                                        Bundle bundle = new Bundle();
                                        // getActivity() must still be attached when this runnable
                                        // runs, since the title lookup and stage switch use it
                                        // directly.
                                        bundle.putString("title", getActivity().getResources()
                                                .getString(
                                                        ResourcesUtil.getStringId(getActivity(),
                                                                "sevenga_register_success_hint")));
                                        bundle.putString("message", hint.toString());
                                        ((OriginalLoginActivity)getActivity()).toErrorMessageStage(bundle);
                                    }
                                });
                            }
                        }.connect();
                    }


                } else {
                    // Without the agreement nothing is validated or sent.
                    TellanoController.getInstance().showToast(SevengaString.please_accept_agreement);
                    shake();
                }
            }
        });

        // Created with agreementAccepted, which starts false, so the box matches the flag at
        // start.
        showRulesCheckBox = new CheckBoxWrapper(
                view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_layout")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_checkbox")),
                agreementAccepted
        );

        // Copies isChecked straight into agreementAccepted, unlike the password box, which flips
        // its flag.
        showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked == true)
                {
                    agreementAccepted = true;
                }else {
                    agreementAccepted = false;
                }
            }
        });

        view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_return_btn")).setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onBack();
                    }
                });
        // Underlined to mark the rules text as a link; a click opens the popup stage through the
        // activity.
        rulesTextView = (TextView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_tv"));
        rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);


        rulesTextView.setOnClickListener(
                new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        ((OriginalLoginActivity) getActivity()).toPopupwindowStage();
                    }
                });




        // Each wrapper groups an input with its clear and alert icons; the click handler calls
        // alert() on the first invalid one.
        usernameText = new EditTextWrapper(
                (EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_alert"))
        );
        passwordText = new EditTextWrapper(
                (EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_alert"))
        );
        emailText = new EditTextWrapper(
                (EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_email_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_email_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_email_alert"))
        );
        // Runs on a fresh stage because passwordMasked starts true, so the field opens hidden.
        if(passwordMasked == true)
        {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }
        showPasswordCheckBox = new CheckBoxWrapper(
                view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_show_password_layout")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_show_password_checkbox")),
                !passwordMasked
        );


        // Flips passwordMasked on every change regardless of isChecked: true hides the characters,
        // false shows them with the visible-password variation.
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                passwordMasked = !passwordMasked;
                if(passwordMasked == true)
                {
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                }else {
                    passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                }
            }
        });

        return  view;
    }
}

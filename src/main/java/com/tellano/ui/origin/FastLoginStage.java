/*
 * Login screen that either signs an existing user in with a name and password or, when both fields
 * start empty, fetches a guest account and fills the fields with it. onCreateView wires the
 * buttons, prefills the fields from the controller's user info cache and may start the guest
 * request. loginClick validates input and sends the password as its MD5 digest. On success it
 * notifies the controller, stores the account in the database, then opens the gift stage or
 * finishes the login. A new guest account is saved as a screenshot in the gallery, asking for
 * storage permission first if needed.
 */
package com.tellano.ui.origin;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.text.InputType;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.FastLoginRequest;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

/**
 * 快速登录界面
 */

public class FastLoginStage extends Stage {

    /**
     * Also persisted through saveLastStageKey at the end of onCreateView as the login entry point,
     * so renaming it changes that stored key.
     */
    private static final String TAG = "FastLoginStage";
    protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";

    private EditTextWrapper usernameText;
    private EditTextWrapper passwordText;
    private CheckBoxWrapper showPasswordCheckBox;
    /**
     * Starts false, so the password field keeps the layout's input type and the show-password box
     * starts checked; each checkbox change flips it instead of reading isChecked.
     */
    private boolean passwordMasked = false;
    private ImageView btnClose;
    private DBHelper dbHelper;

    /**
     * Checks the name, then the password, and alerts only the first failure, so a blank name with
     * a bad password shows just the name alert. The request carries the MD5 digest of the
     * password, connect() starts it, and the callbacks below handle the outcome.
     */
    private void loginClick() {
        String username = usernameText.getText();
        String password = passwordText.getText();
        if (!validUsernameBlank(username)) {
            usernameText.alert();
        } else if (!validPassword(password)) {
            passwordText.alert();
        } else {
            new LoginRequest(username, PTMD5Util.md5(password)) {
                @Override
                protected void onLoginFailed(int status, String message) {
                    showErrorMessage(message);
                }
                @Override
                protected void onLoginSuccess(final String username, final String password,
                                              final String userId, final String displayName,
                                              final String loginToken, final String userType) {

                    // saveLoginFrequency runs before the gift check below reads getLoginFrequency,
                    // so keep these controller calls ahead of that check.
                    TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName,
                            loginToken, userType);
                    TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
                    TellanoController.getInstance().saveLoginFrequency();
                    TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
                    // SP保存
                    TellanoController.getInstance().sendMarkToSP(false);

                    //login success 后更新或插入数据库
                    TellanoController.getInstance().post2MainThread(new Runnable() {
                        @Override
                        public void run() {
                            long loginTime = System.currentTimeMillis();
                            dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, loginTime, 1);
                        }
                    });

                    // 第2次或第7次登录且未领取礼包时，进入领取礼包界面
                    if (!TellanoController.getInstance().getUserInfoCache().getClickGetGift() && (TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 2 || TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 7)) {
                        // Reached only when the gift is unclaimed and the login count is exactly 2
                        // or 7; a count of 3 or 8 takes the else branch. The keys put here are the
                        // ones GetGiftStage.onBack reads to finish the login later, where the
                        // absent tpName and tpUserId come back as null.
                        Bundle bundle = new Bundle();
                        bundle.putString("loginType", "normalLogin");
                        bundle.putString("userId", userId);
                        bundle.putString("displayName", displayName);
                        bundle.putString("loginToken", loginToken);
                        bundle.putString("userType", userType);
                        ((OriginalLoginActivity)getActivity()).toGetGiftStage(bundle);
                    } else
                    {
                        // Without the gift stage the login is finished here with null third-party
                        // fields, and requestExit(false) leaves the stage, while back and close
                        // exit with true.
                        TellanoController.getInstance().notifyLoginSuccess("normalLogin", userId, displayName, loginToken, userType, null, null);
                        requestExit(false);
                    }
                }
            }.connect();

        }
    }

    /**
     * Fetches a fresh guest account; success work is posted to the main thread because it sets
     * view text, and a failure only shows the server message.
     */
    private void requestGuest() {
        new FastLoginRequest() {
            @Override
            protected void onFastLoginSuccess(final String username, final String password,
                                              String userId, String displayName,
                                              String loginToken, String userType) {
                TellanoController.getInstance().post2MainThread(new Runnable() {
                    @Override
                    public void run() {
                        // Fills both fields and caches the name and password, which are the values
                        // onCreateView reads back to prefill the form.
                        usernameText.setText(username);
                        passwordText.setText(password);
                        TellanoController.getInstance().getUserInfoCache().saveUsername(username);
                        TellanoController.getInstance().getUserInfoCache().savePassword(password);
                        TellanoController.getInstance().notifyRegisterSuccess(username, password, userId, userType);
                        if (getActivity() == null) {
                            return; // the stage was left before the guest account came
                        }
                        //返回游客临时账号可以截屏
                        //截图保存到相册需要存储权限
                        if (ContextCompat.checkSelfPermission(getActivity(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
                            requestPermissions(
                                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                                    110);
                        } else {
                            TellanoController.getInstance().showToast(getContext().getResources()
                                    .getString(
                                            ResourcesUtil.getStringId(getContext(), "sevenga_tourist_tip")));
                            screenshot();
                        }
                    }
                });
            }
            @Override
            protected void onFastLoginFailed(int status, String message) {
                showErrorMessage(message);
            }
        }.connect();
    }

    /**
     * Captures the whole window, with the filled-in guest name and password, from the decor view's
     * drawing cache and adds it to the gallery titled "tourist account" with no description. Needs
     * an attached activity, since getActivity() is used without a check.
     */
    private void screenshot() {
        //构建Bitmap
        View view = getActivity().getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap bitmap = view.getDrawingCache();

        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "tourist account",null);

    }
    /**
     * Exits with true like the close button, whereas a finished login exits with false.
     */
    @Override
    protected void onBack()
    {
        super.onBack();
        requestExit(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view =  inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_fast_login"), null);
            btnClose = ((ImageView) view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_stage_close_btn")));
            btnClose.setOnClickListener(
                new View.OnClickListener()
                    {
                        @Override
                        public void onClick(View view)
                        {
                            requestExit(true);
                        }
                    }
            );

        view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_login_btn")).setOnClickListener(
                new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loginClick();
            }
        });

        view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_to_register_btn")).setOnClickListener(
            new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    ((OriginalLoginActivity)getActivity()).toRegister();
                }
                });

        usernameText = new EditTextWrapper(
                (EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_username_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_username_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_username_alert"))
        );

        passwordText = new EditTextWrapper(
                (EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_password_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_password_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_password_alert"))
        );
        // Skipped with the default false flag; the checkbox below starts checked because it takes
        // !passwordMasked.
        if(passwordMasked == true)
        {
            passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        }

        showPasswordCheckBox = new CheckBoxWrapper(
                view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_show_password_layout")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "fast_login_show_password_checkbox")),
                !passwordMasked
        );

        // Flips passwordMasked on every change regardless of isChecked: true sets the hiding
        // password variation, false the visible-password variation.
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

        // Prefills from the user info cache, where the guest callback stores the account it
        // receives.
        usernameText.setText(TellanoController.getInstance().getUserInfoCache().getUsername());
        passwordText.setText(TellanoController.getInstance().getUserInfoCache().getPassword());


        // A guest account is requested only when both fields are empty, as on a first run with
        // nothing cached; a cached name alone skips it.
        if ( TextUtils.isEmpty(usernameText.getText() ) && TextUtils.isEmpty(passwordText.getText() ) )
        {
            requestGuest();
        }

        TellanoController.getInstance().saveLastStageKey(TAG);// 保存登录入口
        dbHelper = TellanoController.getInstance().getDBHelper();
        return  view;
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String permissions[],@NonNull int[] grantResults) {
        // Only code 110 from the guest path is handled; a denial or an empty result, as when the
        // dialog is cancelled, skips the screenshot.
        switch (requestCode) {
            case 110:
                if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    screenshot();
                }
                break;

            default:
                break;
        }
    }
}

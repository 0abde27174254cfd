/*
 * Shows the credentials of a newly registered account and logs in with them. onStart copies the
 * username, password and optional email and phone from the arguments into fields and prints them
 * as "label : value" lines; the login button later uses those same fields. Pressing the button
 * saves a screenshot of the window to the image gallery, asking for storage permission first if
 * needed, and sends a LoginRequest with the MD5 of the password. On success the login is stored
 * through DBHelper, and the flow goes either to the gift stage or straight to exit.
 */
package com.tellano.ui.origin;

import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.annotation.NonNull;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.network.LoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

public class RegisterSuccessStage extends Stage {

    private TextView messageText;
    private TextView bindText;
    private String username;
    private String password;
    private String email;
    private String phone;
    private DBHelper dbHelper;

    /**
     * Captures the whole window through the decor view's drawing cache and inserts the bitmap into
     * MediaStore, so the credentials shown on screen end up in the gallery.
     */
    private void  screenshot(){
        View decorView = getActivity().getWindow().getDecorView();
        decorView.setDrawingCacheEnabled(true);
        decorView.buildDrawingCache();
        Bitmap bitmap = decorView.getDrawingCache();
        MediaStore.Images.Media.insertImage(getActivity().getContentResolver(), bitmap, "游戏账号", null);
    }

    @Override
    protected void onBack() {
        requestExit(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_register_success"), null);
        view.findViewById(ResourcesUtil.getId(getActivity(), "registersuccess_loginnow_btn")).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Without permission the screenshot waits for onRequestPermissionsResult; the
                // login below starts at once either way and does not wait for the user's answer.
                if (ContextCompat.checkSelfPermission(getActivity(),
                        android.Manifest.permission.WRITE_EXTERNAL_STORAGE)
                        != PackageManager.PERMISSION_GRANTED) {
                    requestPermissions(
                            new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE},
                            110);
                }else{
                    screenshot();
                }
                // The password kept from the arguments is plain text; the request receives its MD5
                // hash.
                new LoginRequest(username, PTMD5Util.md5(password)) {
                    @Override
                    protected void onLoginSuccess(String username, String password, String userId, String displayName, String loginToken, String userType) {
                        TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, loginToken, userType);
                        TellanoController.getInstance().saveLoginFrequency();
                        TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userId, loginToken);
                        TellanoController.getInstance().sendMarkToSP(false);

                        // username and password here are the callback's parameters, which hide the
                        // fields of the same name; the row is stamped with the current time and
                        // the flag 1.
                        TellanoController.getInstance().post2MainThread(new Runnable() {
                            @Override
                            public void run() {
                                long currentTime = System.currentTimeMillis();
                                dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, currentTime, 1);
                            }
                        });
                        // The gift stage opens only when the gift has not been claimed and the
                        // stored login count is exactly 2 or 7; a third login, for example, goes
                        // straight to notifyLoginSuccess and exit.
                        if (!TellanoController.getInstance().getUserInfoCache().getClickGetGift() && (TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 2 || TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 7)) {
                            Bundle bundle = new Bundle();
                            bundle.putString("loginType","normalLogin");
                            bundle.putString("userId",userId);
                            bundle.putString("displayName",displayName);
                            bundle.putString("loginToken",loginToken);
                            bundle.putString("userType",userType);

                            ((OriginalLoginActivity) getActivity()).toGetGiftStage(bundle);
                        } else {
                            TellanoController.getInstance().notifyLoginSuccess("normalLogin", userId, displayName, loginToken, userType, null,null);
                            requestExit(false);
                        }
                    }

                    @Override
                    protected void onLoginFailed(int errorCode, String errorMessage) {
                        showErrorMessage(errorMessage);
                    }
                }.connect();
            }
        });
        messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "registersuccess_message"));
        bindText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_register_bind_text"));
        dbHelper = TellanoController.getInstance().getDBHelper();
        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode,
                                           @NonNull String[] permissions, @NonNull int[] grantResults) {
        switch (requestCode) {
            // 110 matches the code passed to requestPermissions above; the screenshot runs only if
            // the first result is a grant.
            case 110:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    screenshot();
                }
        }
    }
    @Override
    public void onStart() {
        super.onStart();
        // With no arguments nothing is filled in, and the fields stay null for the login request.
        Bundle bundle = getArguments();
        if (bundle != null) {
            username = bundle.getString("username");
            password = bundle.getString("password");
            email = bundle.getString("email");
            phone = bundle.getString("phone");
            StringBuilder sbuilder = new StringBuilder();
            sbuilder.append(SevengaString.username_hint);
            sbuilder.append(" : ");
            sbuilder.append(username);
            sbuilder.append("\r\n");
            sbuilder.append(SevengaString.password_hint);
            sbuilder.append(" : ");
            sbuilder.append(password);
            sbuilder.append("\r\n");
            // The email and phone lines appear only when non-empty; the phone register stage
            // passes no email.
            if(VerifyUtil.notEmpty(email)){
                sbuilder.append(SevengaString.email_hint);
                sbuilder.append(" : ");
                sbuilder.append(email);
                sbuilder.append("\r\n");
            }
            if(VerifyUtil.notEmpty(phone)){
                sbuilder.append(SevengaString.phone_hint);
                sbuilder.append(" : ");
                sbuilder.append(phone);
                sbuilder.append("\r\n");
            }
            messageText.setText(sbuilder.toString());
            // A static flag on TellanoController decides whether the bind hint is shown.
            if(TellanoController.register){
                bindText.setVisibility(View.VISIBLE);
            }else{
                bindText.setVisibility(View.GONE);
            }
            TellanoController.getInstance().showToast("为便于妥善保存游戏账号，已截图保存至您的相册中。");
        }
    }

}

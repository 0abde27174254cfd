/*
 * First step of password recovery: a single field takes either an email or a mobile number. Submit
 * tries the email format first. For a valid email it sends a RestorePasswordRequest and, on
 * success, forwards the address under "email" to the success stage. For a valid phone it resolves
 * the user with GetUserByMobileRequest and opens the mobile reset stage with "mobile" and
 * "username". Any other input shows an error and marks the field. Both back routes return to
 * lastStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.network.GetUserByMobileRequest;
import com.tellano.network.RestorePasswordRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

/**
 * The Class RestorePassword.
 */
public class RestorePasswordStage extends Stage {

    private EditTextWrapper emailText;
    /**
     * The stage to return to; both onBack and the return button hand it to changeStage.
     */
    private Stage lastStage;

    /* (non-Javadoc)
     * @see com.tellano.ui.origin.Stage#getLastStage()
     */
    @Override
    public Stage getLastStage() {
        // Uses this stage's own field instead of the activity's lastStage that the base method
        // reads.
        return lastStage;
    }

    /* (non-Javadoc)
     * @see com.tellano.ui.origin.Stage#onBack()
     */
    @Override
    protected void onBack() {
        ((OriginalLoginActivity) this.getActivity()).changeStage(lastStage, false);
    }

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(ResourcesUtil.getLayoutId(this.getActivity(), "sevenga_fragment_restore_password"), null);

        view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_sure_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Final because both request callbacks capture it.
                final String emailOrMobile = emailText.getText();
                // VerifyUtil returns null for valid input, as in Stage's valid helpers; the email
                // test runs first, so input that passes both checks takes the email route.
                if(VerifyUtil.verifyEmail(emailOrMobile)==null) {
                    new RestorePasswordRequest(emailOrMobile) {
                        @Override
                        protected void onRestorePasswordFailed(int errCode, String errMsg) {
                            showErrorMessage(errMsg);
                        }

                        @Override
                        protected void onRestorePasswordSuccess() {
                            Bundle args = new Bundle();
                            args.putString("email", emailOrMobile);
                            ((OriginalLoginActivity) getActivity()).toRestorePasswordSuccess(args);
                        }
                    }.connect();
                }else if (VerifyUtil.verifyPhone(emailOrMobile)==null){
                    // This request changes no password; it only looks up the account before the
                    // SMS reset stage.
                    new GetUserByMobileRequest(emailOrMobile){
                        @Override
                        protected void onGetUserByMobileFailed(int errCode, String errMsg) {
                            showErrorMessage(errMsg);
                        }

                        @Override
                        protected void onGetUserByMobileSuccess(String username) {
                            Bundle args = new Bundle();
                            // RestorePasswordByMobileStage reads this key for both its code
                            // request and its reset request.
                            args.putString("mobile", emailOrMobile);
                            args.putString("username",username);
                            ((OriginalLoginActivity) getActivity()).toRestorePasswordByMobile(args);
                        }
                    }.connect();
                }else {
                    // Input matched neither format, so a combined message is shown and the field
                    // is marked.
                    showErrorMessage(SevengaString.valid_email_mobile);
                    emailText.alert();
                }
            }
        });
        // Does the same as onBack.
        view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_return_btn")).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                ((OriginalLoginActivity) getActivity()).changeStage(lastStage, false);
            }
        });
        emailText = new EditTextWrapper(
                (EditText) view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_username_edittext")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_username_clear")),
                (ImageView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepassword_username_alert")));
        return view;
    }

    /**
     * Sets the last stage.
     *
     * @param stage the stage
     */
    public void setLastStage(Stage stage) {
        this.lastStage = stage;
    }

}

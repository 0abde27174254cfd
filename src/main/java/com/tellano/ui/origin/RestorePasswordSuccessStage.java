/*
 * Shows the result of a password reset. It reads its arguments in onStart, after onCreateView has
 * bound the two text views. An "email" argument is shown as is. Otherwise a "password" argument is
 * shown under an alternate tip. The confirm button dispatches a UserLoginEvent and then leaves
 * through onBack.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserLoginEvent;
import com.tellano.utils.ResourcesUtil;

/**
 * The Class RestorePasswordSuccess.
 */
public class RestorePasswordSuccessStage extends Stage {

	private TextView messageText;
	private TextView tipText;
	private String email;

    /* (non-Javadoc)
     * @see com.tellano.ui.origin.Stage#onBack()
     */
    @Override
	protected void onBack() {
		// requestExit(false) skips the success events, closes the progress dialog and finishes the
		// activity.
		requestExit(false);
	}

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onCreateView(android.view.LayoutInflater, android.view.ViewGroup, android.os.Bundle)
     */
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(this.getActivity(), "sevenga_fragment_restore_password_success"), null);
		view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepasswordsuccess_sure_btn")).setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {

				// Sends the login event here, because requestExit(false) in onBack does not send
				// it.
				TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
				onBack();
			}
		});
		messageText = (TextView) view.findViewById(ResourcesUtil.getId(this.getActivity(), "restorepasswordsuccess_message"));
		tipText=(TextView)view.findViewById(ResourcesUtil.getId(getActivity(),"restorepasswordsuccess_msg"));
		return view;
	}

    /* (non-Javadoc)
     * @see android.support.v4.app.Fragment#onStart()
     */
    @Override
    public void onStart() {
        super.onStart();
        Bundle args = getArguments();
        // With no arguments, both text views keep their layout text.
        if(args!=null) {
            // An email wins over a password; if neither is set or both are empty, nothing changes.
            if(!TextUtils.isEmpty(args.getString("email"))){
                email = args.getString("email");
                messageText.setText(email);
            }else if(!TextUtils.isEmpty(args.getString("password"))){
                // Shows a tip that replaces the layout default when a password is displayed.
                tipText.setText(getContext().getResources().getString(ResourcesUtil.getStringId(getContext(),"sevenga_rspass_tip")));
                messageText.setText(args.getString("password"));
            }

        }
    }

}

/*
 * Confirmation stage shown after a successful email or mobile binding. onStart reads the
 * arguments: a non-empty email selects the email hint and shows the address; otherwise a non-empty
 * mobile selects the mobile hint and shows the number. With neither, the layout's own text stays.
 * The confirm button dispatches UserLoginEvent(1, null) through the controller, then leaves the
 * same way as back, via requestExit(true).
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.UserLoginEvent;
import com.tellano.utils.ResourcesUtil;

public class BindEmailSuccessStage extends Stage {

	protected static final String LastStage_KEY = "LastStage_KEY";
	private TextView messageText;
	private TextView hintText;
	/**
	 * Holds the shown address after onStart; it is set only in the email branch.
	 */
	private String email;

	BindEmailStage bindemailstage = new BindEmailStage();
	
	String TouristLoginStage = "TouristLoginStage";
	String LoginStage = "LoginStage";
	String LoginTwoStage = "LoginTwoStage";
	Bundle bundle = new Bundle();
	
	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_bind_email_success"),
				null);

		view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_sure_btn")).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
						onBack();
					}
				});
		messageText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "bindemailsuccess_message"));
		hintText = (TextView) view.findViewById(ResourcesUtil.getId(getActivity(),
				"bindemailsuccess_text"));
		return view;
	}

	@Override
	public void onStart() {
		super.onStart();

		Bundle bundle = getArguments();
		if (bundle != null) {
			// Email is checked first, so a bundle carrying both keys shows the email. The email
			// stage sends an email key, while the mobile stage sends only a mobile key.
			if (!TextUtils.isEmpty(bundle.getString("email"))) {
				hintText.setText(ResourcesUtil.getStringId(getActivity(),
						"sevenga_bind_email_success_hint"));
				email = bundle.getString("email");
				messageText.setText(email);
			} else if (!TextUtils.isEmpty(bundle.getString("mobile"))) {
				hintText.setText(ResourcesUtil.getStringId(getActivity(),
						"sevenga_bind_mobile_success_hint"));
				String mobile = bundle.getString("mobile");
				messageText.setText(mobile);
			}
		}
	}

}

/*
 * Asks the user to confirm before a third-party login. On confirm it reads the platform name from
 * the "tpName" argument and asks the controller's third-party manager to start that platform's
 * login. A missing argument or name only logs a warning. Back and the return button both go to
 * getLastStage(), which here is the base version that reads the activity's lastStage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

/**
 * 第三方登录时的提醒
 * The Class SwichtReminding.
 */
public class SwichtRemindingStage extends Stage {
	
	@Override
	protected void onBack() {
		((OriginalLoginActivity) this.getActivity()).changeStage(this.getLastStage(), false);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(this.getActivity(),"sevenga_fragment_swicht_reminding"), null);
		// 继续
		view.findViewById(ResourcesUtil.getId(this.getActivity(), "swicht_sure_btn")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// 开始第三方请求
				Bundle args = SwichtRemindingStage.this.getArguments();
				// Stays null when the fragment has no arguments or no "tpName" key, which leads to
				// the warning branch.
				String tpName = null;
				if (args != null) {
					tpName = args.getString("tpName");
				}
				
				if (tpName != null) {
					// The platform is looked up by the exact stored name, and login starts with a
					// null argument.
					TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName).requestLogin(null);
				} else {
					PTDebug.log_warning("SwichtRemindingStage ======>>>>  tpName = null");
				}
			}

		});
		view.findViewById(ResourcesUtil.getId(this.getActivity(), "swicht_reminding_return")).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				onBack();
			}

		});
		
		return view;
	}

}

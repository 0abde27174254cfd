/*
 * Shows an upgrade reminder for a third platform chosen on the tourist login screen. Confirm reads
 * the "tpName" argument and asks that platform to bind. Back and the return button instead hand
 * control to lastStage through changeStage, so this stage never exits by itself. lastStage holds
 * only what setLastStage stored.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.utils.ResourcesUtil;

public class UpgradeRemindingStage extends Stage {
	private Stage lastStage;

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		View self = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_upgrade_reminding"), null);

		// 游客升级提示
		View sureButton = self.findViewById(ResourcesUtil.getId(getActivity(), "upgrade_sure_btn"));
		sureButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = getArguments();
				String tpName = null;
				// With no arguments or no "tpName" key, nothing is requested and only a log line
				// is written.
				if (bundle != null) {
					tpName = bundle.getString("tpName");
				}
				if (tpName != null) {
				    // The looked-up platform is used directly, so the name must match a registered
				    // platform.
				    ThirdPlatform tp = TellanoController.getInstance()
	                        .getThirdPlatformManager()
	                        .getThirdPlatformByName(tpName);
				    tp.requestBind();
				}else{
					PTDebug.log_operation("UpgradeRemindingStage ======>>>>  tpName = null");
				}

			}
		});

		// 提示返回
		View returnButton = self.findViewById(ResourcesUtil.getId(getActivity(), "upgrade_reminding_return"));
		returnButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				onBack();
			}
		});

		return self;
	}

    @Override
    protected void onBack() {
        ((OriginalLoginActivity)getActivity()).changeStage(getLastStage(), false);
    }

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}

}

/*
 * Shows the upgrade choices for a guest account: icons for the GoogleGame, Facebook and VK
 * platforms plus an upgrade button, each leading to another stage of OriginalLoginActivity.
 * onCreateView first collects the tp_name of each binding the controller holds, and only then
 * calls initThirdPlatformLayout. That method hides options that are already bound, hides
 * GoogleGame when the platform reports no Google support, and swaps the title for a second text
 * view once the binding count shows every option is used.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.utils.ResourcesUtil;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class ChooseUpgradeStage extends Stage {
	private ImageView mFacebook;
	private ImageView mGoogleGame;
	private ImageView mVK;
	private ImageView mGooglePlus;
	private Button mSevenga;
	private ImageView mClose;
	/**
	 * Filled in onCreateView before initThirdPlatformLayout reads it; holds one name per binding,
	 * with duplicates and unrecognized names kept.
	 */
	private ArrayList<String> boundTpNames ;

	private TextView mText;
	private TextView mTitle;


	private void initThirdPlatformLayout(View view) {
		ThirdPlatform thirdPlatform = TellanoController.getInstance().getThirdPlatformManager()
						.getThirdPlatformByName("GoogleGame");
		// Stays false when no GoogleGame platform is registered, which later hides its icon and
		// lowers the count threshold for the text swap to three.
		boolean issupportgoogle = false;
		if (thirdPlatform != null){
		   issupportgoogle = thirdPlatform.isSupportGoogle();
		}
		List<String> enableList = TellanoController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout tplogin_layout = (LinearLayout) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"login_tplogin_layout"));
		mFacebook = (ImageView) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_bind_facebook"));
		mGoogleGame = (ImageView) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_bind_googlegame"));
		mGooglePlus = (ImageView) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_bind_googleplus"));
		mSevenga = (Button) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_bind_sevenga"));
		mVK = (ImageView) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_bind_vk"));
		// Every icon except GooglePlus is shown first, and GooglePlus is always hidden; the checks
		// after the listeners then hide what does not apply.
		mGoogleGame.setVisibility(View.VISIBLE);

		mText = (TextView) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_choose_upgrade_text"));
		mText.setVisibility(View.GONE);
		mTitle = (TextView) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"sevenga_choose_upgrade"));
		mTitle.setVisibility(View.VISIBLE);

		mGoogleGame.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				// Each icon hands its platform name to the reminding stage under the tpName key.
				bundle.putString("tpName", "GoogleGame");

				((OriginalLoginActivity)getActivity()).toUpgradeRemindingStage(bundle);
			}

		});
		mFacebook.setVisibility(View.VISIBLE);
		mFacebook.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "Facebook");

				((OriginalLoginActivity)getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		mGooglePlus.setVisibility(View.GONE);
		mVK.setVisibility(View.VISIBLE);
		mVK.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Bundle bundle = new Bundle();
				bundle.putString("tpName", "VK");

				((OriginalLoginActivity)getActivity()).toUpgradeRemindingStage(bundle);
			}
		});
		mSevenga.setVisibility(View.VISIBLE);
		// The button label is replaced with a fixed literal, not a resource string.
		mSevenga.setText("升级");
		mSevenga.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				((OriginalLoginActivity)getActivity()).toGuestUpgradeStage();
			}
		});
		PTDebug.log_error("", "isSupportGoogle : "+issupportgoogle);

		if (!issupportgoogle){
			mGoogleGame.setVisibility(View.GONE);
		}
		// With no enabled platforms every platform icon is hidden and the bound list is not
		// consulted, but the upgrade button stays visible.
		if (enableList.size() == 0) {
			mGoogleGame.setVisibility(View.GONE);
			mFacebook.setVisibility(View.GONE);
			mGooglePlus.setVisibility(View.GONE);
			mVK.setVisibility(View.GONE);
		} else if (boundTpNames.size() > 0) {
			for (String name : boundTpNames) {
				// Names match case-insensitively, so a binding named vk also hides the VK icon.
				if (name.equalsIgnoreCase("VK")) {
					mVK.setVisibility(View.GONE);
				} else if (name.equalsIgnoreCase("Facebook")) {
					mFacebook.setVisibility(View.GONE);
				} else if (name.equalsIgnoreCase("GoogleGame")) {
					mGoogleGame.setVisibility(View.GONE);
				} else if (name.equalsIgnoreCase("Sevenga")) {
					mSevenga.setVisibility(View.GONE);
				}
				if(issupportgoogle) {
					// The swap depends on how many bindings exist and is checked only when the
					// loop reaches the Sevenga entry. With Google support, the bindings VK,
					// Facebook, GoogleGame and Sevenga give a size of 4 and show the text; without
					// support, three bindings that include Sevenga are enough.
					if (boundTpNames.size() >= 4&&name.equalsIgnoreCase("Sevenga")) {
						mText.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.GONE);
					}
				}
				if(!issupportgoogle){
					if (boundTpNames.size() >= 3&&name.equalsIgnoreCase("Sevenga")) {
						mText.setVisibility(View.VISIBLE);
						mTitle.setVisibility(View.GONE);
					}
				}
			}
		}

	}


	@Override
	protected void onBack() {
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_choose_upgrade"), null);
		// A fresh list each time the view is built; with no binding array from the controller it
		// stays empty, and no icon is hidden for being bound.
		boundTpNames = new ArrayList<String>();
		JSONArray bindings = TellanoController.getInstance().getBinding_arr();
		if (bindings != null) {
			for (int i = 0; i < bindings.length(); i++) {
				// optString returns its default rather than throwing when an entry has no tp_name.
				String tpName = bindings.optJSONObject(i).optString("tp_name");
				boundTpNames.add(tpName);
			}
		}

		mClose = (ImageView) view.findViewById(ResourcesUtil.getId(
				getActivity(),
				"choose_upgrade_stage_close_btn"));
		mClose.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						onBack();
					}
				});

		initThirdPlatformLayout(view);

		return view;
	}
}

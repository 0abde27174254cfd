/*
 * Shows the first login screen, with a fast guest login button, a button to the account login
 * stage, a back button and one icon for each enabled third-party platform. Fast login sends a
 * request whose success handler fills the controller's user cache, posts a local database write
 * and closes the stage with false; a failure only shows a toast.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.FastLoginRequest;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class ChooseLoginStage extends Stage {

	private static final String TAG = "ChooseLoginStage";

	/**
	 * Assigned at the end of onCreateView; the fast-login success handler uses it to store the
	 * account row.
	 */
	private DBHelper dbHelper;

	private void fastLoginClick() {
		// connect() on this anonymous subclass starts the request, and the result comes back
		// through one of the two overridden callbacks.
		new FastLoginRequest() {
			@Override
			protected void onFastLoginSuccess( String username, final String password,
					final String userId, final String displayName,
					final String loginToken, final String userType) {

				// The controller is notified before the user cache is filled; the cache gets the
				// fixed guest user-type literal below, while the database row written later gets
				// the userType the server returned.
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password, userId, displayName, 
						loginToken, userType);

				TellanoController.getInstance().getUserInfoCache()
						.saveLoginInfo(userId, displayName, loginToken);
				TellanoController.getInstance().getUserInfoCache().saveUsername(username);
				TellanoController.getInstance().getUserInfoCache().savePassword(password);
				TellanoController.getInstance().getUserInfoCache().saveTouristUpgade(userId, loginToken);
				TellanoController.getInstance().getUserInfoCache().saveUsertype("rayjoy_guest");
				TellanoController.getInstance().sendMarkToSP(false);
				
				// Automatic login google play
				ThirdPlatform googleGame = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
				// requestLogin(null) is tried only when a platform named GoogleGame is registered,
				// so fast login still completes without one.
				if (googleGame != null){
				    googleGame.requestLogin(null);
				}

				// The database write is posted to the main thread and stamped with the current
				// epoch-millisecond time, so it may run after requestExit below.
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						long time = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, userId, displayName, loginToken, userType, time,
								1);
					}
				});

				requestExit(false);
			}

			@Override
			protected void onFastLoginFailed(int errorCode, String message) {
				// A failure leaves the stage open and only shows the server's message.
				TellanoController.getInstance().showToast(message);
			}
		}.connect();
	}

	/**
	 * 初始化第三方登录布局
	 *
	 */
	private void initThirdPlatformLayout(View view) {
		// Builds one square icon per enabled platform name, in list order; with none enabled, the
		// row and its divider are hidden instead.
		List<String> enableList = TellanoController.getInstance()
				.getThirdPlatformManager().getEnabledThirdPlatformNames();
		LinearLayout tplogin_layout = (LinearLayout) view
				.findViewById(ResourcesUtil.getId(this.getActivity(),
						"chooselogin_tplogin_layout"));
		if (enableList.size() == 0) {
			tplogin_layout.setVisibility(View.GONE);
			view.findViewById(
					ResourcesUtil.getId(getActivity(),
							"chooselogin_tplogin_divider")).setVisibility(View.GONE);
		} else {
			for (int i = 0; i < enableList.size(); i++) {
				String tpName = enableList.get(i);
				final ThirdPlatform thirdPlatform = TellanoController
						.getInstance().getThirdPlatformManager()
						.getThirdPlatformByName(tpName);
				ImageView imageView = new ImageView(view.getContext());
				imageView.setImageResource(thirdPlatform.getIconResource());
				int size = (int) view.getContext().getResources().getDimension(ResourcesUtil.getDimenId(this.getActivity(),
						"sevenga_layout_value_40"));
				LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(
						size, size);
				// Only icons after the first get a left margin, so spacing falls between icons:
				// three platforms give two margins.
				if (i > 0) {
					layoutParams.leftMargin = (int) view.getContext().getResources().getDimension(ResourcesUtil.getDimenId(this.getActivity(),
							"sevenga_layout_value_12"));
				}
				imageView.setLayoutParams(layoutParams);
				imageView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						thirdPlatform.requestLogin(null);
					}
				});

				tplogin_layout.addView(imageView);
			}
		}
	}


	@Override
	protected void onBack() {
		super.onBack();
		// Runs the base back handling, then exits with true, unlike the fast-login exit, which
		// passes false.
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),
				"sevenga_fragment_choose_login"), null);

		view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_fast_login"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						fastLoginClick();
					}
				});

		view.findViewById(ResourcesUtil.getId(getActivity(), "sevenga_number_login"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						((OriginalLoginActivity)getActivity()).toLoginTwoStage();
					}
				});

		view.findViewById(ResourcesUtil.getId(getActivity(), "register_return_btn"))
				.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						onBack();
					}
				});

		initThirdPlatformLayout(view);

		// dbHelper is set before the view is returned, so it is in place when a fast-login success
		// posts its write.
		TellanoController.getInstance().saveLastStageKey(TAG);
		dbHelper = TellanoController.getInstance().getDBHelper();
		return view;
	}


}

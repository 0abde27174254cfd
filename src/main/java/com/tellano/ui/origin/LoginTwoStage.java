/*
 * Offers the same account login screen as LoginStage but with no tourist-login return path. Back
 * always exits, and the return button appears only when the previous stage is ChooseLoginStage. It
 * wires the same register, bind, restore password and third-platform links and the same
 * LoginRequest flow. On success it reports the login, stores the account through DBHelper and
 * always exits, with no login-frequency save and no gift stage.
 */
package com.tellano.ui.origin;

import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

/**
 * 没有游客登录，无法回退
 *
 */
public class LoginTwoStage extends Stage {
	
	/**
	 * Same value as the LoginStage tag, so both screens record the same last-stage key.
	 */
	private static final String LOGIN_STAGE_TAG = "LoginStage";
	/**
	 * Read only in onCreateView for the button choice; onBack ignores it.
	 */
	private Stage lastStage;
	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;

	private ImageView btnReturn;
	private ImageView btnClose;
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	private DBHelper dbHelper;

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}


	@Override
	protected void onBack() {
		// Exits whatever the previous stage was, unlike LoginStage, which can route back.
		requestExit(true);
	}

	@Override
	protected void onChooseBack() {
		
		((OriginalLoginActivity)getActivity()).toChooseLogin();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		View layout = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_login"), null);
		
		btnReturn = (ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_return_btn"));
		btnClose = (ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_stage_close_btn"));
		
		// The null check comes first, so a missing predecessor falls through to the close button.
		if(getLastStage() != null && getLastStage().toString().contains("ChooseLoginStage")) {
			btnReturn.setVisibility(View.VISIBLE);
			btnClose.setVisibility(View.GONE);
			
			btnReturn.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					((OriginalLoginActivity)getActivity()).toChooseLogin();
				}
			});
		} else {
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			
			btnClose.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					requestExit(true);
				}
			});
		}
		
		layout.findViewById(ResourcesUtil.getId(getActivity(), "login_login_btn")).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				loginClick();
				
			}
			
		});
		
		layout.findViewById(ResourcesUtil.getId(getActivity(), "login_to_register_btn")).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				((OriginalLoginActivity)getActivity()).toRegister();
				
			}
			
		});
		
		// The link text is not changed here, so the layout's own label shows while the target
		// still depends on the foreign flag.
		layout.findViewById(ResourcesUtil.getId(getActivity(), "login_to_bindemail_btn")).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				if(!TellanoController.foreign){
					((OriginalLoginActivity)getActivity()).toBindMobile();
				}else{
					((OriginalLoginActivity)getActivity()).toBindTwoEmail();
				}
				
			}
			
		});
		
		layout.findViewById(ResourcesUtil.getId(getActivity(), "login_to_restorepassword_btn")).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((OriginalLoginActivity)getActivity()).toRestorePassword();
				
			}
			
		});
		
		// No username hint is chosen here, so the field keeps whatever hint the layout defines for
		// both foreign and other builds.
		usernameText = new EditTextWrapper((EditText)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_username_edittext")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_username_clear")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_username_alert")));
		passwordText = new EditTextWrapper((EditText)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_password_edittext")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_password_clear")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_password_alert")));
		
		// Same masked password input as LoginStage; the flags are combined by bitwise OR, so their
		// order does not matter.
		passwordText.setInputType(InputType.TYPE_TEXT_VARIATION_PASSWORD | InputType.TYPE_CLASS_TEXT);
		
		initThirdPlatformLayout(layout);
		
		TellanoController.getInstance().saveLastStageKey(LOGIN_STAGE_TAG);
		dbHelper = TellanoController.getInstance().getDBHelper();
		return layout;
	}
	
	/**
	 * Same icon-row rules as LoginStage: GoogleGame and GooglePlus icons are skipped unless the
	 * GoogleGame entry reports Google support, and the left margin depends on list index.
	 */
	private void initThirdPlatformLayout(View layout) {
		ThirdPlatform tp = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		boolean isGoogle = false;
		if(tp != null){
			isGoogle = tp.isSupportGoogle();
		}
		List<String> tpNames = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		
		LinearLayout tplayout = (LinearLayout)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_layout"));
		if(tpNames.size() == 0){
			tplayout.setVisibility(View.GONE);
			layout.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_divider")).setVisibility(View.GONE);
		}else{
			for(int i=0;i<tpNames.size();i++){
				final String tpName = tpNames.get(i);
				ThirdPlatform item = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
				
				ImageView img = new ImageView(layout.getContext());
				img.setImageResource(item.getIconResource());
				int wh = (int)layout.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_40"));
				
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(wh,wh);
				if(i > 0){
					p.leftMargin = (int)layout.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(), "sevenga_layout_value_12"));
				}
				img.setLayoutParams(p);
				
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						args.putString("tpName", tpName);
						((OriginalLoginActivity)getActivity()).toSwichtRemindingStage(args);
						
					}
				});
				
				// Google icons are only shown when Google is supported
				if(!isGoogle) {
					if(!tpName.equalsIgnoreCase("GoogleGame") && !tpName.equalsIgnoreCase("GooglePlus")) {
						tplayout.addView(img);
					}
				} else {
					tplayout.addView(img);
				}
			}
		}
	}

	/**
	 * Uses validUsername rather than the validUsernameBlank used by LoginStage; the first failing
	 * field is flagged and nothing is sent.
	 */
	private void loginClick(){
		
		String username = usernameText.getText();
		String password = passwordText.getText();
		
		if(!validUsername(username)){
			usernameText.alert();
			return;
		}
		
		if(!validPassword(password)){
			passwordText.alert();
			return;
		}

		// The password goes through PTMD5Util.md5, as in LoginStage.
		LoginRequest req = new LoginRequest(username, PTMD5Util.md5(password)){

			@Override
			protected void onLoginFailed(int errorCode, String errorMessage) {
				LoginTwoStage.this.showErrorMessage(errorMessage);
			}

			@Override
			protected void onLoginSuccess(final String username, final String password,
					final String userID, final String displayname, final String loginToken,
					final String userType) {
				// Unlike LoginStage, success does not call saveLoginFrequency and never opens the
				// gift stage.
				TellanoController.getInstance().notifyNormalLoginSuccess(username,password, userID, displayname, loginToken,
						userType);
				
				TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
				//接口，用来通知转正成功，返回相关信息，如果有需要接入，使用sdk的接入人员请看实现参考
                TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userID, loginToken);
				TellanoController.getInstance().sendMarkToSP(false);
				

				// The account write is queued on the main thread with the current time and flag 1,
				// as in LoginStage.
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						long time = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, userID, displayname, loginToken, userType,time,1);
					}
				});
				
				// Always finishes the login here and closes with requestExit(false).
				TellanoController.getInstance().notifyLoginSuccess("normalLogin", userID, displayname, loginToken, userType, null, null);
				LoginTwoStage.this.requestExit(false);
			}
			
		};
		req.connect();
	
	}
	
	/**
	 * usernameText is null until onCreateView runs, so this getter only works after the view is
	 * built.
	 */
	public String getStoredUsername(){
		return usernameText.getText();
	}
	
	/**
	 * Same precondition: passwordText exists only after onCreateView.
	 */
	public String getStoredPassword(){
		return passwordText.getText();
	}
	
}

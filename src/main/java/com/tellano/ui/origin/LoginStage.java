/*
 * Drives the account login screen of the login flow. It inflates one layout and picks a return or
 * close button based on the stage recorded as previous. It wires links to the register, bind,
 * restore password and third-platform screens, and it submits credentials. Submission checks both
 * fields and sends a LoginRequest; on success it reports to TellanoController, stores the account
 * through DBHelper, and then either opens the gift stage or exits. Navigation casts getActivity()
 * to OriginalLoginActivity, so this stage must be hosted by that activity, and setLastStage should
 * run before the view is created.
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
import android.widget.TextView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.thirdplatform.ThirdPlatform;
import com.tellano.network.LoginRequest;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;

import java.util.List;

public class LoginStage extends Stage {
	
	/**
	 * Key stored through saveLastStageKey each time the view is built; LoginTwoStage stores the
	 * same string.
	 */
	private static final String LOGIN_STAGE_TAG = "LoginStage";
	/**
	 * Matched as a substring of the previous stage's toString() to send the user back to the
	 * tourist login screen.
	 */
	private static final String TOURIST_LOGIN_STAGE_TAG = "TouristLoginStage";
	
	/**
	 * Stage this one was reached from; null makes both back and the close button end the flow.
	 */
	private Stage lastStage;
	private ImageView btnReturn;
	private ImageView btnClose;

	private EditTextWrapper usernameText;
	private EditTextWrapper passwordText;
	/**
	 * Sent as the last-login key after each successful password login.
	 */
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	/**
	 * Fetched in onCreateView, so the success callback in loginClick depends on the view having
	 * been created first.
	 */
	private DBHelper dbHelper;
	

	@Override
	public Stage getLastStage() {
		return lastStage;
	}

	/**
	 * Must be set before onCreateView, because the button choice there is made once from this
	 * value and is not redone if it changes later.
	 */
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
	
	@Override
	protected void onBack() {
		// No predecessor: leave through requestExit(true), the same path the close button takes.
		if(getLastStage() == null) {
			requestExit(true);
		} else {
			// Stages are recognized by a substring of toString(), so renaming one of these classes
			// changes where back leads. Any of these six predecessors returns to the tourist login
			// screen, and this test runs before the ChooseLoginStage test.
			if(getLastStage().toString().contains(TOURIST_LOGIN_STAGE_TAG) || 
					getLastStage().toString().contains("LoginTwoStage") || 
					getLastStage().toString().contains("RestorePasswordStage") || 
					getLastStage().toString().contains("BindEmailStage")||
					getLastStage().toString().contains("BindTwoEmailStage") || 
					getLastStage().toString().contains("RegisterStage")) {
				((OriginalLoginActivity)getActivity()).toTouristLoginStage();
			} else {
				if (getLastStage().toString().contains("ChooseLoginStage")) {
					((OriginalLoginActivity)getActivity()).toChooseLogin();
				} else {
					// Any other predecessor ends the flow just as a null one does.
					requestExit(true);
				}
			}
		}
	}

	@Override
	protected void onChooseBack() {
		
		((OriginalLoginActivity)getActivity()).toChooseLogin();
		
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		
		// Inflated with no parent, so the returned view is not attached by this call.
		View layout = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(),"sevenga_fragment_login"), null);
		
		// Foreign builds label the bind link for email and others for mobile; the click handler
		// below branches on the same flag to open the matching screen.
		if(TellanoController.foreign){
			((TextView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_to_bindemail_btn"))).setText(ResourcesUtil.getStringId(getActivity(),"sevenga_bind_email_text"));
		}else{
			((TextView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_to_bindemail_btn"))).setText(ResourcesUtil.getStringId(getActivity(),"sevenga_bind_mobile_text"));
		}
		
		btnReturn = ((ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_stage_return_btn")));
		btnClose = ((ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_stage_close_btn")));
		// The button pair mirrors onBack. Exactly one of return or close is visible, and its
		// listener goes where the back key would go for the same predecessor.
		if(getLastStage() == null) {
			btnReturn.setVisibility(View.GONE);
			btnClose.setVisibility(View.VISIBLE);
			
			btnClose.setOnClickListener(new View.OnClickListener(){

				@Override
				public void onClick(View v) {
					requestExit(true);
				}
			});
		} else {
			if(getLastStage().toString().contains(TOURIST_LOGIN_STAGE_TAG) || 
					getLastStage().toString().contains("LoginTwoStage") || 
					getLastStage().toString().contains("RestorePasswordStage") || 
					getLastStage().toString().contains("BindEmailStage")||
					getLastStage().toString().contains("BindTwoEmailStage") || 
					getLastStage().toString().contains("RegisterStage")) {
				btnReturn.setVisibility(View.VISIBLE);
				btnClose.setVisibility(View.GONE);
				
				btnReturn.setOnClickListener(new View.OnClickListener(){

					@Override
					public void onClick(View v) {
						((OriginalLoginActivity)getActivity()).toTouristLoginStage();
					}
				});
			} else {
				if (getLastStage().toString().contains("ChooseLoginStage")) {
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
			}
		}
		
		layout.findViewById(ResourcesUtil.getId(getActivity(),"login_login_btn")).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				loginClick();
				
			}
			
		});
		
		layout.findViewById(ResourcesUtil.getId(getActivity(),"login_to_register_btn")).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				((OriginalLoginActivity)getActivity()).toRegister();
				
			}
			
		});
		
		layout.findViewById(ResourcesUtil.getId(getActivity(),"login_to_bindemail_btn")).setOnClickListener(new View.OnClickListener(){
			
			@Override
			public void onClick(View v) {
				
				if(!TellanoController.foreign){
					((OriginalLoginActivity)getActivity()).toBindMobile();
				}else{
					((OriginalLoginActivity)getActivity()).toBindTwoEmail();
				}
				
				
			}
			
		});
		
		layout.findViewById(ResourcesUtil.getId(getActivity(),"login_to_restorepassword_btn")).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				
				((OriginalLoginActivity)getActivity()).toRestorePassword();
				
			}
			
		});
		
		


		// Each field is wrapped with its clear and alert icons; loginClick reads text from these
		// wrappers and calls alert() on the field that fails its check.
		usernameText = new EditTextWrapper((EditText)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_username_edittext")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_username_clear")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_username_alert")));
		passwordText = new EditTextWrapper((EditText)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_password_edittext")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_password_clear")),
				(ImageView)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_password_alert")));
		
		// Combines the text class with the password variation so typed characters are masked.
		passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		
		
		// The username hint follows the same foreign flag as the bind link: an email hint or a
		// mobile hint.
		if(TellanoController.foreign){
			((EditText)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_username_edittext"))).setHint(ResourcesUtil.getStringId(getActivity(), "sevenga_username_email_hint"));
		}else{
			((EditText)layout.findViewById(ResourcesUtil.getId(getActivity(),"login_username_edittext"))).setHint(ResourcesUtil.getStringId(getActivity(), "sevenga_username_mobile_hint"));
		}
		
		
		initThirdPlatformLayout(layout);
		
		// Records this screen as the last stage every time its view is built.
		TellanoController.getInstance().saveLastStageKey(LOGIN_STAGE_TAG);
		dbHelper = TellanoController.getInstance().getDBHelper();
		return layout;
		
	}
	
	/**
	 * Builds one icon per enabled third platform. isGoogle comes from the GoogleGame entry; when
	 * that entry is absent, isGoogle stays false and GoogleGame and GooglePlus icons are left out.
	 * Example: enabled names Facebook, GooglePlus, Twitter with isGoogle false put Facebook first
	 * with no margin, skip GooglePlus, and add Twitter with the sevenga_layout_value_12 left
	 * margin, because the margin test uses list index i rather than the number of icons already
	 * added.
	 */
	private void initThirdPlatformLayout(View layout) {
		ThirdPlatform tp = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("GoogleGame");
		boolean isGoogle = false;
		if(tp != null){
			isGoogle = tp.isSupportGoogle();
		}
		
		List<String> tpNames = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		
		LinearLayout tplayout = (LinearLayout)layout.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_layout"));
		// With no enabled platforms, both the icon row and its divider are hidden.
		if(tpNames.size() == 0){
			tplayout.setVisibility(View.GONE);
			layout.findViewById(ResourcesUtil.getId(getActivity(), "login_tplogin_divider")).setVisibility(View.GONE);
		}else{
			for(int i=0;i<tpNames.size();i++){
				final String tpName = tpNames.get(i);
				// Each enabled name is looked up again to get its icon resource.
				ThirdPlatform item = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName);
				
				ImageView img = new ImageView(layout.getContext());
				img.setImageResource(item.getIconResource());
				// Icons are square, with width and height both taken from the same dimension
				// resource.
				int wh = (int)layout.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(),"sevenga_layout_value_40"));
				
				LinearLayout.LayoutParams p = new LinearLayout.LayoutParams(wh,wh);
				if(i > 0){
					p.leftMargin = (int)layout.getContext().getResources().getDimension(ResourcesUtil.getDimenId(getActivity(),"sevenga_layout_value_12"));
				}
				img.setLayoutParams(p);
				
				img.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
						Bundle args = new Bundle();
						// tpName is captured per icon, so each click passes its own platform name
						// to the reminder stage.
						args.putString("tpName", tpName);
						((OriginalLoginActivity)getActivity()).toSwichtRemindingStage(args);
						
					}
				});
				
				// Google icons are only shown when Google is supported
				if(!isGoogle) {
					if(!tpName.equalsIgnoreCase("GoogleGame") 
							&& !tpName.equalsIgnoreCase("GooglePlus")) {
						tplayout.addView(img);
					}
				} else {
					tplayout.addView(img);
				}
			}
		}
	}

	/**
	 * Checks the username and then the password, stopping at the first failure and flagging only
	 * that field; no request is sent unless both pass.
	 */
	private void loginClick(){
		
		String username = usernameText.getText();
		String password = passwordText.getText();
		
		// Uses validUsernameBlank, a different check from the validUsername that LoginTwoStage
		// applies.
		if(!validUsernameBlank(username)){
			usernameText.alert();
			return;
		}
		
		if(!validPassword(password)){
			passwordText.alert();
			return;
		}

		// The password is passed through PTMD5Util.md5, not sent as typed; the anonymous subclass
		// supplies the failure and success callbacks.
		LoginRequest req = new LoginRequest(username, PTMD5Util.md5(password)){

			@Override
			protected void onLoginFailed(int errorCode, String errorMessage) {
				// A failure only shows the server message; both fields keep their text for another
				// try.
				LoginStage.this.showErrorMessage(errorMessage);
			}

			@Override
			protected void onLoginSuccess(final String username, final String password,
					final String sevengaID, final String displayname, final String token,
					final String usertype) {
				// Success runs in this order: report the login, record SEVENGA_LOGIN as the
				// last-login key, save the login frequency, report the guest upgrade, set the SP
				// mark to false, queue the account write, then route.
				TellanoController.getInstance().notifyNormalLoginSuccess(username, password,
						sevengaID, displayname, token, usertype);
				
				TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
				TellanoController.getInstance().saveLoginFrequency();
				//接口，用来通知转正成功，返回相关信息，如果有需要接入，使用sdk的接入人员请看实现参考
                TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(sevengaID, token);
				TellanoController.getInstance().sendMarkToSP(false);
				
				// The database write is posted to the main thread with the current time and flag
				// 1, using the callback's final arguments rather than the field text.
				TellanoController.getInstance().post2MainThread(new Runnable() {
					@Override
					public void run() {
						long time = System.currentTimeMillis();
						dbHelper.insertOrUpdate(username, password, sevengaID, displayname, token, usertype,time,1);
					}
				});

				// The gift stage opens only when the gift has not been clicked and the cached
				// login frequency is exactly 2 or 7, read after saveLoginFrequency() above. A
				// frequency of 3, or 7 with the gift already clicked, finishes the login at once.
				if(TellanoController.getInstance().getUserInfoCache().getClickGetGift() == false && 
						(TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 2 ||
							TellanoController.getInstance().getUserInfoCache().getLoginFrequency() == 7)){
					// This branch hands the account details to the gift stage and neither calls
					// notifyLoginSuccess nor exits here.
					Bundle args = new Bundle();
					args.putString("loginType", "normalLogin");
					args.putString("userId", sevengaID);
					args.putString("displayName", displayname);
					args.putString("loginToken", token);
					args.putString("userType", usertype);
					((OriginalLoginActivity)LoginStage.this.getActivity()).toGetGiftStage(args);	
				}else {
				
					// Reports a normal login with no extra values and closes with
					// requestExit(false), unlike the true passed on back or close.
					TellanoController.getInstance().notifyLoginSuccess("normalLogin", sevengaID, displayname, token, usertype, null, null);
					LoginStage.this.requestExit(false);
				}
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
	 * Same precondition as getStoredUsername: passwordText exists only after onCreateView.
	 */
	public String getStoredPassword(){
		return passwordText.getText();
	}
	
}

/*
 * Lets a guest account upgrade to a full account by collecting a username, a password and an
 * optional phone number with an SMS code, checking them, and sending a GuestUpgradeRequest.
 * onCreateView builds the view and wires every listener; the input wrappers, the agreement flag
 * and the countdown are fields so that the separate click handlers can share them. The agreement
 * checkbox keeps agreementAccepted current, and the upgrade button reads it before doing anything
 * else. The get-code button sends a GetAuthCodeRequest and, on success, starts a countdown that
 * keeps the button disabled. A successful upgrade saves the login to the local database, notifies
 * the controller and opens a message stage that shows the new credentials.
 */
package com.tellano.ui.origin;

import android.graphics.Paint;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.welrano.utils.PTMD5Util;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.network.GuestUpgradeRequest;
import com.tellano.ui.views.CheckBoxWrapper;
import com.tellano.ui.views.EditTextWrapper;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

public class GuestUpgradeMobileStage extends Stage {
	/**
	 * Passed to sendLastTimeLoginKey after a successful upgrade.
	 */
	protected static final String SEVENGA_LOGIN = "SEVENGA_LOGIN";
	private EditTextWrapper usernameText;
	
	private EditTextWrapper passwordText;
	
	private EditTextWrapper phoneText;
	
	private EditTextWrapper codeText;
	
	private CheckBoxWrapper showRulesCheckBox;
	
	private CheckBoxWrapper showPasswordCheckBox;
	
	/**
	 * Starts false and changes only through the rules checkbox listener.
	 */
	private boolean agreementAccepted;
	/**
	 * Drives password masking; the show-password listener flips it, so it must start in step with
	 * that checkbox's initial state.
	 */
	private boolean passwordMasked=true;
	
	private Stage lastStage;
	
	private DBHelper dbHelper;
	
	private TextView rulesTextView;
	
	private Button register_get_code_btn;
	/**
	 * Created on the first successful code request and reused for later ones.
	 */
	private ResendCountdown timer; 
	
	@Override
	public Stage getLastStage() {
		return lastStage;
	}
	
	@Override
	protected void onBack() {
		// The base Stage back handling runs first, and then the stage asks to exit with true.
		super.onBack();
		requestExit(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // The layout is looked up by its resource name through ResourcesUtil and inflated with no
        // parent.
        View view = inflater.inflate(ResourcesUtil.getLayoutId(getActivity(), "sevenga_fragment_guest_upgrade_mobile"), null);
        // Stored in a field because the success callback writes the upgraded account through it
        // later.
        dbHelper = TellanoController.getInstance().getDBHelper();
        view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_upgrade_btn"))
        		.setOnClickListener(new View.OnClickListener() {
					
					@Override
					public void onClick(View v) {
		        		// agreementAccepted mirrors the agreement checkbox. The upgrade is sent only after
		        		// the agreement is accepted; otherwise a toast is shown and the stage
		        		// shakes.
		        		if(agreementAccepted){
		        			UserInfoCache userInfoCache = TellanoController.getInstance().getUserInfoCache();
		        			final String loginToken = userInfoCache.getLoginToken(); 
		    				final String userId = userInfoCache.getUserId();
		        			final String username = usernameText.getText();
		        			final String password = passwordText.getText();
		        			String phone=phoneText.getText();
		        			final String code=codeText.getText();
		        			// Checks run in a fixed order and stop at the first bad field, so only
		        			// that field shows its alert.
		        			if(!validUsername(username)) {
		            			usernameText.alert();
		        			}
		            		else if(!validPassword(password)) {
		            			passwordText.alert();
		            		}else{
		            			// 手机号为空时按未填写处理
		            			if(VerifyUtil.notEmpty(phone)) {
		            				// A phone number that is present must be valid, and the
		            				// handler returns at once, before any request is built.
		            				if(!validPhone(phone)) {
		            					phoneText.alert();
		            					return;
		            				}
		            			}else{
		            				phone=null;
		            			}
		            			// A code is required only when a phone number was given. If a code
		            			// was typed without a phone, phone is null here, so validPhone
		            			// fails on the next check and the phone field is flagged.
		            			if(phone!=null && !validCode(code)) {
		            				codeText.alert();
		            			}else if(VerifyUtil.notEmpty(code) && !validPhone(phone)){
		            				phoneText.alert();
		            			}else{
		        					// A final copy is needed because phone is reassigned above,
		        					// and the anonymous Runnable can only capture effectively
		        					// final locals.
		        					final String boundPhone=phone;
		        					// The phone argument is null when the field was empty, so the
		        					// server receives no number. The nickname argument is always
		        					// null.
		        					new GuestUpgradeRequest(username, password, null, loginToken, userId, phone, code) {
		        						@Override
		        						protected void onGuestUpgradeSuccess(String userName, String passWord,
		        								String userID, String nickName, String loginToken,
		        								String userType) {
		        							// The controller records SEVENGA_LOGIN as the last
		        							// login key before any UI work is queued.
		        							TellanoController.getInstance().sendLastTimeLoginKey(SEVENGA_LOGIN);
		        							// The observer notification, the database write and
		        							// the stage switch all run inside a Runnable posted to
		        							// the main thread, which is where the view and
		        							// activity calls below take place.
		        							TellanoController.getInstance().post2MainThread(new Runnable() {		        								
		        								@Override
		        								public void run() {
		        									// 向外部观察者转发升级成功的消息
		        	                                TellanoController.getInstance().notifyGuestUpgradeSuccessInformation(userID, loginToken);
		        	                                TellanoController.getInstance().sendMarkToSP(false);
		        	                                long lastLoginTime = System.currentTimeMillis();
		        	                                // 更新数据库
		        	                                dbHelper.insertOrUpdate(userName, PTMD5Util.md5(passWord), userID, userName, loginToken, userType, lastLoginTime, 1);
		        	                                
		        	                                // The MD5 digest is computed again here, so
		        	                                // listeners receive the same hashed form that was
		        	                                // stored.
		        	                                TellanoController.getInstance().notifyGuestUpgradeSuccess(userName, PTMD5Util.md5(passWord), userID, nickName, loginToken, userType);
		        	                                
		        									// Builds one "hint : value" line per field, each
		        									// ending in CRLF. For example, user "amy" with
		        									// password "pw1" and no phone gives two lines, "… :
		        									// amy" and "… : pw1".
		        									StringBuilder message = new StringBuilder();
		        									message.append(SevengaString.username_hint);
		        									message.append(" : ");
		        									message.append(userName);
		        									message.append("\r\n");
		        									message.append(SevengaString.password_hint);
		        									message.append(" : ");
		        									message.append(passWord);
		        									message.append("\r\n");
		        									// The phone line is added only when a phone number
		        									// was bound, which is the case boundPhone was
		        									// captured for.
		        									if(VerifyUtil.notEmpty(boundPhone)){
		        										message.append(SevengaString.phone_hint);
		        										message.append(" : ");
		        										message.append(boundPhone);
		        										message.append("\r\n");
		        									}
		        									Bundle bundle = new Bundle();
		        									bundle.putString("title", getActivity().getResources().getString(ResourcesUtil.getStringId(getActivity(), "sevenga_register_success_hint")));
		        									bundle.putString("message", message.toString());
		        									// Assumes the host activity is
		        									// OriginalLoginActivity; any other host would throw
		        									// ClassCastException here.
		        									OriginalLoginActivity myActivity = (OriginalLoginActivity)getActivity();
		        									myActivity.toErrorMessageStage(bundle);
		        								}
		        							});
		        						}
		
		        						@Override
		        						protected void onGuestUpgradeFailed(
		        								final int errorCode, final String message) {
		        							// Errors are passed on as the server message without
		        							// any change, and no field is flagged.
		        							showErrorMessage(message);
		        						}
		        			        }.connect();
		        		
		            		}
		            		}
		        		}else{
							// Without acceptance, no field is validated and no request is sent.
							TellanoController.getInstance().showToast(SevengaString.please_accept_agreement);
							shake();
		        			}
					}
				});
        
        // The wrapper starts from agreementAccepted, which is false when the view is created, so the
        // agreement begins unaccepted.
        showRulesCheckBox = new CheckBoxWrapper(view
        		.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_layout")), 
        		(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_checkbox")), agreementAccepted);
        // Copies the checked state directly, so agreementAccepted always matches the last change
        // event.
        showRulesCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if(isChecked){
					agreementAccepted = true;
				}else{
					agreementAccepted = false;
				}				
			}
		});
        
        // The on-screen return button follows the same path as a back press.
        view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_return_btn"))
        				.setOnClickListener(new View.OnClickListener() {
							
							@Override
							public void onClick(View v) {
								onBack();
							}
						});
        
        register_get_code_btn=(Button) view.findViewById(ResourcesUtil.getId(getActivity(), "register_get_code_btn"));
        register_get_code_btn.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				final String phone=phoneText.getText();
				// The code is requested only for a phone number that passes validPhone; otherwise
				// the phone field is flagged.
				if(!validPhone(phone)) {
        			phoneText.alert();
        		}else{
        			new GetAuthCodeRequest(phone) {
						
						@Override
						protected void onGetAuthCodeSuccess() {
							TellanoController.getInstance().post2MainThread(new Runnable() {
					            public void run() {
					            	TellanoController.getInstance().showToast("短信验证码已发送到您的手机");
							        // The countdown runs for 60 s with 1 s ticks. Calling start
							        // again on the same timer restarts it from 60 s.
							        if(timer==null){
							        	timer = new ResendCountdown(60 * 1000, 1000);
							        }
									timer.start();
					            }
					        });
						}
						
						@Override
						protected void onGetAuthCodeFailed(final int errorCode, final String error) {
							// Failures leave the button enabled and start no countdown, so the
							// user can retry at once.
							showErrorMessage(error);
						}
					}.connect();
        		}
			}
		});
        
        rulesTextView=(TextView) view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_rules_tv"));
        // Underlines the rules text so that it reads as a link; tapping it asks the activity to
        // open the popup stage.
        rulesTextView.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        rulesTextView.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				OriginalLoginActivity myActivity=(OriginalLoginActivity)getActivity();
				myActivity.toPopupwindowStage();
			}
		});
        
        // Each wrapper gets a text field, a clear icon and an alert icon, and alert() on a wrapper
        // is what the validation branches use to flag a bad field.
        usernameText = new EditTextWrapper(
        		(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_username_alert")));
        
        passwordText = new EditTextWrapper(
        		(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_edittext")),        		
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_password_alert")));
        
        phoneText = new EditTextWrapper(
        		(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "register_phone_alert")));
        
        
        codeText = new EditTextWrapper(
        		(EditText)view.findViewById(ResourcesUtil.getId(getActivity(), "register_code_edittext")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "register_code_clear")),
                (ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "register_code_alert")));
        
        if(passwordMasked){
			// The text input class with the password variation makes the field start masked
			// while passwordMasked is true. This must match the initial state handed to
			// showPasswordCheckBox below.
			passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		}
        // Passes !passwordMasked as the initial checked state, so "checked" means the password is
        // shown.
        showPasswordCheckBox = new CheckBoxWrapper(
        			view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_show_password_layout")), 
        			(ImageView)view.findViewById(ResourcesUtil.getId(getActivity(), "guest_upgrade_show_password_checkbox")), !passwordMasked);
        showPasswordCheckBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Flips the stored flag instead of reading isChecked, which keeps the two in step
				// only if every change event is delivered once.
				passwordMasked=!passwordMasked;
				if(passwordMasked){
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
				}else{
					// The text class with the visible-password variation shows the typed password
					// in plain text.
					passwordText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
				}
			}
		});
        return view;
    }
	
	/**
	 * An inner class, so it can reach register_get_code_btn on this stage.
	 */
	class ResendCountdown extends CountDownTimer {   
        public ResendCountdown(long millisInFuture, long countDownInterval) {   
            super(millisInFuture, countDownInterval);   
        }   
        @Override   
        public void onFinish() { 
        	// When the countdown ends, the button is enabled again and its label changes to a
        	// retry prompt.
        	register_get_code_btn.setEnabled(true);
        	register_get_code_btn.setText("重新获取");   
        }

		@Override
		public void onTick(long millisUntilFinished) {
			register_get_code_btn.setEnabled(false);
			// Shows whole seconds left, cut down by integer division; for example, 59999 ms shows
			// "59s".
			register_get_code_btn.setText((millisUntilFinished / 1000)+"s");
		}
    }


	/**
	 * Records the stage returned by getLastStage.
	 */
	public void setLastStage(Stage lastStage) {
		this.lastStage = lastStage;
	}
	
}

/*
 * Stand-in for an outside sign-in and share platform (a social network's SDK), which can't be had
 * here. Named in assets/tellano_config.xml's thirdplatform list and loaded by ThirdPlatformManager.
 * Sign-in opens AuthorizeActivity on the "authorize_url" param (about:blank or a page of the
 * stand-in server, never an outside host); the token of its success redirect goes to the platform
 * server in a TPLoginRequest. A share is shown in ShareActivity and reported shared when the user
 * confirms it there; an invite is reported sent at once. The platform keeps no session of its own.
 */
package com.tellano.engine.thirdplatform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Handle;
import com.tellano.event.InviteEvent;
import com.tellano.event.ShareEvent;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.event.handler.OnceEventHandler;
import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;
import com.tellano.network.TPLoginRequest;
import com.tellano.ui.share.ShareActivity;
import com.tellano.utils.ResourcesUtil;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class StandinPlatform extends BaseThirdPlatform {

	public StandinPlatform(Map<String, String> paramMap) {
		super(paramMap);
	}

	@Override
	public String getName() {
		return "StandinPlatform";
	}

	@Override
	public int getIconResource() {
		return ResourcesUtil.getDrawableId(TellanoController.getInstance().getContext(), "rsdk_user_icon_userdebug");
	}

	@Override
	public void requestLogin(LoginCallback callback) {
		authorize(false, callback);
	}

	@Override
	public void requestLogout() {
	}

	@Override
	public boolean isSupportGoogle() {
		return false;
	}

	/**
	 * From ShareManager (Holder.sRequest set) the share is shown in ShareActivity; from its share
	 * button (Holder.sRequest taken) the share is made and reported.
	 */
	@Override
	public void requestShare(ShareManager.ShareRequest sharedRequest) {
		if (ShareManager.ShareRequest.Holder.sRequest != null) {
			Context context = TellanoController.getInstance().getActiveContext();
			Intent intent = new Intent(context, ShareActivity.class);
			intent.putExtra("platform_name", getName());
			context.startActivity(intent);
		} else {
			TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(0, result(sharedRequest.getMessage())));
		}
	}

	@Override
	public void requestInvite(InviteManager.InviteRequest inviteRequest) {
		TellanoController.getInstance().getEventManager().dispatchEvent(new InviteEvent(0, result(inviteRequest.getMessage())));
	}

	/** The result data of a share or invite: this platform's name and the message sent. */
	private String result(String message) {
		JSONObject data = new JSONObject();
		try {
			data.put("tp_name", getName()).put("message", message);
		} catch (JSONException e) {
		}
		return data.toString();
	}

	/** Binds this platform's account to the current account (an upgrade). */
	@Override
	public void requestBind() {
		authorize(true, null);
	}

	/** Authorizes, then logs in with the token, or binds it to the cached account when bind is set. */
	private void authorize(final boolean bind, final LoginCallback callback) {
		TellanoController.getInstance().getEventManager().registerEventHandler(new OnceEventHandler() {
			@Handle(AuthorizeEvent.class)
			private void onAuthorize(AuthorizeEvent event) {
				if (event.getType() != AuthorizeEvent.SUCCESS) {
					if (callback != null) {
						callback.onLoginFailed();
					}
					return;
				}
				new TPLoginRequest(getName(), event.getAccessToken(), null, bind, null) {

					@Override
					protected void onLoginSuccess(String userId, String username, String loginToken, String partner, String account) {
						if (bind) {
							TellanoController.getInstance().notifyTPUpgradeSuccess(userId, username, loginToken, partner, account, partner);
						} else {
							TellanoController.getInstance().notifyFacebookTokenLoginSuccess(userId, username, loginToken, partner, account, partner);
						}
						final Activity loginActivity = TellanoController.getInstance().getActivityManager().getLoginActivity();
						if (loginActivity != null) {
							TellanoController.getInstance().post2MainThread(new Runnable() {
								@Override
								public void run() {
									loginActivity.finish();
								}
							});
						}
						if (callback != null) {
							callback.onLoginSuccess();
						}
					}

					@Override
					protected void onLoginFailed(int code, String message) {
						TellanoController.getInstance().showToast(message);
						if (callback != null) {
							callback.onLoginFailed();
						}
					}
				}.connect();
			}
		});
		TellanoController.getInstance().getActivityManager().requestAuthorize(getName(), getParam("authorize_url"));
	}
}

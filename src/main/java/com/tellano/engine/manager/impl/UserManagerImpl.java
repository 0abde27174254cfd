/*
 * Supplies the concrete actions behind AbstractUserManager's login, switch-user, fast-login and
 * logout hooks. It delegates to the activity manager, the user info cache and the user session,
 * all reached through the TellanoController singleton. Before requesting a switch-user screen it
 * records the last stage in the cache. Fast login chooses between auto-login and the fast-login
 * screen based on the cached user type. The three public request overrides call the base
 * implementation only when no login activity is running, so a request made while that screen is up
 * is dropped.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;
import android.text.TextUtils;

import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.AbstractUserManager;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.event.handler.UserRegisterHandler;

import org.json.JSONArray;
import org.json.JSONObject;

public class UserManagerImpl extends AbstractUserManager 
{
	@Override
	protected void doLogin() 
	{
		TellanoController.getInstance().getActivityManager().requestLogin(getActivityContext());
	}

	@Override
	protected void doLoginSwitchUser() {
		
		// The stage is saved before the screen is requested; doSwitchUser does the same.
		TellanoController.getInstance().getUserInfoCache().saveLastStage("playgame");
		TellanoController.getInstance().getActivityManager().requestLoginSwitchUser(getActivityContext());
	}

	@Override
	protected void doSwitchUser(boolean isLoginStage) 
	{
		TellanoController.getInstance().getUserInfoCache().saveLastStage("playgame");
		TellanoController.getInstance().getActivityManager().requestSwitchUser(getActivityContext(), isLoginStage);
	}

	@Override
	protected void doFastLogin()
	{
		// The click flag is saved on both branches.
		TellanoController.getInstance().getUserInfoCache().saveClickNoneLogin(true);
		// A non-empty cached user type, as written by saveUsertype, sends the call to
		// requestAutoLogin. An empty one sets the first-login mark and requests the fast-login
		// screen.
		if(!TextUtils.isEmpty(TellanoController.getInstance().getUserInfoCache().getUsertype()))
		{
			requestAutoLogin();
		}
		else
		{
			TellanoController.getInstance().getUserInfoCache().saveMark(true);
			TellanoController.getInstance().getActivityManager().requestFast();
		}
	}
	
	@Override
	protected void doLogout() 
	{
		TellanoController.getInstance().getUserSession().requestLogout();
	}

	@Override
	public boolean isTellanoAccount() 
	{
		// Checks each binding entry for a tp_name equal to a fixed provider name; a null array, or
		// one with no match, gives false.
		JSONArray arr = TellanoController.getInstance().getBinding_arr();
		if (arr != null) {
			for (int i = 0; i < arr.length(); i++) {
				JSONObject obj = arr.optJSONObject(i);
				String tp_name = obj.optString("tp_name");
				if ("rayjoy".equals(tp_name)) {
					return true;
				}
			}
		}
		
		return false;
		
	}

	@Override
	public boolean isTourist() 
	{
		// Compares the decoded cached user type with a fixed guest value.
		return TellanoController.getInstance().getUserInfoCache().getUsertype().equals("rayjoy_guest");
	}
	
	@Override
	public void requestLogin(Activity activity, UserLoginHandler userLoginHandler) 
	{
		// While the login activity is running, the request is dropped and the handler is not
		// passed on; the two overrides below follow the same rule.
		if(!TellanoController.getInstance().getActivityManager().isLoginActivityRunning())
		{
			super.requestLogin(activity, userLoginHandler);
		}
	}
	
	@Override
	public void requestSwitchUser(Activity activity, SwitchUserHandler switchUserHandler, boolean isLoginStage) 
	{
		if(!TellanoController.getInstance().getActivityManager().isLoginActivityRunning())
		{
			super.requestSwitchUser(activity, switchUserHandler, isLoginStage);
		}
	}
	
	@Override
	public void registerListener(Activity activity, final UserRegisterHandler userRegisterHandler) 
	{
		if(!TellanoController.getInstance().getActivityManager().isLoginActivityRunning())
		{
			super.registerListener(activity, userRegisterHandler);
		}
	}
}

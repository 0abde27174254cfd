/*
 * Holds the signed-in user and turns login, register, upgrade and logout notifications into events
 * on the controller's event manager. The loginToken field keeps the raw token it was given, while
 * each User it builds carries the MD5 of that token. notifyLoginSuccess and notifyUpgradeSuccess
 * replace activeUser, and notifyRegisterSuccess only dispatches without touching it. requestLogout
 * clears activeUser, wipes the cached login info and asks each enabled third platform to log out.
 * activeUser is always updated before any event goes out, so a handler calling getActiveUser sees
 * the new state.
 */
package com.tellano.engine.controller;

import com.welrano.utils.PTMD5Util;
import com.tellano.entity.User;
import com.tellano.event.SwitchUserEvent;
import com.tellano.event.UserLoginEvent;
import com.tellano.event.UserLogoutEvent;
import com.tellano.event.UserRegisterEvent;
import com.tellano.event.UserUpgradeEvent;

import java.util.List;

public class UserSession {
	/**
	 * Value holder for one user's fields, set once in the constructor; identity rests on userId
	 * alone.
	 */
	private final class UserImpl implements User{
		private String token;
		private String userId;
		private String displayName;
		private String userType;
		private String tpName;
		private String tpUserId;
		
		public UserImpl(String userId, String displayName, String token, String userType, String tpName, String tpUserId) {
			super();
			this.token = token;
			this.userId = userId;
			this.displayName = displayName;
			this.userType = userType;
			this.tpName = tpName;
			this.tpUserId = tpUserId;
		}
		
		@Override
		public boolean equals(Object obj) {
			if(this == obj){
				return true;
			}
			if(obj == null){
				return false;
			}
			// Uses a class comparison rather than instanceof, so only another UserImpl can be
			// equal.
			if(getClass() != obj.getClass()){
				return false;
			}
			// Only userId is compared: two instances with the same id but different tokens or
			// display names are equal, and two null ids count as equal.
			UserImpl other = (UserImpl) obj;
			if(userId == null){
				if(other.userId != null){
					return false;
				}
			}else if(!userId.equals(other.userId)){
				return false;
			}
			return true;
		}
		
		@Override
		public String getDisplayName() {
			return displayName;
		}

		@Override
		public String getThirdPlatformName() {
			return tpName;
		}

		@Override
		public String getThirdPlatfromUserId() {
			return tpUserId;
		}

		@Override
		public String getToken() {
			return token;
		}

		@Override
		public String getUserId() {
			return userId;
		}
		
		@Override
		public String getUserType() {
			return userType;
		}

		@Override
		public int hashCode() {
			// Consistent with equals: it depends only on userId, giving 31 for a null id and the
			// id's hash plus 31 otherwise.
			return (userId == null ? 0 : userId.hashCode()) + 31;
		}
	}
	private String loginToken;
	
	private User activeUser;
	
	/**
	 * 
	 *<p>Title:getActiveUser</p> 
	 *<p>Description:获取当前激活的用户</p> 
	 *@return 当前激活的用户
	 */
	public User getActiveUser(){
		return activeUser;
	}
	
	/**
	 * 
	 *<p>Title:getLoginToken</p> 
	 *<p>Description:获取用户登录令牌</p> 
	 *@return 用户登录令牌
	 */
	public String getLoginToken(){
		return loginToken;
	}
	
	/**
	 * With no active user it dispatches a login event and then a switch event from null; otherwise
	 * logout of the old user, login of the new one and a switch from old to new, in that order.
	 * For example, user A active and B logging in gives logout(A), login(B), switch(A to B).
	 */
	public void notifyLoginSuccess(String userId, String displayName, String loginToken, String userType, String tpName, String tpUserId) {
		this.loginToken = loginToken;
		// The raw token stays in this session's loginToken field, and only its MD5 goes into the
		// User handed to handlers.
		UserImpl newUser = new UserImpl(userId, displayName, PTMD5Util.md5(loginToken), userType, tpName, tpUserId);
		if(activeUser == null){
			activeUser = newUser;
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(0, newUser));
			TellanoController.getInstance().getEventManager().dispatchEvent(new SwitchUserEvent(null, newUser));
		}else{
			User oldUser = activeUser;
			activeUser = newUser;
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLogoutEvent(0, oldUser));
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(0, newUser));
			TellanoController.getInstance().getEventManager().dispatchEvent(new SwitchUserEvent(oldUser, newUser));
		}
	}
	
	
	public void notifyRegisterSuccess(String userId, String displayName, String userType) {
		// The token field gets the literal "NO_TOKEN" rather than a hash, the third-platform
		// fields are null, and activeUser is left as it was.
		UserImpl newUser = new UserImpl(userId, displayName, "NO_TOKEN", userType, null, null);
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserRegisterEvent(UserRegisterEvent.SUCCESS, newUser));
	}
	
	
	/**
	 * Updates the stored raw token and makes the upgraded user the active one before the
	 * UserUpgradeEvent is sent with the hashed token.
	 */
	public void notifyUpgradeSuccess(String userId, String displayName, String loginToken, String userType, String tpName, String tpUserId) {
		this.loginToken = loginToken;
		UserImpl newUser = new UserImpl(userId, displayName, PTMD5Util.md5(loginToken), userType, tpName, tpUserId);
		// Unlike notifyLoginSuccess, this sends no logout or switch event, even when a different
		// user was active before.
		activeUser = newUser;
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserUpgradeEvent(0, newUser));
	}
	
	/**
	 * 
	 *<p>Title:requestLogout</p> 
	 *<p>Description:请求用户注销</p>
	 */
	public void requestLogout(){
		// Both branches dispatch a logout event: code 0 with the previous user, or code 1 with a
		// null user when nobody was signed in.
		if(activeUser != null){
			User oldUser = activeUser;
			activeUser = null;
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLogoutEvent(0, oldUser));
		}else{
			TellanoController.getInstance().getEventManager().dispatchEvent(new UserLogoutEvent(1, null));
		}
		// Clears the cached user id, display name and token so the next requestAutoLogin finds no
		// token and goes to doLogin.
		TellanoController.getInstance().getUserInfoCache().saveLoginInfo("","","");
		// Each enabled platform name is looked up again through the manager, and its own
		// requestLogout is called.
		List<String> tpNames = TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
		for (int i = 0; i < tpNames.size(); i++) {
			String tpName = tpNames.get(i);
			TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(tpName).requestLogout();
		}
	}
}

/*
 * Defines the contract each third-party platform implements: naming, parameters, login with a
 * callback, logout, share, invite and bind. ThirdPlatformManager looks platforms up by getName.
 */
package com.tellano.engine.thirdplatform;

import com.welrano.utils.PTNotProguard;
import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;

/**
 * <p>第三方代理的都集中在这里处理，
 * 基类不提供任何实现
 *
 */
public interface ThirdPlatform extends PTNotProguard {

	
	/**
	 * @return 返回该代理的名字
	 */
	String getName();
	
	/**
	 * Returns a configuration value by key; BaseThirdPlatform reads it from the map given at
	 * construction.
	 */
	String getParam(String name);
	
	/**
	 * @return 返回代理的小图标
	 */
	int getIconResource();
	
	/**
	 * 请求授权登陆
	 */
	void requestLogin(LoginCallback callback);
	
	void requestLogout();
	
	boolean isSupportGoogle();
	
	void requestShare(ShareManager.ShareRequest sharedRequest);
	
	void requestInvite(InviteManager.InviteRequest inviteRequest);
	
	void requestBind();

	
	/**
	 * Receives the outcome of requestLogin: exactly one of the two methods reports success or
	 * failure.
	 */
	interface LoginCallback {
		void onLoginSuccess();
		void onLoginFailed();
	}

}

/*
 * Describes a logged-in user: token, display name, user id, third-party id and platform name, plus
 * a type string to compare with the constants below.
 */
package com.tellano.entity;

import com.welrano.utils.PTNotProguard;

/**
 * 用户，这里包含了注册用户和游客登陆
 * 具体是否为注册用户需要通过判断用户的UserType
 *
 */
public interface User extends PTNotProguard {

	/**
	 *注册用户 
	 */
	String USERTYPE_SEVENGA = "rayjoy";
	/**
	 * 游客
	 */
	String USERTYPE_GUEST = "rayjoy_guest";
	
	/**
	 * Compare getUserType against these constants to tell registered, guest and Facebook users
	 * apart.
	 */
	String USERTYPE_FACEBOOK = "facebook";
	
	String getToken();
	
	String getDisplayName();

	String getUserId();

	
	
	/**
	 * @return 返回登录用户的第三方ID
	 */
	String getThirdPlatfromUserId();
	
	/**
	 * @return 返回登录用户的第三方平台名字
	 */
	String getThirdPlatformName();
	String getUserType();
}

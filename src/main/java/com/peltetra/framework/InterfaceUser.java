package com.peltetra.framework;

/**
 * A user (login) plug-in; its results reach the game through UserWrapper.onActionResult.
 */
public interface InterfaceUser {

	void login();

	boolean isLogined();

	String getUserID();

	String getUserIDPrefix();

	String getUserIDWithPrefix();

	String getLoginUserType();

	boolean isSupportFunction(String functionName);

	/**
	 * info is a Hashtable, so none of its entries is null.
	 */
	void setGameUserInfo(GameUserInfo info);

	void setDebugMode(boolean debug);

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();
}

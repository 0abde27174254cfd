/*
 * Holds the outcome of a third-party authorization: a type code, the platform name, the access
 * token and extra parameters.
 */
package com.tellano.event.exevent;

import com.tellano.event.Event;

import java.util.Map;

/**
 * 用户使用第三方平台授权之后的结果事件，这个event本身并不会去修改游客Token。必须eventHandler自己去执行相关操作
 *
 */
public final class AuthorizeEvent implements Event {
	public static final int SUCCESS = 0;

	public static final int ERROR = 1;

	public static final int CANCEL = 2;

	private String platformName;

	private String accessToken;

	/**
	 * One of SUCCESS, ERROR or CANCEL.
	 */
	private int type;

	private Map<String, String> paramMap;

	public AuthorizeEvent(int type, String platformName, String accessToken,
			Map<String, String> paramMap) {
		super();
		this.type = type;
		this.platformName = platformName;
		this.accessToken = accessToken;
		// Stores the caller's map reference directly, so later changes to that map are seen
		// through getParamMap.
		this.paramMap = paramMap;
	}

	public String getAccessToken() {
		return accessToken;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}

	public String getPlatformName() {
		return platformName;
	}

	public int getType() {
		return type;
	}

}

package com.peltetra.framework;

/**
 * Result of a wrapper step (init, login, token exchange) with a plug-in result code.
 */
public interface ILoginCallback {

	public void onFailed(int code, String msg);

	public void onSuccessed(int code, String msg);
}

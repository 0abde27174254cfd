package com.peltetra.Util;

/**
 * Outcome of one WrapperUtil request: exactly one of onError and onResponse is called.
 */
public interface SdkHttpListener {

	/** The request failed (no network, non-200, bad params). */
	public void onError();

	/** The raw response body. */
	public void onResponse(String body);
}

package com.welrano.utils.network;

/**
 * Result of a PTNetworkUtil request: exactly one of the two is called, on the main thread.
 */
public interface HttpCallBack<T> {

	/**
	 * From PTNetworkUtil the error text is never null, and T is String.
	 */
	void onFailure(String error);

	void onSuccess(T result);
}

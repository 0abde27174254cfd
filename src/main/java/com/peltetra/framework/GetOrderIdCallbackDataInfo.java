package com.peltetra.framework;

/**
 * The SDK server's answer to an order request.
 */
public class GetOrderIdCallbackDataInfo {

	/**
	 * Never empty when made by handlerGetOrderIdDataFromServer.
	 */
	public String orderId;
}

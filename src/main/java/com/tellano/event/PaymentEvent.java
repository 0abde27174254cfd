/*
 * Carries the outcome of a payment, a result code plus order and product ids, fixed by the
 * constructor and read by PaymentHandler.
 */
package com.tellano.event;

/**
 * 支付事件. 0: 成功(orderId, productId), 1: 用户取消, 3: 失败.
 */
public final class PaymentEvent implements Event {

	private int result;

	/**
	 * Null in the failure event that AbstractPaymentManager.notifyPayFailed dispatches.
	 */
	private String orderId;

	private String productId;

	public PaymentEvent(int result, String orderId, String productId) {
		this.result = result;
		this.orderId = orderId;
		this.productId = productId;
	}

	public int getResult() {
		return result;
	}

	public String getOrderId() {
		return orderId;
	}

	public String getProductId() {
		return productId;
	}
}

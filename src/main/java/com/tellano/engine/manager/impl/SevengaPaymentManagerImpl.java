/*
 * Pays by first creating an order of type "sdkpay" over the network, then opening PaymentActivity
 * with the order id; a failed order is reported through notifyPayFailed.
 */
package com.tellano.engine.manager.impl;

import android.content.Intent;

import com.tellano.engine.manager.AbstractPaymentManager;
import com.tellano.manager.PaymentManager;
import com.tellano.network.CreateOrderRequest;
import com.tellano.ui.payment.PaymentActivity;

import java.util.ArrayList;

import org.json.JSONObject;

public class SevengaPaymentManagerImpl extends AbstractPaymentManager {

	/**
	 * Always returns null; no price lookup happens.
	 */
	@Override
	public ArrayList<String> getPriceByProductId(ArrayList<String> productIdList) {
		return null;
	}

	@Override
	protected void doPay(final PaymentManager.PaymentRequest request) {
		// 创建订单
		new CreateOrderRequest("sdkpay", request) {

			@Override
			protected void onCreateOrderSuccess(String orderId, JSONObject resp) {
				// 跳转到支付界面(Activity)
				PaymentActivity.requestHolder = request;
				Intent it = new Intent(getActivityContext(), PaymentActivity.class);
				it.putExtra("order_id", orderId);
				getActivityContext().startActivity(it);

			}
			@Override
			protected void onCreateOrderFailed(int errorCode, String errorResp) {
				notifyPayFailed();
			}
		}.connect();

	}

}

/*
 * Turns a PaymentEvent into one of three callbacks. Because it is a once-handler, EventManagerImpl
 * removes it before it handles its first payment event, so each registration receives a single
 * result.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Handle;
import com.tellano.event.PaymentEvent;

public abstract class PaymentHandler implements OnceEventHandler{

	@Handle(PaymentEvent.class)
	private void onPayment(PaymentEvent event) {
		// 0: 成功, 1: 用户取消, 3: 失败
		switch (event.getResult()) {
		// Each known code closes the progress dialog before calling back; any other code calls
		// nothing, although the handler has already been unregistered.
		case 0:
			TellanoController.getInstance().closeProgressDialog();
			onPaySuccess(event.getOrderId(), event.getProductId());
			break;
		case 1:
			TellanoController.getInstance().closeProgressDialog();
			onUserCancel();
			break;
		case 3:
			TellanoController.getInstance().closeProgressDialog();
			onPayFailed();
			break;
		}
	}

	protected abstract void onPaySuccess(String orderId, String productId);

	protected abstract void onPayFailed();

	protected abstract void onUserCancel();
}

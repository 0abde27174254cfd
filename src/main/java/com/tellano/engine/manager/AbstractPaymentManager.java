/*
 * A base payment manager: requestPay remembers the activity, registers the caller's handler with
 * the event manager and then calls the subclass's doPay. Subclasses report failure through
 * notifyPayFailed, which dispatches a result-3 PaymentEvent on the main thread.
 */
package com.tellano.engine.manager;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.event.handler.PaymentHandler;
import com.tellano.manager.PaymentManager;

import java.lang.ref.SoftReference;

public abstract class AbstractPaymentManager implements PaymentManager {
	/**
	 * Softly held, so the manager does not keep the activity alive; it can be cleared under memory
	 * pressure.
	 */
	protected SoftReference<Activity> activityRef;

	protected abstract void doPay(PaymentManager.PaymentRequest request);

	/**
	 * The activity given to requestPay, or the controller's context when none is held.
	 */
	protected Activity getActivityContext() {
		if (activityRef == null || activityRef.get() == null) {
			// The controller's context must be an Activity, or this cast throws.
			return (Activity) TellanoController.getInstance().getContext();
		}
		return activityRef.get();
	}

	protected void notifyPayFailed() {
		TellanoController.getInstance().post2MainThread(new Runnable() {

			@Override
			public void run() {
				// Result 3 reaches PaymentHandler as onPayFailed; the order id and product id are
				// null.
				TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(3, null, null));
			}
		});
	}

	@Override
	public void requestPay(Activity activity, PaymentManager.PaymentRequest request, PaymentHandler handler) {
		activityRef = new SoftReference<Activity>(activity);
		if (handler != null) {
			// Registered before doPay, so an event dispatched during doPay still reaches it; a
			// null handler is skipped.
			TellanoController.getInstance().getEventManager().registerEventHandler(handler);
		}
		doPay(request);
	}
}

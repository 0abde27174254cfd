// Stand-in for the Reyun tracking SDK (com.reyun.tracking.sdk.Tracking), an outside attribution
// service that can't be had here: it only records the calls Analyticsreyun makes, one line each.
package com.reyun.tracking.sdk;

import android.content.Context;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

public class Tracking {

	private static final List<String> CALLS = new ArrayList<String>();

	private static void record(String call) {
		Log.i("Tracking", call);
		synchronized (CALLS) {
			CALLS.add(call);
		}
	}

	public static void initWithKeyAndChannelId(Context context, String appKey, String channelId) {
		record("init " + appKey + " " + channelId);
	}

	public static void setRegisterWithAccountID(String accountId) {
		record("register " + accountId);
	}

	public static void setLoginSuccessBusiness(String accountId) {
		record("login " + accountId);
	}

	public static void setPaymentStart(String transactionId, String paymentType, String currencyType, float currencyAmount) {
		record("pay " + transactionId + " " + paymentType + " " + currencyType + " " + currencyAmount);
	}

	public static void exitSdk() {
		record("exit");
	}

	/** The calls so far, oldest first. */
	public static List<String> calls() {
		synchronized (CALLS) {
			return new ArrayList<String>(CALLS);
		}
	}
}

package com.cyroza.network;

import com.welrano.utils.PTDebug;

import java.util.Map;

/**
 * A BI event or statistic action sent to the BI agent: GET [address]?a=[envelope of params]; the
 * outcome is only logged (BI events are fire and forget).
 */
public class BIEventRequest extends BIRequest {

	private static final String TAG = "BIEventRequest";

	public BIEventRequest(String requestAddress, Map<String, String> params) {
		super(requestAddress, params);
	}

	@Override
	protected void onFailed(int statusCode, String message) {
		// Only logs this. The callers in AnalyticsManager and StatisticManager never learn of the
		// failure.
		PTDebug.log_warning(TAG, "BI failed " + statusCode + " " + message + " : " + getRequestAddress());
	}

	@Override
	protected void onSuccess(int statusCode, String message) {
		PTDebug.log_operation(TAG, "BI sent : " + getRequestAddress());
	}
}

package com.cyroza.manager;

import com.cyroza.network.BIEventRequest;
import com.cyroza.network.NetworkUtil;

import java.util.HashMap;
import java.util.Map;

/**
 * Sends named actions (e.g. "install_referrer") to the statistic address [biagent]/bi-agent/action.
 */
public class StatisticManager {

	private final AnalyticsManager analyticsManager;

	public StatisticManager(AnalyticsManager analyticsManager) {
		this.analyticsManager = analyticsManager;
	}

	/**
	 * @param withUser also send the user of the last user event (none before the game's login)
	 */
	public void sendActionInfo(String action, Map<String, String> info, boolean withUser) {
		Map<String, String> params = new HashMap<String, String>();
		// Put first, so an info entry named "action" replaces it.
		params.put("action", action);
		if (info != null) {
			for (Map.Entry<String, String> entry : info.entrySet()) {
				// Null values are dropped.
				if (entry.getValue() != null) {
					params.put(entry.getKey(), entry.getValue());
				}
			}
		}
		// Added after info, so sub_app_id, time and the user fields override info entries with the
		// same key.
		AnalyticsManager.putUser(params, withUser ? analyticsManager.getCurrentUser() : null);
		new BIEventRequest(NetworkUtil.getStatisticHostAddress() + "/action", params).connect();
	}
}

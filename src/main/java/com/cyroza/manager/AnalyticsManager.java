package com.cyroza.manager;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.track.TrackEvent;
import com.cyroza.network.BIEventRequest;
import com.cyroza.network.NetworkUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Sends the game's user and BI events to the BI agent ([biagent]/bi-agent/user and /bi-agent/bi) and
 * hands them on to the trackers. Made without a TrackManager, it keeps the events until
 * sendPendingTo hands them to the started engine's manager.
 */
public class AnalyticsManager {

	/** The game's user as the events describe it; fields left null are not sent. */
	public static class GameUserInfo {
		public String gameUserId;
		public String gameUserName;
		public String serverId;
		public String userId;
		public String registTime;
		public String channelId;
		public String firstexperienceStep;
	}

	private final TrackManager trackManager;

	/**
	 * Each entry is {path, eventType, info}. The list is locked because events and the replay may
	 * come from different threads.
	 */
	private final List<Object[]> pending = new ArrayList<Object[]>();

	/** The user of the last user event, sent with the statistic actions that ask for it. */
	private GameUserInfo currentUser;

	public AnalyticsManager(TrackManager trackManager) {
		this.trackManager = trackManager;
	}

	/** A user event (0: login). */
	public void analyticsUser(int eventType, GameUserInfo info) {
		// Set even on the pending manager. The started manager gets the user only when the event
		// is replayed.
		currentUser = info;
		send("/user", eventType, info);
	}

	/** A BI event (11: tutorial step, 12: heartbeat). */
	public void analyticsBI(int eventType, GameUserInfo info) {
		send("/bi", eventType, info);
	}

	/** Sends the events kept so far through the given manager, oldest first. */
	public void sendPendingTo(AnalyticsManager manager) {
		synchronized (pending) {
			for (Object[] event : pending) {
				// Replayed through analyticsUser, so the started manager's currentUser is updated
				// as well.
				if (event[0].equals("/user")) {
					manager.analyticsUser((Integer) event[1], (GameUserInfo) event[2]);
				} else {
					manager.analyticsBI((Integer) event[1], (GameUserInfo) event[2]);
				}
			}
			pending.clear();
		}
	}

	GameUserInfo getCurrentUser() {
		return currentUser;
	}

	private void send(String path, int eventType, GameUserInfo info) {
		// A null trackManager marks the pending manager made by PTPlatform.
		if (trackManager == null) {
			synchronized (pending) {
				pending.add(new Object[] { path, eventType, info });
			}
			return;
		}
		Map<String, String> params = new HashMap<String, String>();
		params.put("event_type", String.valueOf(eventType));
		putUser(params, info);
		// Trackers get a copy, so a change they make to it never reaches the BI request.
		trackManager.trackEvent(new TrackEvent("bi_" + eventType, new HashMap<String, String>(params)));
		new BIEventRequest("http://" + NetworkUtil.sDebug_bi_host_address + path, params).connect();
	}

	static void putUser(Map<String, String> params, GameUserInfo info) {
		// Sent even when info is null. An empty SUBAPPID is sent as "".
		put(params, "sub_app_id", PTRunConfig.SUBAPPID);
		// The time is in seconds, e.g. 1234567 ms gives "1234".
		put(params, "time", String.valueOf(System.currentTimeMillis() / 1000));
		if (info == null) {
			return;
		}
		put(params, "game_user_id", info.gameUserId);
		put(params, "game_user_name", info.gameUserName);
		put(params, "server_id", info.serverId);
		put(params, "user_id", info.userId);
		put(params, "regist_time", info.registTime);
		put(params, "channel_id", info.channelId);
		put(params, "firstexperience_step", info.firstexperienceStep);
	}

	/**
	 * Null values are left out rather than sent as "null".
	 */
	private static void put(Map<String, String> params, String key, String value) {
		if (value != null) {
			params.put(key, value);
		}
	}
}

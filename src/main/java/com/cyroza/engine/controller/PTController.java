/*
 * Keeps the one live engine controller, built from a run config. The constructor first sets
 * GAME_DEBUG, the BI host and the AES key, then the managers in order: the track manager feeds the
 * analytics manager, which the statistic manager uses for its current user. init releases the
 * earlier instance before building a new one, and getInstance throws while none exists.
 */
package com.cyroza.engine.controller;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.thirdplatform.ThirdPlatformManager;
import com.cyroza.engine.track.TrackManagerImpl;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.manager.StatisticManager;
import com.cyroza.manager.TrackManager;
import com.cyroza.network.NetworkUtil;
import com.welrano.utils.PTEncryptUtil;

/**
 * Holds the Cyroza engine's state: the app key that signs BI payloads, the BI hosts and the
 * managers. getInstance throws until init has run.
 */
public final class PTController {

	public static boolean GAME_DEBUG;

	private static PTController instance;

	private final String appKey;
	private final TrackManager trackManager;
	private final ThirdPlatformManager thirdPlatformManager;
	private final AnalyticsManager analyticsManager;
	private final StatisticManager statisticManager;

	private PTController(PTRunConfig config) {
		// Static, so it stays set after release until the next config replaces it.
		GAME_DEBUG = config.isDebug();
		appKey = config.getAppKey();
		NetworkUtil.setHostAddress(config);
		PTEncryptUtil.setAESKey(appKey);
		trackManager = new TrackManagerImpl();
		trackManager.init(config);
		thirdPlatformManager = new ThirdPlatformManager();
		thirdPlatformManager.init(config);
		analyticsManager = new AnalyticsManager(trackManager);
		statisticManager = new StatisticManager(analyticsManager);
	}

	public static void init(PTRunConfig config) {
		// If the constructor then throws, instance stays null and getInstance keeps throwing.
		release();
		instance = new PTController(config);
	}

	public static PTController getInstance() {
		if (instance == null) {
			throw new IllegalStateException("PTController has not init.");
		}
		return instance;
	}

	public static void release() {
		if (instance != null) {
			// Only these two managers have a release; the analytics and statistic managers are
			// simply dropped.
			instance.trackManager.release();
			instance.thirdPlatformManager.release();
			instance = null;
		}
	}

	public String getAppKey() {
		return appKey;
	}

	public TrackManager getTrackManager() {
		return trackManager;
	}

	public AnalyticsManager getAnalyticsManager() {
		return analyticsManager;
	}

	public StatisticManager getStatisticManager() {
		return statisticManager;
	}
}

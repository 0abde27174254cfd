package com.cyroza.engine;

import android.content.Context;
import android.content.SharedPreferences;

import com.cyroza.engine.controller.PTController;
import com.cyroza.engine.track.TrackEvent;
import com.cyroza.manager.AnalyticsManager;
import com.cyroza.receiver.CyroZaReferrerReceiver;
import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTDebug;

import java.util.HashMap;
import java.util.Map;

/**
 * Entry of the Cyroza analytics engine: init reads assets/cyroza_config.xml and starts the
 * controller. Events reported before that (e.g. while READ_PHONE_STATE is being asked for) are kept
 * and sent once init has succeeded.
 */
public class PTPlatform {

	public interface PlatformInitCompleteCallback {

		public static final int SUCCESS = 0;

		public static final int INIT_FAILED = -2;

		public static final int WRONG_CONFIG = -3;

		public void onPlatformInitComplete(int code);
	}

	private static final PTPlatform instance = new PTPlatform();

	/**
	 * Made without a TrackManager, so it keeps events rather than sending them.
	 */
	private final AnalyticsManager pendingAnalytics = new AnalyticsManager(null);

	private volatile boolean started;

	private PTPlatform() {
	}

	public static PTPlatform getInstance() {
		return instance;
	}

	/** Reports SUCCESS, WRONG_CONFIG (no or bad config) or INIT_FAILED; a second init starts afresh. */
	public static void init(Context context, PlatformInitCompleteCallback callback) {
		// Releasing first means a second init never runs beside the previous controller. Until
		// started is set again, events go to the pending manager.
		release();
		WelraNoPlatform.init(context);
		PTRunConfig config;
		try {
			config = PTRunConfig.initFromXML(context);
		} catch (Exception e) {
			PTDebug.log_warning(e);
			callback.onPlatformInitComplete(PlatformInitCompleteCallback.WRONG_CONFIG);
			return;
		}
		try {
			PTController.init(config);
		} catch (RuntimeException e) {
			PTDebug.log_warning(e);
			callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			return;
		}
		// Debug can only be switched on here. A config with debug false never turns off debug that
		// is already on.
		PTDebug.debug = PTDebug.debug || PTController.GAME_DEBUG;
		// started must be true before the replay. Otherwise getAnalyticsManager returns the
		// pending manager itself and the replayed events would be added back to the list being
		// read.
		instance.started = true;
		// Runs after PTController.init, because getInstance throws before it.
		sendSavedReferrer(context);
		instance.pendingAnalytics.sendPendingTo(instance.getAnalyticsManager());
		callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
	}

	public static void release() {
		instance.started = false;
		PTController.release();
	}

	/** A referrer that CyroZaReferrerReceiver saved while the engine was not started goes out now. */
	private static void sendSavedReferrer(Context context) {
		// Uses the same file and mode that CyroZaReferrerReceiver writes with.
		SharedPreferences sp = context.getSharedPreferences(CyroZaReferrerReceiver.SP_KEY, CyroZaReferrerReceiver.REFERRER_SP_MODE);
		if (sp.contains(CyroZaReferrerReceiver.REFERRER_KEY)) {
			Map<String, String> map = new HashMap<String, String>();
			map.put("referrer", sp.getString(CyroZaReferrerReceiver.REFERRER_KEY, null));
			PTController.getInstance().getStatisticManager().sendActionInfo("install_referrer", map, false);
			// The key is removed only after the send call, so each saved referrer goes out once.
			sp.edit().remove(CyroZaReferrerReceiver.REFERRER_KEY).commit();
		}
	}

	public AnalyticsManager getAnalyticsManager() {
		return started ? PTController.getInstance().getAnalyticsManager() : pendingAnalytics;
	}

	public void onActivityResume() {
		if (started) {
			PTController.getInstance().getTrackManager().trackEvent(new TrackEvent("activity_resume", null));
		}
	}

	public void onActivityStop() {
		if (started) {
			PTController.getInstance().getTrackManager().trackEvent(new TrackEvent("activity_stop", null));
		}
	}
}

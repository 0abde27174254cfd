package com.cyroza.manager;

import com.cyroza.engine.manager.Manager;
import com.cyroza.engine.track.TrackEvent;

/**
 * Hands events on to the trackers named in the run config.
 */
public interface TrackManager extends Manager {

	/**
	 * Receives every BI event from AnalyticsManager as "bi_" followed by the event type.
	 */
	void trackEvent(TrackEvent trackEvent);
}

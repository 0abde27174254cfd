package com.cyroza.engine.track;

/**
 * An attribution tracker; created by TrackManagerImpl as com.cyroza.engine.track.[name]Tracker
 * with a (Map) constructor.
 */
public interface Tracker {

	/**
	 * Called for each event the TrackManager hands on.
	 */
	void trackEvent(TrackEvent event);
}

/*
 * Builds the configured trackers and sends every tracked event to each of them. For each entry,
 * init loads the class in this package named after the entry plus the "Tracker" suffix and builds
 * it from the entry's parameter map. One failing entry logs a warning and stops init with a
 * RuntimeException. trackEvent then calls the trackers in configuration order.
 */
package com.cyroza.engine.track;

import com.welrano.utils.PTDebug;
import com.cyroza.engine.PTRunConfig;
import com.cyroza.manager.TrackManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class TrackManagerImpl implements TrackManager {

	private List<Tracker> trackerList = new ArrayList<Tracker>();

	@Override
	public void init(PTRunConfig config) {
		for (TrackerConfig trackerConfig : config.getTrackerList()) {
			initTracker(trackerConfig);
		}

	}

	public void initTracker(TrackerConfig config) {
		try {
			Class<?> c = Class.forName("com.cyroza.engine.track." + config.getName() + "Tracker");
			Tracker tracker = (Tracker) c.getDeclaredConstructor(Map.class).newInstance(config.getParamMap());
			trackerList.add(tracker);
		} catch (Exception e) {
			PTDebug.log_warning(e);
			throw new RuntimeException("Cannot init this Tracker : " + config.getName());
		}
	}

	@Override
	public void release() {
	}

	@Override
	public void trackEvent(TrackEvent trackEvent) {
		for (Tracker tracker : this.trackerList) {
			tracker.trackEvent(trackEvent);
		}
	}

}

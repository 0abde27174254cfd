// A stand-in tracker: stands in for the outside attribution trackers that a Cyroza run config may name
// ("<tracker name=\"Log\"/>" in assets/cyroza_config.xml). It logs each event and keeps the names seen.
package com.cyroza.engine.track;

import android.util.Log;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class LogTracker implements Tracker {

	private static final List<String> EVENTS = new ArrayList<String>();

	private final Map<String, String> params;

	public LogTracker(Map<String, String> params) {
		this.params = params;
	}

	@Override
	public void trackEvent(TrackEvent event) {
		Log.i("LogTracker", event + " " + params);
		synchronized (EVENTS) {
			EVENTS.add(event.getName());
		}
	}

	public static List<String> events() {
		synchronized (EVENTS) {
			return new ArrayList<String>(EVENTS);
		}
	}
}

package com.cyroza.engine.track;

import java.util.HashMap;
import java.util.Map;

/**
 * An event handed to every tracker: a name and its fields.
 */
public class TrackEvent {

	private final String name;
	private final Map<String, String> params;

	public TrackEvent(String name, Map<String, String> params) {
		this.name = name;
		// A null params becomes an empty map, so toString gives e.g. "activity_resume{}".
		this.params = params == null ? new HashMap<String, String>() : params;
	}

	public String getName() {
		return name;
	}

	@Override
	public String toString() {
		return name + params;
	}
}

package com.cyroza.engine.track;

import java.util.Map;

/**
 * One tracker of the run config: its name without the "Tracker" suffix and its parameters.
 */
public class TrackerConfig {

	private final String name;
	private final Map<String, String> paramMap;

	/**
	 * name is null without a name attribute. paramMap is not copied.
	 */
	public TrackerConfig(String name, Map<String, String> paramMap) {
		this.name = name;
		this.paramMap = paramMap;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}
}

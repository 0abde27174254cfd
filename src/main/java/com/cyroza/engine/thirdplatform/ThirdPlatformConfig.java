package com.cyroza.engine.thirdplatform;

import java.util.Map;

/**
 * One third platform of the run config: the simple class name in this package and its parameters.
 */
public class ThirdPlatformConfig {

	private final String name;
	private final Map<String, String> paramMap;

	/**
	 * paramMap is kept as given, so changes to the map show through.
	 */
	public ThirdPlatformConfig(String name, Map<String, String> paramMap) {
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

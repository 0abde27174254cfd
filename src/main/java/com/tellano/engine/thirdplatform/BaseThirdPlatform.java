/*
 * Keeps the parameter map a platform is built with and answers getParam lookups from it.
 */
package com.tellano.engine.thirdplatform;

import java.util.Map;

public abstract class BaseThirdPlatform implements ThirdPlatform {

	protected Map<String, String> paramMap;
	/**
	 * Subclasses need a matching Map constructor, because ThirdPlatformManager creates platforms
	 * reflectively through getDeclaredConstructor(Map.class).
	 */
	public BaseThirdPlatform(Map<String, String> paramMap) {
		this.paramMap = paramMap;
	}
	@Override
	public String getParam(String name) {
		// Returns null for a name that is not in the map.
		return paramMap.get(name);
	}
}

/*
 * Builds one ThirdPlatform object for each configured entry and keeps them in a list. For each
 * entry, init loads the class with the entry's name from this package by reflection and calls its
 * Map constructor with the entry's parameters. Every lookup by name walks that list, so only
 * platforms built during init count as enabled. If any entry fails to build, init stops with a
 * RuntimeException.
 */
package com.cyroza.engine.thirdplatform;

import com.cyroza.engine.PTRunConfig;
import com.cyroza.engine.manager.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements Manager {

	private List<ThirdPlatform> platformList = new ArrayList<ThirdPlatform>();

	public List<String> getEnabledThirdPlatformNames() {
		List<String> result = new ArrayList<String>();
		for (ThirdPlatform platform : platformList) {
			result.add(platform.getName());
		}
		return result;
	}

	/**
	 * Returns the first platform whose name matches. A name with no match gives null, which
	 * isThirdPlatformEnabled turns into false.
	 */
	public ThirdPlatform getThirdPlatformByName(String name) {
		for (ThirdPlatform platform : platformList) {
			if (platform.getName().equals(name)) {
				return platform;
			}
		}
		return null;
	}

	@Override
	public void init(PTRunConfig config) {
		for (ThirdPlatformConfig platformConfig : config.getThirdPlatformList()) {
			initThirdPlatform(platformConfig);
		}
	}

	public void initThirdPlatform(ThirdPlatformConfig config) {
		try {
			Class<?> c = Class.forName("com.cyroza.engine.thirdplatform." + config.getName());
			ThirdPlatform platform = (ThirdPlatform) c.getDeclaredConstructor(Map.class).newInstance(config.getParamMap());
			platformList.add(platform);
		} catch (Exception e) {
			e.printStackTrace();
			throw new RuntimeException("Cannot init this Platform : " + config.getName());
		}
	}

	public boolean isThirdPlatformEnabled(String name) {
		return getThirdPlatformByName(name) != null;
	}

	@Override
	public void release() {
	}

}

/*
 * Builds third-party platforms from the run configuration and looks them up by name. init
 * reflectively loads each configured class from this package and keeps every instance in
 * construction order. Name queries scan that list, so init must run first.
 */
package com.tellano.engine.thirdplatform;

import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.Manager;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class ThirdPlatformManager implements Manager {

	/**
	 * Order follows the configuration, and calling init twice adds each platform again.
	 */
	private List<ThirdPlatform> platformList = new ArrayList<ThirdPlatform>();

	public List<String> getEnabledThirdPlatformNames() {
		List<String> list = new ArrayList<String>();
		for (ThirdPlatform platform : platformList) {
			list.add(platform.getName());
		}
		return list;
	}

	/**
	 * Returns the first platform whose name matches, or null when none does; a platform whose
	 * getName returns null makes the equals call throw NullPointerException.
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
	public void init(TellanoRunConfig config) {
		for (ThirdPlatformConfig thirdPlatformConfig : config.getThirdPlatformList()) {
			initThirdPlatform(thirdPlatformConfig);
		}
	}

	@Override
	public void release() {
	}
	/**
	 * A config named Foo loads com.tellano.engine.thirdplatform.Foo and calls its Map constructor
	 * with the config's parameters.
	 */
	public void initThirdPlatform(ThirdPlatformConfig config) {

		try {
			Class<?> clazz = Class
					.forName("com.tellano.engine.thirdplatform." + config.getName());
			ThirdPlatform platform = (ThirdPlatform) clazz
					.getDeclaredConstructor(Map.class).newInstance(
							config.getParamMap());
			// 当初始化没问题的时候
			platformList.add(platform);
		} catch (Exception e) {
			// Any failure, whether a missing class, a missing Map constructor or a constructor
			// exception, ends the loop in init; platforms created before it stay in the list.
			e.printStackTrace();
			throw new RuntimeException("Cannot init this Platform : "
					+ config.getName());
		}
	}

	public boolean isThirdPlatformEnabled(String name) {
		return getThirdPlatformByName(name) != null;
	}
}

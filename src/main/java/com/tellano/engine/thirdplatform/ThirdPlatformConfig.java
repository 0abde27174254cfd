package com.tellano.engine.thirdplatform;

import java.util.HashMap;
import java.util.Map;

/**
 * One &lt;thirdplatform&gt; entry of the run config: the simple class name of a ThirdPlatform in this
 * package and the parameters given to its (Map) constructor.
 */
public class ThirdPlatformConfig {

	private String name;
	/**
	 * The parameters are filled by TellanoRunConfig while parsing and returned without copying.
	 */
	private Map<String, String> paramMap = new HashMap<String, String>();

	/**
	 * name is null when the element has no name attribute.
	 */
	public ThirdPlatformConfig(String name) {
		this.name = name;
	}

	public String getName() {
		return name;
	}

	public Map<String, String> getParamMap() {
		return paramMap;
	}
}

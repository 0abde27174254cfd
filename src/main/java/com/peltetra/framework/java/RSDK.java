package com.peltetra.framework.java;

import com.peltetra.framework.Wrapper;

/**
 * Values of the channel package for the game side.
 */
public class RSDK {

	/** The package's sub-app id (developer info "sub_app_id"), or null. */
	public static String getSubAppId() {
		// This is null when the key is absent or the config has not been loaded yet.
		return Wrapper.getDeveloperInfo().get("sub_app_id");
	}
}

package com.cyroza.engine.manager;

import com.cyroza.engine.PTRunConfig;

/**
 * Life cycle of a Cyroza manager: set up from the run config, released with the platform.
 */
public interface Manager {

	/**
	 * Gets the whole run config; the manager reads its own part.
	 */
	public void init(PTRunConfig config);

	/**
	 * Called by PTController.release, also before a re-init.
	 */
	public void release();
}

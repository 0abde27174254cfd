package com.cyroza.engine.controller;

/**
 * Flags of the Cyroza engine.
 */
public class Constants {

	/** Set from the run config's debug flag: BI payloads then carry "testing":"1". */
	public static boolean DEBUG = false;
}

package com.cyroza.engine.thirdplatform;

/**
 * A third platform of the Cyroza engine, created by name with its config's parameter map.
 */
public interface ThirdPlatform {

	String getName();
}

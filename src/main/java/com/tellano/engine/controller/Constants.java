package com.tellano.engine.controller;

/**
 * Switches of the SDK. DEBUG is set from the run config's debug value by TellanoController: when
 * on, requests go to the config's base_url_com and SevengaService runs; HOST_ADDRESS, the
 * platform's domain, is used only when it is off.
 */
public class Constants {

	public static String HOST_ADDRESS = "tellano.com";

	/**
	 * This stays false until TellanoController copies the run config's debug value into it.
	 */
	public static boolean DEBUG = false;

	/** Whether the floating toolbar should be shown again when the game Activity resumes. */
	public static boolean toolBar_control = false;
}

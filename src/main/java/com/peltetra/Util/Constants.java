package com.peltetra.Util;

/**
 * Shared values of the plug-in helpers.
 */
public class Constants {

	/**
	 * Order server used when a pay request names no r_order_url; there is no built-in one, the
	 * developer info's "order_url" sets it.
	 */
	public static String url_order = "";
}

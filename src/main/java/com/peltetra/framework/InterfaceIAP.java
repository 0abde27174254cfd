package com.peltetra.framework;

import java.util.Hashtable;

/**
 * A payment plug-in; its results reach the game through IAPWrapper.onPayResult.
 */
public interface InterfaceIAP {

	/**
	 * productInfo: Product_Id, Product_Name, Product_Price, Product_Count, Role_Id, Role_Name,
	 * Server_Id, and optionally Product_Type, Coin_Num, EXT.
	 */
	void payForProduct(Hashtable<String, String> productInfo);

	String getOrderId();

	void setDebugMode(boolean debug);

	String getPluginId();

	String getPluginVersion();

	String getSDKVersion();
}

/*
 * Runs a payment flow whose final step opens a web page rather than calling an SDK payment API.
 * The constructor reads business settings from the developer info into fields and starts SDK
 * initialisation. payForProduct applies the same init, network and login checks before
 * getPayOrderId. getPayOrderId normalises price and count, builds a signed query string from the
 * order fields, and starts WebViewActivity with that URL and a balance-check URL. The adapter and
 * trade_type are static, so every instance shares them, and the static result method reports
 * results without needing an instance.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

public class IAPOnlineWxzfbmerge
  implements InterfaceIAP
{
	private static final String LOG_TAG = "IAPOnlineWxzfbmerge";
	private String package_number;
	private String Businessname;
	private String wap_name;
	private String wap_url;
	/**
	 * Public and static, and reassigned from developer info by each constructor call.
	 */
	public static String trade_type = "";
	private String r_big_app_id = "";
	private Context mContext;
	private String mOrderId;
	/**
	 * Static and overwritten by every constructor, so payResult and result both report through the
	 * most recently constructed instance.
	 */
	public static InterfaceIAP mAdapter;
	public int WEBACTIVITY = 1212;
	/**
	 * Handed to WebViewActivity as the "server_url" extra; the value comes from the developer-info
	 * key wxzfbmerg_check_balance_url.
	 */
	public String server_url = "";

	public IAPOnlineWxzfbmerge(Context context)
	{
		this.mContext = context;
		mAdapter = this;
		configDeveloperInfo(Wrapper.getDeveloperInfo());
	}

	public void setDebugMode(boolean debug) {
		LogD("setDebugMode(" + debug + ") invoked! it is not used.");
	}

	public String getSDKVersion() {
		LogD("getSDKVersion() invoked!");
		return WxzfbmergeWrapper.getInstance().getSDKVersion();
	}

	public String getPluginId() {
		LogD("getPluginId() invoked!");
		return WxzfbmergeWrapper.getInstance().getPluginId();
	}

	public String getPluginVersion() {
		LogD("getPluginVersion() invoked!");
		return WxzfbmergeWrapper.getInstance().getPluginVersion();
	}

	private void configDeveloperInfo(final Hashtable<String, String> developerInfo) {
		// the developer info holds the private key, so its contents are not logged
		LogD("configDeveloperInfo() invoked!");
		// These keys are read before initialisation starts; any missing key leaves its field null.
		this.Businessname = developerInfo.get("Businessname");
		this.wap_name = developerInfo.get("wap_name");
		this.wap_url = developerInfo.get("wap_url");
		trade_type = developerInfo.get("trade_type");
		this.r_big_app_id = developerInfo.get("r_big_app_id");
		this.package_number = developerInfo.get("package_number");
		this.server_url = developerInfo.get("wxzfbmerg_check_balance_url");	
		
		PluginWrapper.runOnMainThread(new Runnable()
		{
			public void run() {
				ILoginCallback initCallback = new ILoginCallback() {
					public void onFailed(int code, String msg) {
						IAPOnlineWxzfbmerge.this.payResult(6, msg);
					}

					public void onSuccessed(int code, String msg) {
						IAPOnlineWxzfbmerge.this.payResult(5, msg);
					}
				};
			
				// a failed init is tried once more
				if (!WxzfbmergeWrapper.getInstance().initSDK(IAPOnlineWxzfbmerge.this.mContext,"IAPOnlineWxzfbmerge",developerInfo,IAPOnlineWxzfbmerge.mAdapter,initCallback)) {
					// The second attempt's return value is not checked.
					WxzfbmergeWrapper.getInstance().initSDK(IAPOnlineWxzfbmerge.this.mContext,"IAPOnlineWxzfbmerge",developerInfo,IAPOnlineWxzfbmerge.mAdapter,initCallback);
				}
			}
		});
	}

	public void payForProduct(final Hashtable<String, String> productInfo)
	{
		LogD("payForProduct(" + productInfo.toString() + ")-----invoked!");
		
		PluginWrapper.runOnMainThread(new Runnable()
		{
			public void run() {
				if (!WxzfbmergeWrapper.getInstance().isInited()) {
					IAPOnlineWxzfbmerge.this.payResult(1, "init fail");
					return;
				}
				if (!WxzfbmergeWrapper.getInstance().networkReachable(IAPOnlineWxzfbmerge.this.mContext)) {
					IAPOnlineWxzfbmerge.this.payResult(3, "Network not available!");
					return;
				}
				if (WxzfbmergeWrapper.getInstance().isLogined()) {
					IAPOnlineWxzfbmerge.this.getPayOrderId(productInfo);
					return;
				}
				WxzfbmergeWrapper.getInstance().userLogin(new ILoginCallback()
				{
					public void onFailed(int code, String msg) {
						IAPOnlineWxzfbmerge.this.payResult(1, "login fail,msg:" + msg);
					}

					public void onSuccessed(int code, String msg) {
						IAPOnlineWxzfbmerge.this.getPayOrderId(productInfo);
					}
				});
			}
		});
	}

	public String getOrderId() {
		return this.mOrderId;
	}
	
	/**
	 * Returns a number from 0 to 999 followed by a 14-digit local timestamp, so two calls within
	 * one second differ only in the random prefix.
	 */
	private String getNonceStr()	 { 
	    return (int)(Math.random()*1000.0)+new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()); 	     
	}		

	/**
	 * Reports code 4 only when fields are missing. On the normal path it starts the web page and
	 * reports nothing itself.
	 */
	private void getPayOrderId(Hashtable<String, String> productInfo)
	{
		String productID = productInfo.get("Product_Id");
		String productName = productInfo.get("Product_Name");
		String priceStr = productInfo.get("Product_Price");
		String countStr = productInfo.get("Product_Count");
		String roleId = productInfo.get("Role_Id");
		String roleName = productInfo.get("Role_Name");
		String serverID = productInfo.get("Server_Id");
		String productType = productInfo.get("Product_Type");
		String coinNum = productInfo.get("Coin_Num");
		String extInfo = productInfo.get("EXT");
		if ((productID == null) || (productName == null) || (priceStr == null) || (countStr == null) || (roleId == null) || (roleName == null) || (serverID == null)) {
			LogD("something is null");
			payResult(4, "something is null");
			return;
		}
		if (extInfo == null)
			extInfo = "";
		// Clamping matches the other plugin: count at least 1, price at least 0.01. For example,
		// "1.2" × "2" becomes "2.40". Unparseable numbers throw NumberFormatException.
		int count = Integer.parseInt(countStr);
		if (count < 1)
			count = 1;
		float price = Float.parseFloat(priceStr);
		if (price < 0.01F)
			price = 0.01F;
		float total = price * count;
		String productPrice = new DecimalFormat("0.00").format(total);
		String productCount = String.valueOf(count);
		productInfo.put("Product_Price", productPrice);
		productInfo.put("Product_Count",productCount);
		productInfo.put("EXT",extInfo);
		
		// The ext string sent to the server is a JSON object. It holds the EXT value and, when
		// package_number is non-empty, rsdk_package_num.
		JSONObject jsonObject = new JSONObject();
		try {
			jsonObject.put("ext", extInfo);
			if(!TextUtils.isEmpty(this.package_number)){
				jsonObject.put("rsdk_package_num", this.package_number);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		String ext = jsonObject.toString();
		// The platform user id comes from the product table's "Pid" entry, with an empty string
		// when it is absent.
		String platformUserId = productInfo.get("Pid");
		if(platformUserId == null){
			platformUserId = "";
		}

		Hashtable<String, String> urlParams = IAPWrapper.formatPayRequestData(productPrice, roleId,
				serverID, platformUserId,
				 productID, productName, coinNum, productType,
				productCount, ext);
		
		System.out.println("111productPrice"+productPrice+"gameUserId"+roleId+"gameServerId"+serverID);
		System.out.println("111platfrom_user_id"+platformUserId+"productId"+productID+"productName"+productName);
		System.out.println("111goldNum"+coinNum+"productType"+productType+"productCount"+productCount+"ext"+ext);
		
    	StringBuffer sb = new StringBuffer();	    	
    	
    	// "money" is sent as "cost", every other field under its own name
    	Iterator<String> iter = urlParams.keySet().iterator();
    	// Hashtable iteration order is unspecified, so the order of these parameters in the URL
    	// can vary between runs.
    	while ( iter.hasNext() ){    		
    		String key = iter.next();
    		String value = urlParams.get(key);
    		
        	System.out.println(key+ " (for) " + value);
    		
			if ( key.equals("money") ){				
				sb.append("cost=");
				sb.append(value);
				sb.append("&");
			}
			else {				
				sb.append(key + "=" + value + "&");
			}
				
    	}		 
		// Fixed parameters come after the map fields, with sign last and so without a trailing
		// "&".
		sb.append("platform_user_id="+platformUserId+"&");		
        sb.append("appid="+this.r_big_app_id+"&");
        sb.append("wares_id="+productID+"&");
        sb.append("nonce_str="+getNonceStr()+"&");
        sb.append("spbill_create_ip="+getLocalIpAddress()+"&");
        
        // The signature input is game server id, game user id, product id, money, product id and
        // the private key, joined in that order. Any change to this order or to these values
        // changes the hash.
        String sign_str = urlParams.get("game_server_id") + urlParams.get("game_user_id") + 
        		urlParams.get("product_id") + urlParams.get("money") + 
        		urlParams.get("product_id") + Wrapper.getDeveloperInfo().get("private_key");
        sb.append("sign="+MD5Util.md5s(sign_str).toUpperCase().toLowerCase());		
		
		String serverName = WxzfbmergeWrapper.getInstance().getPluginName();
        // The order URL is looked up by the plugin name, whereas the other plugin uses its server
        // name.
        String orderUrl = Wrapper.getSDKParm_r_order_url(serverName);
    	
		String urlString=orderUrl+"?"+sb.toString();
		System.out.println("finishwrapper"+serverName);
		System.out.println("finish"+urlString);
		Log.d(LOG_TAG, "-----finish------"+urlString);
		Intent intent = new Intent(this.mContext,  WebViewActivity.class);
    	intent.putExtra("url", urlString);
    	// Starting the activity requires mContext to be an Activity.
    	intent.putExtra("server_url", this.server_url);
    	((Activity)mContext).startActivity(intent);
	}

	/**
	 * Returns the first non-loopback IPv4 address found across interfaces, or an empty string when
	 * none exists or enumeration throws.
	 */
	public static String getLocalIpAddress() {
		String result = "";
		try {
			for(Enumeration<NetworkInterface> networkInterfaces =
                    NetworkInterface.getNetworkInterfaces();networkInterfaces.hasMoreElements();){
				NetworkInterface networkInterface = networkInterfaces.nextElement();
                for(Enumeration<InetAddress> inetAddresses = networkInterface.getInetAddresses();inetAddresses.hasMoreElements();){
                    InetAddress inetAddress = inetAddresses.nextElement();
                    if (!inetAddress.isLoopbackAddress()&&inetAddress instanceof Inet4Address) {
                        result = inetAddress.getHostAddress();
                        return result;
                    }
                }
			}
		} catch (Exception e) {
		}
		return result;
	}
	
	/**
	 * Static route for reporting an outcome when no instance reference is at hand. It uses the
	 * shared mAdapter.
	 */
	public static void result(int code, String msg)
	{
		Log.i(LOG_TAG, "code:--"+code+"----msg:--"+msg);
		IAPWrapper.onPayResult(mAdapter, code, msg);		
	}

	public void payResult(int code, String msg)
	{
		LogD("payResult( " + code + ", " + msg + ") invoked!");		
		// Reports through the static mAdapter, not necessarily this instance.
		IAPWrapper.onPayResult(mAdapter, code, msg);
	}

	protected void LogD(String msg)
	{
		try
		{
			Log.d(LOG_TAG, msg);
		}
		catch (Exception e)
		{
			LogE("LogD error", e);
		}
	}

	protected void LogE(String msg, Exception e)
	{
		if (e == null)
		{
			Log.e(LOG_TAG, msg);
			return;
		}
		Log.e(LOG_TAG, msg, e);
	}
}

/*
 * Static helpers for an SDK layer: an on/off switch stored in the private "switch" preferences, an
 * app-key check that can end the process, a hashed device identifier, host substitution in URLs,
 * and request builders that post through connect. getPayOrderId, identityAuth and
 * sendPaymentToServer sign requests the same way. They strip the URL key from the caller's
 * Hashtable, turn it into Base64 JSON, and MD5-hash its values in sorted key order plus the
 * developer "private_key" into a token. They then clear that same table and refill it before
 * posting, so callers must not reuse it afterwards. Build-time exceptions go to listener.onError,
 * and network results go to onResponse or onError.
 */
package com.peltetra.Util;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Base64;

import com.welrano.utils.PTLog;
import com.welrano.utils.PTNetworkUtil;
import com.welrano.utils.network.HttpCallBack;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.UserWrapper;
import com.peltetra.framework.Wrapper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Hashtable;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

public final class WrapperUtil {
	
	
	/**
	 * Returns the stored "status", or "off" when it was never written. It returns "" only if
	 * reaching the context or preferences throws. Pairs with c_setStatus, which writes the same
	 * file and key.
	 */
	public static String a_getStatus() {
		String status = "";
		try {
			SharedPreferences preferences = PluginWrapper.getContext().getSharedPreferences("switch", Context.MODE_PRIVATE);
			status = preferences.getString( "status", "off" );

			PTLog.t( "SharedPreferences" ).d( status );
		} catch (Exception e) {
			e.printStackTrace();
		}
		return status;
	}

	/**
	 * Skipped when the channel id is "999999". Otherwise, if developer info has "privateKey" and
	 * appKey differs from it, the check logs and ends the process with System.exit(0). When that
	 * key is absent, nothing is checked. appKey must be non-null whenever the key is present.
	 */
	public static void authPrivateKey(String appKey) {
		if( !Wrapper.getChannelId().equals( "999999" ) ) {
			// 验证 appKey
			if( Wrapper.getDeveloperInfo().containsKey( "privateKey" ) ) {
				if( !appKey.equals( Wrapper.getDeveloperInfo().get( "privateKey" ) ) ) {
					PTLog.e( " the params appKey are wrong" );
					System.exit( 0 );
				}
			}
		}
	}
	
	/**
	 * Points at the very table handed to getPayOrderId or sendPaymentToServer. Because those
	 * methods clear and refill it, after a call it holds only the posted fields, not the caller's
	 * original entries.
	 */
	private static Hashtable<String, String> mParamHashtable = null;
	/**
	 * Raw-typed, package-private accessor; null until one of those two methods has run.
	 */
	static Hashtable c_gethash(){
		return mParamHashtable;
	}
	
	public static void c_setStatus( String status  ) {
		try {
			PTLog.t( "SharedPreferences" ).d(status);
			SharedPreferences preferences = PluginWrapper.getContext().getSharedPreferences("switch", Context.MODE_PRIVATE);
			SharedPreferences.Editor editor = preferences.edit();
			editor.putString( "status", status );
			// commit() writes synchronously, so an a_getStatus call right after sees the new
			// value.
			editor.commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Sends params as a POST body. A failure drops the error text and only calls onError, while a
	 * success hands the response body to onResponse.
	 */
	public static void connect(Context context, final String url, final Hashtable<String, String> params, final SdkHttpListener listener) {
		PTNetworkUtil.init(context)
			.URL(url)
			.POST(params, new HttpCallBack<String>() {
				public void onFailure(String error) {
					listener.onError();
				}
				public void onSuccess(String body) {
					listener.onResponse(body);
				}
			});
	}
	
	
	public static String replaceDomain(String url) {
		try{
			// Group 1 is the scheme with "://", group 2 the host up to the first '/', and group 3
			// the rest up to any '#'.
			Pattern pattern = Pattern.compile( "([a-zA-Z]+://)([^//]+)([^#]*)" );
			Matcher matcher = pattern.matcher( url );
			while (matcher.find()) {
				if (Wrapper.getDeveloperInfo().get( "standby_domain_name" ) != null){
					url = matcher.group( 1 ) + Wrapper.getDeveloperInfo().get( "standby_domain_name" ) + matcher.group( 3 );
				}
			}
		}catch(Exception e){
			e.printStackTrace();
		}
		return url;
	}

	public static void getAccessToken(final Context context, final Hashtable<String, String> params, final SdkHttpListener listener) {
		try {
			// A non-empty login server address from UserWrapper wins over the caller's
			// "server_url".
			String loginUrl = UserWrapper.getLoginServerIP();
			if( TextUtils.isEmpty( loginUrl ) ) {
				loginUrl = params.get( "server_url" );
			}
			PTLog.t( "getLoginServerIP" ).d( loginUrl );
			// Removed in both cases so it is not posted as a field.
			params.remove( "server_url" );
			// Unlike the other senders, the fields go out unsigned. If "private_key" or the server
			// id is null, Hashtable.put throws and the catch reports onError.
			params.put( "private_key", Wrapper.getDeveloperInfo().get( "private_key" ) );

			params.put( "server_id", UserWrapper.getLoginServerId() );
			connect(context, loginUrl, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError();
		}
	}

	public static void getPayOrderId(final Context context, final Hashtable<String, String> params, final SdkHttpListener listener) {
		try {
			// Shared with c_gethash before mutation, so the static view ends up holding the posted
			// fields.
			mParamHashtable = params;
			// Removed before both JSON and token are built, so the secret is in neither.
			params.remove("uapi_secret");
			String url = params.get("r_order_url");
			params.remove("r_order_url");
			// The URL key was removed first, so the JSON payload and the token cover exactly the
			// same keys.
			String jsonData = encodeToString(new JSONObject(params).toString());

			String[] sortedKeys = new String[params.size()];
			Object[] keys = params.keySet().toArray();
			for(int i=0;i<keys.length;i++){
				sortedKeys[i] = keys[i].toString();
			}

			Arrays.sort(sortedKeys);

			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<sortedKeys.length;i++){
				buffer.append(params.get(sortedKeys[i]));
			}
			// Example: {b:"2", a:"1"} sorts to a,b and gives "12"; with private key "K" the token
			// is MD5("12K"). Keys are not part of the signed string, only values.
			String token = encodeToken(buffer.toString()+Wrapper.getDeveloperInfo().get("private_key"));
			params.clear();
			params.put("token", token);
			params.put("json_data", jsonData);

			params.put("flag", "custom");
			params.put("os", "and");

			if( Wrapper.getDeveloperInfo().containsKey( "order_url" ) ) {
				if( !TextUtils.isEmpty( Wrapper.getDeveloperInfo().get( "order_url" ) ) ) {
					// A non-empty developer "order_url" overwrites the shared Constants.url_order,
					// which affects this and every later call.
					Constants.url_order = Wrapper.getDeveloperInfo().get( "order_url" );
				}
			}

			// An explicit "r_order_url" from the caller takes precedence over Constants.url_order.
			connect(context, TextUtils.isEmpty(url) ? Constants.url_order : url, params, listener);

		} catch (Exception e) {
			e.printStackTrace();
			listener.onError();
		}
	}
	
	private static String encodeToken(String token) { return com.peltetra.framework.MD5Util.MD5Encode(token, "UTF-8"); }
    /**
     * NO_WRAP keeps the Base64 on one line so it posts as a single field value.
     */
    private static String encodeToString(String token) { return Base64.encodeToString(token.getBytes(java.nio.charset.StandardCharsets.UTF_8), Base64.NO_WRAP); }
	
	
	/**
	 * 获取设备唯一标识码
	 */
	public static String getUdid(){
		// getDeviceId needs READ_PHONE_STATE; without it the platform throws a SecurityException.
		String deviceId = ((TelephonyManager)PluginWrapper.getContext().getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
	    String androidId=Settings.Secure.getString(PluginWrapper.getContext().getContentResolver(), Settings.Secure.ANDROID_ID);
		// Devices below Gingerbread use the literal "NO_SERIAL" in place of Build.SERIAL.
		String serial = Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD?Build.SERIAL:"NO_SERIAL";
		// Null parts concatenate as the text "null" before hashing, so the result stays defined
		// but less distinct.
		return com.peltetra.framework.MD5Util.md5s(deviceId+androidId+serial);
	}
	
	public static void identityAuth(final Context context, final Hashtable<String, String> params, final SdkHttpListener listener) {
		try {
			// The URL comes from "identityAuth_url" and is removed before signing. It is passed to
			// connect as found, even if absent.
			String url = params.get("identityAuth_url");
			params.remove("identityAuth_url");
			PTLog.t("identityAuthParams:").d(params.toString());
			String jsonData = encodeToString(new JSONObject(params).toString());

			String[] sortedKeys = new String[params.size()];
			Object[] keys = params.keySet().toArray();
			for(int i=0;i<keys.length;i++){
				sortedKeys[i] = keys[i].toString();
			}

			Arrays.sort(sortedKeys);

			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<sortedKeys.length;i++){
				buffer.append(params.get(sortedKeys[i]));
			}
			String token = encodeToken(buffer.toString()+Wrapper.getDeveloperInfo().get("private_key"));
			params.clear();
			params.put("token", token);
			// Uses the same signing as getPayOrderId but names the payload "data", adds no flag/os
			// fields and leaves mParamHashtable untouched.
			params.put("data", jsonData);
			connect(context, url, params, listener);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError();
		}
	}

	/**
	 * Unlike the other senders, the payload is Base64 of the JSON's bytes in the default charset
	 * rather than in UTF-8. isRetry is not read here.
	 */
	public static void sendPaymentToServer(final Context context, final Hashtable<String, String> hashtable, final boolean isRetry, final SdkHttpListener listener) {
		try {
			// As in getPayOrderId, the static field ends up holding only the token and data
			// fields.
			WrapperUtil.mParamHashtable = hashtable;
			String serverUrl = hashtable.get( "server_url" );

			hashtable.remove( "server_url" );
			String jsonString = new JSONObject(hashtable).toString();
			String jsonData = Base64.encodeToString( jsonString.getBytes(), Base64.NO_WRAP );
			String[] sortedKeys = new String[hashtable.size()];
			Object[] keys = hashtable.keySet().toArray();
			for(int i=0;i<keys.length;i++){
				sortedKeys[i] = keys[i].toString();
			}

			Arrays.sort(sortedKeys);

			StringBuffer buffer = new StringBuffer();
			for(int i=0;i<sortedKeys.length;i++){
				buffer.append(hashtable.get(sortedKeys[i]));
			}
			// The token is built from the same sorted-value scheme, over the keys left after
			// "server_url" was removed.
			String token = encodeToken( buffer.toString() + Wrapper.getDeveloperInfo().get( "private_key" ) );
			ArrayList<BasicNameValuePair> valuePairs = new ArrayList<>();
			valuePairs.add( new BasicNameValuePair( "token", token) );
			valuePairs.add( new BasicNameValuePair( "data", jsonData) );
			hashtable.clear();
			hashtable.put( "token", token );
			hashtable.put( "data", jsonData );

			// The posted table holds only "token" and "data".
			connect(context, serverUrl, hashtable, listener);
		} catch (Exception e) {
			e.printStackTrace();
			listener.onError();
		}
	}
}

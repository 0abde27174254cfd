/*
 * Keeps one shared instance holding login and plugin state for the payment channel. initSDK must
 * run first: it stores the user or IAP adapter, the context and the plugin id and name, registers
 * an activity callback and posts a success callback to the main thread; repeat calls only post
 * that callback again. getAccessToken sends the stored r_ fields through UserWrapper and, on a
 * parsed reply, fills the user id, prefix and type that the getters return. The activity callback
 * turns a RESULT_OK for request 1212 into a success report to the IAP adapter.
 */
package com.peltetra.framework;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.util.Log;

import com.peltetra.Util.SdkHttpListener;

import java.util.Hashtable;

public class WxzfbmergeWrapper {
	private static final String LOG_TAG = "WxzfbmergeWrapper";
	private final String SDK_VERSION = "1.0.0";
	// 各平台的版本管理 : 平台渠道包 版本号是X.Y.Z, 非官方的自定义渠道_X.Y.Z 版本号是X.Y.Z
	private final String PLUGIN_VERSION = "1.0.0_1.0.0";
	private String mPluginId;
	private String mPluginName;
	/**
	 * Created lazily by getInstance on its first call and shared afterwards.
	 */
	private static WxzfbmergeWrapper mInstance = null;
	private boolean mDebug = false;
	private Context mContext = null;
	private String mClassName;

	/** 当前登录 是否成功 */
	private boolean isLogined = true;
	/** 当前账户 游客 订单号 所需要加的前缀， 用来区分不同平台登录用过的用户 */
	/** 登录之后由SDKServer解析返回 */
	private String userIDPrefix = "";
	/** 游客，渠道账户，手机账户，还是混合登陆成功的账户 */
	private String userType = "";

	private InterfaceUser mUserAdapter = null;
	private InterfaceIAP mIAPAdapter = null;
	/**
	 * The r_ fields form the access-token request; initSDK fills r_sdkserver_name with the plugin
	 * name.
	 */
	private String r_sdkserver_name = "";
	private String r_token = "";
	private String r_refresh_token = "";
	private String r_pid = "";
	private String r_nickname = "";
	private String r_userType = "1";
	private String r_customData = "";
	private String r_login_time = "";
	private String r_sign = "";
	private String r_platform_sdk_data = "";
	private String r_ext1 = "";
	private String r_ext2 = "";
	private String r_ext3 = "";
	private boolean isInited = false;
	private String sUid = "";

	public static WxzfbmergeWrapper getInstance() {
		if (mInstance == null) {
			mInstance = new WxzfbmergeWrapper();
		}
		return mInstance;
	}

	/**
	 * If logging throws, the message falls back to LogE, which logs it at error level with the
	 * exception.
	 */
	protected void LogD(String msg) {
		try {
			Log.d(LOG_TAG, msg);
		} catch (Exception e) {
			LogE(msg, e);
		}
	}

	protected void LogE(String msg, Exception e) {
		if (null == e) {
			Log.e(LOG_TAG, msg);
		} else {
			Log.e(LOG_TAG, msg, e);
		}
	}

	public void getAccessToken(final ILoginCallback listener) {

		// Uses the r_ fields as they stand; call after initSDK so that mContext and
		// r_sdkserver_name are set.
		Hashtable login_params = UserWrapper.getAccessTokenInfo(r_sdkserver_name, r_token, r_refresh_token, r_pid,
				r_nickname, r_userType, r_customData, r_login_time, r_sign, r_platform_sdk_data, r_ext1, r_ext2, r_ext3);
		LogD("getAccessTokenParams:" + login_params.toString());
		UserWrapper.getAccessToken(mContext, login_params, (new SdkHttpListener() {

			@Override
			public void onError() {
				isLogined = false;
				listener.onFailed(5, "getAccessToken onError");
			}

			@Override
			public void onResponse(String json) {
				LogD("getAccessToken response:" + json);
				LoginCallbackDataInfo info = UserWrapper.handlerLoginDataFromServer(json);
				// A null parse result fails with code 5, the same code as a network error; success
				// passes code 2 and the info's string form.
				if (null != info) {
					isLogined = true;
					userIDPrefix = info.pid_prefix;
					userType = info.user_type;
					sUid = info.pid;
					listener.onSuccessed(2, info.toString());
				} else {
					isLogined = false;
					listener.onFailed(5, "getAccessToken error");
				}
			}
		}));
	}

	/*
	 * 登录验证之后获取服务器返回的userType
	 */
	public String getLoginUserType() {
		LogD("getLoginUserType() invoked! return: " + userType);
		return userType;
	}

	public String getPluginId() {
		return mPluginId;
	}

	public String getPluginName() {
		return mPluginName;
	}

	public String getPluginVersion() {
		return PLUGIN_VERSION;
	}

	/*
	 * 返回SDK版本号
	 */
	public String getSDKVersion() {
		return SDK_VERSION;
	}

	/*
	 * 登录验证之后获取服务器返回的userId
	 */
	public String getUserID() {
		return sUid;
	}

	/*
	 * 登录验证之后获取服务器返回的userIDPrefix
	 */
	public String getUserIDPrefix() {
		LogD("getUserIDPrefix() invoked! return: " + userIDPrefix);
		return userIDPrefix;
	}

	/*
	 * 登录验证之后获取服务器返回的userIDWithPerfix
	 */
	public String getUserIDWithPrefix() {
		LogD("getUserIDWithPrefix() invoked! return: " + getUserIDPrefix() + getUserID());
		// Plain concatenation: prefix ab_ and uid 123 give ab_123; before a successful login both
		// parts are empty strings.
		return getUserIDPrefix() + getUserID();
	}

	public InterfaceIAP getmIAPAdapter() {
		return mIAPAdapter;
	}

	/*
	 * 初始化SdK
	 */
	public boolean initSDK(Context context, String className, Hashtable<String, String> cpInfo, Object adapter,
			final ILoginCallback listener) {

		// An adapter of neither interface is ignored; a matching one is stored even when the SDK
		// is already initialised.
		if (adapter instanceof InterfaceUser) {
			mUserAdapter = (InterfaceUser) adapter;
		} else if (adapter instanceof InterfaceIAP) {
			mIAPAdapter = (InterfaceIAP) adapter;
		}
		// Repeat calls skip setup and only post onSuccessed(0) again, so the context and names
		// keep their first values.
		if (isInited == true) {
			PluginWrapper.runOnMainThread(new Runnable() {
				public void run() {
					listener.onSuccessed(0, "");
				}
			});
			return isInited;
		}
		isInited = true;
		mContext = context;
		mClassName = className;
		mPluginId = PluginWrapper.getSuportPluginId(mClassName);
		System.out.println("finishml" + mClassName);

		mPluginName = PluginWrapper.getSuportPluginname(mClassName);
		r_sdkserver_name = mPluginName;
		// Registers the callback that watches for the payment activity's result.
		setActivityCallback();

		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {
				listener.onSuccessed(0, "");
			}
		});

		return isInited;

	}

	public boolean isInited() {
		return isInited;
	}

	public boolean isLogined() {
		return isLogined;
	}

	/**
	 * Returns false when there is no active network or the lookup throws.
	 */
	public boolean networkReachable(Context context) {
		boolean bisConnFlag = false;
		try {
			ConnectivityManager conManager = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo network = conManager.getActiveNetworkInfo();
			if (network != null) {
				bisConnFlag = network.isAvailable();
			}
		} catch (Exception e) {
			Log.e("getActiveNetworkInfo", e.getMessage());
			e.printStackTrace();
		}

		return bisConnFlag;

	}

	protected void setActivityCallback() {
		IActivityCallback callback = new IActivityCallback() {

			public void onActivityResult(int requestCode, int resultCode, Intent data) {
				Log.i(LOG_TAG, "onActivityResult invoked");
				// Only request code 1212 with RESULT_OK counts; RESULT_OK is what WebViewActivity
				// sets after a confirmed payment, and other results are ignored here.
				if (requestCode == 1212 && resultCode == Activity.RESULT_OK) {
					Log.i(LOG_TAG, "onActivityResult webactivity close");
					// Reports success through IAPWrapper to mIAPAdapter, which initSDK sets only
					// when it receives an InterfaceIAP.
					IAPWrapper.onPayResult(mIAPAdapter, 0, "success");

				}
			}

			@Override
			public void onConfigurationChanged(Configuration newConfig) {

			}

			@Override
			public void onStart() {

			}

			@Override
			public void onRestart() {

			}

			@Override
			public void onResume() {

			}

			@Override
			public void onPause() {

			}

			@Override
			public void onStop() {

			}

			@Override
			public void onDestroy() {

			}

			@Override
			public void onBackPressed() {

			}

			@Override
			public void onWindowFocusChanged(boolean hasFocus) {

			}

			@Override
			public void onNewIntent(Intent intent) {

			}

			@Override
			public void onCreate(Bundle savedInstanceState) {

			}

			@Override
			public void onSaveInstanceState(Bundle outState) {

			}

		};
		PluginWrapper.setActivityCallback(callback);
	}

	public void userLogin(ILoginCallback listener) {
		PluginWrapper.runOnMainThread(new Runnable() {
			public void run() {

			}
		});
	}

}

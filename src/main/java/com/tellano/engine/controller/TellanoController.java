/*
 * Acts as the process-wide hub of the engine: a single instance is built by init from a run config
 * and reached through getInstance until release clears it. The constructor copies config values,
 * creates the managers and restores any backed-up database and preferences file. init then fills
 * the localized string fields by reflection and calls init on every field whose type is a Manager.
 * release dispatches a release event and calls release on the same fields. A four-state progress
 * dialog, login notifications that feed the user info cache and session, and main-thread posting
 * helpers share this instance's state.
 */
package com.tellano.engine.controller;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;
import android.widget.Toast;

import com.welrano.network.PTNetworkClient;
import com.welrano.network.PTNetworkClientFactory;
import com.welrano.utils.PTDebug;
import com.welrano.utils.PTEncryptUtil;
import com.tellano.engine.TellanoRunConfig;
import com.tellano.engine.manager.EventManager;
import com.tellano.engine.manager.Manager;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.engine.manager.impl.ActivityManager;
import com.tellano.engine.manager.impl.BackupManagerImpl;
import com.tellano.engine.manager.impl.EventManagerImpl;
import com.tellano.engine.manager.impl.InviteManagerImpl;
import com.tellano.engine.manager.impl.ShareManagerImpl;
import com.tellano.engine.manager.impl.SharedPreferencesUserInfoCache;
import com.tellano.engine.thirdplatform.ThirdPlatformManager;
import com.tellano.event.PlatformReleaseEvent;
import com.tellano.manager.BackupManager;
import com.tellano.manager.InviteManager;
import com.tellano.manager.ShareManager;
import com.tellano.network.NetworkUtil;
import com.tellano.service.SevengaService;
import com.tellano.utils.DBHelper;
import com.tellano.utils.ResourcesUtil;
import com.tellano.utils.SevengaString;
import com.tellano.utils.VerifyUtil;

import java.io.File;
import java.lang.ref.SoftReference;
import java.lang.reflect.Field;
import java.util.Map;

import org.json.JSONArray;

public final class TellanoController {

	public static final String SDK_VERSION = "1.0.18";

	/**
	 * Set by init and cleared by release; getInstance throws while it is null.
	 */
	private static TellanoController instance;
	/**
	 * Progress dialog states: HIDE means no dialog shown, READY_SHOW means a show is requested but
	 * onShow has not fired, SHOW means visible, and READY_HIDDEN means a dismiss was issued but
	 * onDismiss has not fired.
	 */
	private static final int HIDE = 0;
	private static final int READY_SHOW = 1;
	private static final int SHOW = 2;
	private static final int READY_HIDDEN = 3;
	/**
	 * getContext throws once this reference is cleared, while the backup and restore methods just
	 * return.
	 */
	private SoftReference<Context> contextReference;
	private String channelId;
	private String appId;
	private String appKey;
	private Toast commonToast;

	private SystemInfo systemInfo;
	private Handler mainThreadHandler;
	private PTNetworkClient defaultClient;
	private UserSession userSession;
	private ShareManager shareManager;
	private ThirdPlatformManager thirdPlatformManager;
	private InviteManager inviteManager;
	private UserInfoCache userInfoCache;
	private EventManager eventManager;
	private ActivityManager activityManager;
	private int screenOrientation;
	private Map<String, String> extraAttrMap;
	private String appLanguage;

	private DBHelper dbHelper;

	public static boolean register;
	public static boolean foreign;
	
	public static boolean switchuser;
	public static boolean GAME_DEBUG;

	private JSONArray binding_arr;

	private Dialog progressDialog;
	private BackupManager backupManager;
	private TextView progressTextView;
	/**
	 * Written on the caller's thread by showProgressDialog and on the main thread by the dialog
	 * callbacks and posted runnables.
	 */
	private int progressDialogState = HIDE;
	/**
	 * Set when closeProgressDialog runs in READY_SHOW; onShow consumes it and dismisses right
	 * after the dialog appears.
	 */
	private boolean requestDismiss;
	/**
	 * Cached once so dp2px needs no Resources lookup.
	 */
	private float density;

	private TellanoController(TellanoRunConfig config) {
		contextReference = new SoftReference<Context>(config.getContext());
		NetworkUtil.setHostAddress(config);
		
		GAME_DEBUG = config.isDebug();
		Constants.DEBUG = GAME_DEBUG;
		appId = config.getAppId();
		appKey = config.getAppKey();
		// The AES key comes from the app key and is set before any other setup.
		PTEncryptUtil.setAESKey(appKey);
		channelId = config.getChannelId();
		switchuser = config.isSwitchuser();
		register = config.isRegister();
		foreign = config.isForeign();
		screenOrientation = config.getScreenOrientation();
		extraAttrMap = config.getExtraAttributeMap();
		// Uses the config's locale when given, else the device configuration's locale.
		appLanguage = null == config.getLocale() ? config.getContext().getResources().getConfiguration().locale.getLanguage() : config.getLocale().getLanguage();
		systemInfo = new SystemInfo(config);

		// Bound to the main looper so posts from any thread run on the UI thread.
		mainThreadHandler = new Handler(Looper.getMainLooper());
		defaultClient = PTNetworkClientFactory.newClient();
		userSession = new UserSession();
		shareManager = new ShareManagerImpl();
		inviteManager = new InviteManagerImpl();
		thirdPlatformManager = new ThirdPlatformManager();
		activityManager = new ActivityManager();
		userInfoCache = new SharedPreferencesUserInfoCache();
		eventManager = new EventManagerImpl();
		backupManager = new BackupManagerImpl();
		// backupManager must exist before these calls, because both restore methods return early
		// when it is null; they also run before initManager builds the DBHelper.
		restoreDatabase();
		restoreSharedPrefers();
		density = config.getContext().getResources().getDisplayMetrics().density;
	}

	/**
	 * Builds the dialog from resources looked up by name and makes it non-cancelable, so only
	 * dismissDialogSafe closes it; the listeners drive progressDialogState.
	 */
	private void createProgressDialog(Context context) {
		progressDialog = new Dialog(context, ResourcesUtil.getStyleId(context, "sevenga_transparent_dialog"));
		progressDialog.setContentView(ResourcesUtil.getLayoutId(context, "sevenga_progress_dialog"));
		progressTextView = (TextView) progressDialog.findViewById(ResourcesUtil.getId(context,"progress_dialog_text"));
		progressDialog.setCancelable(false);

		progressDialog.setOnShowListener(new DialogInterface.OnShowListener() {

			@Override
			public void onShow(DialogInterface dialog) {
				// A close requested while the show was pending is honoured here, after the window
				// is up.
				if (requestDismiss) {
					requestDismiss = false;
					dismissDialogSafe();
				} else {
					progressDialogState = SHOW;
				}
			}
		});

		progressDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {

			@Override
			public void onDismiss(DialogInterface dialog) {
				progressDialogState = HIDE;
				// Dropping the dialog makes the next showProgressDialog build a new one with its
				// current context.
				progressDialog = null;
			}
		});
	}

	/**
	 * Posts the dismiss to the main thread; state goes to READY_HIDDEN and onDismiss later sets
	 * HIDE, or it goes straight to HIDE when no dialog exists.
	 */
	private void dismissDialogSafe() {
		post2MainThread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDialogState = READY_HIDDEN;
					if (null != progressDialog) {
						progressDialog.dismiss();
					} else {
						progressDialogState = HIDE;
					}
				} catch (Exception e) {
					PTDebug.log_warning("Dismiss ProgressDialog throw Exception : "); 
					PTDebug.log_warning(e); 
				}
			}
		});
	}

	/**
	 * Throws before init and after release, so callers need no null checks.
	 */
	public static TellanoController getInstance() {
		if (null == instance) {
			throw new RuntimeException("Cannot get TellanoController instance.");
		}
		return instance;
	}

	/**
	 * Order matters: the constructor sets fields, initString fills the strings, then initManager
	 * runs the managers; a second call replaces the instance without releasing the old one.
	 */
	public static void init(TellanoRunConfig config) {
		Log.w("", "SDK version : " + SDK_VERSION);
		instance = new TellanoController(config);
		instance.initString(config.getContext());
		instance.initManager(config);
		if (Constants.DEBUG) {
           instance.getContext().startService(new Intent(instance.getContext(),SevengaService.class));
		}
	}

	/**
	 * For each declared field, asSubclass throws ClassCastException unless its type is Manager or
	 * a subtype; for example the String appId or the int screenOrientation is skipped. A null
	 * field or a failing init is logged and the loop goes on.
	 */
	private void initManager(TellanoRunConfig config) {
		for (Field field : TellanoController.class.getDeclaredFields()) {
			field.setAccessible(true);
			try {
				field.getType().asSubclass(Manager.class);
			} catch (ClassCastException e) {
				continue;
			}
			Manager manager;
			try {
				manager = (Manager) field.get(instance);
				manager.init(config);
			} catch (Exception e) {
				PTDebug.log_warning("Init Manager Failed : " + field.getName()); 
				PTDebug.log_warning(e); 
			}
		}
		// Created after the managers and after the constructor's restoreDatabase, so it opens the
		// restored database file.
		dbHelper = new DBHelper(getContext());
	}

	/**
	 * Finds the app's nested R class whose name after the '$' is "string" (for "pkg.R$string" the
	 * split yields "string"). It then sets each public field of SevengaString to the resource
	 * whose R field name is a fixed prefix plus that field's name.
	 */
	private void initString(Context context) {
		Resources res = context.getResources();

		Class<?> stringClass = null;

		try {
			Class<?> rClass = Class.forName(context.getPackageName() + ".R");
			for (Class<?> item : rClass.getClasses()) {
				if (item.getName().split("\\$")[1].equals("string")) {
					stringClass = item;
					break;
				}
			}
		} catch (ClassNotFoundException e) {
			// Init stops here if the app package has no R class.
			throw new RuntimeException("TellanoPlatform Init Failed : Cannot find R class of Context : " + context.getPackageName());
		}

		Class<?> rStringClass = SevengaString.class;
		for (Field field : rStringClass.getFields()) {
			try {
				Field idField = stringClass.getField("sevenga_" + field.getName());
				int id = idField.getInt(null);
				field.set(null, res.getString(id));
			} catch (Exception e) {
				PTDebug.log_warning("SevengaControllter-initString", "Init String Failed : " + field.getName()); 
				try {
					field.set(null, "Unknown");
				} catch (Exception e1) {
				}
			}
		}
	}

	/**
	 * The release event goes out first, while the managers are still live; nothing happens when
	 * init was never called.
	 */
	public static void release() {
		if (null != instance) {
			instance.eventManager.dispatchEvent(new PlatformReleaseEvent());
			instance.releaseManager();
			instance = null;
		}
	}
	/**
	 * Uses the same field scan as initManager, calling release instead of init.
	 */
	private void releaseManager() {
		for (Field field : TellanoController.class.getDeclaredFields()) {
			field.setAccessible(true);
			try {
				field.getType().asSubclass(Manager.class);
			} catch (ClassCastException e) {
				continue;
			}
			Manager manager;
			try {
				manager = (Manager) field.get(instance);
				manager.release();
			} catch (Exception e) {
				PTDebug.log_warning("Release Manager Failed : " + field.getName());
				PTDebug.log_warning(e); 
			}
		}
	}

	/**
	 * Runs on the main thread; a missing dialog or a failing show puts the state back to HIDE so a
	 * later showProgressDialog is not blocked.
	 */
	private void showDialogSafe() {
		post2MainThread(new Runnable() {

			@Override
			public void run() {
				try {
					progressDialogState = READY_SHOW;
					if (null != progressDialog) {
						progressDialog.show();
					} else {
						progressDialogState = HIDE;
					}
				} catch (Exception e) {
					PTDebug.log_warning("Show ProgressDialog throw Exception : "); 
					PTDebug.log_warning(e);
					progressDialogState = HIDE;
				}
			}
		});
	}

	/**
	 * Copies the database file into a folder under the app's files directory named after the
	 * package, saved as "backup.db"; it returns quietly when there is no backup manager or
	 * context.
	 */
	public void backupDatabase() {
		if (backupManager == null) {
			return;
		}
		Context context = contextReference.get();
		if (null == context) {
			return;
		}
		
		File srcFile = new File(context.getDatabasePath("pt_example.db")
				.getAbsolutePath());
		String desFile = context.getFilesDir()
				.getAbsolutePath()
				+ File.separator
				+ "Tellano"
				+ File.separator + context.getPackageName();
		File desDirFile = new File(desFile);
		backupManager.onBackup(srcFile, desDirFile, "backup.db");
	}

	/**
	 * Same backup folder as backupDatabase; the preferences XML file is saved as "backup.xml".
	 */
	public void backupSharedPrefers() {
		if (backupManager == null) {
			return;
		}
		Context context = contextReference.get();
		if (null == context) {
			return;
		}
		
		String srcFile = context.getApplicationInfo().dataDir
				+ File.separator + "shared_prefs" + File.separator
				+ "SEVENGA_USERINFO.xml";

		File srcDirFile = new File(srcFile);

		String desFile = context.getFilesDir()
				.getAbsolutePath()
				+ File.separator
				+ "Tellano"
				+ File.separator + context.getPackageName();
		File desDirFile = new File(desFile);
		backupManager.onBackup(srcDirFile, desDirFile, "backup.xml");
	}

	/**
	 * HIDE and READY_HIDDEN need nothing, READY_SHOW defers the dismiss to onShow, and SHOW
	 * dismisses now.
	 */
	public void closeProgressDialog() {
		switch (progressDialogState) {
		case HIDE:
		case READY_HIDDEN:
			break;
		case READY_SHOW:
			requestDismiss = true;
			break;
		case SHOW:
			dismissDialogSafe();
			break;
		}
	}

	/**
	 * The cast truncates: with density 1.5, dp 3 gives 4.5 and then 4.
	 */
	public int dp2px(int dp) {
		return (int) (dp * density);
	}

	/**
	 * Prefers the activity tracked as active, then falls back to the base context.
	 */
	public Context getActiveContext() {
		Context activeContext = getActivityManager().getActiveActivity();
		if (null == activeContext) {
			return getContext();
		}
		return activeContext;
	}

	public ActivityManager getActivityManager() {
		return activityManager;
	}

	public String getAppId() {
		return appId;
	}

	public String getAppKey() {
		return appKey;
	}

	public String getAppLanguage() {
		return appLanguage;
	}

	public BackupManager getBackupManager() {
		return backupManager;
	}

	public JSONArray getBinding_arr() {
		return binding_arr;
	}

	public String getChannelId() {
		return channelId;
	}

	public PTNetworkClient getClient() {
		return defaultClient;
	}

	/**
	 * Throws, not returns null, when the context is missing.
	 */
	public Context getContext() {
		if (null == contextReference) {
			throw new RuntimeException("ContextReference is null.");
		}

		if (null == contextReference.get()) {
			throw new RuntimeException("Cannot get context from reference.");
		}
		return contextReference.get();
	}

	public DBHelper getDBHelper() {
		return dbHelper;
	}

	public EventManager getEventManager() {
		return eventManager;
	}

	/**
	 * Map.get returns null for a key that is not present.
	 */
	public String getExtraAttribute(String attr) {
		return extraAttrMap.get(attr);
	}

	public Map<String, String> getExtraAttributeMap() {
		return extraAttrMap;
	}

	public InviteManager getInviteManager() {
		return inviteManager;
	}

	public int getScreenOrientation() {
		return screenOrientation;
	}

	public ShareManager getShareManager() {
		return shareManager;
	}

	public SystemInfo getSystemInfo() {
		return systemInfo;
	}

	public ThirdPlatformManager getThirdPlatformManager() {
		return thirdPlatformManager;
	}
	
	/**
	 * Order: login activity, then active activity, then the base context when it is an Activity;
	 * otherwise null.
	 */
	public Activity getTopActivity() {
		Activity activity = getInstance().getActivityManager().getLoginActivity();
		if (activity == null) {
			activity = getInstance().getActivityManager().getActiveActivity();
		}
		if (activity == null && getInstance().getContext() instanceof Activity) {
			activity = (Activity) getInstance().getContext();
		}
		return activity;
	}

	public UserInfoCache getUserInfoCache() {
		return userInfoCache;
	}

	public UserSession getUserSession() {
		return userSession;
	}

	/**
	 * Only updates the cached password; the session is not notified.
	 */
	public void notifyChangePasswordSuccess(String newPassword) {
		userInfoCache.savePassword(newPassword);
	}

	public void notifyFacebookTokenLoginSuccess(final String userId,
			final String displayName, final String loginToken,
			final String tpName, 
			final String tpUserId, 
			final String userType) {
		userInfoCache.saveLoginInfo(userId, displayName, loginToken);
		userInfoCache.saveUsertype(userType);
		userSession.notifyLoginSuccess(userId, displayName, loginToken, 
				userType, tpName, tpUserId);
	}

	public void notifyGuestUpgradeSuccess(String username, String password,
			String userId, String displayName, String loginToken, String userType) {
		userInfoCache.saveUsername(username);
		userInfoCache.savePassword(password);
		userInfoCache.saveLoginInfo(userId, displayName, loginToken);
		userInfoCache.saveUsertype(userType);
		userSession.notifyUpgradeSuccess(userId, displayName, loginToken, userType, null, null);
	}

    public void notifyGuestUpgradeSuccessInformation(String userId,String loginToken) {
        userInfoCache.saveTouristUpgade(userId, loginToken);
    }

    /**
     * Only "normalLogin" and "tokenLogin" are handled, and any other type does nothing; normal
     * login drops the third-party name and id.
     */
    public void notifyLoginSuccess(String type, String userId,
			String displayName, String loginToken, String userType, String tpName, String tpUserId) {
		if ("normalLogin".equals(type)) {
			userSession.notifyLoginSuccess(userId, displayName, loginToken, userType, null, null);
		} else if ("tokenLogin".equals(type)) {
			userSession.notifyLoginSuccess(userId, displayName, loginToken, userType, tpName, tpUserId);
		}
	}

	/**
	 * Writes to the cache only; for one specific guest user type it also stores the id and token
	 * as upgrade info.
	 */
	public void notifyNormalLoginSuccess(String username, String password,
			String userId, String displayName, String loginToken, String userType) {
		userInfoCache.saveUsername(username);
		userInfoCache.savePassword(password);
		userInfoCache.saveLoginInfo(userId, displayName, loginToken);
		userInfoCache.saveUsertype(userType);
        if("rayjoy_guest".equals(userType)){
            userInfoCache.saveTouristUpgade(userId, loginToken);
        }
	}

	public void notifyRegisterSuccess(String username, String password,
			String userId, String userType) {
		userSession.notifyRegisterSuccess(userId, username, userType);
	}

	public void notifyTPUpgradeSuccess(String userId, String displayName,
			String loginToken, String tpName, String tpUserId, String userType) {
		userInfoCache.saveLoginInfo(userId, displayName, loginToken);
		userInfoCache.saveUsertype(userType);
		userSession.notifyUpgradeSuccess(userId, displayName, loginToken, userType, tpName, tpUserId);
	}

	/**
	 * Like notifyNormalLoginSuccess, it updates only the cache, not the session.
	 */
	public void notifyTokenLoginSuccess(String userId, String displayName,
			String loginToken, String tpName, String tpUserId, String userType) {
		userInfoCache.saveLoginInfo(userId, displayName, loginToken);
		userInfoCache.saveUsertype(userType);
        if("rayjoy_guest".equals(userType)){
            userInfoCache.saveTouristUpgade(userId, loginToken);
        }
	}

	/**
	 * Safe to call from any thread; runnables run in post order on the main looper.
	 */
	public void post2MainThread(Runnable runnable) {
		mainThreadHandler.post(runnable);
	}

	public void post2MainThreadDelayed(Runnable runnable, long delayMillis) {
		mainThreadHandler.postDelayed(runnable, delayMillis);
	}

	/**
	 * Each failure case logs a warning and returns; only an Activity context is finished.
	 */
	public void requestExitContext() {
		if (null == contextReference) {
			PTDebug.log_warning("requestExitContext Failed , contextReference is null.");
			return;
		}

		if (null == contextReference.get()) {
			PTDebug.log_warning("requestExitContext Failed , context is null.");
			return;
		}

		if (!(contextReference.get() instanceof Activity)) {
			PTDebug.log_warning("requestExitContext Failed , context is not Activity.");
			return;
		}

		((Activity) contextReference.get()).finish();
	}

	/**
	 * Reverse of backupDatabase: copies from the backup folder into the database directory under
	 * the database's own file name.
	 */
	public void restoreDatabase() {
		if (backupManager == null) {
			return;
		}
		Context context = contextReference.get();
		if (null == context) {
			return;
		}
		String srcFile = context.getFilesDir()
				.getAbsolutePath()
				+ File.separator
				+ "Tellano"
				+ File.separator + context.getPackageName();
		File srcDirFile = new File(srcFile);

		File desDirFile = new File(context.getDatabasePath("pt_example.db")
				.getParent());

		backupManager.onRestore(srcDirFile, desDirFile, "pt_example.db");
	}

	/**
	 * Reverse of backupSharedPrefers: restores into the app's shared_prefs directory under the
	 * preferences file's real name.
	 */
	public void restoreSharedPrefers() {
		if (backupManager == null) {
			return;
		}
		Context context = contextReference.get();
		if (null == context) {
			return;
		}
		String srcFile = context.getFilesDir()
				.getAbsolutePath()
				+ File.separator
				+ "Tellano"
				+ File.separator + context.getPackageName();
		File srcDirFile = new File(srcFile);

		String desFile = context.getApplicationInfo().dataDir
				+ File.separator + "shared_prefs";
		File desDirFile = new File(desFile);
		backupManager.onRestore(srcDirFile, desDirFile,
				"SEVENGA_USERINFO.xml");
	}

	public void saveEmail(String email) {
		userInfoCache.saveEmail(email);
	}

	public void saveLastStageKey(String lastStage) {
		userInfoCache.saveLastStage(lastStage);
	}

	public void saveLoginFrequency() {
		userInfoCache.saveLoginFrequency();
	}

	public void sendLastTimeLoginKey(String lastTimeLogin) {
		userInfoCache.saveLastTimeLogin(lastTimeLogin);
	}

	public void sendMarkToSP(Boolean mark) {
		userInfoCache.saveMark(mark);
	}

	public void sendUserTypeToSP(String usertype) {
		userInfoCache.saveUsertype(usertype);
	}

	public void setActivityManager(ActivityManager activityManager) {
		this.activityManager = activityManager;
	}

	public void setBinding_arr(JSONArray binding_arr) {
		this.binding_arr = binding_arr;
	}

	public void setEventManager(EventManager eventManager) {
		this.eventManager = eventManager;
	}

	public void setThirdPlatformManager(ThirdPlatformManager thirdPlatformManager) {
		this.thirdPlatformManager = thirdPlatformManager;
	}

	public void setUserInfoCache(UserInfoCache userInfoCache) {
		this.userInfoCache = userInfoCache;
	}

	/**
	 * State becomes READY_SHOW before the post, so a repeat call before the main thread runs is
	 * ignored and a close in between sets requestDismiss. An empty message uses the default
	 * loading text, and context is used only when a new dialog must be built.
	 */
	public void showProgressDialog(final Context context, String msg) {
		if (progressDialogState == SHOW || progressDialogState == READY_SHOW) {
			return;
		}

		if (!VerifyUtil.notEmpty(msg)) {
			msg = SevengaString.network_loading_loading;
		}

		requestDismiss = false;
		progressDialogState = READY_SHOW;

		final String msgText = msg;
		post2MainThread(new Runnable() {

			@Override
			public void run() {
				if (null == progressDialog) {
					createProgressDialog(context);
				}
				progressTextView.setText(msgText);
				showDialogSafe();
			}
		});
	}

	/**
	 * Same precedence as getTopActivity: login activity, then active activity, then the base
	 * context.
	 */
	public void showProgressDialog(String msg) {
		Context context= activityManager.getLoginActivity()==null?
				         	activityManager.getActiveActivity()==null?
				         	getContext():
				         	activityManager.getActiveActivity()
				         	:activityManager.getLoginActivity();
		showProgressDialog(context, msg);
	}

	/**
	 * One toast is reused: its gravity is set once at creation and later calls only replace the
	 * text, so a new message overwrites the one on screen.
	 */
	public void showToast(final String text) {
		post2MainThread(new Runnable() {

			@Override
			public void run() {
				if (null == commonToast) {
					commonToast = Toast.makeText(getContext(), text,
							Toast.LENGTH_SHORT);
					commonToast.setGravity(Gravity.CENTER, 0, 0);
				}

				commonToast.setDuration(Toast.LENGTH_SHORT);
				commonToast.setText(text);
				commonToast.show();
			}
		});
	}
}

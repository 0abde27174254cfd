/*
 * Entry point that sets up the SDK and holds a single shared instance with user, payment and
 * toolbar managers. init(Context, callback) reads the run configuration from XML and passes it to
 * init(config, callback). That method first initialises TellanoController, then builds either this
 * class or a proxy subclass named by the extraSDK attribute. getInstance throws until one of these
 * has worked. The completion callback comes from a background thread, after an optional version
 * check. The lifecycle methods send activity events to the controller's event manager or show and
 * hide the toolbar, and release drops the instance.
 */
package com.tellano.engine;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;

import com.welrano.WelraNoPlatform;
import com.welrano.utils.PTDebug;
import com.welrano.utils.PTNotProguard;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.impl.SevengaPaymentManagerImpl;
import com.tellano.engine.manager.impl.ToolBarManagerImpl;
import com.tellano.engine.manager.impl.UserManagerImpl;
import com.tellano.event.exevent.ActivityResultEvent;
import com.tellano.event.exevent.ActivityStartEvent;
import com.tellano.event.exevent.ActivityStopEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.manager.InviteManager;
import com.tellano.manager.PaymentManager;
import com.tellano.manager.ShareManager;
import com.tellano.manager.ToolBarManager;
import com.tellano.manager.UserManager;
import com.tellano.network.CheckVersionRequest;
import com.tellano.service.DownloadService;

import org.json.JSONObject;

public class TellanoPlatform implements PTNotProguard {

	/**
	 * Receives the result of init, with errCode set to one of the constants below.
	 */
	public interface PlatformInitCompleteCallback extends PTNotProguard {

		public static final int SUCCESS = 0;

		public static final int NETWORK_FAILED = -1;

		public static final int INIT_FAILED = -2;

		public static final int WRONG_CONFIG = -3;

		public void onPlatformInitComplete(int errCode);

	}

	/**
	 * Set by init and cleared by release. getInstance throws while it is null.
	 */
	protected static TellanoPlatform instance = null;

	protected PlatformInitCompleteCallback callback;

	protected UserManager userManager;

	protected ToolBarManager toolbarManager;

	protected PaymentManager paymentManager;

	/**
	 * createManager reads its settings from TellanoController, so TellanoController.init must run
	 * before this constructor.
	 */
	protected TellanoPlatform(TellanoRunConfig config, PlatformInitCompleteCallback callback) {
		this.callback = callback;
		createManager();
	}

	public static TellanoPlatform getInstance() {
		if (instance == null) {
			throw new RuntimeException("TellanoPlatform has not init.");
		}
		return instance;
	}

	public static void init(Context context, PlatformInitCompleteCallback callback) {
		WelraNoPlatform.init(context);
		TellanoRunConfig config = TellanoRunConfig.initFromXML(context);
		init(config, callback);
		// Set after init, so logging during init still follows the earlier value of the debug
		// flag.
		PTDebug.debug = TellanoController.GAME_DEBUG;
	}

	/**
	 * 初始化.
	 * 
	 * @param config
	 */
	public static void init(TellanoRunConfig config, PlatformInitCompleteCallback callback) {
		TellanoController.init(config);
		String extraSDKName = config.getExtraAttribute("extraSDK");
		// An absent, blank or "Tellano" value selects this class. For any other value, for example
		// "Foo", the class com.sevenga.engine.sdkproxy.FooPlatformProxy is built through its
		// (config, callback) constructor.
		if (extraSDKName == null || extraSDKName.trim().equals("") || extraSDKName.equalsIgnoreCase("Tellano")) {
			instance = new TellanoPlatform(config, callback);
			// The proxy branch below does not call checkVersion here.
			instance.checkVersion(config.enableCheckVersion());
		} else {
			try {
				Class<?> sdkClazz = Class.forName("com.sevenga.engine.sdkproxy." + extraSDKName + "PlatformProxy");
				instance = (TellanoPlatform) sdkClazz.getConstructor(TellanoRunConfig.class, PlatformInitCompleteCallback.class).newInstance(config, callback);
			} catch (Exception e) {
				PTDebug.log_warning("TellanoPlatform", "Init SDK Failed : " + extraSDKName);
				PTDebug.log_warning(e);
				// Failure is reported through the callback rather than thrown. instance keeps its
				// earlier value, which is null on a first init.
				callback.onPlatformInitComplete(PlatformInitCompleteCallback.INIT_FAILED);
			}
		}
	}

	public static void release() {
		// 释放内存.
		TellanoController.release();
		if (instance != null) {
			// Of the managers, only the toolbar manager is released here.
			instance.toolbarManager.release();
			instance = null;
		}
	}

	/**
	 * With checking on, SUCCESS is reported only when the installed version is the latest. A newer
	 * version or a failed check shows a dialog instead, and every button in it ends by asking to
	 * exit the context. With checking off, SUCCESS is reported from a new thread.
	 */
	protected void checkVersion(boolean checkVersionEnabled) {
		if (checkVersionEnabled) {
			new Thread() {
				@Override
				public void run() {
					new CheckVersionRequest() {

						@Override
						protected void onLastestVersion() {
							PTDebug.log_operation("onLastestVersion");
							TellanoPlatform.this.callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
						}

						@Override
						protected void onNewVersion(final JSONObject dataJson) {
							PTDebug.log_warning("onNewVersion : " + dataJson);
							// The dialog must be built on the main thread, so this posts from the
							// request's worker thread.
							TellanoController.getInstance().post2MainThread(new Runnable() {

								@Override
								public void run() {
									new AlertDialog.Builder(TellanoController.getInstance().getContext()).setTitle("检查更新").setMessage("检查到新版本,现在进行更新吗?").setPositiveButton("更新", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											Context context = TellanoController.getInstance().getContext();
											Intent intent = new Intent(context, DownloadService.class);
											// optString turns a missing key into an empty string
											// instead of throwing.
											intent.putExtra("download_url", dataJson.optString("download_url"));
											intent.putExtra("size", dataJson.optString("size"));
											intent.putExtra("version_name", dataJson.optString("version_name"));
											intent.putExtra("version_code", dataJson.optString("version_code"));
											intent.putExtra("description", dataJson.optString("description"));

											context.startService(intent);
											// Exit is requested right after the download service
											// is started, so the service carries on the update.
											TellanoController.getInstance().requestExitContext();
										}
									}).setNegativeButton("取消", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											TellanoController.getInstance().requestExitContext();
										}
									}).create().show();
								}
							});
						}

						@Override
						protected void onCheckVersionFailed(int statusCode, String message) {
							PTDebug.log_operation("onCheckVersionFailed : " + statusCode);
							TellanoController.getInstance().post2MainThread(new Runnable() {

								@Override
								public void run() {
									new AlertDialog.Builder(TellanoController.getInstance().getContext()).setTitle("检查更新").setMessage("检查更新失败.").setPositiveButton("确定", new DialogInterface.OnClickListener() {

										@Override
										public void onClick(DialogInterface dialog, int which) {
											TellanoController.getInstance().requestExitContext();
										}
									}).create().show();
								}
							});
						}

					}.connect();
				}

			}.start();

		} else {
			new Thread() {
				@Override
				public void run() {
					callback.onPlatformInitComplete(PlatformInitCompleteCallback.SUCCESS);
				}
			}.start();
		}
	}

	protected void createManager() {
		// create userManager;
		userManager = new UserManagerImpl();

		// create paymentManager;
		String billingModule = TellanoController.getInstance().getExtraAttribute("billingModule");
		// An empty or "Tellano" value keeps the default SevengaPaymentManagerImpl. Any other value
		// names com.sevenga.engine.billing.<value>PaymentManagerImpl, built through its
		// no-argument constructor, and a failure there stops platform creation.
		if (TextUtils.isEmpty(billingModule) || billingModule.equalsIgnoreCase("Tellano")) {
			paymentManager = new SevengaPaymentManagerImpl();
		} else {
			try {
				Class<?> billingClazz = Class.forName("com.sevenga.engine.billing." + billingModule + "PaymentManagerImpl");
				paymentManager = (PaymentManager) billingClazz.newInstance();
			} catch (Exception e) {
				PTDebug.log_warning(e);
				throw new RuntimeException("Cannot init BillingModule : " + billingModule);
			}
		}

		// create toolBarManager;
		toolbarManager = new ToolBarManagerImpl(TellanoController.getInstance().getContext());
	}

	public InviteManager getInviteManager() {
		return TellanoController.getInstance().getInviteManager();
	}

	public PaymentManager getPaymentManager() {
		return paymentManager;
	}

	public ShareManager getShareManager() {
		return TellanoController.getInstance().getShareManager();
	}

	public ToolBarManager getToolbarManager() {
		return toolbarManager;
	}

	public UserManager getUserManager() {
		return userManager;
	}

	public void onActivityPause() {
		// Constants.toolBar_control decides whether the pause and resume calls hide and show the
		// toolbar.
		if (Constants.toolBar_control) {
			toolbarManager.hide();
		}
	}

	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Activity results are not handled here. They go as an ActivityResultEvent to the handlers
		// registered through registerEventHandler.
		TellanoController.getInstance().getEventManager().dispatchEvent(new ActivityResultEvent(requestCode, resultCode, data));
	}

	public void onActivityResume() {
		if (Constants.toolBar_control) {
			toolbarManager.show();
		}
	}

	public void onActivityStart() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ActivityStartEvent());
	}

	public void onActivityStop() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ActivityStopEvent());
	}

	public void registerEventHandler(EventHandler eventHandler) {
		TellanoController.getInstance().getEventManager().registerEventHandler(eventHandler);
	}

	public void unRegisterEventHandler(EventHandler eventHandler) {
		TellanoController.getInstance().getEventManager().unRegisterEventHandler(eventHandler);
	}

}

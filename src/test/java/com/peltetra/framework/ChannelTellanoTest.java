package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;

import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.event.UserLoginEvent;
import com.tellano.network.FastLoginRequest;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.payment.PaymentActivity;

import java.util.Hashtable;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowConnectivityManager;

import standin.PlatformServer;

/** The Tellano plug-ins as the framework drives them, against the stand-in server. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTellanoTest {

	private PlatformServer server;
	private Activity activity;
	private final List<Integer> userCodes = new CopyOnWriteArrayList<Integer>();
	private final List<Integer> payCodes = new CopyOnWriteArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		server = TestServer.start();
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity, "rsdk-app-key");
		UserWrapper.setActionListener(new UserWrapper.ActionListener() {
			public void onActionResult(InterfaceUser adapter, int code, String msg) {
				userCodes.add(code);
			}
		});
		IAPWrapper.setPayResultListener(new IAPWrapper.PayResultListener() {
			public void onPayResult(InterfaceIAP adapter, int code, String msg) {
				payCodes.add(code);
			}
		});
	}

	@After
	public void tearDown() {
		TellanoWrapper.getInstance().setInited(false);
		TellanoWrapper.getInstance().setLogined(false);
		TellanoPlatform.release();
		Constants.toolBar_control = false;
		server.stop();
	}

	static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
	}

	/** Starts UserTellano (init 0), calls login() and logs a new guest in on the platform, as its login stage does. */
	private UserTellano loginGuest() throws Exception {
		UserTellano user = new UserTellano(activity);
		waitFor("init", () -> userCodes.contains(0));
		user.login();
		waitFor("login page", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent login = shadowOf(activity).getNextStartedActivity();
		assertEquals(OriginalLoginActivity.class.getName(), login.getComponent().getClassName());
		final String[] guest = new String[4];
		new FastLoginRequest() {
			protected void onFastLoginSuccess(String username, String password, String userId, String nickname, String token, String type) {
				guest[1] = token;
				guest[2] = username;
				guest[3] = password;
				guest[0] = userId;
			}

			protected void onFastLoginFailed(int code, String errorMessage) {
			}
		}.connect();
		waitFor("guest", () -> guest[0] != null);
		TellanoController.getInstance().notifyNormalLoginSuccess(guest[2], guest[3], guest[0], "guest", guest[1], "rayjoy_guest");
		TellanoController.getInstance().notifyLoginSuccess("normalLogin", guest[0], "guest", guest[1], "rayjoy_guest", null, null);
		waitFor("token exchange", () -> userCodes.contains(2) || userCodes.contains(5));
		assertEquals(guest[0], user.getUserID());
		return user;
	}

	@Test
	public void loginExchangesThePlatformTokenWithTheSdkServer() throws Exception {
		UserTellano user = loginGuest();
		assertEquals("[0, 2]", userCodes.toString());
		assertEquals("tellano_" + user.getUserID(), user.getUserIDWithPrefix());
		assertEquals("0", user.getLoginUserType());
		assertEquals("true", user.isTourist());

		user.login();
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
		waitFor("cancel", () -> userCodes.contains(6));

		user.logout();
		waitFor("logout", () -> userCodes.contains(15));
		user.logout();
		waitFor("nobody to log out", () -> userCodes.contains(16));
	}

	@Test
	public void aTokenTheSdkServerRefusesReports5() throws Exception {
		UserTellano user = new UserTellano(activity);
		waitFor("init", () -> userCodes.contains(0));
		user.login();
		waitFor("login page", () -> shadowOf(activity).peekNextStartedActivity() != null);
		TellanoController.getInstance().notifyLoginSuccess("normalLogin", "42", "nobody", "not-a-token", "rayjoy", null, null);
		waitFor("token exchange", () -> userCodes.contains(5));
		assertEquals("[0, 5]", userCodes.toString());
	}

	@Test
	public void payForProductGetsAnOrderIdThenPaysOnThePlatform() throws Exception {
		loginGuest();
		IAPOnlineTellano iap = new IAPOnlineTellano(activity);
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", "gem60");
		product.put("Product_Name", "60 gems");
		product.put("Product_Price", "3");
		product.put("Product_Count", "2");
		product.put("Role_Id", "r1");
		product.put("Role_Name", "Ann");
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo active = ((ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		network.setActiveNetworkInfo(null);
		iap.payForProduct(product);
		network.setActiveNetworkInfo(active);
		iap.payForProduct(product);
		assertEquals("[3, 4]", payCodes.toString());

		product.put("Server_Id", "s1");
		iap.payForProduct(product);
		waitFor("platform payment", () -> shadowOf(activity).peekNextStartedActivity() != null);
		Intent pay = shadowOf(activity).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertNotNull(iap.getOrderId());
		assertEquals("6.00", server.order(iap.getOrderId()).getString("money"));

		TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(1, null, null));
		waitFor("cancel", () -> payCodes.contains(2));
	}
}

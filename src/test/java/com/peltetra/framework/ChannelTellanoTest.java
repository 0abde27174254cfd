/*
 * Drives the Tellano user and payment plug-ins through the framework from ExampleActivity in the
 * Tellano channel, with the PlatformTestBase server behind them. Before each test the game is
 * started, and the test waits until the user plug-in reports 0. Afterwards the wrapper's init and
 * login flags and the toolbar switch are reset, so the next test starts logged out. loginGuest
 * performs the fast guest login. The tests check the token exchange, logout, cancels, guest
 * binding and the pay flow through the codes the game collects.
 */
package com.peltetra.framework;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.View;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.PaymentEvent;
import com.tellano.event.UserLoginEvent;
import com.tellano.ui.origin.FastLoginStage;
import com.tellano.ui.origin.GuestUpgradeMobileStage;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.payment.PaymentActivity;
import com.tellano.ui.views.FloatView;

import java.util.Hashtable;
import java.util.List;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowConnectivityManager;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

/** The Tellano plug-ins as the framework drives them, from the example game in channel mode. */
@RunWith(RobolectricTestRunner.class)
public class ChannelTellanoTest extends PlatformTestBase {

	/**
	 * These are the game's own lists of the codes the plug-ins reported, in arrival order.
	 */
	private ExampleActivity game;
	private List<Integer> userCodes;
	private List<Integer> payCodes;

	/** The example game in channel mode: it creates the plug-ins, and UserTellano reports init 0. */
	@Before
	public void startChannelGame() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra(ExampleActivity.EXTRA_CHANNEL, "Tellano");
		// example is the ActivityController inherited from PlatformTestBase, kept so that a test
		// can pause, stop and destroy the game.
		example = Robolectric.buildActivity(ExampleActivity.class, start).setup();
		game = example.get();
		userCodes = game.userCodes;
		payCodes = game.payCodes;
		// 0 from the user plug-in marks init as finished; later codes are appended to the same
		// list.
		waitFor("init", () -> userCodes.contains(0));
		// the analytics plug-ins' permission request
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
	}

	@After
	public void resetWrapper() {
		// The wrapper is a singleton that outlives the Activity, so its flags are cleared here;
		// otherwise the next test would start logged in.
		TellanoWrapper.getInstance().setInited(false);
		TellanoWrapper.getInstance().setLogined(false);
		Constants.toolBar_control = false;
	}

	/** login() opens the platform login; a new guest logs in through its fast login stage. */
	private UserTellano loginGuest() throws Exception {
		UserTellano user = (UserTellano) game.user;
		user.login();
		final OriginalLoginActivity login = openLogin(game);
		waitForStage(login, FastLoginStage.class);
		// Waits until the stage has filled in a guest account name before pressing login.
		waitFor("guest account", () -> text(login, R.id.fast_login_username_edittext).length() > 0);
		click(login, R.id.fast_login_login_btn);
		// 2 is a successful token exchange and 5 a refused one; waiting for either means a failure
		// does not stall the test until timeout.
		waitFor("token exchange", () -> userCodes.contains(2) || userCodes.contains(5));
		return user;
	}

	@Test
	public void loginExchangesThePlatformTokenWithTheSdkServer() throws Exception {
		// the game's Activity ends and is created again in the same process: init 0 again, then login
		example.pause(); // the plug-in posts its pause, which runs before the stop as on a device
		shadowOf(Looper.getMainLooper()).idle();
		example.stop().destroy();
		// userCodes now points at the new game's list, which is why it starts with a single 0
		// below.
		startChannelGame();
		ReflectionHelpers.setField(TellanoWrapper.getInstance(), "r_ext1", ""); // as in a new process
		UserTellano user = loginGuest();
		assertEquals("[0, 18, 2]", userCodes.toString()); // 18: the new guest counts as registered
		assertEquals("1001", server.lastTokenExchange().get("r_ext1")); // the sub-app id of rsdk_config.xml
		assertEquals("tellano_" + user.getUserID(), user.getUserIDWithPrefix());
		// Type "0" together with isTourist "true" marks the guest login that the toolbar check
		// below relies on.
		assertEquals("0", user.getLoginUserType());
		assertEquals("true", user.isTourist());
		shadowOf(Looper.getMainLooper()).idle();
		int balls = 0;
		// Counts visible FloatView instances among the views added to the window manager.
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(game.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof FloatView && view.getVisibility() == View.VISIBLE) {
				balls++;
			}
		}
		assertEquals("the toolbar shows for type 0", 1, balls);

		user.login();
		// A UserLoginEvent with code 1 is handled as a cancel, which the plug-in reports as 6.
		TellanoController.getInstance().getEventManager().dispatchEvent(new UserLoginEvent(1, null));
		waitFor("cancel", () -> userCodes.contains(6));

		// The first logout reports 15; a second one, with nobody logged in, reports 16.
		user.logout();
		waitFor("logout", () -> userCodes.contains(15));
		user.logout();
		waitFor("nobody to log out", () -> userCodes.contains(16));
	}

	@Test
	public void bindAccountUpgradesTheGuest() throws Exception {
		UserTellano user = loginGuest();
		// bindAccount on a guest opens the upgrade stage, where a username, a password and a
		// verified phone upgrade the account; 33 reports the binding.
		user.bindAccount(null);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, GuestUpgradeMobileStage.class);
		type(login, R.id.guest_upgrade_username_edittext, "player31");
		type(login, R.id.guest_upgrade_password_edittext, "secret31");
		type(login, R.id.register_phone_edittext, "13800000031");
		type(login, R.id.register_code_edittext, sendCode(login, R.id.register_get_code_btn, "13800000031"));
		click(login, R.id.guest_upgrade_rules_layout);
		click(login, R.id.guest_upgrade_upgrade_btn);
		waitFor("bound", () -> userCodes.contains(33));
		assertEquals("rayjoy", server.account("player31").getString("user_type"));
	}

	@Test
	public void aTokenTheSdkServerRefusesReports5() throws Exception {
		((UserTellano) game.user).login();
		// Reports a platform login whose token the server does not know, so the exchange reports
		// 5, and neither 18 nor 2 is added.
		TellanoController.getInstance().notifyLoginSuccess("normalLogin", "42", "nobody", "not-a-token", "rayjoy", null, null);
		waitFor("token exchange", () -> userCodes.contains(5));
		assertEquals("[0, 5]", userCodes.toString());
	}

	@Test
	public void payForProductGetsAnOrderIdThenPaysOnThePlatform() throws Exception {
		loginGuest();
		// Drains the activities started during login, so the payment activity checked below is the
		// next one.
		while (shadowOf(game).getNextStartedActivity() != null) {
		}
		IAPOnlineTellano iap = (IAPOnlineTellano) game.iap;
		Hashtable<String, String> product = new Hashtable<String, String>();
		product.put("Product_Id", "gem60");
		product.put("Product_Name", "60 gems");
		product.put("Product_Price", "3");
		product.put("Product_Count", "2");
		product.put("Role_Id", "r1");
		product.put("Role_Name", "Ann");
		ShadowConnectivityManager network = shadowOf((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE));
		NetworkInfo active = ((ConnectivityManager) game.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		// With no active network, payForProduct answers 3 at once; with the network back but no
		// Server_Id, it answers 4.
		network.setActiveNetworkInfo(null);
		iap.payForProduct(product);
		network.setActiveNetworkInfo(active);
		iap.payForProduct(product);
		assertEquals("[3, 4]", payCodes.toString());

		product.put("Server_Id", "s1");
		// With Server_Id set, the plug-in gets an order id from the server and starts
		// PaymentActivity; the order's money is price times count, 3 × 2 = "6.00".
		iap.payForProduct(product);
		waitFor("platform payment", () -> shadowOf(game).peekNextStartedActivity() != null);
		Intent pay = shadowOf(game).getNextStartedActivity();
		assertEquals(PaymentActivity.class.getName(), pay.getComponent().getClassName());
		assertNotNull(iap.getOrderId());
		assertEquals("6.00", server.order(iap.getOrderId()).getString("money"));

		// A PaymentEvent with code 1 is handled as a cancel and reported as pay code 2.
		TellanoController.getInstance().getEventManager().dispatchEvent(new PaymentEvent(1, null, null));
		waitFor("cancel", () -> payCodes.contains(2));
	}
}

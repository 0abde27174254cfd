/*
 * Drives the sign-in screens of OriginalLoginActivity and the user manager against the test server
 * under Robolectric. Tests request a flow through users(), open the login activity the game
 * started, and wait for a given stage. They act on views by id, then check the User a handler
 * received, the server's account record, and toasts, dialogs or popups. restartGame models a later
 * launch, where a saved token logs in without the form and the last account is offered again. The
 * handlers declared here store what they receive in volatile fields for waitFor to read.
 */
package com.tellano.ui.origin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.text.InputType;
import android.view.animation.TranslateAnimation;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.SwitchUserHandler;
import com.tellano.event.handler.UserLogoutHandler;
import com.tellano.event.handler.UserRegisterHandler;
import com.tellano.utils.SevengaString;
import com.welrano.utils.PTMD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Login, auto login, guest login, register, restore password, logout and switch user. */
@RunWith(RobolectricTestRunner.class)
public class LoginStagesTest extends PlatformTestBase {

	/** Runs the main looper task by task until the stage container starts the shake animation. */
	static boolean shakes(OriginalLoginActivity activity) {
		// Capped at 100 tasks, so a missing animation makes the method return false instead of
		// hanging; the loop stops as soon as a TranslateAnimation is set.
		for (int i = 0; i < 100 && !(activity.containerView.getAnimation() instanceof TranslateAnimation); i++) {
			shadowOf(getMainLooper()).runOneTask();
		}
		return activity.containerView.getAnimation() instanceof TranslateAnimation;
	}

	@Test
	public void accountLogsInThroughTheLoginStage() throws Exception {
		ExampleActivity game = startGame();
		register("player01", "secret1", null, null);
		LoginHandler handler = new LoginHandler();
		// With auto login off, the request stops at the account form, LoginTwoStage, rather than
		// reusing a saved account.
		users().enableAutoLogin(false);
		users().requestLogin(game, handler);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, LoginTwoStage.class);

		// No wait comes before the check, so the empty-account toast is shown synchronously by the
		// form itself.
		click(login, R.id.login_login_btn);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_edittext, "player01");
		type(login, R.id.login_password_edittext, "wrong1");
		click(login, R.id.login_login_btn);
		waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		// A wrong password both shows the error toast and starts the container's shake animation.
		assertTrue(shakes(login));

		type(login, R.id.login_password_edittext, "secret1");
		click(login, R.id.login_login_btn);
		waitFor("login", () -> handler.user != null);
		JSONObject account = server.account("player01");
		assertEquals(account.getString("user_id"), handler.user.getUserId());
		assertEquals("player01", handler.user.getDisplayName());
		assertEquals("rayjoy", handler.user.getUserType());
		// The user's token is the MD5 of the first login token the server stored for the account.
		assertEquals(PTMD5Util.md5(account.getJSONArray("login_tokens").getString(0)), handler.user.getToken());
		waitFor("the login activity to finish", () -> login.isFinishing());
	}

	@Test
	public void nextStartLogsInByTokenWithoutTheForm() throws Exception {
		ExampleActivity game = startGame();
		LoginHandler first = new LoginHandler();
		users().requestFast(game, first);
		waitFor("guest", () -> first.user != null);

		game = restartGame();
		LoginHandler next = new LoginHandler();
		users().requestLogin(game, next);
		waitFor("token login", () -> next.user != null);
		assertEquals(first.user.getUserId(), next.user.getUserId());
		// A token login shows the loading dialog with its switch button and starts no activity.
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sevenga_loginloading_switch_btn) != null);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void switchButtonOfTheLoginLoadingOpensTheAccountStage() throws Exception {
		ExampleActivity game = startGame();
		LoginHandler first = new LoginHandler();
		users().requestFast(game, first);
		waitFor("guest", () -> first.user != null);

		game = restartGame();
		users().requestLogin(game, new LoginHandler());
		waitFor("loading", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().findViewById(R.id.sevenga_loginloading_switch_btn) != null);
		// Pressing switch on the loading dialog opens the guest login stage, prefilled with the
		// saved guest's name.
		ShadowDialog.getLatestDialog().findViewById(R.id.sevenga_loginloading_switch_btn).performClick();
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, TouristLoginStage.class);
		assertEquals(first.user.getDisplayName(), text(login, R.id.touris_login_username_edittext));
	}

	@Test
	public void guestLoginCreatesAndLogsInAGuest() throws Exception {
		ExampleActivity game = startGame();
		// With the server stopped, the guest request fails with the unknown network error toast;
		// startStandin() brings a server back for the retry.
		server.stop();
		users().requestFast(game, new LoginHandler());
		waitFor("failure message", () -> SevengaString.network_unknown_error.equals(ShadowToast.getTextOfLatestToast()));

		startStandin();
		// A saved name without a password must not stop the guest path.
		TellanoController.getInstance().getUserInfoCache().saveUsername("player09"); // a name with no password
		LoginHandler handler = new LoginHandler();
		users().requestFast(game, handler);
		waitFor("guest", () -> handler.user != null);

		assertEquals("rayjoy_guest", handler.user.getUserType());
		assertEquals("rayjoy_guest", server.account(handler.user.getDisplayName()).getString("user_type"));
		assertTrue(users().isTourist());
		// Waited for rather than asserted, as the history may be written after the handler fires;
		// it ends with exactly one name.
		waitFor("account history", () -> TellanoController.getInstance().getDBHelper().queryAllUserName().length == 1);
	}

	@Test
	public void registerByPhoneWithTheSentCode() throws Exception {
		ExampleActivity game = startGame();
		LoginHandler handler = new LoginHandler();
		users().requestLogin(game, handler);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, FastLoginStage.class);
		// The stage fills in a username once the guest's register event arrives. Attaching the
		// handler only after this wait means it captures player02's registration alone.
		waitFor("the guest's register event", () -> text(login, R.id.fast_login_username_edittext).length() > 0);
		// A one-element array lets the anonymous handler hand the registered user back to the
		// test.
		final User[] registered = new User[1];
		TellanoController.getInstance().getEventManager().registerEventHandler(new UserRegisterHandler() {
			protected void onRegisterSuccess(User user) {
				registered[0] = user;
			}

			protected void onRegisterFailed() {
			}
		});
		click(login, R.id.fast_login_to_register_btn);
		waitForStage(login, PhoneRegisterStage.class);
		type(login, R.id.register_username_edittext, "player02");
		type(login, R.id.register_password_edittext, "secret2");
		type(login, R.id.register_confirm_password_edittext, "secret2");
		type(login, R.id.register_phone_edittext, "13800000002");
		type(login, R.id.register_code_edittext, sendCode(login, R.id.register_get_code_btn, "13800000002"));
		// The agreement box must be ticked before registering; the e-mail test below shows the
		// refusal otherwise.
		click(login, R.id.guest_register_rules_layout);
		click(login, R.id.register_register_btn);
		waitForStage(login, RegisterSuccessStage.class);
		click(login, R.id.registersuccess_loginnow_btn);

		waitFor("login", () -> handler.user != null);
		assertEquals("rayjoy", handler.user.getUserType());
		assertEquals(server.account("player02").getString("user_id"), handler.user.getUserId());
		assertEquals("13800000002", server.account("player02").getString("mobile"));
		assertEquals(handler.user.getUserId(), registered[0].getUserId());
		assertEquals("player02", registered[0].getDisplayName());
		assertEquals("rayjoy", registered[0].getUserType());
	}

	@Test
	public void registerByEmailWhenForeign() throws Exception {
		ExampleActivity game = startGame();
		TellanoController.foreign = true;
		LoginHandler handler = new LoginHandler();
		users().requestLogin(game, handler);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, FastLoginStage.class);
		click(login, R.id.fast_login_to_register_btn);
		waitForStage(login, EmailRegisterStage.class);
		type(login, R.id.register_username_edittext, "player03");
		type(login, R.id.register_password_edittext, "secret3");
		type(login, R.id.register_confirm_password_edittext, "secret3");
		type(login, R.id.register_email_edittext, "p3@example.com");
		click(login, R.id.register_show_password_layout);
		// Toggling show-password sets the field's input class to plain text; masking with
		// TYPE_MASK_CLASS ignores the variation flags.
		assertEquals(InputType.TYPE_CLASS_TEXT, ((EditText) login.findViewById(R.id.register_password_edittext)).getInputType() & InputType.TYPE_MASK_CLASS);
		click(login, R.id.register_register_btn);
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		ImageView agreed = login.findViewById(R.id.guest_register_rules_checkbox);
		// The checkbox image switches from the normal to the checked drawable when the rules
		// layout is clicked.
		assertEquals(R.drawable.sevenga_checkbox_normal, shadowOf(agreed.getDrawable()).getCreatedFromResId());
		click(login, R.id.guest_register_rules_layout);
		assertEquals(R.drawable.sevenga_checkbox_checked, shadowOf(agreed.getDrawable()).getCreatedFromResId());
		click(login, R.id.register_register_btn);
		waitForStage(login, RegisterSuccessStage.class);
		click(login, R.id.registersuccess_loginnow_btn);

		waitFor("login", () -> handler.user != null);
		assertEquals("player03", handler.user.getDisplayName());
		assertEquals("p3@example.com", server.account("player03").getString("email"));
	}

	@Test
	public void restorePasswordByEmailAndByMobileCode() throws Exception {
		ExampleActivity game = startGame();
		register("player04", "secret4", "p4@example.com", "13800000004");
		// An e-mail in the restore field sends a code by mail and goes straight to the success
		// stage. A mobile number instead opens a stage that needs an SMS code and a new password.
		OriginalLoginActivity login = openRestorePassword(game);
		type(login, R.id.restorepassword_username_edittext, "p4@example.com");
		click(login, R.id.restorepassword_sure_btn);
		waitForStage(login, RestorePasswordSuccessStage.class);
		assertEquals("p4@example.com", text(login, R.id.restorepasswordsuccess_message));
		assertNotNull(server.lastCode("p4@example.com"));
		click(login, R.id.restorepasswordsuccess_sure_btn);

		login = openRestorePassword(game);
		type(login, R.id.restorepassword_username_edittext, "13800000004");
		click(login, R.id.restorepassword_sure_btn);
		waitForStage(login, RestorePasswordByMobileStage.class);
		type(login, R.id.register_code_edittext, sendCode(login, R.id.restorepassword_by_mobile_get_code_btn, "13800000004"));
		type(login, R.id.register_password_edittext, "newpass4");
		type(login, R.id.register_confirm_password_edittext, "newpass4");
		click(login, R.id.register_register_btn);
		waitForStage(login, RestorePasswordSuccessStage.class);
		assertEquals("newpass4", text(login, R.id.restorepasswordsuccess_message));
		click(login, R.id.restorepasswordsuccess_sure_btn);

		assertEquals(server.account("player04").getString("user_id"), login(game, "player04", "newpass4").getUserId());
	}

	/**
	 * Switching user with true as the third argument lands on LoginStage, whose restore link opens
	 * the restore-password stage.
	 */
	private static OriginalLoginActivity openRestorePassword(ExampleActivity game) throws Exception {
		users().requestSwitchUser(game, null, true);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, LoginStage.class);
		click(login, R.id.login_to_restorepassword_btn);
		waitForStage(login, RestorePasswordStage.class);
		return login;
	}

	/**
	 * Both users are volatile so that values set in the callback are visible to the waitFor check.
	 */
	static class SwitchHandler extends SwitchUserHandler {
		volatile User oldUser, newUser;

		@Override
		protected void onSwitchUser(User oldUser, User newUser) {
			this.oldUser = oldUser;
			this.newUser = newUser;
		}
	}

	static class LogoutHandler extends UserLogoutHandler {
		volatile User user;
		volatile boolean notLoggedIn;

		@Override
		protected void onLogoutSuccess(User user) {
			this.user = user;
		}

		@Override
		protected void onUserNotLogin() {
			notLoggedIn = true;
		}
	}

	@Test
	public void switchUserAndLogoutReachTheirHandlers() throws Exception {
		ExampleActivity game = startGame();
		register("player05", "secret5", null, null);
		register("player06", "secret6", null, null);
		login(game, "player05", "secret5");
		User six = login(game, "player06", "secret6");
		SwitchHandler switched = new SwitchHandler();
		// This request, with false as the third argument, opens the guest-style login stage
		// prefilled with the current account, player06.
		users().requestSwitchUser(game, switched, false);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, TouristLoginStage.class);
		assertEquals("player06", text(login, R.id.touris_login_username_edittext));
		click(login, R.id.tourist_login_username_clear);
		// Clearing the name opens the account history popup with one row; clicking that row
		// selects player05.
		ListView history = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
		assertEquals(1, history.getAdapter().getCount());
		history.getAdapter().getView(0, null, history).performClick();
		click(login, R.id.sevenga_fragment_tourist_login);
		waitFor("switch", () -> switched.newUser != null);
		// The switch reports the previous active user, player06, as oldUser, and a newUser
		// carrying player05's server id.
		assertEquals(six, switched.oldUser);
		assertEquals(server.account("player05").getString("user_id"), switched.newUser.getUserId());

		// Logout hands back the active user and empties the cached login token. A second logout,
		// with nobody logged in, calls onUserNotLogin instead.
		LogoutHandler out = new LogoutHandler();
		users().requestLogout(out);
		assertEquals(switched.newUser, out.user);
		assertEquals("", TellanoController.getInstance().getUserInfoCache().getLoginToken());
		LogoutHandler again = new LogoutHandler();
		users().requestLogout(again);
		assertTrue(again.notLoggedIn);

		// After a restart the form offers player05, the last account used, and logging in returns
		// a user equal to the switched one.
		game = restartGame();
		LoginHandler next = new LoginHandler();
		users().requestLogin(game, next);
		login = openLogin(game);
		waitForStage(login, TouristLoginStage.class);
		assertEquals("player05", text(login, R.id.touris_login_username_edittext));
		click(login, R.id.sevenga_fragment_tourist_login);
		waitFor("login", () -> next.user != null);
		assertEquals(switched.newUser, next.user);
	}
}

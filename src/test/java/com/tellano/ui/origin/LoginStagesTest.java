package com.tellano.ui.origin;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.animation.TranslateAnimation;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.manager.UserManager;
import com.welrano.utils.PTMD5Util;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Issue 5: login, auto login, guest login, register, restore password, logout and switch user. */
@RunWith(RobolectricTestRunner.class)
public class LoginStagesTest extends PlatformTestBase {

	private static UserManager users() {
		return TellanoPlatform.getInstance().getUserManager();
	}

	/** Runs the main looper task by task until the stage container starts the shake animation. */
	static boolean shakes(OriginalLoginActivity activity) {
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
		users().enableAutoLogin(false);
		users().requestLogin(game, handler);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, LoginTwoStage.class);

		click(login, R.id.login_login_btn);
		assertEquals("账号不能为空", ShadowToast.getTextOfLatestToast());
		type(login, R.id.login_username_edittext, "player01");
		type(login, R.id.login_password_edittext, "wrong1");
		click(login, R.id.login_login_btn);
		waitFor("refusal", () -> "账号或密码错误".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(shakes(login));

		type(login, R.id.login_password_edittext, "secret1");
		click(login, R.id.login_login_btn);
		waitFor("login", () -> handler.user != null);
		JSONObject account = server.account("player01");
		assertEquals(account.getString("user_id"), handler.user.getUserId());
		assertEquals("player01", handler.user.getDisplayName());
		assertEquals("rayjoy", handler.user.getUserType());
		assertEquals(PTMD5Util.md5(account.getJSONArray("login_tokens").getString(0)), handler.user.getToken());
		assertTrue(login.isFinishing());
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
		assertTrue(ShadowDialog.getLatestDialog().findViewById(R.id.sevenga_loginloading_switch_btn) != null);
		assertNull(shadowOf(game).getNextStartedActivity());
	}

	@Test
	public void guestLoginCreatesAndLogsInAGuest() throws Exception {
		ExampleActivity game = startGame();
		LoginHandler handler = new LoginHandler();
		users().requestFast(game, handler);
		waitFor("guest", () -> handler.user != null);

		assertEquals("rayjoy_guest", handler.user.getUserType());
		assertEquals("rayjoy_guest", server.account(handler.user.getDisplayName()).getString("user_type"));
		assertTrue(users().isTourist());
		waitFor("account history", () -> TellanoController.getInstance().getDBHelper().queryAllUserName().length == 1);
	}
}

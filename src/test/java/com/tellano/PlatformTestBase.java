package com.tellano;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.EditText;
import android.widget.TextView;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.engine.TellanoPlatform;
import com.tellano.entity.User;
import com.tellano.event.handler.UserLoginHandler;
import com.tellano.manager.UserManager;
import com.tellano.network.GetAuthCodeRequest;
import com.tellano.network.RegisterRequest;
import com.tellano.ui.origin.GetGiftStage;
import com.tellano.ui.origin.LoginStage;
import com.tellano.ui.origin.OriginalLoginActivity;

import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicReference;

import org.junit.After;
import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import standin.PlatformServer;

/**
 * Starts the stand-in server on the ports of assets/tellano_config.xml and the example game
 * Activity, which inits the platform; releases both after each test.
 */
public abstract class PlatformTestBase {

	protected PlatformServer server;
	protected ActivityController<ExampleActivity> example;

	@Before
	public void startStandin() throws Exception {
		// The app key the platform shares with the server; a test that needs another key stops
		// this server and calls startStandin again.
		startStandin("standin-app-key");
	}

	protected void startStandin(String appKey) throws Exception {
		server = startServer(appKey);
	}

	/** The ports are fixed by the configs; another run on this machine may hold them for a while. */
	public static PlatformServer startServer(String appKey) throws Exception {
		// No sleep before the first try; after that it retries every 500 ms while start throws
		// IllegalStateException, and fails once 2 min have passed.
		for (long end = System.currentTimeMillis() + 120000;; Thread.sleep(500)) {
			try {
				// These ports must match assets/tellano_config.xml, and the private key is the one
				// the pay sign is built with.
				return PlatformServer.start(18443, 18080, "standin-private-key", appKey);
			} catch (IllegalStateException e) {
				assertTrue("ports 18443/18080 stay busy", System.currentTimeMillis() < end);
			}
		}
	}

	@After
	public void stopAll() {
		// Queued main-looper work runs before the platform is released, and the platform is
		// released before the server stops.
		if (example != null) {
			shadowOf(Looper.getMainLooper()).idle();
			TellanoPlatform.release();
		}
		if (server != null) {
			server.stop();
		}
	}

	protected ExampleActivity startExample() {
		example = Robolectric.buildActivity(ExampleActivity.class).setup();
		return example.get();
	}

	/**
	 * Fails after 15 s. One more idle after the condition holds lets the tasks posted by that work
	 * run before the caller goes on.
	 */
	protected static void waitFor(String what, Callable<Boolean> condition) throws Exception {
		long end = System.currentTimeMillis() + 15000;
		while (!condition.call()) {
			assertTrue("timed out waiting for " + what, System.currentTimeMillis() < end);
			shadowOf(Looper.getMainLooper()).idle();
			Thread.sleep(20);
		}
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Starts the example and waits for the platform's init result. */
	protected ExampleActivity startGame() throws Exception {
		final ExampleActivity game = startExample();
		waitFor("init result", () -> game.initCode != null);
		return game;
	}

	/** The next start: the example ends (releasing the platform) and starts again on the same app data. */
	protected ExampleActivity restartGame() throws Exception {
		example.pause().stop().destroy();
		return startGame();
	}

	/** Builds the OriginalLoginActivity that the platform started from the game. */
	protected static OriginalLoginActivity openLogin(final Activity game) throws Exception {
		// peek leaves the intent in place, so getNextStartedActivity below still takes it.
		waitFor("the login activity", () -> shadowOf(game).peekNextStartedActivity() != null);
		return Robolectric.buildActivity(OriginalLoginActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	/** The stage that the login activity shows, or null while it changes. */
	protected static Fragment shownStage(FragmentActivity activity) {
		Fragment stage = activity.getSupportFragmentManager().findFragmentById(R.id.sevenga_fragment_container);
		// A stage that is not resumed counts as none, so a stage being replaced never matches.
		return stage != null && stage.isResumed() ? stage : null;
	}

	/** Waits until the login activity shows a stage of the given class. */
	protected static <S extends Fragment> S waitForStage(final FragmentActivity activity, final Class<S> stage) throws Exception {
		waitFor(stage.getSimpleName(), () -> stage.isInstance(shownStage(activity)));
		return stage.cast(shownStage(activity));
	}

	protected static UserManager users() {
		return TellanoPlatform.getInstance().getUserManager();
	}

	protected static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	protected static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	protected static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Clicks a stage's get-code button and returns the new code that the server sent to the mobile. */
	protected String sendCode(Activity activity, int button, final String mobile) throws Exception {
		// String.valueOf turns "no code yet" (null) into "null", so the first code sent to a
		// mobile also counts as new.
		final String old = String.valueOf(server.lastCode(mobile));
		click(activity, button);
		waitFor("code", () -> !old.equals(String.valueOf(server.lastCode(mobile))));
		return server.lastCode(mobile);
	}

	/** What the game's login handler got. */
	public static class LoginHandler extends UserLoginHandler {
		/**
		 * volatile so the polling loop sees the user set by the callback.
		 */
		public volatile User user;

		@Override
		protected void onLoginSuccess(User user) {
			this.user = user;
		}

		@Override
		protected void onLoginFailed() {
		}

		@Override
		protected void onUserCancel() {
		}
	}

	/** Registers an account through RegisterRequest; a mobile is bound with the code the server sent it. */
	protected void register(final String username, final String password, final String email, final String mobile) throws Exception {
		// Binding a mobile needs a code first, so one is requested and awaited before registering.
		if (mobile != null) {
			new GetAuthCodeRequest(mobile) {
				protected void onGetAuthCodeSuccess() {
				}

				protected void onGetAuthCodeFailed(int code, String message) {
				}
			}.connect();
			waitFor("code", () -> server.lastCode(mobile) != null);
		}
		final AtomicReference<String> id = new AtomicReference<String>();
		new RegisterRequest(username, password, email, mobile, mobile == null ? null : server.lastCode(mobile)) {
			protected void onRegisterSuccess(String username, String password, String userId, String displayName) {
				id.set(userId);
			}

			protected void onRegisterFailed(int code, String message) {
				// The failure text is not all digits, so the check below fails and shows the code.
				id.set("failed " + code);
			}
		}.connect();
		waitFor("registered", () -> id.get() != null);
		assertTrue(id.get(), id.get().matches("\\d+"));
	}

	/** Logs in through the login stage that switch user opens; returns the user the game's handler got. */
	protected static User login(Activity game, String username, String password) throws Exception {
		final LoginHandler handler = new LoginHandler();
		// Registered before the switch, so the login that follows reaches it.
		TellanoPlatform.getInstance().registerEventHandler(handler);
		users().requestSwitchUser(game, null, true);
		final OriginalLoginActivity login = openLogin(game);
		waitForStage(login, LoginStage.class);
		type(login, R.id.login_username_edittext, username);
		type(login, R.id.login_password_edittext, password);
		click(login, R.id.login_login_btn);
		// Waits for either a reported login or the gift stage, which comes first on some logins.
		waitFor("login", () -> handler.user != null || shownStage(login) instanceof GetGiftStage);
		if (handler.user == null) {
			click(login, R.id.register_return_btn); // the gift offered on the 2nd and 7th login goes on to the game
		}
		return handler.user;
	}
}

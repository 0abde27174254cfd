/*
 * Drives third-party sign-in end to end under Robolectric. A switch-user request opens the login
 * stages. The platform icon leads through a confirm stage to an authorize page. That page's
 * WebView client is handed a redirect URL carrying an access token, and the test checks the
 * resulting login and the account the server holds. Authorized records the type of every
 * AuthorizeEvent it receives. The same test then opens the page twice more, once failing and once
 * backed out, and checks that the three types arrive in order.
 */
package com.tellano.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Handle;
import com.tellano.event.exevent.AuthorizeEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.ui.authorize.AuthorizeActivity;
import com.tellano.ui.origin.LoginStage;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.origin.SwichtRemindingStage;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ThirdPartyLoginTest extends PlatformTestBase {

	/**
	 * Collects each AuthorizeEvent's type in arrival order; the copy-on-write list lets the
	 * handler append while the test reads without locking.
	 */
	public static class Authorized implements EventHandler {
		final List<Integer> types = new CopyOnWriteArrayList<Integer>();
		@Handle(AuthorizeEvent.class)
		void onAuthorize(AuthorizeEvent event) { types.add(event.getType()); }
	}

	/** The authorize page that the platform opened from the game, and its WebView. */
	private WebView authorizePage(ExampleActivity game) {
		// The game, not the test, started the authorize activity, so its intent is taken from the
		// game's shadow and built into a real activity. Taking the intent removes it from the
		// queue, so each call must follow exactly one login request.
		Activity page = Robolectric.buildActivity(AuthorizeActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
		// The WebView is found by position, as the first child of the content view's first child,
		// so a change to that layout breaks this lookup.
		return (WebView) ((ViewGroup) ((ViewGroup) page.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
	}

	@Test
	public void loginStageIconAuthorizesAndLogsInWithTheToken() throws Exception {
		ExampleActivity game = startGame();
		LoginHandler login = new LoginHandler();
		Authorized authorized = new Authorized();
		TellanoPlatform.getInstance().registerEventHandler(login);
		TellanoPlatform.getInstance().registerEventHandler(authorized);
		TellanoPlatform.getInstance().getUserManager().requestSwitchUser(game, null, true);
		OriginalLoginActivity stages = openLogin(game);
		waitForStage(stages, LoginStage.class);

		ImageView icon = (ImageView) ((ViewGroup) stages.findViewById(R.id.login_tplogin_layout)).getChildAt(0);
		assertEquals(R.drawable.rsdk_user_icon_userdebug, shadowOf(icon.getDrawable()).getCreatedFromResId());
		icon.performClick();
		waitForStage(stages, SwichtRemindingStage.class);
		stages.findViewById(R.id.swicht_sure_btn).performClick();
		WebView web = authorizePage(game);
		// The page starts blank; the token reaches the platform only through the redirect handed
		// to the client below.
		assertEquals("about:blank", shadowOf(web).getLastLoadedUrl());
		// The fragment's access_token, tok-1, is what the assertion below expects as the
		// third-platform user id.
		shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "fbconnect://success#access_token=tok-1&expires_in=60");
		waitFor("login", () -> login.user != null);
		assertEquals("StandinPlatform tok-1", login.user.getThirdPlatformName() + " " + login.user.getThirdPlatfromUserId());
		assertEquals(login.user.getUserId(), server.account(login.user.getDisplayName()).getString("user_id"));
		waitFor("the login activity to finish", () -> stages.isFinishing());

		// A page that fails, and one that is backed out of.
		ThirdPlatform platform = TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName("StandinPlatform");
		// Each requestLogin(null) opens a fresh authorize page. The first gets a load error and
		// the second is left with Back, adding types 1 and 2 after the success's 0.
		platform.requestLogin(null);
		web = authorizePage(game);
		shadowOf(web).getWebViewClient().onReceivedError(web, -2, "no host", "about:blank");
		platform.requestLogin(null);
		Activity page = (Activity) authorizePage(game).getContext();
		page.onBackPressed();
		assertEquals("[0, 1, 2]", authorized.types.toString());
	}
}

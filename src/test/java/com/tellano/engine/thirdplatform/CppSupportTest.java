/*
 * Calls CppSupport's logout, switch-user and login entry points on an initialized game and checks
 * the effect of each on the user manager: a UserLogoutEvent delivered to a registered handler, a
 * started login activity set to the switch stage, and a guest username written to the cache.
 */
package com.tellano.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.text.TextUtils;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Handle;
import com.tellano.event.UserLogoutEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.ui.origin.OriginalLoginActivity;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CppSupportTest extends PlatformTestBase {

	static class LogoutRecorder implements EventHandler {
		final List<UserLogoutEvent> events = new CopyOnWriteArrayList<UserLogoutEvent>();

		@Handle(UserLogoutEvent.class)
		private void onLogout(UserLogoutEvent event) {
			events.add(event);
		}
	}

	@Test
	public void theThreeCallsReachTheUserManager() throws Exception {
		final ExampleActivity activity = startExample();
		waitFor("init", () -> activity.initCode != null);
		LogoutRecorder logouts = new LogoutRecorder();
		TellanoPlatform.getInstance().registerEventHandler(logouts);
		CppSupport cpp = new CppSupport();

		cpp.requestLogout();
		assertEquals(1, logouts.events.size());
		// Logout right after init, with no login made, still reports result 1 and no user.
		assertEquals(1, logouts.events.get(0).getResult());
		assertNull(logouts.events.get(0).getUser());

		cpp.requestSwitchUser(activity);
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(OriginalLoginActivity.class.getName(), intent.getComponent().getClassName());
		// The intent asks OriginalLoginActivity for its switch stage; the boolean extra must be
		// false, and the default of true makes a missing extra fail as well.
		assertEquals("SWITCH_ACTIVITY", intent.getStringExtra("IK_REQUEST_STAGE"));
		assertFalse(intent.getBooleanExtra("LOGIN_SWITCH_IS_LOGIN_STAGE", true));

		// No cached account: a guest account is made on the server and kept in the cache.
		cpp.requestLogin(activity);
		// Guest creation is asynchronous, so the test polls until the cache holds a username.
		waitFor("guest login", () -> !TextUtils.isEmpty(TellanoController.getInstance().getUserInfoCache().getUsername()));
	}
}

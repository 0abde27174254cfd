/*
 * Runs the share and invite managers against a platform named StandinPlatform. A share opens
 * ShareActivity showing the request's texts and reports success, cancel or disabled to its
 * ShareHandler, while an invite reports straight to its InviteHandler. Each handler writes one
 * distinct string per callback, so an assertion tells which callback fired and with what data.
 */
package com.tellano.engine.thirdplatform;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.TextView;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.event.handler.InviteHandler;
import com.tellano.event.handler.ShareHandler;
import com.tellano.manager.InviteManager.InviteRequest;
import com.tellano.manager.ShareManager.ShareRequest;
import com.tellano.ui.share.ShareActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class ShareInviteTest extends PlatformTestBase {

	static class Share extends ShareHandler {
		/**
		 * Written by whichever callback fires; volatile so that a write from another thread is
		 * seen by the test.
		 */
		volatile String result;
		protected void onShareSuccess(String data) { result = "success " + data; }
		protected void onShareFailed() { result = "failed"; }
		protected void onPlatformDisabled() { result = "disabled"; }
		protected void onPlatformNotSupport() { result = "not supported"; }
		protected void onUserCancel() { result = "cancel"; }
	}

	static class Invite extends InviteHandler {
		volatile String result;
		protected void onInviteSuccess(String data) { result = "success " + data; }
		protected void onInviteFailed() { result = "failed"; }
		protected void onUserCancel() { result = "cancel"; }
	}

	/**
	 * Requests a share and builds the ShareActivity from the intent the game started, so each call
	 * pops one started activity.
	 */
	private Activity share(ExampleActivity game, String platform, Share handler) {
		ShareRequest request = new ShareRequest().setAppName("Example").setCaption("Level 3").setDescription("A new record").setMessage("Beat me");
		TellanoPlatform.getInstance().getShareManager().requestShare(game, platform, request, handler);
		return Robolectric.buildActivity(ShareActivity.class, shadowOf(game).getNextStartedActivity()).setup().get();
	}

	@Test
	public void shareShowsTheRequestAndReportsSharedCancelledOrDisabled() throws Exception {
		ExampleActivity game = startGame();
		Share shared = new Share();
		Activity page = share(game, "StandinPlatform", shared);
		String texts = "";
		// The four views are read in order and joined with "|", giving app name, caption,
		// description and message.
		for (int id : new int[] {R.id.sevenga_share_appname, R.id.sevenga_share_caption, R.id.sevenga_share_description, R.id.sevenga_share_edittext}) {
			texts += ((TextView) page.findViewById(id)).getText() + "|";
		}
		assertEquals("Example|Level 3|A new record|Beat me|", texts);
		((TextView) page.findViewById(R.id.sevenga_share_edittext)).setText("Beat me twice");
		page.findViewById(R.id.sevenga_share_sharebtn).performClick();
		// The success data is JSON holding the platform name and the edited text, not the
		// request's original message.
		assertEquals("success {\"tp_name\":\"StandinPlatform\",\"message\":\"Beat me twice\"}", shared.result);

		Share cancelled = new Share();
		page = share(game, "StandinPlatform", cancelled);
		assertTrue(Robolectric.buildActivity(ShareActivity.class, page.getIntent()).setup().get().isFinishing()); // as after the process died
		// Back on the first page, which is still open, reports cancel to the second handler.
		page.onBackPressed();
		assertEquals("cancel", cancelled.result);

		Share disabled = new Share();
		// An unknown platform name reports disabled at once, with no page to build.
		TellanoPlatform.getInstance().getShareManager().requestShare(game, "Nowhere", new ShareRequest(), disabled);
		assertEquals("disabled", disabled.result);
	}

	@Test
	public void inviteReportsToTheInviteHandler() throws Exception {
		ExampleActivity game = startGame();
		Invite invite = new Invite();
		InviteRequest request = new InviteRequest();
		request.setMessage("Join me");
		TellanoPlatform.getInstance().getInviteManager().requestInvite(game, "StandinPlatform", request, invite);
		// The invite completes inside requestInvite, so its result is already set.
		assertEquals("success {\"tp_name\":\"StandinPlatform\",\"message\":\"Join me\"}", invite.result);
	}
}

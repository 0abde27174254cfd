/*
 * Walks the account screens of OriginalLoginActivity against the test server, from guest upgrade
 * through binding, password and mobile changes, real-name certification and the gift stage. Each
 * test starts the game and prepares users with the base class helpers. It then asks the user
 * manager for a flow, opens the login activity the game started, and waits for the expected stage.
 * Views are filled and clicked by id. Results are checked on the User a handler receives, on the
 * server's stored account, and on stage text or the latest toast.
 */
package com.tellano.ui.origin;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.webkit.WebView;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.handler.UserUpgradeHandler;
import com.welrano.utils.PTMD5Util;

import java.net.HttpURLConnection;
import java.net.URL;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/** Guest upgrade, bind e-mail and mobile, change password and mobile, real name, gift. */
@RunWith(RobolectricTestRunner.class)
public class AccountStagesTest extends PlatformTestBase {

	/**
	 * Keeps only the upgraded user; the field is volatile so the value the callback writes is seen
	 * by the test's waitFor check.
	 */
	static class UpgradeHandler extends UserUpgradeHandler {
		volatile User user;

		@Override
		protected void onUpgradeSuccess(User user) {
			this.user = user;
		}

		@Override
		protected void onUpgradeFailed() {
		}

		@Override
		protected void onUserCancel() {
		}
	}

	/**
	 * Logs in a fresh guest through requestFast and waits for its handler, giving the guest whose
	 * id an upgrade must keep.
	 */
	private User guest(ExampleActivity game) throws Exception {
		LoginHandler guest = new LoginHandler();
		users().requestFast(game, guest);
		waitFor("guest", () -> guest.user != null);
		return guest.user;
	}

	@Test
	public void guestUpgradesWithTheCodeSentToItsMobile() throws Exception {
		ExampleActivity game = startGame();
		User guest = guest(game);
		UpgradeHandler upgraded = new UpgradeHandler();
		users().requestUpgrade(game, upgraded);
		OriginalLoginActivity login = openLogin(game);
		// With the foreign flag not set here, the upgrade request opens the mobile stage; the
		// e-mail variant is covered by the next test.
		waitForStage(login, GuestUpgradeMobileStage.class);
		click(login, R.id.guest_upgrade_rules_tv);
		waitForStage(login, PopupwindowStage.class);
		String agreement = shadowOf((WebView) login.findViewById(R.id.popupwindow_webView)).getLastLoadedUrl();
		assertEquals("https://localhost:18443/gamesdk-server/user/policy?lang=cn", agreement);
		// The agreement URL is fetched over the network to prove that the server serves it as HTML
		// with status 200.
		HttpURLConnection page = (HttpURLConnection) new URL(agreement).openConnection();
		assertEquals("200 text/html; charset=utf-8", page.getResponseCode() + " " + page.getContentType());
		click(login, R.id.popwindow_close_btn);
		waitForStage(login, GuestUpgradeMobileStage.class);
		type(login, R.id.guest_upgrade_username_edittext, "player11");
		type(login, R.id.guest_upgrade_password_edittext, "secret11");
		type(login, R.id.register_phone_edittext, "13800000011");
		type(login, R.id.register_code_edittext, sendCode(login, R.id.register_get_code_btn, "13800000011"));
		// The agreement is still unticked, so this click only shows the read-and-agree toast.
		// Ticking the rules layout next lets the second click go through.
		click(login, R.id.guest_upgrade_upgrade_btn);
		assertEquals("请先阅读并同意用户协议", ShadowToast.getTextOfLatestToast());
		click(login, R.id.guest_upgrade_rules_layout);
		click(login, R.id.guest_upgrade_upgrade_btn);

		waitFor("upgrade", () -> upgraded.user != null);
		// The upgrade keeps the guest's user id, while the user type changes to the registered
		// one.
		assertEquals(guest.getUserId(), upgraded.user.getUserId());
		assertEquals("rayjoy", upgraded.user.getUserType());
		assertEquals("13800000011", server.account("player11").getString("mobile"));
		assertEquals("player11 rayjoy", users().getActiveUser().getDisplayName() + " " + users().getActiveUser().getUserType());
		waitForStage(login, ErrorMessageStage.class);
		click(login, R.id.tourist_sure_btn);
		// A second request, now made for a registered user, ends on the error stage saying no
		// upgrade is needed.
		users().requestUpgrade(game, null);
		login = openLogin(game);
		waitForStage(login, ErrorMessageStage.class);
		assertEquals("当前用户无需升级", text(login, R.id.sevenga_error_message));
	}

	@Test
	public void guestUpgradesByEmailWhenForeign() throws Exception {
		ExampleActivity game = startGame();
		// Set before the guest is created and the upgrade requested, so the request opens the
		// e-mail upgrade stage.
		TellanoController.foreign = true;
		User guest = guest(game);
		UpgradeHandler upgraded = new UpgradeHandler();
		users().requestUpgrade(game, upgraded);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, GuestUpgradeEmailStage.class);
		type(login, R.id.guest_upgrade_username_edittext, "player12");
		type(login, R.id.guest_upgrade_password_edittext, "secret12");
		type(login, R.id.guest_upgrade_email_edittext, "p12@example.com");
		click(login, R.id.guest_upgrade_rules_layout);
		click(login, R.id.guest_upgrade_upgrade_btn);

		waitFor("upgrade", () -> upgraded.user != null);
		assertEquals(guest.getUserId(), upgraded.user.getUserId());
		assertEquals("rayjoy", upgraded.user.getUserType());
		assertEquals("p12@example.com", server.account("player12").getString("email"));
	}

	@Test
	public void accountBindsAMobileAndAnEmail() throws Exception {
		ExampleActivity game = startGame();
		register("player13", "secret13", null, null);
		// player14 already owns 13800000014, so the first attempt to bind that number to player13
		// is refused with an already-bound toast.
		register("player14", "secret14", null, "13800000014");
		users().requestSwitchUser(game, null, true);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, LoginStage.class);
		click(login, R.id.login_to_bindemail_btn);
		waitForStage(login, BindMobileStage.class);
		type(login, R.id.bindmobile_username_edittext, "player13");
		type(login, R.id.bindmobile_password_edittext, "secret13");
		type(login, R.id.bindmobile_mobile_edittext, "13800000014");
		type(login, R.id.bindmobile_code_edittext, "123456");
		click(login, R.id.bindmobile_sure_btn);
		waitFor("refusal", () -> "该手机号已被绑定".equals(ShadowToast.getTextOfLatestToast()));
		type(login, R.id.bindmobile_mobile_edittext, "13800000013");
		type(login, R.id.bindmobile_code_edittext, sendCode(login, R.id.bindmobile_get_code_btn, "13800000013"));
		click(login, R.id.bindmobile_sure_btn);
		waitForStage(login, BindEmailSuccessStage.class);
		// The success stage shows the number that was just bound.
		assertEquals("13800000013", text(login, R.id.bindemailsuccess_message));
		click(login, R.id.bindemailsuccess_sure_btn);

		// With the foreign flag on, the same entry button leads to the e-mail bind stage; the
		// account keeps the mobile bound above.
		TellanoController.foreign = true;
		users().requestSwitchUser(game, null, true);
		login = openLogin(game);
		waitForStage(login, LoginStage.class);
		click(login, R.id.login_to_bindemail_btn);
		waitForStage(login, BindTwoEmailStage.class);
		type(login, R.id.bindemail_username_edittext, "player13");
		type(login, R.id.bindemail_password_edittext, "secret13");
		type(login, R.id.bindemail_email_edittext, "p13@example.com");
		click(login, R.id.bindemail_sure_btn);
		waitForStage(login, BindEmailSuccessStage.class);
		JSONObject account = server.account("player13");
		assertEquals("13800000013", account.getString("mobile"));
		assertEquals("p13@example.com", account.getString("email"));
	}

	@Test
	public void passwordChangesAndTheNewOneLogsIn() throws Exception {
		ExampleActivity game = startGame();
		register("player15", "secret15", null, null);
		login(game, "player15", "secret15");
		users().requestChangePassword(game);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, ChangePasswordStage.class);
		type(login, R.id.changepassword_oldpassword_edittext, "secret15");
		type(login, R.id.changepassword_newpassword_edittext, "newpass15");
		type(login, R.id.changepassword_confirmnewpassword_edittext, "newpass15");
		click(login, R.id.register_register_btn);
		waitForStage(login, ErrorMessageStage.class);
		// The success stage echoes the new password in plain text, while the user info cache holds
		// only its MD5.
		assertEquals("newpass15", text(login, R.id.sevenga_error_message));
		assertEquals(PTMD5Util.md5("newpass15"), TellanoController.getInstance().getUserInfoCache().getPassword());
		click(login, R.id.tourist_sure_btn);

		// Logging in with the new password returns the server's user id, proving that the change
		// reached the server.
		assertEquals(server.account("player15").getString("user_id"), login(game, "player15", "newpass15").getUserId());
	}

	@Test
	public void mobileChangesInTwoSteps() throws Exception {
		ExampleActivity game = startGame();
		register("player16", "secret16", null, "13800000016");
		login(game, "player16", "secret16");
		users().requestChangeMobile(game);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, ChangeMobileStepOneStage.class);
		// Step one shows the current number masked, with its middle four digits hidden, and needs
		// a code sent to that number before step two asks for the new one.
		assertEquals("您的手机号码：138****0016", text(login, R.id.tv_changeMobile_mobile));
		type(login, R.id.register_code_edittext, sendCode(login, R.id.register_get_code_btn, "13800000016"));
		click(login, R.id.register_register_btn);
		waitForStage(login, ChangeMobileStepTwoStage.class);
		type(login, R.id.bindmobile_mobile_edittext, "13800000017");
		type(login, R.id.bindmobile_code_edittext, sendCode(login, R.id.bindmobile_get_code_btn, "13800000017"));
		click(login, R.id.bindmobile_sure_btn);

		waitForStage(login, BindEmailSuccessStage.class);
		assertEquals("13800000017", text(login, R.id.bindemailsuccess_message));
		assertEquals("13800000017", server.account("player16").getString("mobile"));
	}

	@Test
	public void realNameCertificationSavesNameAndIdCardOnce() throws Exception {
		ExampleActivity game = startGame();
		register("player18", "secret18", null, null);
		login(game, "player18", "secret18");
		users().requestRealnameCertification(game);
		OriginalLoginActivity login = openLogin(game);
		waitForStage(login, RealnameCertificationStage.class);
		type(login, R.id.realname_certifecation_name_edittext, "张三");
		type(login, R.id.realname_certifecation_identification_edittext, "110101199003071234");
		// This ID number differs from the accepted one only in its last digit and is refused as
		// badly formatted, so the check covers the final digit.
		click(login, R.id.realname_certifecation_identification_btn);
		assertEquals("身份证号码格式不正确", ShadowToast.getTextOfLatestToast());
		type(login, R.id.realname_certifecation_identification_edittext, "110101199003071233");
		click(login, R.id.realname_certifecation_identification_btn);

		final OriginalLoginActivity form = login;
		// The form finishing is the only sign of success on the UI side; the server then holds
		// both the name and the ID number.
		waitFor("certified", () -> form.isFinishing());
		assertEquals("张三", server.account("player18").getString("real_name"));
		assertEquals("110101199003071233", server.account("player18").getString("identify_id"));
		// A second request ends on the error stage saying the user is already certified.
		users().requestRealnameCertification(game);
		login = openLogin(game);
		waitForStage(login, ErrorMessageStage.class);
		assertEquals("当前用户已实名认证", text(login, R.id.sevenga_error_message));
	}

	@Test
	public void giftStageShowsOnTheSecondLoginAndGoesOnToTheGame() throws Exception {
		ExampleActivity game = startGame();
		register("player19", "secret19", null, null);
		User first = login(game, "player19", "secret19");

		// After the restart, a login request first shows the gift stage instead of reporting the
		// user at once.
		game = restartGame();
		LoginHandler handler = new LoginHandler();
		users().requestLogin(game, handler);
		OriginalLoginActivity gift = openLogin(game);
		waitForStage(gift, GetGiftStage.class);
		// No user is reported while the gift stage is up; the return button then delivers the
		// saved user and finishes the activity.
		assertNull(handler.user);
		click(gift, R.id.register_return_btn);
		assertEquals(first.getUserId(), handler.user.getUserId());
		assertTrue(gift.isFinishing());
	}
}

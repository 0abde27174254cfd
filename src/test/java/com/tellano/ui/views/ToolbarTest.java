/*
 * Drives the floating toolbar ball of a logged-in game under Robolectric. It shows the ball, opens
 * every menu stage in turn, claims the gift, drags and docks the ball, checks pause and resume,
 * and then builds a second toolbar with foreign set. The two static switches the test changes are
 * put back by resetSwitches after each test.
 */
package com.tellano.ui.views;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;

import com.ralvoto.fljh.ExampleActivity;
import com.ralvoto.fljh.R;
import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform;
import com.tellano.engine.controller.Constants;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.impl.ToolBarManagerImpl;
import com.tellano.manager.ToolBarManager;
import com.tellano.ui.origin.OriginalLoginActivity;
import com.tellano.ui.origin.GetGiftStage;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class ToolbarTest extends PlatformTestBase {

	/**
	 * Both switches are static, so a value left set by one test would carry into later tests run
	 * in the same JVM.
	 */
	@After
	public void resetSwitches() {
		Constants.toolBar_control = false;
		TellanoController.foreign = false;
	}

	/**
	 * Robolectric's shadow keeps every view added through the window manager. Only the FloatView
	 * ones are returned, and the test reads index 0 as the first toolbar and index 1 as the one
	 * built later.
	 */
	private static List<FloatView> balls(Context context) {
		List<FloatView> balls = new ArrayList<FloatView>();
		for (View view : ((ShadowWindowManagerImpl) Shadow.extract(context.getSystemService(Context.WINDOW_SERVICE))).getViews()) {
			if (view instanceof FloatView) {
				balls.add((FloatView) view);
			}
		}
		return balls;
	}

	private static void touch(View view, int action, float x, float y) {
		// Down and event times are both 0 and meta state is 0. The x and y values are taken
		// relative to the view that receives the event.
		view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, x, y, 0));
	}

	@Test
	public void ballShowsAfterLoginOpensEachStageDocksAndHides() throws Exception {
		ExampleActivity game = startGame();
		register("player1", "secret1", null, null);
		login(game, "player1", "secret1");
		ToolBarManager toolbar = TellanoPlatform.getInstance().getToolbarManager();
		FloatView ball = balls(game).get(0);
		// Login adds the ball but leaves it hidden until show() is called.
		assertEquals(View.GONE, ball.getVisibility());
		toolbar.show();
		// The visibility change is posted to the main looper, so the looper must be idled before
		// the check.
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, ball.getVisibility());

		// A tap opens the menu; each item closes it and opens its stage.
		View root = ball.getChildAt(0), menu = ball.findViewById(R.id.ll_menu);
		// items and stages run in parallel: clicking item i must open stage i.
		int[] items = {R.id.tv_changeMobile, R.id.tv_guestupgrade, R.id.tv_realnameCertification, R.id.tv_changepassword, R.id.tv_getgift};
		String[] stages = {"CHANGE_MOBILE_STAGE", "GUEST_UPGRADE_STAGE", "REALNAME_CERTIFICATION_STAGE", "CHANGE_PASSWORD_STAGE", "GET_GIFT_STAGE"};
		// Holds the last started intent after the loop, which is the GET_GIFT_STAGE one that the
		// gift activity below is built from.
		Intent intent = null;
		for (int i = 0; i < items.length; i++) {
			// Each item click closes the menu (checked just after), so every pass must tap the
			// ball again to reopen it.
			root.performClick();
			assertEquals(View.VISIBLE, menu.findViewById(items[i]).getVisibility());
			menu.findViewById(items[i]).performClick();
			assertEquals(View.GONE, menu.getVisibility());
			intent = shadowOf(game).getNextStartedActivity();
			assertEquals(stages[i], intent.getStringExtra("IK_REQUEST_STAGE"));
		}
		// Claiming the gift takes both badges away.
		View giftBadge = (View) FloatView.giftBadge;
		assertEquals(View.VISIBLE, giftBadge.getVisibility());
		// Building the login activity from the gift intent makes it show the stage that intent
		// requested.
		OriginalLoginActivity gift = Robolectric.buildActivity(OriginalLoginActivity.class, intent).setup().get();
		waitForStage(gift, GetGiftStage.class);
		gift.findViewById(R.id.register_register_btn).performClick();
		assertEquals(View.GONE, giftBadge.getVisibility());
		assertEquals(View.GONE, ((View) FloatView.tellanoBadge).getVisibility());

		// A drag moves the ball; the release docks it right, with the right edge image once idle.
		touch(root, MotionEvent.ACTION_DOWN, 10, 10);
		// The layout params move by the drag delta: from (10,10) to (250,100) gives x 240 and y
		// 90.
		touch(root, MotionEvent.ACTION_MOVE, 250, 100);
		WindowManager.LayoutParams at = (WindowManager.LayoutParams) ball.getLayoutParams();
		assertEquals("240,90", at.x + "," + at.y);
		// Release docks the ball to the right edge, so x becomes the screen width minus the ball's
		// width.
		touch(root, MotionEvent.ACTION_UP, 250, 100);
		int width = game.getResources().getDisplayMetrics().widthPixels;
		assertEquals(width - ball.findViewById(R.id.toolbar_float_view).getWidth(), at.x);
		final ImageView icon = ball.findViewById(R.id.toolbar_float_view_icon_imageView);
		// The edge image is set some time after docking, so the check polls instead of asserting
		// at once.
		waitFor("docked image", () -> shadowOf(icon.getDrawable()).getCreatedFromResId() == R.drawable.toolbar_image_float_right);

		// Pause hides the ball and resume shows it again, only while toolBar_control is set.
		example.pause();
		assertEquals(View.GONE, ball.getVisibility());
		example.resume();
		assertEquals(View.VISIBLE, ball.getVisibility());
		toolbar.hide();
		assertEquals(View.GONE, ball.getVisibility());
		// Once the switch is cleared, a pause and resume cycle leaves the hidden ball hidden.
		Constants.toolBar_control = false;
		example.pause().resume();
		assertEquals(View.GONE, ball.getVisibility());

		// foreign: no mobile binding in the menu.
		TellanoController.foreign = true;
		// With foreign set, the new manager adds a second ball, and its menu hides the
		// change-mobile item. It is released so it does not stay in the window manager.
		ToolBarManager foreign = new ToolBarManagerImpl(game);
		assertEquals(View.GONE, balls(game).get(1).findViewById(R.id.tv_changeMobile).getVisibility());
		foreign.release();
	}
}

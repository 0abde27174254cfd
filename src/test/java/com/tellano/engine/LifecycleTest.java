/*
 * Checks how the platform delivers Activity lifecycle events to game handlers registered with
 * TellanoPlatform. Handlers found through @Handle methods, including private ones in a superclass,
 * receive stop, start and result events; a OnceEventHandler gets only its first event; and
 * destroying the game releases the platform. Both tests start the example and wait for init before
 * registering, so events raised during setup are never recorded.
 */
package com.tellano.engine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;

import com.ralvoto.fljh.ExampleActivity;
import com.tellano.PlatformTestBase;
import com.tellano.engine.controller.TellanoController;
import com.tellano.engine.manager.EventManager;
import com.tellano.engine.manager.UserInfoCache;
import com.tellano.event.Event;
import com.tellano.event.Handle;
import com.tellano.event.PlatformReleaseEvent;
import com.tellano.event.exevent.ActivityResultEvent;
import com.tellano.event.exevent.ActivityStartEvent;
import com.tellano.event.exevent.ActivityStopEvent;
import com.tellano.event.handler.EventHandler;
import com.tellano.event.handler.OnceEventHandler;
import com.tellano.ui.views.FloatView;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowWindowManagerImpl;

@RunWith(RobolectricTestRunner.class)
public class LifecycleTest extends PlatformTestBase {

	/** Its @Handle method is private and inherited by the handlers below. */
	static abstract class StartRecorder implements EventHandler {
		/**
		 * A copy-on-write list, so events appended from any thread can be read by the test without
		 * locking.
		 */
		final List<Event> events = new CopyOnWriteArrayList<Event>();

		@Handle(ActivityStartEvent.class)
		private void onStart(ActivityStartEvent event) {
			events.add(event);
		}
	}

	static class GameHandler extends StartRecorder {
		@Handle(ActivityStopEvent.class)
		private void onStop(ActivityStopEvent event) {
			events.add(event);
		}

		@Handle(ActivityResultEvent.class)
		private void onResult(ActivityResultEvent event) {
			events.add(event);
		}

		@Handle(PlatformReleaseEvent.class)
		private void onRelease(PlatformReleaseEvent event) {
			events.add(event);
		}
	}

	/**
	 * Adds only the marker interface, which limits it to the first start event it is sent.
	 */
	static class OnceHandler extends StartRecorder implements OnceEventHandler {
	}

	private ExampleActivity startAndInit() throws Exception {
		final ExampleActivity activity = startExample();
		waitFor("init", () -> activity.initCode != null);
		return activity;
	}

	@Test
	public void handlersGetLifecycleEventsAndAOnceHandlerOnlyItsFirst() throws Exception {
		ExampleActivity activity = startAndInit();
		GameHandler game = new GameHandler();
		OnceHandler once = new OnceHandler();
		TellanoPlatform.getInstance().registerEventHandler(game);
		TellanoPlatform.getInstance().registerEventHandler(once);

		// Each stop followed by restart yields a stop event and then a start event, and the pause
		// reaches no handler here, so the five recorded events are stop, start, stop, start and
		// the result.
		example.pause().stop().restart();
		example.stop().restart();
		Intent data = new Intent().putExtra("k", "v");
		Intent request = new Intent(activity, ExampleActivity.class);
		activity.startActivityForResult(request, 7);
		shadowOf(activity).receiveResult(request, Activity.RESULT_OK, data);

		assertEquals(5, game.events.size());
		assertTrue(game.events.get(0) instanceof ActivityStopEvent);
		assertTrue(game.events.get(1) instanceof ActivityStartEvent);
		ActivityResultEvent result = (ActivityResultEvent) game.events.get(4);
		assertEquals(7, result.getRequestCode());
		assertEquals(Activity.RESULT_OK, result.getResultCode());
		assertSame(data, result.getData());
		assertEquals(1, once.events.size());
		// The once handler got the very event object that the game handler saw second, so one
		// instance is shared across handlers.
		assertSame(game.events.get(1), once.events.get(0));
	}

	@Test
	public void releaseDispatchesPlatformReleaseEventAndReleasesTheManagers() throws Exception {
		ExampleActivity activity = startAndInit();
		GameHandler game = new GameHandler();
		TellanoPlatform.getInstance().registerEventHandler(game);
		EventManager eventManager = TellanoController.getInstance().getEventManager();
		UserInfoCache userInfoCache = TellanoController.getInstance().getUserInfoCache();
		ShadowWindowManagerImpl windows = Shadow.extract(activity.getSystemService(Context.WINDOW_SERVICE));
		assertTrue(hasFloatView(windows.getViews()));

		// In this sequence the handler records the stop and then a PlatformReleaseEvent.
		example.pause().stop().destroy();

		assertEquals(2, game.events.size());
		assertTrue(game.events.get(1) instanceof PlatformReleaseEvent);
		// The event manager taken before the release no longer reaches the handler, so the count
		// stays at 2.
		eventManager.dispatchEvent(new ActivityStartEvent());
		assertEquals(2, game.events.size());
		// A released cache throws NullPointerException on reads; a normal return means it was kept
		// open.
		try {
			userInfoCache.getUsername();
			throw new AssertionError("user info cache still open");
		} catch (NullPointerException released) {
		}
		assertFalse(hasFloatView(windows.getViews()));
	}

	/**
	 * Linear scan of the window manager's views; an empty list gives false.
	 */
	private static boolean hasFloatView(List<View> views) {
		for (View view : views) {
			if (view instanceof FloatView) {
				return true;
			}
		}
		return false;
	}
}

package com.ralvoto.fljh;

import static org.junit.Assert.assertEquals;

import android.content.Intent;

import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform.PlatformInitCompleteCallback;
import com.tellano.utils.SevengaString;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The start: the stand-in server and the example game under Robolectric
 * (mvn -B test -Dtest=ExampleRun). Prints what comes back.
 */
@RunWith(RobolectricTestRunner.class)
public class ExampleRun extends PlatformTestBase {

	@Test
	public void initReportsSuccessWithTheResourceStrings() throws Exception {
		final ExampleActivity activity = startExample();
		waitFor("init result", () -> activity.initCode != null);

		assertEquals(PlatformInitCompleteCallback.SUCCESS, (int) activity.initCode);
		// Every field whose sevenga_<field> R.java names holds that string; the 4 that R.java lacks stay "Unknown".
		int loaded = 0;
		for (Field field : SevengaString.class.getFields()) {
			try {
				int id = R.string.class.getField("sevenga_" + field.getName()).getInt(null);
				assertEquals(field.getName(), activity.getString(id), field.get(null));
				loaded++;
			} catch (NoSuchFieldException e) {
				assertEquals("Unknown", field.get(null));
			}
		}
		System.out.println("SevengaString: " + loaded + " strings, e.g. " + SevengaString.network_loading_loading);
		assertEquals(53, loaded);
	}

	@Test
	public void channelModeCreatesThePlugInsWhichStartThePlatform() throws Exception {
		Intent start = new Intent(RuntimeEnvironment.getApplication(), ExampleActivity.class).putExtra(ExampleActivity.EXTRA_CHANNEL, true);
		example = Robolectric.buildActivity(ExampleActivity.class, start).setup();
		final ExampleActivity activity = example.get();
		waitFor("UserTellano init", () -> !activity.userCodes.isEmpty());

		assertEquals("[0]", activity.userCodes.toString());
		assertEquals(false, activity.user.isLogined());
	}
}

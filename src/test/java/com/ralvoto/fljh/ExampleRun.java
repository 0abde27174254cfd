package com.ralvoto.fljh;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;

import com.tellano.PlatformTestBase;
import com.tellano.engine.TellanoPlatform.PlatformInitCompleteCallback;
import com.tellano.utils.SevengaString;

import java.lang.reflect.Field;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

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
		assertEquals(activity.getString(R.string.sevenga_network_loading_loading), SevengaString.network_loading_loading);
		for (Field field : SevengaString.class.getFields()) {
			assertNotEquals(field.getName(), "Unknown", field.get(null));
		}
	}
}

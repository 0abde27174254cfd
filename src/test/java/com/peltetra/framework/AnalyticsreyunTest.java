package com.peltetra.framework;

import static org.junit.Assert.assertEquals;

import com.reyun.tracking.sdk.Tracking;

import java.util.Hashtable;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import android.app.Activity;

@RunWith(RobolectricTestRunner.class)
public class AnalyticsreyunTest {

	@Test
	public void initsAtOnceAndPassesRegistrationLoginAndPayToTheTracker() {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		PluginWrapper.init(activity, "rsdk-app-key");
		int before = Tracking.calls().size();
		Analyticsreyun plugin = new Analyticsreyun(activity);
		Hashtable<String, String> user = new Hashtable<String, String>();
		user.put("game_user_id", "g9");
		plugin.logEvent("completed_registration", user);
		plugin.logEvent("completed_login", user);
		Hashtable<String, String> pay = new Hashtable<String, String>();
		pay.put("game_orderid", "o1");
		pay.put("currency", "CNY");
		pay.put("price", "6.5");
		plugin.logEvent("completed_pay", pay);
		PluginWrapper.onDestroy();

		List<String> calls = Tracking.calls();
		assertEquals("[init reyun-demo-key , register g9, login g9, pay o1 unknow CNY 6.5, exit]",
				calls.subList(before, calls.size()).toString());
	}
}

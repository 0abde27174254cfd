package com.ralvoto.fljh;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import com.peltetra.framework.AnalyticsCyroza;
import com.peltetra.framework.Analyticsreyun;
import com.peltetra.framework.IAPOnlineTellano;
import com.peltetra.framework.IAPWrapper;
import com.peltetra.framework.InterfaceIAP;
import com.peltetra.framework.InterfaceUser;
import com.peltetra.framework.PluginWrapper;
import com.peltetra.framework.UserTellano;
import com.peltetra.framework.UserWrapper;
import com.tellano.engine.TellanoPlatform;

import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The game's part, no more: starts the platform and forwards its own lifecycle to it. Every
 * result is printed. With the extra "channel" the game goes through the channel framework
 * instead: it creates the Tellano and analytics plug-ins, which start the platform themselves.
 */
public class ExampleActivity extends Activity {

	public static final String EXTRA_CHANNEL = "channel";

	public volatile Integer initCode;
	public boolean channel;
	public UserTellano user;
	public IAPOnlineTellano iap;
	public AnalyticsCyroza cyroza;
	public Analyticsreyun reyun;
	public final List<Integer> userCodes = new CopyOnWriteArrayList<Integer>();
	public final List<Integer> payCodes = new CopyOnWriteArrayList<Integer>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		channel = getIntent().getBooleanExtra(EXTRA_CHANNEL, false);
		if (channel) {
			PluginWrapper.init(this, "rsdk-app-key");
			UserWrapper.setActionListener(new UserWrapper.ActionListener() {
				public void onActionResult(InterfaceUser adapter, int code, String msg) {
					System.out.println("UserTellano: " + code + " " + msg);
					userCodes.add(code);
				}
			});
			IAPWrapper.setPayResultListener(new IAPWrapper.PayResultListener() {
				public void onPayResult(InterfaceIAP adapter, int code, String msg) {
					System.out.println("IAPOnlineTellano: " + code + " " + msg);
					payCodes.add(code);
				}
			});
			user = new UserTellano(this);
			iap = new IAPOnlineTellano(this);
			cyroza = new AnalyticsCyroza(this);
			reyun = new Analyticsreyun(this);
			PluginWrapper.onCreate(savedInstanceState);
			return;
		}
		TellanoPlatform.init(this, new TellanoPlatform.PlatformInitCompleteCallback() {
			@Override
			public void onPlatformInitComplete(int errCode) {
				System.out.println("TellanoPlatform init: " + errCode);
				initCode = errCode;
			}
		});
	}

	@Override
	protected void onStart() {
		super.onStart();
		if (channel) {
			PluginWrapper.onStart();
		} else {
			TellanoPlatform.getInstance().onActivityStart();
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		if (channel) {
			PluginWrapper.onResume();
		} else {
			TellanoPlatform.getInstance().onActivityResume();
		}
	}

	@Override
	protected void onPause() {
		if (channel) {
			PluginWrapper.onPause();
		} else {
			TellanoPlatform.getInstance().onActivityPause();
		}
		super.onPause();
	}

	@Override
	protected void onStop() {
		if (channel) {
			PluginWrapper.onStop();
		} else {
			TellanoPlatform.getInstance().onActivityStop();
		}
		super.onStop();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (channel) {
			PluginWrapper.onActivityResult(requestCode, resultCode, data);
		} else {
			TellanoPlatform.getInstance().onActivityResult(requestCode, resultCode, data);
		}
	}

	@Override
	protected void onDestroy() {
		if (channel) {
			PluginWrapper.onDestroy();
		}
		TellanoPlatform.release();
		super.onDestroy();
	}
}

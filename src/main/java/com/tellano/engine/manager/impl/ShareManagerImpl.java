/*
 * Starts shares through a named third platform and reports outcomes as ShareEvent codes. Code 0
 * carries a JSON string for success, 1 marks failure, 2 a disabled platform and 3 an unsupported
 * one. requestShare uses the same handler swap, activity report and platform check as the invite
 * manager.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.ShareEvent;
import com.tellano.event.handler.ShareHandler;
import com.tellano.manager.ShareManager;

import java.util.List;

public class ShareManagerImpl implements ShareManager {

	protected ShareHandler lastHandler;
	
	@Override
	public List<String> getEnabledPlatformNames() {
		return TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
	}
	
	protected void notifyPlatformDisabled() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(2, null));
	}	
	
	protected void notifyPlatformNotSupport() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(3, null));
	}
	
	protected void notifyShareFailed() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(1, null));
	}	
	
	protected void notifyShareSuccess(String jsonString) {
		TellanoController.getInstance().getEventManager().dispatchEvent(new ShareEvent(0, jsonString));
	}	
	
	@Override
	public void requestShare(Activity activity, String platformName, ShareRequest requestContent, ShareHandler handler) {
		// Only the handler from the latest call stays registered; passing null unregisters the old
		// one and adds no replacement.
		if (lastHandler != null) {
			TellanoController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
		}
		
		if (handler != null) {
			TellanoController.getInstance().getEventManager().registerEventHandler(handler);
			lastHandler = handler;
		}
		
		TellanoController.getInstance().getActivityManager().notifyActivityActive(activity);		
		
		if (TellanoController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName)) {
			// The request is stored in the static ShareRequest.Holder.sRequest before the enabled
			// platform's requestShare is called; otherwise only event code 2 is dispatched.
			ShareRequest.Holder.sRequest = requestContent;
			TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestShare(requestContent);
		}
		else {
			notifyPlatformDisabled();
		}
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return TellanoController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
	}
}

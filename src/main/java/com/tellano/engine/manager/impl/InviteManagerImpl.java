/*
 * Starts invites through a named third platform and reports results as InviteEvent objects through
 * the controller's event manager. Each requestInvite swaps the registered handler and records the
 * calling activity with the ActivityManager. It then either forwards the request to an enabled
 * platform or dispatches a failure event.
 */
package com.tellano.engine.manager.impl;

import android.app.Activity;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.InviteEvent;
import com.tellano.event.handler.InviteHandler;
import com.tellano.manager.InviteManager;

import java.util.List;

public class InviteManagerImpl implements InviteManager {

	protected InviteHandler lastHandler;
	
	@Override
	public List<String> getEnabledPlatformNames() {
		return TellanoController.getInstance().getThirdPlatformManager().getEnabledThirdPlatformNames();
	}
	
	protected void notifyInviteFailed() {
		TellanoController.getInstance().getEventManager().dispatchEvent(new InviteEvent(2, null));
	}	
	
	protected void notifyInviteSuccess(String jsonString) {
		TellanoController.getInstance().getEventManager().dispatchEvent(new InviteEvent(0, jsonString));
	}	
	
	@Override
	public void requestInvite(Activity activity, String platformName, InviteRequest requestContent, InviteHandler handler) {
		// Unregistering the previous handler first keeps at most one handler from this manager
		// registered; passing null leaves none registered.
		if (lastHandler != null) {
			TellanoController.getInstance().getEventManager().unRegisterEventHandler(lastHandler);
		}
		
		if (handler != null) {
			TellanoController.getInstance().getEventManager().registerEventHandler(handler);
			lastHandler = handler;
		}
		
		TellanoController.getInstance().getActivityManager().notifyActivityActive(activity);		
		
		if (TellanoController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName)) {
			// The request is also kept in the static InviteRequest.Holder.sRequest before the
			// platform is called; a disabled platform yields event code 2 with no payload.
			InviteRequest.Holder.sRequest = requestContent;
			TellanoController.getInstance().getThirdPlatformManager().getThirdPlatformByName(platformName).requestInvite(requestContent);
		}
		else {
			notifyInviteFailed();
		}
	}

	@Override
	public boolean isPlatformEnabled(String platformName) {
		return TellanoController.getInstance().getThirdPlatformManager().isThirdPlatformEnabled(platformName);
	}
}

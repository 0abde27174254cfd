/*
 * Forwards a SwitchUserEvent to the two-user callback after closing the progress dialog; as a
 * once-handler it is unregistered before its first event.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Handle;
import com.tellano.event.SwitchUserEvent;

public abstract class SwitchUserHandler implements OnceEventHandler{

	@Handle(SwitchUserEvent.class)
	private void onSwitchUser(SwitchUserEvent event) {
		TellanoController.getInstance().closeProgressDialog();
		onSwitchUser(event.getOldUser(), event.getNewUser());
	}

	/**
	 * oldUser is null when nobody was logged in before.
	 */
	protected abstract void onSwitchUser(User oldUser, User newUser);
}

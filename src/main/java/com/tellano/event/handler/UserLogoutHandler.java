/*
 * Maps a UserLogoutEvent to its two callbacks; as a once-handler it is unregistered before
 * handling its first logout event.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Handle;
import com.tellano.event.UserLogoutEvent;

public abstract class UserLogoutHandler implements OnceEventHandler{

	@Handle(UserLogoutEvent.class)
	private void onUserLogout(UserLogoutEvent event) {
		// 0: 注销成功, 1: 没有登录的用户
		switch (event.getResult()) {
		// Either known code closes the progress dialog first; any other result calls nothing.
		case 0:
			TellanoController.getInstance().closeProgressDialog();
			onLogoutSuccess(event.getUser());
			break;
		case 1:
			TellanoController.getInstance().closeProgressDialog();
			onUserNotLogin();
			break;
		}
	}

	/**
	 * Gets the user who was logged out.
	 */
	protected abstract void onLogoutSuccess(User user);

	protected abstract void onUserNotLogin();
}

/*
 * Maps a UserLoginEvent to success, cancel or failure callbacks; as a once-handler it is
 * unregistered before handling its first login event.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Handle;
import com.tellano.event.UserLoginEvent;

public abstract class UserLoginHandler implements OnceEventHandler{

	@Handle(UserLoginEvent.class)
	private void onUserLogin(UserLoginEvent event) {
		// 0: 成功, 1: 用户取消, 2: 失败
		switch (event.getResult()) {
		// Each known code closes the progress dialog before calling back; any other code leaves
		// both the dialog and the callbacks untouched.
		case 0:
			TellanoController.getInstance().closeProgressDialog();
			onLoginSuccess(event.getUser());
			break;
		case 1:
			TellanoController.getInstance().closeProgressDialog();
			onUserCancel();
			break;
		case 2:
			TellanoController.getInstance().closeProgressDialog();
			onLoginFailed();
			break;
		}
	}

	protected abstract void onLoginSuccess(User user);

	protected abstract void onLoginFailed();

	protected abstract void onUserCancel();
}

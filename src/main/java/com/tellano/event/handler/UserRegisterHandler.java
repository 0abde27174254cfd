/*
 * Logs each UserRegisterEvent result, then closes the progress dialog before calling
 * onRegisterSuccess with the event's user or onRegisterFailed.
 */
package com.tellano.event.handler;

import com.welrano.utils.PTDebug;
import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Handle;
import com.tellano.event.UserRegisterEvent;

public abstract class UserRegisterHandler implements OnceEventHandler{
	@Handle(UserRegisterEvent.class)
	private void onUserRegister(UserRegisterEvent event) {

		
		// This log line is written for every result, including codes that no case handles.
		PTDebug.log_warning("UserRegisterEvent result = " + event.getResult());
		switch (event.getResult()) {
		case UserRegisterEvent.SUCCESS:
			TellanoController.getInstance().closeProgressDialog();
			// A UserRegisterEvent built with only a user reports result 0 and ends up here.
			onRegisterSuccess(event.getUser());
			break;
		// Any result other than SUCCESS or FAILED leaves the dialog open and runs no callback.
		case UserRegisterEvent.FAILED:

			TellanoController.getInstance().closeProgressDialog();
			onRegisterFailed();
			break;

		}
	}

	protected abstract void onRegisterSuccess(User user);

	protected abstract void onRegisterFailed();

}

/*
 * Handles UserUpgradeEvent by closing the progress dialog first and then calling the callback that
 * matches the result code: 0 passes the event's user to onUpgradeSuccess, 1 calls onUserCancel, 2
 * calls onUpgradeFailed.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.entity.User;
import com.tellano.event.Handle;
import com.tellano.event.UserUpgradeEvent;

public abstract class UserUpgradeHandler implements OnceEventHandler{
	
	@Handle(UserUpgradeEvent.class)
	private void onUserUpgradeHandler(UserUpgradeEvent event){
		
		// 0: 成功, 1: 用户取消, 2: 失败
		switch (event.getResult()) {
		case 0:
			TellanoController.getInstance().closeProgressDialog();
			onUpgradeSuccess(event.getUser());
			break;
		case 1:
			TellanoController.getInstance().closeProgressDialog();
			onUserCancel();
			break;
		// Codes other than 0, 1 or 2 close nothing and call nothing.
		case 2:
			TellanoController.getInstance().closeProgressDialog();
			onUpgradeFailed();
			break;
		}
		
		
	}
	
	protected abstract void onUpgradeSuccess(User user);
	
	protected abstract void onUpgradeFailed();
	
	protected abstract void onUserCancel();
	
	
}

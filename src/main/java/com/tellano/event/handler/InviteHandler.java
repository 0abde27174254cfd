/*
 * Turns an InviteEvent result code into a call to one of three abstract callbacks and closes the
 * progress dialog.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Handle;
import com.tellano.event.InviteEvent;

public abstract class InviteHandler implements OnceEventHandler{
	@Handle(InviteEvent.class)
	private void onInvite(InviteEvent event) {
		// 0: 成功, 1: 用户取消, 2: 失败
		switch (event.getResult()) {
		// On success the dialog closes before the callback; on cancel or failure it closes after
		// it.
		case 0:
			TellanoController.getInstance().closeProgressDialog();
			onInviteSuccess(event.getData());
			break;
		case 1:
			onUserCancel();
			TellanoController.getInstance().closeProgressDialog();
			break;
		// Codes other than 0, 1 or 2 match no case, so no callback runs and the dialog stays open.
		case 2:
			onInviteFailed();
			TellanoController.getInstance().closeProgressDialog();
			break;

		}
	}
	
	protected abstract void onInviteSuccess(String data);
	
	protected abstract void onInviteFailed();
	
	protected abstract void onUserCancel();
}

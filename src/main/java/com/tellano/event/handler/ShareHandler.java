/*
 * Maps ShareEvent result codes 0 to 4 onto five abstract callbacks and closes the progress dialog
 * in every handled case.
 */
package com.tellano.event.handler;

import com.tellano.engine.controller.TellanoController;
import com.tellano.event.Handle;
import com.tellano.event.ShareEvent;

public abstract class ShareHandler implements OnceEventHandler{
	@Handle(ShareEvent.class)
	private void onUserShare(ShareEvent event) {
		// 0: 成功, 1: 失败, 2: 平台不可用, 3: 平台不支持, 4: 用户取消
		switch (event.getResult()) {
		// Only success closes the dialog before its callback; codes 1 to 4 call the callback first
		// and close the dialog after it.
		case 0:
			TellanoController.getInstance().closeProgressDialog();
			onShareSuccess(event.getData());
			break;
		case 1:
			onShareFailed();
			TellanoController.getInstance().closeProgressDialog();
			break;
		case 2:
			onPlatformDisabled();
			TellanoController.getInstance().closeProgressDialog();
			break;
		case 3:
			onPlatformNotSupport();
			TellanoController.getInstance().closeProgressDialog();
			break;
		// Any other code matches no case, so no callback runs and the progress dialog is left
		// open.
		case 4:
			onUserCancel();
			TellanoController.getInstance().closeProgressDialog();
			break;

		}
	}
	
	protected abstract void onShareSuccess(String data);
	
	protected abstract void onShareFailed();
	
	protected abstract void onPlatformDisabled();
	
	protected abstract void onPlatformNotSupport();
	
	protected abstract void onUserCancel();
}

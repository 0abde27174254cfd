/*
 * Wraps one FloatView created from the given context and forwards show, hide and release to it;
 * once release has dropped the view, show and hide do nothing to it.
 */
package com.tellano.engine.manager.impl;

import android.content.Context;

import com.tellano.engine.controller.Constants;
import com.tellano.manager.ToolBarManager;
import com.tellano.ui.views.FloatView;

public final class ToolBarManagerImpl implements ToolBarManager {
	
	private FloatView mFloatView;

	public ToolBarManagerImpl(Context context) {
		mFloatView = new FloatView(context);
	}

	@Override
	public void show() {
		// The global toolbar flag is set before the null check, so it becomes true even after
		// release, when there is no view to show.
		Constants.toolBar_control = true;
		if (mFloatView != null) {
			mFloatView.show();
		}
	}

	@Override
	public void hide() {
		if (mFloatView != null) {
			mFloatView.hide();
		}
	}

	@Override
	public void release() {
		if (mFloatView != null) {
			mFloatView.destroy();
		}
		mFloatView = null;
	}
	
}

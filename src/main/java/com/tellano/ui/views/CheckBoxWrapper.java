package com.tellano.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * A check box made of a clickable view and an ImageView showing the state
 * (sevenga_checkbox_checked / sevenga_checkbox_normal). A click flips the state and reports it
 * through the listener; the CompoundButton argument is always null. The show-password boxes are
 * handed the negation of their stage's masked flag, so they are ticked while the password shows.
 */
public class CheckBoxWrapper {
	protected View mClickLayout;
	protected ImageView mCheckImage;
	protected boolean mChecked;
	protected CompoundButton.OnCheckedChangeListener mListener;

	public CheckBoxWrapper(View clickLayout, ImageView checkImage, boolean checked) {
		this.mClickLayout = clickLayout;
		this.mCheckImage = checkImage;
		// The initial state is set without calling the listener, which is not attached yet anyway.
		setChecked(checked);
		this.mClickLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setChecked(!mChecked);
				if (mListener != null) {
					// The button argument is always null, so listeners may only use the state.
					mListener.onCheckedChanged(null, mChecked);
				}
			}
		});
	}

	public void setOnCheckedChangeListener(CompoundButton.OnCheckedChangeListener listener) {
		this.mListener = listener;
	}

	private void setChecked(boolean checked) {
		mChecked = checked;
		int id = ResourcesUtil.getDrawableId(mCheckImage.getContext(), checked ? "sevenga_checkbox_checked" : "sevenga_checkbox_normal");
		// An id of 0 leaves the old image showing, while mChecked has already changed.
		if (id != 0) {
			mCheckImage.setImageResource(id);
		}
	}
}

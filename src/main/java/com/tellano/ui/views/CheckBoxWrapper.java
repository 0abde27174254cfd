package com.tellano.ui.views;

import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageView;

import com.tellano.utils.ResourcesUtil;

/**
 * A check box made of a clickable view and an ImageView showing the state. A click flips the state
 * and reports it through the listener; the CompoundButton argument is always null. Every stage
 * uses the state inverted: true is the unticked box (password masked, agreement not accepted), so
 * false shows sevenga_checkbox_checked.
 */
public class CheckBoxWrapper {
	protected View mClickLayout;
	protected ImageView mCheckImage;
	protected boolean mChecked;
	protected CompoundButton.OnCheckedChangeListener mListener;

	public CheckBoxWrapper(View clickLayout, ImageView checkImage, boolean checked) {
		this.mClickLayout = clickLayout;
		this.mCheckImage = checkImage;
		setChecked(checked);
		this.mClickLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				setChecked(!mChecked);
				if (mListener != null) {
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
		int id = ResourcesUtil.getDrawableId(mCheckImage.getContext(), checked ? "sevenga_checkbox_normal" : "sevenga_checkbox_checked");
		if (id != 0) {
			mCheckImage.setImageResource(id);
		}
	}
}

/*
 * Adds icon, clear-button and alert behaviour to an existing EditText and two ImageViews. The
 * constructor picks a normal and a selected left icon from the field's tag. It then installs a
 * text watcher and a focus listener that keep the clear button shown only while the field is
 * focused and non-empty, and that swap the icons on focus. alert() briefly replaces the clear
 * button with the alert image, and the remaining methods pass straight through to the EditText.
 */
package com.tellano.ui.views;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import com.tellano.engine.controller.TellanoController;
import com.tellano.utils.ResourcesUtil;

public class EditTextWrapper {
	protected EditText mEditText;
	protected ImageView mClearImage;
	protected ImageView mAlertImage;
	protected Drawable normalIcon;
	protected Drawable selectedIcon;

	public EditTextWrapper(EditText editText, ImageView clearImage,
			ImageView alertImage) {
		this.mEditText = editText;
		this.mClearImage = clearImage;
		this.mAlertImage = alertImage;
		// The tag selects the icon pair; a null tag or one not listed here leaves both icons null,
		// so the field shows no left icon.
		String tag = (String) mEditText.getTag();
		Resources  resources = mEditText.getResources();
		if(tag !=null) {
			Context cxt = TellanoController.getInstance().getActiveContext();
			if(tag.equals("username_old")) {
				normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_username_normal"));
				selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_username_selected"));
			}else if(tag.equals("password")) {
				normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_password_normal"));
				selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_password_selected"));
			}else if(tag.equals("email")) {
				normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_mail_normal"));
				selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_mail_selected"));
			}else if(tag.equals("guest")) {
				normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "geust_logo_icon"));
				selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "geust_logo_icon"));
			}else if(tag.equals("username")) {
				normalIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_name"));
				selectedIcon = resources.getDrawable(ResourcesUtil.getDrawableId(cxt, "sevenga_icon_name"));
			}
		}
		// setCompoundDrawables draws each drawable at its current bounds, so both icons are sized
		// to a 24 dp square here; with unset bounds they would draw at zero size.
		int size = TellanoController.getInstance().dp2px(24);
		if (normalIcon != null) {
			normalIcon.setBounds(0, 0, size, size);
		}
		if (selectedIcon != null) {
			selectedIcon.setBounds(0, 0, size, size);
		}
		this.mEditText.setCompoundDrawables(this.normalIcon, null, null, null);

		this.mEditText.addTextChangedListener(new TextWatcher() {
			public void afterTextChanged(Editable editable) {
				
				// This clear-button rule is shared with the focus listener and alert(): the button
				// is visible only when the text is non-empty and the field has focus, so setting
				// text on an unfocused field keeps it hidden.
				int visibility = View.GONE;
				if ((editable.length() > 0)
						&& (EditTextWrapper.this.mEditText.hasFocus()))
					visibility = View.VISIBLE;
				EditTextWrapper.this.mClearImage.setVisibility(visibility);
			}

			public void beforeTextChanged(CharSequence sequence, int start, int count, int after) {
			}

			public void onTextChanged(CharSequence sequence, int start, int before, int count) {
			}

		});

		this.mEditText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
					public void onFocusChange(View view, boolean hasFocus) {
						if ((hasFocus)
								&& (EditTextWrapper.this.mEditText.getText()
										.length() > 0))
							EditTextWrapper.this.mClearImage.setVisibility(View.VISIBLE);
						else
							EditTextWrapper.this.mClearImage.setVisibility(View.GONE);
						// A field without an icon pair keeps null compound drawables on both
						// branches.
						if (hasFocus)
							EditTextWrapper.this.mEditText.setCompoundDrawables(selectedIcon,null, null, null);
						else
							EditTextWrapper.this.mEditText.setCompoundDrawables(normalIcon, null, null, null);
					}
				});

		this.mClearImage.setOnClickListener(new View.OnClickListener() {
			public void onClick(View view) {
				// The clear is posted to the field's message queue, so the text empties after the
				// click handling returns; the watcher then sees length 0 and hides the clear
				// button.
				EditTextWrapper.this.mEditText.post(new Runnable() {
					public void run() {
						EditTextWrapper.this.mEditText.setText("");
					}
				});
			}
		});
	}

	/**
	 * Shows the alert image for 3000 ms, then hides it and restores the clear button by the same
	 * focus-and-text rule, reflecting any edits made meanwhile.
	 */
	public void alert() {
		this.mClearImage.setVisibility(View.GONE);
		this.mAlertImage.setVisibility(View.VISIBLE);
		mAlertImage.postDelayed(new Runnable() {
			public void run() {
				mAlertImage.setVisibility(View.GONE);
				if ((mEditText.hasFocus())
						&& (mEditText.getText().length() > 0))
					mClearImage.setVisibility(View.VISIBLE);
				else
					mClearImage.setVisibility(View.GONE);
			}
		}, 3000);
	}

	public String getText() {
		return this.mEditText.getText().toString();
	}

	public void postInvalidate() {
		this.mEditText.postInvalidate();
	}

	public void setInputType(int inputType) {
		this.mEditText.setInputType(inputType);
	}

	public void setText(String text) {
		this.mEditText.setText(text);
	}

	/**
	 * Only the EditText's visibility changes; the clear and alert images keep their own.
	 */
	public void setVisible(int visibility) {
		this.mEditText.setVisibility(visibility);
	}
}

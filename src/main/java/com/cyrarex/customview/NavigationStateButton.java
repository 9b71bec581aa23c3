/*
 * A Button that keeps a checked flag and adds state_checked to its drawable state, so selector
 * backgrounds and text colors can mark the chosen tab.
 */
package com.cyrarex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.Button;

/**
 * A Button with a checked state, for tabs that stay marked while focus moves elsewhere.
 */
public class NavigationStateButton extends Button implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean mChecked;

	public NavigationStateButton(Context context) {
		super(context);
	}

	public NavigationStateButton(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationStateButton(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		// Drawable state is rebuilt only when the flag changes. refreshDrawableState makes the
		// view call onCreateDrawableState again.
		if (mChecked != checked) {
			mChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public boolean isChecked() {
		return mChecked;
	}

	@Override
	public void toggle() {
		setChecked(!mChecked);
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// One extra slot is asked for so that mergeDrawableStates has room for state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}

/*
 * An ImageView that keeps a checked flag and exposes it as state_checked, so its selector drawable
 * switches image when a tab or item is marked.
 */
package com.cyrarex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.ImageView;

/**
 * An ImageView with a checked state, for icons whose selector drawables have a state_checked item.
 */
public class NavigationStateImageView extends ImageView implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean mChecked;

	public NavigationStateImageView(Context context) {
		super(context);
	}

	public NavigationStateImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationStateImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		// Setting the same value again does nothing. A change refreshes the drawable state, which
		// rebuilds it through onCreateDrawableState.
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
		// Reserving one slot beyond extraSpace gives mergeDrawableStates a free place for
		// state_checked.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}

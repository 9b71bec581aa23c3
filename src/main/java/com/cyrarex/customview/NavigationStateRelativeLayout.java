/*
 * A RelativeLayout that stores a checked flag and reports it as state_checked in its drawable
 * state, so the row's background selector can highlight the selected entry.
 */
package com.cyrarex.customview;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Checkable;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout row with a checked state (the selected menu or genre row); children that
 * duplicate the parent's state (android:duplicateParentState) follow it.
 */
public class NavigationStateRelativeLayout extends RelativeLayout implements Checkable {
	private static final int[] CHECKED_STATE_SET = { android.R.attr.state_checked };
	private boolean mChecked;

	public NavigationStateRelativeLayout(Context context) {
		super(context);
	}

	public NavigationStateRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public NavigationStateRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	public void setChecked(boolean checked) {
		// Only a real change triggers refreshDrawableState. That re-queries onCreateDrawableState
		// and redraws the background and any children that copy this state.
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
		// extraSpace plus one leaves room for the merged state_checked entry.
		int[] state = super.onCreateDrawableState(extraSpace + 1);
		if (mChecked) {
			mergeDrawableStates(state, CHECKED_STATE_SET);
		}
		return state;
	}
}

/*
 * A FrameLayout that implements Checkable, so its checked flag becomes part of its drawable state
 * and state-list backgrounds can react to it. The wrapped tag is read back as the first child.
 */
package com.lanvelor.chat.ui.lib.widget.common.flowlayout;

import android.content.Context;
import android.view.View;
import android.widget.Checkable;
import android.widget.FrameLayout;

public class FNTagView extends FrameLayout implements Checkable {
	private static final int[] CHECK_STATE = {android.R.attr.state_checked};

	private boolean isChecked;

	public FNTagView(Context context) {
		super(context);
	}

	public View getTagView() {
		return getChildAt(0);
	}

	@Override
	public boolean isChecked() {
		return isChecked;
	}

	@Override
	public int[] onCreateDrawableState(int extraSpace) {
		// Reserves one extra slot so state_checked can be merged into the returned array without
		// overflowing it.
		final int[] drawableState = super.onCreateDrawableState(extraSpace + 1);
		if (isChecked()) {
			mergeDrawableStates(drawableState, CHECK_STATE);
		}
		return drawableState;
	}

	@Override
	public void setChecked(boolean checked) {
		if (isChecked != checked) {
			isChecked = checked;
			refreshDrawableState();
		}
	}

	@Override
	public void toggle() {
		setChecked(!isChecked);
	}
}

/*
 * Places children in rows, starting a new row when the next child would pass the available width;
 * each row is as tall as its tallest child. onMeasure works out every position and keeps it in
 * mChildren, and onLayout only applies those positions, so layout relies on the latest measure.
 * Children that are GONE get no position and are not laid out.
 */
package com.lanvelor.chat.ui.lib.widget.common.flowlayout;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays its children out left to right, wrapping into a new row where the next one does not fit.
 */
public class FNFlowLayout extends ViewGroup {

	private final List<LineInfo> mLines = new ArrayList<LineInfo>();
	private final List<ChildInfo> mChildren = new ArrayList<ChildInfo>();

	public FNFlowLayout(Context context) {
		this(context, null);
	}

	public FNFlowLayout(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public FNFlowLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int widthMode = MeasureSpec.getMode(widthMeasureSpec);
		// An unspecified width means no limit, so all children stay in one row.
		int maxWidth = widthMode == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		mLines.clear();
		mChildren.clear();
		LineInfo line = null;
		int left = 0;
		int top = 0;
		int usedWidth = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == View.GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			int childWidth = child.getMeasuredWidth();
			// The left > 0 test keeps a child wider than the row on a row of its own instead of
			// opening an empty row. With width 100 and children 60 and 50, the second child gives
			// 110 > 100, so it starts a new row at left 0 and top grows by the first row's height.
			if (line == null || left > 0 && left + childWidth > maxWidth) {
				if (line != null) {
					top += line.height;
				}
				line = new LineInfo();
				line.firstIndex = i;
				mLines.add(line);
				left = 0;
			}
			ChildInfo info = new ChildInfo();
			info.view = child;
			info.lineIndex = mLines.size() - 1;
			info.left = getPaddingLeft() + left;
			info.top = getPaddingTop() + top;
			mChildren.add(info);
			line.lastIndex = i;
			line.height = Math.max(line.height, child.getMeasuredHeight());
			left += childWidth;
			usedWidth = Math.max(usedWidth, left);
		}
		if (line != null) {
			top += line.height;
		}
		setMeasuredDimension(
				resolveSize(usedWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(top + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		for (ChildInfo info : mChildren) {
			info.view.layout(info.left, info.top, info.left + info.view.getMeasuredWidth(),
					info.top + info.view.getMeasuredHeight());
		}
	}
}

/*
 * Keeps only the adapter's visible items as children and positions them by one scroll offset,
 * mOffsetX, measured along the whole strip of items. Drags change the offset directly and flings
 * hand it to a Scroller; either way requestLayout follows. onLayout then adds, drops and places
 * children to match the new offset. While the Scroller runs, onLayout posts another requestLayout,
 * which moves a fling on one frame at a time.
 */
package com.lanvelor.chat.ui.lib.widget.common.listview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListAdapter;
import android.widget.Scroller;

/**
 * Lays the adapter's views out left to right and scrolls them horizontally when dragged or flung.
 * Only the views in sight are children; mOffsetX is the scroll position over all items.
 */
public class HorizontalListView extends AdapterView<ListAdapter> implements GestureDetector.OnGestureListener {

	/**
	 * When set, the next onLayout rebuilds the children from the first item while keeping the
	 * scroll offset.
	 */
	boolean mDataChanged = false;
	private ListAdapter mAdapter;
	private final DataSetObserver mDataObserver = new HorizontalListViewDataObserver(this);
	private Scroller mScroller;
	private GestureDetector mGesture;
	/** Adapter position of the first child and its left edge over all items. */
	private int mFirstPosition;
	private int mFirstLeft;
	private int mOffsetX;
	/** Largest mOffsetX, known once the last item has been laid out. */
	private int mMaxX;

	public HorizontalListView(Context context) {
		this(context, null);
	}

	public HorizontalListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mScroller = new Scroller(context);
		mGesture = new GestureDetector(context, this);
		reset();
	}

	synchronized void reset() {
		mFirstPosition = 0;
		mFirstLeft = 0;
		mOffsetX = 0;
		// Unbounded until the last item is added, so before that only negative offsets are
		// clamped.
		mMaxX = Integer.MAX_VALUE;
		mScroller.forceFinished(true);
		removeAllViewsInLayout();
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		reset();
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	@Override
	public void setSelection(int position) {
	}

	@Override
	protected synchronized void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		if (mDataChanged) {
			// Rebuilt from the first item at the same scroll position.
			int offsetX = mOffsetX;
			reset();
			mOffsetX = offsetX;
			mDataChanged = false;
		}
		if (mScroller.computeScrollOffset()) {
			mOffsetX = mScroller.getCurrX();
		}
		int width = getWidth();
		// Fill to the right, then drop what left the view on the left, then fill to the left.
		int nextLeft = mFirstLeft;
		// nextLeft becomes the right edge of the last child along the strip; items are appended
		// until it reaches the view's right side.
		for (int i = 0; i < getChildCount(); i++) {
			nextLeft += getChildAt(i).getMeasuredWidth();
		}
		while (nextLeft < mOffsetX + width && mFirstPosition + getChildCount() < mAdapter.getCount()) {
			nextLeft += addItem(mFirstPosition + getChildCount(), -1);
		}
		// Once every item is in, the strip's length is known. Five items 80 wide in a view 300
		// wide give mMaxX = 400 - 300 = 100; a strip shorter than the view gives 0.
		if (mFirstPosition + getChildCount() >= mAdapter.getCount()) {
			mMaxX = Math.max(0, nextLeft - width);
		}
		// Hitting either end also stops the Scroller, so a fling does not keep pushing past the
		// edge.
		if (mOffsetX > mMaxX || mOffsetX < 0) {
			mOffsetX = Math.max(0, Math.min(mOffsetX, mMaxX));
			mScroller.forceFinished(true);
		}
		// A child whose right edge is at or before the offset is out of sight; removing it moves
		// mFirstLeft and mFirstPosition on to the next child.
		while (getChildCount() > 0 && mFirstLeft + getChildAt(0).getMeasuredWidth() <= mOffsetX) {
			mFirstLeft += getChildAt(0).getMeasuredWidth();
			mFirstPosition++;
			removeViewInLayout(getChildAt(0));
		}
		while (getChildCount() > 0 && nextLeft - getChildAt(getChildCount() - 1).getMeasuredWidth() >= mOffsetX + width) {
			nextLeft -= getChildAt(getChildCount() - 1).getMeasuredWidth();
			removeViewInLayout(getChildAt(getChildCount() - 1));
		}
		// Earlier items are prepended while the first child starts right of the offset, as happens
		// after scrolling back.
		while (mFirstLeft > mOffsetX && mFirstPosition > 0) {
			mFirstPosition--;
			mFirstLeft -= addItem(mFirstPosition, 0);
		}
		int childLeft = mFirstLeft - mOffsetX;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(childLeft, 0, childLeft + child.getMeasuredWidth(), child.getMeasuredHeight());
			childLeft += child.getMeasuredWidth();
		}
		if (!mScroller.isFinished()) {
			post(new Runnable() {
				@Override
				public void run() {
					requestLayout();
				}
			});
		}
	}

	/** Adds the item's view at that child index and gives its width. */
	private int addItem(int position, int index) {
		View child = mAdapter.getView(position, null, this);
		ViewGroup.LayoutParams params = child.getLayoutParams();
		if (params == null) {
			params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT);
		}
		// Index -1 appends and 0 prepends, matching the right and left fills in onLayout.
		addViewInLayout(child, index, params, true);
		// Width is capped at the view's width and height forced to the view's height; views
		// without layout params wrap their width and fill the height.
		child.measure(getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getWidth(), MeasureSpec.AT_MOST), 0, params.width),
				getChildMeasureSpec(MeasureSpec.makeMeasureSpec(getHeight(), MeasureSpec.EXACTLY), 0, params.height));
		return child.getMeasuredWidth();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		// Children see the event first, but the gesture detector always gets it too, so dragging
		// works even over clickable children.
		return mGesture.onTouchEvent(ev) || handled;
	}

	@Override
	public boolean onDown(MotionEvent e) {
		mScroller.forceFinished(true);
		return true;
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
		synchronized (this) {
			// distanceX is positive when the finger moves left, which raises the offset and moves
			// the content left.
			mOffsetX += (int) distanceX;
		}
		requestLayout();
		return true;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
		synchronized (this) {
			// The velocity is negated because a rightward fling shows earlier items, and the fling
			// is bounded to 0..mMaxX.
			mScroller.fling(mOffsetX, 0, (int) -velocityX, 0, 0, mMaxX, 0, 0);
		}
		requestLayout();
		return true;
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Child bounds are in view coordinates like the tap, and mFirstPosition plus the
			// child's index gives the adapter position.
			if (e.getX() >= child.getLeft() && e.getX() < child.getRight()) {
				int position = mFirstPosition + i;
				performItemClick(child, position, mAdapter.getItemId(position));
				return true;
			}
		}
		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}
}

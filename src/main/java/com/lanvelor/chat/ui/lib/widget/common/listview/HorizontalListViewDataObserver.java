/*
 * Passes adapter notifications on to a HorizontalListView. A change sets its mDataChanged flag
 * while holding the view's lock, an invalidation calls reset, and both then request a redraw and
 * relayout.
 */
package com.lanvelor.chat.ui.lib.widget.common.listview;

import android.database.DataSetObserver;

class HorizontalListViewDataObserver extends DataSetObserver {
	final HorizontalListView listView;

	HorizontalListViewDataObserver(HorizontalListView listView) {
		this.listView = listView;
	}

	@Override
	public void onChanged() {
		synchronized (this.listView) {
			this.listView.mDataChanged = true;
		}

		this.listView.invalidate();
		this.listView.requestLayout();
	}

	@Override
	public void onInvalidated() {
		this.listView.reset();
		this.listView.invalidate();
		this.listView.requestLayout();
	}
}

package com.lanvelor.chat.ui.lib.widget.common.listview;

/**
 * Posted by LoadMoreListView once scrolling stops on the last row.
 */
class LoadMoreTask implements Runnable {
	final LoadMoreListView listView;

	LoadMoreTask(LoadMoreListView listView) {
		this.listView = listView;
	}

	@Override
	public void run() {
		// Read when the task runs, so a listener cleared after posting is skipped.
		if (listView.mOnLoadMoreListener != null) {
			listView.mOnLoadMoreListener.onLoadingMore();
		}
	}
}

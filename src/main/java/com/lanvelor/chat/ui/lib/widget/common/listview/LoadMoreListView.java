/*
 * Extends ListView with load-more paging. It registers itself as the only platform scroll
 * listener, passes each scroll event on to the listeners added through addOnScrollListener, and
 * records the total item count from each onScroll. When scrolling settles on the last item, it
 * sets a loading flag, shows an optional footer found by resource name, and posts a LoadMoreTask
 * 300 ms later. loadMoreComplete clears the flag and removes the footer.
 */
package com.lanvelor.chat.ui.lib.widget.common.listview;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.lanvelor.chat.ui.lib.ChatPlugin;
import com.lanvelor.chat.ui.lib.util.FNLog;

import java.util.HashSet;
import java.util.Set;

/**
 * 加载更多的控件
 * 
 */
public class LoadMoreListView extends ListView implements AbsListView.OnScrollListener {
	/**
	 * Inflated in init; stays null if the layout resource is not found, and loading then proceeds
	 * without a footer.
	 */
	private View footerView;
	private boolean mIsLoading = false;
	private boolean mIsNeedLoadMore = true;
	/**
	 * Last totalItemCount from onScroll, compared in onScrollStateChanged to decide whether the
	 * last item is visible.
	 */
	private int mTotalItemCount;
	OnLoadMoreListener mOnLoadMoreListener;
	private Set<OnScrollListener> onScrollListeners;

	public LoadMoreListView(Context context) {
		super(context);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init() {
		String resName = "fnchat_listview_loadmore_footer";
		// Asks ChatPlugin which package to search for the footer layout, given the host's package
		// name; getIdentifier returns 0 when no layout of that name exists there.
		String packageName = ChatPlugin.getInstance().getPackageName(getContext().getPackageName());
		
		int id = getContext().getResources().getIdentifier(resName,
				"layout",packageName);
		
		if (id != 0) {
			footerView = View.inflate(getContext(), id, null);
		} else {
			FNLog.e("not found id " + resName);
		}

		// 只能设置一次
		super.setOnScrollListener(this);
	}

	/**
	 * Listeners are kept in a HashSet, so adding the same one twice registers it once and the
	 * calling order is not fixed.
	 */
	public void addOnScrollListener(OnScrollListener listener) {
		if (onScrollListeners == null)
			onScrollListeners = new HashSet<AbsListView.OnScrollListener>();
		onScrollListeners.add(listener);
	}

	public void loadMoreComplete() {
		mIsLoading = false;

		// Removes the footer even if load-more was disabled while it was shown.
		if (footerView != null)
			removeFooterView(footerView);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		if (onScrollListeners != null && !onScrollListeners.isEmpty()) {
			for (OnScrollListener listener : onScrollListeners)
				listener.onScroll(view, firstVisibleItem, visibleItemCount,
						totalItemCount);
		}
		mTotalItemCount = totalItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		if (onScrollListeners != null && !onScrollListeners.isEmpty()) {
			for (OnScrollListener listener : onScrollListeners)
				listener.onScrollStateChanged(view, scrollState);
		}

		int lastItem = view.getLastVisiblePosition();

		// Triggers once, while load-more is enabled, when scrolling stops with the last
		// item visible; mIsLoading stays true until loadMoreComplete.
		if (!mIsLoading && scrollState == SCROLL_STATE_IDLE
				&& lastItem == mTotalItemCount - 1) {
			if (mIsNeedLoadMore) {
				mIsLoading = true;
				if (footerView != null) {
					addFooterView(footerView);
					// Scrolls to the end so the newly added footer comes into view; getCount now
					// includes the footer.
					setSelection(getCount());
				}
				// Waits 300 ms before LoadMoreTask runs, passing this list to it.
				postDelayed(new LoadMoreTask(this), 300);
			}
		}
	}

	/**
	 * Turning this off only blocks new triggers; a load already in progress still needs
	 * loadMoreComplete to reset the flag.
	 */
	public void setIsNeedLoadMore(boolean isNeedLoadMore) {
		mIsNeedLoadMore = isNeedLoadMore;
	}

	public void setOnLoadMoreListener(OnLoadMoreListener loadMoreListener) {
		mOnLoadMoreListener = loadMoreListener;
	}

	public interface OnLoadMoreListener {
		public void onLoadingMore();
	}
}

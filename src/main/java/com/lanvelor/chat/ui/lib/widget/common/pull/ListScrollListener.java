/*
 * Scroll listener that PullLayout puts on its ListView. Any scroll callback reopens top refresh.
 * When scrolling stops and the child looked up by first visible position sits at offset 0, the
 * layout runs startTopScroll.
 */
package com.lanvelor.chat.ui.lib.widget.common.pull;

import android.view.View;
import android.widget.AbsListView;

class ListScrollListener
  implements AbsListView.OnScrollListener
{
  final PullLayout pullLayout;

  ListScrollListener(PullLayout pullLayout)
  {
    this.pullLayout = pullLayout;
  }

  public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
  {
    // Runs on every scroll callback, not only on user drags.
    pullLayout.setIsCloseTopAllowRefersh(false);
  }

  public void onScrollStateChanged(AbsListView view, int scrollState)
  {
    // Stopping with the first row flush at the top opens the top view.
    if (scrollState == SCROLL_STATE_IDLE) {
      View firstChild = view.getChildAt(view.getFirstVisiblePosition());
      if (firstChild != null && firstChild.getTop() == 0) {
        this.pullLayout.startTopScroll();
      }
    }
  }
}

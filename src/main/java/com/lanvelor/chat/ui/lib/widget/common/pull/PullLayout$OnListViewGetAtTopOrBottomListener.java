package com.lanvelor.chat.ui.lib.widget.common.pull;

import android.view.View;
import android.widget.ListView;

public class PullLayout$OnListViewGetAtTopOrBottomListener implements PullLayout$OnGetAtTopOrBottomListener
{
  ListView listView;

  public PullLayout$OnListViewGetAtTopOrBottomListener(ListView listView)
  {
    this.listView = listView;
  }

  public boolean isAtBottom() {
    View lastChild = listView.getChildAt(listView.getChildCount() - 1);
    if (lastChild == null) {
      return false;
    }
    // At bottom only when the last row fits inside the list and is the adapter's final item; an
    // empty list returns false.
    if ((lastChild.getBottom() <= listView.getHeight()) && (listView.getLastVisiblePosition() == listView.getAdapter().getCount() - 1)) {
      return true;
    }

    return false;
  }

  public boolean isAtTop() {
    // Passes the adapter position of the first visible row as a child index, so this matches only
    // when it is 0.
    View firstChild = listView.getChildAt(listView.getFirstVisiblePosition());
    if ((firstChild != null) && (firstChild.getTop() == 0)) {
      return true;
    }

    return false;
  }
}

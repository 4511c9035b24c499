/*
 * Receives the message that computeScroll posts 400 ms after a refresh animation ends. It clears
 * isMoveWhenRefreshing, then calls the top or bottom refresh callback according to scrollType, if
 * one is set.
 */
package com.lanvelor.chat.ui.lib.widget.common.pull;

import android.os.Handler;
import android.os.Message;

class RefreshHandler extends Handler
{
  final PullLayout pullLayout;

  RefreshHandler(PullLayout pullLayout)
  {
    this.pullLayout = pullLayout;
  }

  public void handleMessage(Message msg)
  {
    pullLayout.isMoveWhenRefreshing = false;
    switch (pullLayout.scrollType)
    {
    case 0:
      if (pullLayout.mOnRefreshAdapterDataListener != null) {
        pullLayout.mOnRefreshAdapterDataListener.refreshDataAtTop();
      }
      break;
    case 1:
      if (pullLayout.mOnRefreshAdapterDataListener != null)
        pullLayout.mOnRefreshAdapterDataListener.refreshDataAtBottom();
      break;
    }
  }
}

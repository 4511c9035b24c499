package com.lanvelor.chat.ui.lib.widget.common.pull;

/**监听手势 上拉/下拉是否松手并刷新数据*/
public interface PullLayout$OnPullScrollChanteListener
{
	/**
	 * Called on each release before any snap-back animation starts.
	 */
	public void onStartScroll();
	/**手势滑动的纵向距离*/
	public void onScrollChange(float distanceY);
}

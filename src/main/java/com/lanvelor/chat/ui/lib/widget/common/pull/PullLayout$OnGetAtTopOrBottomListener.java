package com.lanvelor.chat.ui.lib.widget.common.pull;

/**监听listview滚动方位*/
public interface PullLayout$OnGetAtTopOrBottomListener {
	/**
	 * Whether the list content is scrolled to its first or last row.
	 */
	public boolean isAtTop();
	public boolean isAtBottom ();
}

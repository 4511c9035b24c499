package com.lanvelor.chat.ui.lib.widget.common.pull;

/**更新数据*/
public interface PullLayout$OnRefreshDataListener{
	/**刷新数据*/
	public void refreshDataAtTop();
	/**加载数据*/
	public void refreshDataAtBottom();
}

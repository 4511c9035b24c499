/*
 * One row: its height and the first and last child indices in it.
 */
package com.lanvelor.chat.ui.lib.widget.common.flowlayout;

class LineInfo {
	/**
	 * 行高
	 */
	int height;

	/**
	 * 第一个元素索引
	 */
	int firstIndex;

	/**
	 * 最后一个元素索引
	 */
	int lastIndex;
}

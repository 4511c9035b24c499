/*
 * Holds one child view with its row index and its left and top offsets.
 */
package com.lanvelor.chat.ui.lib.widget.common.flowlayout;

import android.view.View;

class ChildInfo {
	/**
	 * 子View
	 */
    View view;

	/**
	 * 所处为第几行
	 */
	int lineIndex;

	/**
	 * left位置
	 */
	int left;

	/**
	 * top位置
	 */
	int top;
}

/*
 * Callback with no arguments and no result, signalling that data has changed.
 */
package com.lanvelor.chat.ui.lib.widget.common.flowlayout;

interface OnDataChangedListener {
    void onChanged();
}

/*
 * A dialog that passes back-key presses to an optional callback instead of the default handling,
 * and reports window focus changes to that callback after the base class handles them.
 */
package com.lanvelor.chat.ui.lib.dialog;

import android.app.Dialog;
import android.content.Context;

class CallbackDialog extends Dialog {
    private final FNDialog.OnBackPressedCallback callback;

    CallbackDialog(Context pContext, int pTheme, FNDialog.OnBackPressedCallback callback) {
        super(pContext, pTheme);
        this.callback = callback;
    }

    @Override
    public void onBackPressed() {
        // With no callback the default runs, which cancels the dialog when it is cancelable.
        if (callback == null) {
            super.onBackPressed();
        } else {
            callback.onBackPressed();
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if (callback != null) {
            callback.onWindowFocusChanged(this, hasFocus);
        }
    }


}

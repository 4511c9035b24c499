package com.lanvelor.chat.ui.lib.dialog;

import android.app.ProgressDialog;
import android.content.Context;

/**
 * Registers itself with FNDialog while shown, so it can be dismissed on activity destroy.
 */
class TrackingProgressDialog extends ProgressDialog {
    TrackingProgressDialog(Context context) {
        super(context);
    }

    @Override
    public void dismiss() {
        super.dismiss();
        FNDialog.onDismiss(this);
    }

    @Override
    public void show() {
        // Registers only after super.show returns, so a show that throws is never tracked.
        super.show();
        FNDialog.onShow(this);
    }
}

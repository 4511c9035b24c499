/*
 * Builds borderless, full-screen dialogs whose back key can be taken over by a callback. It also
 * keeps a static list of dialogs that register through onShow and onDismiss, as the progress
 * dialogs handed out here do, so they can be dismissed together when an activity is destroyed. The
 * list is shared by all callers, and onActivityDestroy dismisses whatever is still showing and
 * then empties it.
 */
package com.lanvelor.chat.ui.lib.dialog;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import java.util.ArrayList;

public class FNDialog {

    private static ArrayList<Dialog> mDialogList = new ArrayList<Dialog>();

    public static Dialog getDialog(Context context) {
        return getDialog(context, 0, null);
    }

    /**
     * A themeResId of 0 leaves the dialog on the context's default dialog theme; a positive id is
     * also set on the dialog's context once the window exists.
     */
    public static Dialog getDialog(Context context, int themeResId, FNDialog.OnBackPressedCallback callback) {
        Dialog dialog = new CallbackDialog(context, themeResId, callback);
        Window window = dialog.getWindow();
        // Window features must be requested before any content is added, so this comes first on
        // the new dialog.
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        window.setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        // The decor is made before the size is set: making it sizes a floating window to its content.
        View decorView = window.getDecorView();
        if (themeResId > 0) {
            dialog.getContext().setTheme(themeResId);
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Matching the parent in both directions with no margins makes the window fill the screen.
        // The background is removed and the decor made transparent, so only the caller's content
        // draws.
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        lp.gravity = Gravity.CENTER;
        lp.horizontalMargin = 0;
        lp.verticalMargin = 0;
        lp.horizontalWeight = 0;
        lp.verticalWeight = 0;
        lp.alpha = 1;
        window.setAttributes(lp);
        window.setBackgroundDrawable(null);
        dialog.onWindowAttributesChanged(lp);
        dialog.setCanceledOnTouchOutside(true);
        decorView.setBackgroundColor(Color.TRANSPARENT);
        decorView.setPadding(0, 0, 0, 0);
        return dialog;
    }

    public static Dialog getDialog(Context context, FNDialog.OnBackPressedCallback callback) {
        return getDialog(context, 0, callback);
    }

    public static ProgressDialog getProgressDialog(Context context) {
        return new TrackingProgressDialog(context);
    }

    /**
     * Returns at once when nothing is tracked. Each showing dialog is dismissed, and a failure is
     * only logged, so one failing dialog does not stop the others.
     */
    public static void onActivityDestroy() {
        if (mDialogList == null || mDialogList.size() == 0) {
            return;
        }
        // TrackingProgressDialog.dismiss calls onDismiss, which removes from this list, so the
        // loop walks a copy.
        for (Dialog dialog : new ArrayList<Dialog>(mDialogList)) {
            if (dialog != null && dialog.isShowing()) {
                try {
                    dialog.dismiss();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
        // Clearing also drops entries that were not showing or that stayed listed after dismiss.
        mDialogList.clear();
    }

    /**
     * Called after a tracked dialog is dismissed; a null or unknown dialog leaves the list
     * unchanged.
     */
    static void onDismiss(Dialog dialog) {
        try {
            if (dialog != null && mDialogList.contains(dialog)) {
                mDialogList.remove(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Called after a tracked dialog is shown; the contains check keeps a dialog that is shown
     * twice from being listed twice.
     */
    static void onShow(Dialog dialog) {
        try {
            if (dialog != null && !mDialogList.contains(dialog)) {
                mDialogList.add(dialog);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * When passed to getDialog, onBackPressed replaces the default cancel, so the implementer has
     * to close the dialog itself if it should close.
     */
    public static interface OnBackPressedCallback {
        public void onBackPressed();

        public void onWindowFocusChanged(Dialog dialog, boolean focused);
    }

}

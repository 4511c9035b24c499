/*
 * Makes the back key close the owning photo dialog through hide. Window focus changes are ignored.
 */
package com.lanvelor.chat.ui.lib.dialog;

import android.app.Dialog;

class PhotoViewBackCallback implements FNDialog.OnBackPressedCallback {
    @Override
    public void onBackPressed() {
        owner.hide();
    }

    @Override
    public void onWindowFocusChanged(Dialog dialog, boolean hasFocus) {

    }

    final FNPhotoViewDialog owner;

    PhotoViewBackCallback(FNPhotoViewDialog owner) {
        this.owner = owner;
    }
}

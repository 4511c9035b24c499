/*
 * Closes the owning photo dialog through its hide method when the user taps on the displayed
 * photo.
 */
package com.lanvelor.chat.ui.lib.dialog;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class PhotoTapListener implements PhotoViewAttacher.OnPhotoTapListener {
    @Override
    public void onPhotoTap(View view, float x, float y) {
        owner.hide();
    }

    final FNPhotoViewDialog owner;

    PhotoTapListener(FNPhotoViewDialog owner) {
        this.owner = owner;
    }
}

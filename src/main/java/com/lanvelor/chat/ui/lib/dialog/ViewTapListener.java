/*
 * Closes the owning photo dialog through hide when the photo view reports a tap on the view.
 */
package com.lanvelor.chat.ui.lib.dialog;

import android.view.View;

import uk.co.senab.photoview.PhotoViewAttacher;

class ViewTapListener implements PhotoViewAttacher.OnViewTapListener {
    @Override
    public void onViewTap(View view, float x, float y) {
        owner.hide();
    }

    final FNPhotoViewDialog owner;

    ViewTapListener(FNPhotoViewDialog owner) {
        this.owner = owner;
    }
}

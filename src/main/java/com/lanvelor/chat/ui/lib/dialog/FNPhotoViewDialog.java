/*
 * Shows the image attached to a message full-screen, on a black background, in a zoomable photo
 * view. It closes on a tap on the photo or the view, or on the back key. The constructor builds
 * the whole dialog and show displays it. hide dismisses it and drops the reference, so after hide,
 * show does nothing.
 */
package com.lanvelor.chat.ui.lib.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.view.Gravity;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;

import com.lanvelor.chat.lib.sdk.msg.entity.Msg;
import com.lanvelor.chat.lib.sdk.msg.entity.attach.MsgAttachImage;
import com.lanvelor.chat.lib.sdk.util.ImageUtil;
import uk.co.senab.photoview.PhotoView;

public class FNPhotoViewDialog {

	private Dialog mDialog = null;

	public FNPhotoViewDialog(Context context, Msg msg) {
		// The back callback replaces the default cancel, so the back key also goes through hide
		// and clears the dialog reference.
		mDialog = FNDialog.getDialog(context, new PhotoViewBackCallback(this));

		FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;

		FrameLayout layout = new FrameLayout(context);
		layout.setLayoutParams(params);
		layout.setBackgroundColor(Color.BLACK);

		PhotoView photoView = new PhotoView(context);
		layout.addView(photoView);
		photoView.setScaleType(ImageView.ScaleType.FIT_CENTER);
		params = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
		params.gravity = Gravity.CENTER;
		photoView.setLayoutParams(params);

		photoView.setOnPhotoTapListener(new PhotoTapListener(this));
		photoView.setOnViewTapListener(new ViewTapListener(this));

		// The bitmap is decoded on the calling thread, inside the constructor, before the dialog
		// is ever shown.
		onLoadImage(photoView, msg);

		mDialog.setContentView(layout);

		WindowManager.LayoutParams lp = mDialog.getWindow().getAttributes();

		// After setContentView, the window size is set in pixels from the display metrics,
		// replacing the match-parent size that FNDialog set.
		lp.width = context.getResources().getDisplayMetrics().widthPixels;
		lp.height = context.getResources().getDisplayMetrics().heightPixels;

		mDialog.getWindow().setAttributes(lp);
		mDialog.getWindow().setWindowAnimations(0x00000000);

		mDialog.setCancelable(true);
	}

	public void hide () {
		if (mDialog != null) {
			if (mDialog.isShowing()) {
				mDialog.dismiss();
			}
			mDialog = null;
		}
	}

	public void onLoadImage(PhotoView photoView, Msg msg) {
		// The attachment is cast to MsgAttachImage, so a message with any other attachment type
		// makes the constructor throw ClassCastException.
		String localPath = ((MsgAttachImage)msg.attach).path;
		Bitmap bitmap = ImageUtil.decodeSampled(localPath, 1);
		photoView.setImageBitmap(bitmap);
	}

	public void show() {
		if (mDialog != null) {
			mDialog.show();
		}
	}
}

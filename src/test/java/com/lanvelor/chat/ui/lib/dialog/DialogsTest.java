/*
 * Checks FNDialog's factory dialogs and FNPhotoViewDialog on a fresh Robolectric activity for each
 * test. The back-press callback only counts presses in backPresses, which shows whether back went
 * to the callback or dismissed the dialog. Native graphics mode lets the PNG written by openPhoto
 * decode into a real bitmap of its true size.
 */
package com.lanvelor.chat.ui.lib.dialog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.lanvelor.chat.lib.sdk.msg.entity.Msg;
import com.lanvelor.chat.lib.sdk.msg.entity.attach.MsgAttachImage;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.time.Duration;

import uk.co.senab.photoview.PhotoView;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DialogsTest {

	private Activity activity;
	/**
	 * JUnit builds a new instance for each test method, so this count starts at 0 in every test.
	 */
	private int backPresses;

	@Before
	public void setUp() {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
	}

	private final FNDialog.OnBackPressedCallback callback = new FNDialog.OnBackPressedCallback() {
		@Override
		public void onBackPressed() {
			backPresses++;
		}

		@Override
		public void onWindowFocusChanged(Dialog dialog, boolean focused) {
		}
	};

	@Test
	public void fullScreenDialogHandsBackToCallback() {
		Dialog dialog = FNDialog.getDialog(activity, callback);
		dialog.show();
		WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
		assertEquals(WindowManager.LayoutParams.MATCH_PARENT, lp.width);
		assertTrue((lp.flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
		// With a callback, back is handed to it and the dialog stays shown. The plain dialog below
		// has no callback and closes on back.
		dialog.onBackPressed();
		assertEquals(1, backPresses);
		assertTrue(dialog.isShowing());

		Dialog plain = FNDialog.getDialog(activity);
		plain.show();
		plain.onBackPressed();
		assertFalse(plain.isShowing());
	}

	@Test
	public void activityDestroyDismissesEveryTrackedDialog() {
		// Three dialogs are shown so the test proves that onActivityDestroy dismisses all tracked
		// dialogs, not just the latest one.
		ProgressDialog[] dialogs = new ProgressDialog[3];
		for (int i = 0; i < dialogs.length; i++) {
			dialogs[i] = FNDialog.getProgressDialog(activity);
			dialogs[i].show();
		}
		FNDialog.onActivityDestroy();
		for (ProgressDialog dialog : dialogs) {
			assertFalse(dialog.isShowing());
		}
	}

	/**
	 * Writes a 40×20 PNG and hangs its path on a MsgAttachImage inside a Msg. It then shows the
	 * photo dialog and idles the looper so the image gets loaded.
	 */
	private PhotoView openPhoto() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(40, 20, Bitmap.Config.ARGB_8888);
		File file = new File(activity.getFilesDir(), "photo.png");
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		MsgAttachImage attach = new MsgAttachImage();
		attach.path = file.getPath();
		Msg msg = new Msg();
		msg.attach = attach;
		new FNPhotoViewDialog(activity, msg).show();
		shadowOf(Looper.getMainLooper()).idle();
		ViewGroup content = ShadowDialog.getLatestDialog().findViewById(android.R.id.content);
		// This relies on the PhotoView being the first child of the content view's first child, so
		// a layout change breaks this cast.
		PhotoView photoView = (PhotoView) ((ViewGroup) content.getChildAt(0)).getChildAt(0);
		// An intrinsic width of 40 proves the written file was decoded rather than some other
		// drawable.
		assertEquals(40, photoView.getDrawable().getIntrinsicWidth());
		return photoView;
	}

	private static void tap(PhotoView view, float x, float y) {
		// A down and an up 50 ms apart at one point make a single tap. Idling for a second lets
		// any delayed single-tap handling run before the test asserts.
		long now = SystemClock.uptimeMillis();
		view.dispatchTouchEvent(MotionEvent.obtain(now, now, MotionEvent.ACTION_DOWN, x, y, 0));
		view.dispatchTouchEvent(MotionEvent.obtain(now, now + 50, MotionEvent.ACTION_UP, x, y, 0));
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	@Test
	public void photoDialogClosesOnTapsAndBack() throws Exception {
		PhotoView photo = openPhoto();
		assertTrue(ShadowDialog.getLatestDialog().isShowing());
		tap(photo, photo.getWidth() / 2f, photo.getHeight() / 2f);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		PhotoView view = openPhoto();
		// A tap at the view's corner must close the dialog as well as a tap at the centre.
		tap(view, 1, 1);
		assertFalse(ShadowDialog.getLatestDialog().isShowing());

		openPhoto();
		ShadowDialog.getLatestDialog().onBackPressed();
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
	}
}

/*
 * Exercises FNImageLoader with PNG files of known size and colour written to the app's files
 * folder. It covers async loads into ImageViews, the default image, circle and rounded displayers,
 * bitmaps composed from several URLs, saved images, synchronous loads and md5. Async results land
 * through the main looper, so await sleeps and idles until the view holds a drawable of the wanted
 * class. FNChat.init gives the SDK its context before each loader is built.
 */
package com.lanvelor.chat.ui.lib.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Looper;
import android.widget.ImageView;

import com.lanvelor.chat.lib.sdk.FNChat;
import com.lanvelor.chat.ui.lib.R;
import com.nostra13.universalimageloader.core.display.CircleBitmapDisplayer;
import com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class FNImageLoaderTest {

	/**
	 * This is the colour the tests expect at pixel (0,0) of fnchat_default_image, so it marks that
	 * the default image is shown.
	 */
	private static final int GREY = 0xff9e9e9e;

	private Application app;
	private FNImageLoader loader;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		FNChat.init(app);
		loader = new FNImageLoader(app);
	}

	private String image(String name, int width, int height, int color) throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		File file = new File(app.getFilesDir(), name);
		try (FileOutputStream out = new FileOutputStream(file)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return file.getPath();
	}

	/** Idles the main looper until the view's drawable is one of that class. */
	private Drawable await(ImageView view, Class<?> type) throws Exception {
		// Polls for up to 200 × 20 ms = 4 s.
		for (int i = 0; i < 200 && !type.isInstance(view.getDrawable()); i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertTrue(String.valueOf(view.getDrawable()), type.isInstance(view.getDrawable()));
		return view.getDrawable();
	}

	private static int pixel(Drawable drawable) {
		// Reads only the top-left pixel. Any drawable that is not a BitmapDrawable throws
		// ClassCastException here.
		return ((BitmapDrawable) drawable).getBitmap().getPixel(0, 0);
	}

	@Test
	public void fileImageReachesView() throws Exception {
		fileImageReachesView("http://file://" + image("red.png", 40, 20, Color.RED));
	}

	private void fileImageReachesView(String uri) throws Exception {
		ImageView view = new ImageView(app);
		loader.load(uri, R.drawable.fnchat_default_image, view);
		// await returns on the first BitmapDrawable, which may be the grey default image. This
		// loop therefore keeps idling until the pixel turns red.
		for (int i = 0; i < 200 && pixel(await(view, BitmapDrawable.class)) != Color.RED; i++) {
			Thread.sleep(20);
			shadowOf(Looper.getMainLooper()).idle();
		}
		assertEquals(Color.RED, pixel(view.getDrawable()));
	}

	@Test
	public void missingFileShowsDefaultImage() throws Exception {
		ImageView view = new ImageView(app);
		loader.load("file:///no/such.png", view);
		// No default image id is passed, yet a missing file is expected to end on the grey default
		// image.
		assertEquals(GREY, pixel(await(view, BitmapDrawable.class)));
	}

	@Test
	public void drawableAndCachedCopyAreShown() throws Exception {
		ImageView drawable = new ImageView(app);
		loader.loadDrawable(R.drawable.fnchat_default_image, drawable);
		assertEquals(GREY, pixel(await(drawable, BitmapDrawable.class)));

		String uri = "file://" + image("cached.png", 20, 20, Color.RED);
		fileImageReachesView(uri);
		ImageView cached = new ImageView(app);
		// No waiting happens here. The assertion expects the red bitmap at once, from memory
		// cached under the same URI by the load just above.
		loader.load("", uri, 0, cached);
		assertEquals(Color.RED, pixel(cached.getDrawable()));
	}

	@Test
	public void circleAndRoundedDisplay() throws Exception {
		String path = image("blue.png", 30, 30, Color.BLUE);
		ImageView circle = new ImageView(app);
		loader.loadCircleImage("file://" + path, R.drawable.fnchat_default_image, circle);
		await(circle, CircleBitmapDisplayer.CircleDrawable.class);
		ImageView rounded = new ImageView(app);
		loader.loadRoundedImage("file://" + path, R.drawable.fnchat_default_image, rounded);
		await(rounded, RoundedBitmapDisplayer.RoundedDrawable.class);
	}

	@Test
	public void composedImageIsCachedUnderUrlsKey() throws Exception {
		String[] urls = {"file://" + image("g.png", 50, 50, Color.GREEN), "file://" + image("b.png", 50, 50, Color.BLUE)};
		int[] defaults = {R.drawable.fnchat_default_image, R.drawable.fnchat_default_image};
		ImageView first = new ImageView(app);
		// Two 50×50 images are expected to yield a 100-pixel-wide bitmap with green at the
		// top-left (10,10) and blue at the bottom-right (90,90).
		loader.load(urls, defaults, 60, 60, first);
		Bitmap bitmap = ((BitmapDrawable) await(first, BitmapDrawable.class)).getBitmap();
		assertEquals(100, bitmap.getWidth());
		assertEquals(Color.GREEN, bitmap.getPixel(10, 10));
		assertEquals(Color.BLUE, bitmap.getPixel(90, 90));

		new File(urls[0].substring(7)).delete();
		new File(urls[1].substring(7)).delete();
		ImageView second = new ImageView(app);
		loader.load(urls, defaults, 60, 60, second);
		assertEquals(Color.BLUE, ((BitmapDrawable) await(second, BitmapDrawable.class)).getBitmap().getPixel(90, 90));
	}

	@Test
	public void savedImageIsReadUntilCacheCleaned() throws Exception {
		Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(Color.RED);
		// A 300×300 bitmap is expected to read back 150 wide, so save or read halves it. An
		// unknown key gives null.
		loader.saveImage(bitmap, "key");
		Bitmap read = loader.getImage("key");
		assertNotNull(read);
		assertEquals(150, read.getWidth());
		assertNull(loader.getImage("other"));
		// After cleanCache the saved image must no longer be found.
		loader.cleanCache();
		assertNull(loader.getImage("key"));
	}

	@Test
	public void loadSyncFallsBackToPlaceholder() throws Exception {
		String path = image("sync.png", 64, 64, Color.RED);
		// loadSync returns the decoded bitmap directly. For a missing file it returns the default
		// image, which reads grey.
		assertEquals(Color.RED, loader.loadSync("http://file://" + path, R.drawable.fnchat_default_image, 64, 64).getPixel(0, 0));
		assertEquals(GREY, loader.loadSync("file:///no/such.png", R.drawable.fnchat_default_image, 10, 10).getPixel(0, 0));
	}

	@Test
	public void md5IsLowerHex() {
		// The standard MD5 test vector for "abc", written in lower-case hex.
		assertEquals("900150983cd24fb0d6963f7d28e17f72", FNImageLoader.md5("abc"));
		assertFalse(FNImageLoader.md5("").isEmpty());
	}
}

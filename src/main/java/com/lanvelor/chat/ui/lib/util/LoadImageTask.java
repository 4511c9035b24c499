package com.lanvelor.chat.ui.lib.util;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Rect;
import android.widget.ImageView;

/**
 * Draws several images into one bitmap, image i shifted by i * offset, caches it under the urls'
 * key and shows it in the ImageView.
 */
class LoadImageTask implements Runnable {
	final FNImageLoader loader;
	final String[] urls;
	final int[] defaultResIds;
	final int offsetX;
	final int offsetY;
	final ImageView imageView;

	LoadImageTask(FNImageLoader loader, String[] urls, int[] defaultResIds, int offsetX, int offsetY,
			ImageView imageView) {
		this.loader = loader;
		this.urls = urls;
		this.defaultResIds = defaultResIds;
		this.offsetX = offsetX;
		this.offsetY = offsetY;
		this.imageView = imageView;
	}

	@Override
	public void run() {
		// 100x100 while the view has no size yet, as getImage decodes.
		int width = imageView.getWidth() > 0 ? imageView.getWidth() : 100;
		int height = imageView.getHeight() > 0 ? imageView.getHeight() : 100;
		// One bitmap at the view's size holds all the images.
		final Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
		Canvas canvas = new Canvas(bitmap);
		// defaultResIds needs at least as many entries as urls.
		for (int i = 0; i < urls.length; i++) {
			Bitmap image = loader.loadSync(urls[i], defaultResIds[i], width, height);
			// An image that fails to load leaves its place transparent.
			if (image != null) {
				// Each image is scaled into the full width x height and moved by i offsets.
				// Whatever falls outside is cut off. Example: offsetX 10 puts image 2 at x 20.
				canvas.drawBitmap(image, null, new Rect(i * offsetX, i * offsetY,
						i * offsetX + width, i * offsetY + height), null);
			}
		}
		loader.saveImage(bitmap, loader.getImageCacheKey(urls));
		// The view is only touched through mHandler's post, so run may execute off the main
		// thread.
		FNImageLoader.mHandler.post(new Runnable() {
			@Override
			public void run() {
				imageView.setImageBitmap(bitmap);
			}
		});
	}
}

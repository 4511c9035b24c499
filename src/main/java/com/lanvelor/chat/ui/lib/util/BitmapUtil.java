package com.lanvelor.chat.ui.lib.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class BitmapUtil {

	/**
	 * Decodes the file sampled down by the largest power of two that keeps it at least
	 * width x height; null when it can't be read.
	 */
	public static Bitmap decodeBitmap(String path, int width, int height) {
		// Reads only the size first, without allocating pixels.
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sampleSize = 1;
		// Example: a 4000x3000 file asked for 1000x750 gives sampleSize 4 and decodes at 1000x750.
		// An unreadable file reports width -1, which leaves sampleSize 1.
		while (options.outWidth / (sampleSize * 2) >= width
				&& options.outHeight / (sampleSize * 2) >= height) {
			sampleSize *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}

	public static Bitmap getBitmapFromResourceId(Context context, int resId) {
		return BitmapFactory.decodeResource(context.getResources(), resId);
	}
}

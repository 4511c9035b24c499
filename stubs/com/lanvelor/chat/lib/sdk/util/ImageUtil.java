/*
 * Stand-in for the chat SDK's ImageUtil (the SDK is the maker's and not to be had).
 */
package com.lanvelor.chat.lib.sdk.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

public class ImageUtil {

	/** Decodes the file, keeping one pixel in sampleSize each way; null if it can't be read. */
	public static Bitmap decodeSampled(String path, int sampleSize) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = sampleSize;
		return BitmapFactory.decodeFile(path, options);
	}
}

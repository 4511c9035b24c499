/*
 * Builds a fresh ImageLoader on each call instead of sharing one.
 */
package com.nostra13.universalimageloader.core;

public class ImageLoaderWrapper {
	public static ImageLoader create() {
		return new ImageLoader();
	}
}

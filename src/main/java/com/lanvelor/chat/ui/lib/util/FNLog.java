/*
 * Sends info and error messages to the Android log under one fixed tag.
 */
package com.lanvelor.chat.ui.lib.util;

import android.util.Log;

public class FNLog {

	private static final String TAG = "FNChatUI";

	public static void i(String msg) {
		Log.i(TAG, msg);
	}

	public static void e(String msg) {
		Log.e(TAG, msg);
	}
}

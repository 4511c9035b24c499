/*
 * Stand-in for the chat SDK's PathManager (the SDK is the maker's and not to be had): named
 * folders under the app's files.
 */
package com.lanvelor.chat.lib.sdk.path;

import android.content.Context;

import java.io.File;

public class PathManager {

	private final Context mContext;

	public PathManager(Context context) {
		mContext = context;
	}

	/** The folder's absolute path, made when missing. */
	public String getDir(String name) {
		File dir = new File(mContext.getFilesDir(), name);
		dir.mkdirs();
		return dir.getAbsolutePath();
	}
}

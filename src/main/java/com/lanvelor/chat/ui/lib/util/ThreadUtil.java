/*
 * Keeps one cached thread pool and one Handler on the main looper in static fields. init must run
 * before runInBackground or runOnMainThread, since both use those fields. A repeated init keeps
 * the pool but rebuilds the Handler from the new context.
 */
package com.lanvelor.chat.ui.lib.util;

import android.content.Context;
import android.os.Handler;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * Runs work off the main thread and hands results back to it.
 */
public class ThreadUtil {

	private static ExecutorService mExecutor = null;
	private static Handler mMainHandler = null;

	public static synchronized void init(Context context) {
		if (mExecutor == null) {
			mExecutor = Executors.newCachedThreadPool();
		}
		mMainHandler = new Handler(context.getMainLooper());
	}

	public static void runInBackground(Runnable runnable) {
		mExecutor.execute(runnable);
	}

	public static void runOnMainThread(Runnable runnable) {
		mMainHandler.post(runnable);
	}
}

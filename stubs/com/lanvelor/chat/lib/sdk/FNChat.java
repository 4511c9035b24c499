/*
 * Stand-in for the chat SDK's FNChat (the SDK is the maker's and not to be had): the context the
 * host runs in, and the SDK's services.
 */
package com.lanvelor.chat.lib.sdk;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.chat.lib.sdk.path.PathManager;

public class FNChat {

	private static Context sContext;

	/** The host's way to give the SDK its context, an Activity or the Application. */
	public static void init(Context context) {
		sContext = context;
	}

	public static Context getContext() {
		return sContext;
	}

	public static Activity getActivity() {
		return sContext instanceof Activity ? (Activity) sContext : null;
	}

	public static Object get(Class<?> cls) {
		return cls == PathManager.class ? new PathManager(sContext) : null;
	}
}

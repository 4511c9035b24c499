/*
 * Stand-in for the chat SDK's PluginEntry (the SDK is the maker's and not to be had). It names the
 * plug-in's export class and does the host's part: calling an export method by name.
 */
package com.lanvelor.chat.sdk.kit.sdk;

import android.content.Context;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

import java.lang.reflect.Method;

public class PluginEntry {

	private final Class<?> mExportClass;
	private Object mExport;

	protected PluginEntry(Class<?> exportClass) {
		mExportClass = exportClass;
	}

	/** The plug-in is built into the host, so the host's context is the application's. */
	public Context getHostContext(Context context) {
		return context.getApplicationContext();
	}

	/** The package that holds the plug-in's resources: the host's own. */
	public String getPackageName(String hostPackageName) {
		return hostPackageName;
	}

	/**
	 * Calls the export method of that name with (ChatParam, ChatBack), or with (ChatBack) alone,
	 * as release takes, and returns what it returns.
	 */
	public synchronized Object call(String name, ChatParam param, ChatBack back) throws Exception {
		if (mExport == null) {
			mExport = mExportClass.getConstructor().newInstance();
		}
		try {
			Method method = mExportClass.getMethod(name, ChatParam.class, ChatBack.class);
			return method.invoke(mExport, param, back);
		} catch (NoSuchMethodException e) {
			return mExportClass.getMethod(name, ChatBack.class).invoke(mExport, back);
		}
	}
}

/*
 * Exposes one shared plugin entry that registers ChatPluginExport as its export class, and gives
 * the export methods a way to resolve an Android Context or Activity from the parameters of a
 * call.
 */
package com.lanvelor.chat.ui.lib;

import android.app.Activity;
import android.content.Context;

import com.lanvelor.chat.lib.sdk.FNChat;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.sdk.kit.sdk.PluginEntry;

public class ChatPlugin extends PluginEntry {

	private static PluginEntry mPlugin = new ChatPlugin();
	private ChatPlugin() {
		super(ChatPluginExport.class);
	}
	
	public static PluginEntry getInstance() {
		return mPlugin;
	}
	
	/**
	 * Tries the "context" value first, then the "activity" value, then the global FNChat context;
	 * a value of the wrong type is passed over, and null is returned when no source yields a
	 * Context.
	 */
	public static Context getContext(ChatParam param) {
		Object obj = null;
		if (param != null) {
			obj = param.getObj("context");
			if (obj == null || !(obj instanceof Context)) {
				obj = param.getObj("activity");
			}			
		}
		
		if (obj == null || !(obj instanceof Context)) {
			obj = FNChat.getContext();
		}
		
		if (obj != null && obj instanceof Context) {
			return (Context)obj;
		}
		
		return null;
	}
	
	/**
	 * Uses the same lookup order as getContext but needs an Activity, so a plain Context stored
	 * under "context" is skipped; the fallback is FNChat's current activity.
	 */
	public static Activity getAtivity(ChatParam param) {
		Object obj = null;
		if (param != null) {
			obj = param.getObj("context");
			if (obj == null || !(obj instanceof Activity)) {
				obj = param.getObj("activity");
			}			
		}
		
		if (obj == null || !(obj instanceof Activity)) {
			obj = FNChat.getActivity();
		}
		
		if (obj != null && obj instanceof Activity) {
			return (Activity)obj;
		}
		
		return null;
	}

}

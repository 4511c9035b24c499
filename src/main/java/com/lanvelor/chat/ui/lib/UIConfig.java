/*
 * Keeps UI settings in static maps, with string values and object values stored separately under
 * normalised keys. init stores the context and empties both maps. setConfig handles the "setup"
 * keys on its own path: instead of storing the value, it uses it as a class name and calls that
 * class's static setup(Context) through reflection.
 */
package com.lanvelor.chat.ui.lib;

import android.content.Context;

import com.lanvelor.chat.ui.lib.util.FNLog;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;

public class UIConfig {

	private static final String setup = "setup";
	private static final String setup_old = "setup_skin";

	private static final Map<String, String> mMapConfig = new LinkedHashMap<String, String>();
	private static final Map<String, Object> mMapConfigObj = new LinkedHashMap<String, Object>();

	private static Context mContext = null;

	/**
	 * Removes underscores and lowercases the key, so "Bubble_Max_Width" and "bubblemaxwidth" share
	 * one entry; a null key becomes "".
	 */
	private static String formatKey(String key) {
		return key == null ? "" : key.replace("_", "").toLowerCase();
	}

	/**
	 * The runtime type of defVal picks the parser. "12" with default 0 gives 12, while "abc" fails
	 * to parse and returns 0. For a Boolean, only "true" or "1" in any case give true. A blank
	 * value, a null default or an unlisted type returns defVal.
	 */
	@SuppressWarnings("unchecked")
	public static <T> T getConfig(String key, T defVal) {
		String strVal = getConfig(key);
		try {
			if (strVal != null && strVal.trim().length() > 0) {
				if (defVal instanceof Integer) {
					defVal = (T) Integer.valueOf(strVal);
				} else if (defVal instanceof Boolean) {
					defVal = (T) Boolean
							.valueOf(strVal.equalsIgnoreCase("true")
									|| strVal.equalsIgnoreCase("1"));
				} else if (defVal instanceof Long) {
					defVal = (T) Long.valueOf(strVal);
				} else if (defVal instanceof Float) {
					defVal = (T) Float.valueOf(strVal);
				} else if (defVal instanceof Double) {
					defVal = (T) Double.valueOf(strVal);
				} else if (defVal instanceof String) {
					defVal = (T) strVal;
				}
			}
		} catch (Exception ex) {

		}

		return defVal;
	}

	public static String getConfig(String key) {
		if (key == null) {
			return null;
		}
		String formatKey = formatKey(key);

		return mMapConfig.get(formatKey);
	}

	public static Object getConfigObj(String key) {
		if (key == null) {
			return null;
		}
		String formatKey = formatKey(key);

		return mMapConfigObj.get(formatKey);
	}

	public static void init(final Context context) {
		FNLog.i("UIConfig.init()");

		mContext = context;

		mMapConfig.clear();
		mMapConfigObj.clear();
	}

	/**
	 * After normalisation, "setup" and "setupskin" (from "setup_skin") are routed to setup, and
	 * that value is never stored. The context used is whatever init last stored, which stays null
	 * if init has not run.
	 */
	public static void setConfig(String key, String value) {
		if (key == null) {
			return;
		}

		String formatKey = formatKey(key);

		if (setup.equalsIgnoreCase(formatKey)
				|| formatKey(setup_old).equalsIgnoreCase(formatKey)) {
			setup(mContext, value);
		} else {
			mMapConfig.put(formatKey, value);
		}

	}

	public static void setConfigObj(String key, Object value) {
		if (key == null) {
			return;
		}

		String formatKey = formatKey(key);

		mMapConfigObj.put(formatKey, value);
	}

	// Invokes the static setup(Context) method of the named class.
	private static void setup(Context context, String value) {
		// getMethod finds only a public setup(Context) method, and a null receiver works only when
		// it is static. Any failure, including an exception thrown inside setup, is caught and
		// ignored.
		try {
			Class<?> cls = Class.forName(value);

			Method method = cls.getMethod(setup, Context.class);

			method.invoke(null, context);
		} catch (Exception ex) {

		}
	}

}

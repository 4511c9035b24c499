/*
 * Stand-in for the chat SDK's ChatParam (the SDK is the maker's and not to be had): the key/value
 * bag that the host and the plug-in pass each other, with string values and object values.
 */
package com.lanvelor.chat.sdk.kit;

import java.util.LinkedHashMap;
import java.util.Map;

public class ChatParam {

	private final Map<String, String> mMap = new LinkedHashMap<String, String>();
	private final Map<String, Object> mMapObj = new LinkedHashMap<String, Object>();

	public String get(String key) {
		return mMap.get(key);
	}

	public String get(String key, String defVal) {
		String value = mMap.get(key);
		return value == null ? defVal : value;
	}

	/** A missing or unparsable value gives defVal. */
	public int get(String key, int defVal) {
		try {
			return Integer.parseInt(mMap.get(key).trim());
		} catch (Exception e) {
			return defVal;
		}
	}

	public Object getObj(String key) {
		return mMapObj.get(key);
	}

	public ChatParam put(String key, String value) {
		mMap.put(key, value);
		return this;
	}

	/** The host's way to hand objects such as a Context to the plug-in. */
	public ChatParam putObj(String key, Object value) {
		mMapObj.put(key, value);
		return this;
	}

	public Map<String, String> map() {
		return mMap;
	}

	public Map<String, Object> mapObj() {
		return mMapObj;
	}
}

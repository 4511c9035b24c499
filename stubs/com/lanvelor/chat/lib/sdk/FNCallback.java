/*
 * Stand-in for the chat SDK's FNCallback (the SDK is the maker's and not to be had).
 */
package com.lanvelor.chat.lib.sdk;

public interface FNCallback<T> {
	void callback(int code, String message, T data);
}

/*
 * Stand-in for the chat SDK's ChatBack (the SDK is the maker's and not to be had): how the plug-in
 * answers the host.
 */
package com.lanvelor.chat.sdk.kit;

public interface ChatBack {
	void onBack(int code, String message, ChatParam param);
}

/*
 * Stand-in for the chat SDK's image attachment (the SDK is the maker's and not to be had).
 */
package com.lanvelor.chat.lib.sdk.msg.entity.attach;

public class MsgAttachImage {
	/** Local path of the image file. */
	public String path;
}

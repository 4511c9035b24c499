/*
 * Stand-in for the chat SDK's message entity (the SDK is the maker's and not to be had).
 */
package com.lanvelor.chat.lib.sdk.msg.entity;

public class Msg {
	public Object attach;
}

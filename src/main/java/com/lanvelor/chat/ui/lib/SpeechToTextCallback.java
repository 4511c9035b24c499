/*
 * Turns a speech recognition result into a ChatBack call, passing the code and message through
 * unchanged and the cleaned text under "text".
 */
package com.lanvelor.chat.ui.lib;

import com.lanvelor.chat.lib.sdk.FNCallback;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;

class SpeechToTextCallback implements FNCallback<String> {

	private final ChatBack back;
	
	SpeechToTextCallback(ChatBack callback) {
		back = callback;
	}
	
	@Override
	public void callback(int code, String message, String data) {
		onSpeechResult(code, message, data);
	}

	/**
	 * Null data becomes "". Trimmed text loses one final '，' or ',' only if it is longer than one
	 * character, so "hello，" gives "hello" and a lone "," stays. back is used without a null
	 * check; ChatPluginExport only builds this callback with a non-null back.
	 */
	public void onSpeechResult(int code, String message, String data) {
		ChatParam param = new ChatParam();

		// Strip one trailing full-width or ASCII comma
		String speechResult = data == null ? "" : data.trim();
		if (speechResult.length() > 1
				&& (speechResult.charAt(speechResult.length() - 1) == '\uFF0C' || speechResult
						.charAt(speechResult.length() - 1) == ',')) {
			speechResult = speechResult
					.substring(0, speechResult.length() - 1);
		}
		param.put("text", speechResult);

		back.onBack(code, message, param);
	}

}

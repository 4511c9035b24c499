/*
 * Adapts player events into ChatBack calls, putting the file path that AudioPlayer holds at the
 * moment of each event under "voicePath". The result codes are 2 for start, 1 for completion, 3
 * for stop and -1 for failure.
 */
package com.lanvelor.chat.ui.lib;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.ui.lib.tool.AudioPlayer;
import com.lanvelor.chat.ui.lib.tool.AudioPlayer.AudioPlayerListener;

class PlayVoiceListener implements AudioPlayerListener {

	private final ChatBack back;

	PlayVoiceListener(ChatBack back) {
		this.back = back;
	}

	@Override
	public void onStart() {
		if (back != null) {
			ChatParam param = new ChatParam();
			// The path is read from the player rather than kept here, so it reflects whichever
			// file is loaded when the event fires.
			param.put("voicePath", AudioPlayer.getInstance().getAudioFile());
			back.onBack(2, "onStart", param);
		}
	}

	@Override
	public void onCompletion() {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("voicePath", AudioPlayer.getInstance().getAudioFile());
			back.onBack(1, "onCompletion", param);
		}
	}

	@Override
	public void onStop() {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("voicePath", AudioPlayer.getInstance().getAudioFile());
			back.onBack(3, "onStop", param);
		}
	}

	@Override
	public void onFail() {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("voicePath", AudioPlayer.getInstance().getAudioFile());
			back.onBack(-1, "onFail", param);
		}
	}

}

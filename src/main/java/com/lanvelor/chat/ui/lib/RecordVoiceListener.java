/*
 * Adapts recorder events into ChatBack calls with the result codes 2 start, -2 cancel, -1 fail, 1
 * success and 3 timeout. Start, cancel and failure read the save path from AudioRecorder, while
 * success and timeout use the path and duration that the recorder passes in.
 */
package com.lanvelor.chat.ui.lib;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.ui.lib.tool.AudioRecorder;
import com.lanvelor.chat.ui.lib.tool.AudioRecorder.AudioRecorderListener;

class RecordVoiceListener implements AudioRecorderListener {

	private final ChatBack back;

	RecordVoiceListener(ChatBack back) {
		this.back = back;
	}

	@Override
	public void onStart() {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("savePath",
					AudioRecorder.getInstance().getSavePath());
			back.onBack(2, "onStart", param);
		}
	}

	@Override
	public void onCancel() {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("savePath",
					AudioRecorder.getInstance().getSavePath());
			back.onBack(-2, "onCancel", param);
		}
	}

	@Override
	public void onFail() {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("savePath",
					AudioRecorder.getInstance().getSavePath());
			back.onBack(-1, "onFail", param);
		}
	}

	@Override
	public void onSucc(String savePath, long duration) {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("savePath", savePath);
			param.put("duration", "" + duration);
			back.onBack(1,
					"onCompletion", param);
		}
	}

	@Override
	public void onTimeOut(String savePath, long duration, int maxTime) {
		if (back != null) {
			ChatParam param = new ChatParam();
			param.put("savePath", savePath);
			param.put("duration", "" + duration);
			param.put("maxTime", "" + maxTime);
			back.onBack(3, "onTimeOut",
					param);
		}
	}

}

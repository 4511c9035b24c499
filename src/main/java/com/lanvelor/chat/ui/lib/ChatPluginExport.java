/*
 * Implements the commands the plugin exports, each taking a ChatParam and a ChatBack, by
 * delegating to the AudioRecorder, AudioPlayer, SpeechToText and UIConfig singletons. Most
 * commands report 1/"succ" through back once they have delegated; the playback and recording
 * starters report -1 with a message when the path is empty. The query methods return their answer
 * as a String and send only "succ" with null data to back. Listener setters wrap back in adapter
 * classes, so later player, recorder and recognition events reach the same callback. init must run
 * before setUIConfig, because UIConfig.init clears all stored settings.
 */
package com.lanvelor.chat.ui.lib;

import android.content.Context;

import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.ui.lib.tool.AudioPlayer;
import com.lanvelor.chat.ui.lib.tool.AudioRecorder;
import com.lanvelor.chat.ui.lib.util.ThreadUtil;
import com.lanvelor.chat.ui.lib.util.speech2text.SpeechToText;

import java.util.Map;
import java.util.Set;

public class ChatPluginExport {

	/**
	 * Recognition runs only when back is non-null, since the text is delivered solely through
	 * SpeechToTextCallback; when unset, the format defaults to "amr" and the rate to 8000.
	 */
	public void baiduSpeechToText(ChatParam param, ChatBack back) {
		if (back != null) {
			String savePath = param.get("voicePath", "");
			String format = param.get("format", "amr");
			int rate = param.get("rate", 8000);
			SpeechToText.getInstance().speechToText(savePath, format, rate,
					new SpeechToTextCallback(back));
		}
	}

	public void cancelRecordVoice(ChatParam param, ChatBack back) {
		AudioRecorder.getInstance().cancel();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
	}

	public void finishRecordVoice(ChatParam param, ChatBack back) {
		AudioRecorder.getInstance().finish();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
	}

	public String getPlayingVoicePath(ChatParam param, ChatBack back) {
		if (back != null) {
			back.onBack(1, "succ", null);
		}
		return AudioPlayer.getInstance().getAudioFile();
	}

	/**
	 * The amplitude is turned into decimal text, so an amplitude of 1234 is returned as "1234".
	 */
	public String getRecordVoiceAmplitude(ChatParam param, ChatBack back) {
		int ret = AudioRecorder.getInstance().getAmplitude();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
		return "" + ret;
	}

	public String getRecordingSavePath(ChatParam param, ChatBack back) {
		if (back != null) {
			back.onBack(1, "succ", null);
		}
		return AudioRecorder.getInstance().getSavePath();
	}

	/**
	 * Resolves the context, sets up ThreadUtil and UIConfig with it, and then hands the two
	 * recognition keys to SpeechToText.
	 */
	public void init(ChatParam param, ChatBack back) {
		Context context = ChatPlugin.getContext(param);
		ThreadUtil.init(context);
		UIConfig.init(context);
		
		String baiduApiKey = param.get("baiduApiKey");
		String baiduSecretKey = param.get("baiduSecretKey");
		SpeechToText.getInstance().init(baiduApiKey, baiduSecretKey);
		
		if (back != null) {
			back.onBack(1, "succ", null);
		}
	}

	public String isPlayingVoice(ChatParam param, ChatBack back) {
		boolean ret = AudioPlayer.getInstance().isPlaying();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
		return "" + ret;
	}

	public String isRecordingVoice(ChatParam param, ChatBack back) {
		boolean ret = AudioRecorder.getInstance().isRecording();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
		return "" + ret;
	}

	/**
	 * Only acknowledges the call; nothing is released here.
	 */
	public void release(ChatBack back) {

		if (back != null) {
			back.onBack(1, "succ", null);
		}
	}

	/**
	 * A null back removes the current playback listener, and a non-null one replaces it.
	 */
	public void setPlayVoiceListener(ChatParam param, ChatBack back) {
		if (back == null) {
			AudioPlayer.getInstance().setListener(null);
		} else {
			AudioPlayer.getInstance().setListener(new PlayVoiceListener(back));
		}
	}

	public void setRecordVoiceListener(ChatParam param, ChatBack back) {
		if (back == null) {
			AudioRecorder.getInstance().setListener(null);
		} else {
			AudioRecorder.getInstance()
					.setListener(new RecordVoiceListener(back));
		}
	}

	/**
	 * String entries are applied before object entries, so a "setup" string key runs its class's
	 * setup before any object value is stored; on success back receives the same param.
	 */
	public void setUIConfig(ChatParam param, ChatBack back) {
		if (param != null) {
			Set<Map.Entry<String, String>> entrySet = param.map().entrySet();
			if (entrySet != null) {
				for (Map.Entry<String, String> entry : entrySet) {
					UIConfig.setConfig(entry.getKey(), entry.getValue());
				}
			}
			
			Set<Map.Entry<String, Object>> entrySet2 = param.mapObj().entrySet();
			if (entrySet2 != null) {
				for (Map.Entry<String, Object> entry : entrySet2) {
					UIConfig.setConfigObj(entry.getKey(), entry.getValue());
				}
			}
		}
		
		if (back != null) {
			back.onBack(1, "succ", param);
		}
	}

	/**
	 * An empty or absent voicePath reports -1 and starts no playback.
	 */
	public void startPlayVoice(ChatParam param, ChatBack back) {

		String paramVal = param.get("voicePath",
				"");
		if (paramVal == null || paramVal.isEmpty()) {
			if (back != null) {
				back.onBack(-1, "voicePath参数为空", null);
			}
		} else {
			AudioPlayer.getInstance().play(paramVal);
			if (back != null) {
				back.onBack(1, "succ", null);
			}
		}
	}

	public void startRecordVoice(ChatParam param, ChatBack back) {

		String paramVal = param.get("savePath", "");
		// When timeOutMs is not given, recording is capped at 30 * 1000 = 30000 ms.
		int timeOutMs = param.get("timeOutMs", 30 * 1000);
		if (paramVal == null || paramVal.isEmpty()) {
			if (back != null) {
				back.onBack(-1, "savePath参数为空", null);
			}
		} else {
			AudioRecorder.getInstance().record(paramVal, timeOutMs);
			if (back != null) {
				back.onBack(1, "succ", null);
			}
		}

	}

	public void stopPlayVoice(ChatParam param, ChatBack back) {
		AudioPlayer.getInstance().stop();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
	}

	public void stopRecordVoice(ChatParam param, ChatBack back) {
		AudioRecorder.getInstance().stop();
		if (back != null) {
			back.onBack(1, "succ", null);
		}
	}

}

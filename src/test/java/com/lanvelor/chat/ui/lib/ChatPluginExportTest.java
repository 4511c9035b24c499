/*
 * Tests the plug-in's exports as a host would, calling them by name through ChatPlugin.call and
 * collecting each answer in an Answers object. Before each test, an Activity is given to FNChat
 * and to the init export, which must answer 1. The tests cover how contexts are found, how
 * setUIConfig stores and clears settings, and how recording and playback report through their
 * listeners. Recorder and player state is read from Robolectric shadows.
 */
package com.lanvelor.chat.ui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.media.MediaRecorder;
import android.os.Looper;

import com.lanvelor.chat.lib.sdk.FNChat;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.ui.lib.tool.AudioRecorder;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowMediaRecorder;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class ChatPluginExportTest {

	/** Every answer the host hears. */
	static class Answers implements ChatBack {
		/**
		 * The three lists grow together, so index n in each describes the nth answer.
		 */
		final List<Integer> codes = new ArrayList<>();
		final List<String> messages = new ArrayList<>();
		final List<ChatParam> params = new ArrayList<>();

		@Override
		public void onBack(int code, String message, ChatParam param) {
			codes.add(code);
			messages.add(message);
			params.add(param);
		}

		int lastCode() {
			return codes.get(codes.size() - 1);
		}

		/**
		 * Reads from the last answer's param, which must not be null.
		 */
		String last(String key) {
			return params.get(params.size() - 1).get(key);
		}
	}

	static Object call(String name, ChatParam param, ChatBack back) throws Exception {
		return ChatPlugin.getInstance().call(name, param, back);
	}

	/**
	 * mRecorder is private to AudioRecorder, so reflection reads whichever MediaRecorder the
	 * singleton holds at that moment; its shadow lets a test fire recorder events.
	 */
	static MediaRecorder currentRecorder() throws Exception {
		Field field = AudioRecorder.class.getDeclaredField("mRecorder");
		field.setAccessible(true);
		return (MediaRecorder) field.get(AudioRecorder.getInstance());
	}

	/**
	 * Set by setup. setUIConfigStoresAndInitClears passes this class's name under "setup_skin",
	 * expects the activity to arrive here, and expects that key itself not to be stored.
	 */
	static Context setupContext;

	/** Called by name through a "setup" entry of setUIConfig. */
	public static void setup(Context context) {
		setupContext = context;
	}

	private Activity activity;
	private File dir;

	@Before
	public void setUp() throws Exception {
		activity = Robolectric.buildActivity(Activity.class).setup().get();
		FNChat.init(activity);
		dir = activity.getFilesDir();
		Answers answers = new Answers();
		call("init", new ChatParam().putObj("activity", activity), answers);
		assertEquals(1, answers.lastCode());
	}

	@Test
	public void contextIsFoundInOrder() {
		Context app = activity.getApplicationContext();
		ChatParam param = new ChatParam().putObj("context", app).putObj("activity", activity);
		// A real Context under "context" wins over the activity.
		assertSame(app, ChatPlugin.getContext(param));
		assertSame(activity, ChatPlugin.getAtivity(param));
		// A "context" value that is not a Context is skipped, and the activity given in setUp is
		// returned instead.
		assertSame(activity, ChatPlugin.getContext(new ChatParam().putObj("context", "no context")));
		FNChat.init(app);
		// Once FNChat holds the application context, no activity is found from an empty param.
		assertNull(ChatPlugin.getAtivity(new ChatParam()));
	}

	@Test
	public void setUIConfigStoresAndInitClears() throws Exception {
		ChatParam param = new ChatParam().put("Max_Count", "12").put("flag", "1").put("ratio", "x")
				.put("setup_skin", getClass().getName()).putObj("Big_Obj", this);
		Answers answers = new Answers();
		call("setUIConfig", param, answers);
		assertEquals(1, answers.lastCode());
		// Lookups ignore case and underscores, and the stored text is converted to the default's
		// type: "12" becomes 12 and "1" becomes true.
		assertEquals(Integer.valueOf(12), UIConfig.getConfig("maxcount", 0));
		assertEquals(Boolean.TRUE, UIConfig.getConfig("FLAG", false));
		// Text that cannot be read as the default's type, here "x" for a float, gives the default
		// back.
		assertEquals(Float.valueOf(2f), UIConfig.getConfig("ratio", 2f));
		assertEquals("d", UIConfig.getConfig("missing", "d"));
		assertSame(this, UIConfig.getConfigObj("bigobj"));
		assertSame(activity, setupContext);
		assertNull(UIConfig.getConfig("setupskin"));

		// init with an empty param and no callback clears both the text and the object settings.
		call("init", new ChatParam(), null);
		assertNull(UIConfig.getConfig("maxcount"));
		assertNull(UIConfig.getConfigObj("bigobj"));
	}

	@Test
	public void recordFinishAndCancel() throws Exception {
		Answers back = new Answers();
		Answers listener = new Answers();
		call("setRecordVoiceListener", null, listener);
		// Without savePath the start fails with -1 and the listener hears nothing.
		call("startRecordVoice", new ChatParam(), back);
		assertEquals(-1, back.lastCode());
		assertTrue(listener.codes.isEmpty());

		String path = new File(dir, "voice/a.amr").getPath();
		call("startRecordVoice", new ChatParam().put("savePath", path), back);
		assertEquals(1, back.lastCode());
		// Listener code 2 marks a started recording; the queries answer with strings, not booleans
		// or numbers.
		assertEquals(2, listener.lastCode());
		assertEquals("true", call("isRecordingVoice", null, null));
		assertEquals("0", call("getRecordVoiceAmplitude", null, null));
		assertEquals(path, call("getRecordingSavePath", null, null));
		// Waiting a little over a second makes the reported duration "1", and completion is the
		// listener's second answer after the start's code 2.
		Thread.sleep(1100);
		call("finishRecordVoice", null, back);
		assertEquals(1, listener.lastCode());
		assertEquals("onCompletion", listener.messages.get(1));
		assertEquals(path, listener.last("savePath"));
		assertEquals("1", listener.last("duration"));
		assertEquals("false", call("isRecordingVoice", null, null));
		assertTrue(new File(path).exists());

		String second = new File(dir, "voice/b.amr").getPath();
		call("startRecordVoice", new ChatParam().put("savePath", second), back);
		call("cancelRecordVoice", null, back);
		// Cancelling reports -2 and removes the partial file.
		assertEquals(-2, listener.lastCode());
		assertFalse(new File(second).exists());
	}

	@Test
	public void recordTimesOut() throws Exception {
		Answers listener = new Answers();
		call("setRecordVoiceListener", null, listener);
		String path = new File(dir, "c.amr").getPath();
		call("startRecordVoice", new ChatParam().put("savePath", path).put("timeOutMs", "5000"), null);
		MediaRecorder recorder = currentRecorder();
		// Firing the max-duration info through the shadow's listener ends the recording without
		// waiting. The listener answers 3 with the path and the timeout as maxTime.
		shadowOf(recorder).getInfoListener().onInfo(recorder, MediaRecorder.MEDIA_RECORDER_INFO_MAX_DURATION_REACHED, 0);
		assertEquals(3, listener.lastCode());
		assertEquals(path, listener.last("savePath"));
		assertEquals("5000", listener.last("maxTime"));
		assertEquals("false", call("isRecordingVoice", null, null));
	}

	/** A device's recorder, whose stop throws when nothing was recorded yet. */
	@Implements(MediaRecorder.class)
	public static class StopFailsRecorder extends ShadowMediaRecorder {
		/**
		 * Replacing stop with one that always throws lets recorderIsReleasedWhenStopFails check
		 * that finishRecordVoice still releases the recorder.
		 */
		@Implementation
		@Override
		protected void stop() {
			throw new RuntimeException("stop failed");
		}
	}

	@Test
	@Config(shadows = StopFailsRecorder.class)
	public void recorderIsReleasedWhenStopFails() throws Exception {
		call("startRecordVoice", new ChatParam().put("savePath", new File(dir, "e.amr").getPath()), null);
		MediaRecorder recorder = currentRecorder();
		call("finishRecordVoice", null, null);
		assertEquals(ShadowMediaRecorder.STATE_RELEASED, shadowOf(recorder).getState());
	}

	@Test
	public void playStopCompleteAndFail() throws Exception {
		List<ShadowMediaPlayer> players = new ArrayList<>();
		// Collects the shadow of every player created, so the state of the last one can be
		// checked.
		ShadowMediaPlayer.setCreateListener((player, shadow) -> players.add(shadow));
		String path = new File(dir, "p.amr").getPath();
		// The shadow player only accepts sources with media info, here 1500 ms long; unknown.amr
		// gets none.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(path), new ShadowMediaPlayer.MediaInfo(1500, 0));
		Answers back = new Answers();
		Answers listener = new Answers();
		call("setPlayVoiceListener", null, listener);
		call("startPlayVoice", new ChatParam(), back);
		assertEquals(-1, back.lastCode());
		assertTrue(listener.codes.isEmpty());

		call("startPlayVoice", new ChatParam().put("voicePath", path), back);
		assertEquals(1, back.lastCode());
		assertEquals(2, listener.lastCode());
		assertEquals("true", call("isPlayingVoice", null, null));
		assertEquals(path, call("getPlayingVoicePath", null, null));
		// Two seconds on the main looper pass the 1500 ms duration, so the listener hears
		// completion as 1.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
		assertEquals(1, listener.lastCode());
		assertEquals("false", call("isPlayingVoice", null, null));

		call("startPlayVoice", new ChatParam().put("voicePath", path), null);
		call("stopPlayVoice", null, back);
		assertEquals(3, listener.lastCode());
		call("startPlayVoice", new ChatParam().put("voicePath", path), null);
		// Starting a recording stops the playback, which the listener hears as 3, the same code as
		// an explicit stop.
		call("startRecordVoice", new ChatParam().put("savePath", new File(dir, "d.amr").getPath()), null);
		assertEquals(3, listener.lastCode());
		assertEquals("false", call("isPlayingVoice", null, null));
		call("cancelRecordVoice", null, null);

		call("startPlayVoice", new ChatParam().put("voicePath", new File(dir, "unknown.amr").getPath()), null);
		// A source without media info fails with -1, and that player is released, reaching END.
		assertEquals(-1, listener.lastCode());
		assertEquals(ShadowMediaPlayer.State.END, players.get(players.size() - 1).getState());
		call("startPlayVoice", new ChatParam().put("voicePath", path), null);
		// Setting a new listener stops the current playback, and the stop is reported to the old
		// listener.
		call("setPlayVoiceListener", null, new Answers());
		assertEquals(3, listener.lastCode());
	}

	@Test
	public void releaseAnswers() throws Exception {
		Answers back = new Answers();
		call("release", null, back);
		assertEquals(1, back.lastCode());
	}
}

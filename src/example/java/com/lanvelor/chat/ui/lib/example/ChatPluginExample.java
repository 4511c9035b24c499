/*
 * Walks the plug-in through one full session in a single test: it starts a local SpeechServer and
 * points the speech addresses at it. It then records, plays and transcribes voice files through
 * named exports, and finally releases. Every answer goes through a printing callback, so the
 * console shows the order in which exports and listeners respond. The order matters: init supplies
 * the keys, setUIConfig the addresses, and release comes only after the last asynchronous answer.
 * The widgets are drawn last, on the same Activity.
 */
package com.lanvelor.chat.ui.lib.example;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Looper;
import android.text.InputFilter;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lanvelor.chat.lib.sdk.FNChat;
import com.lanvelor.chat.sdk.kit.ChatBack;
import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.ui.lib.ChatPlugin;
import com.lanvelor.chat.ui.lib.util.EditTextLengthFilter;
import com.lanvelor.chat.ui.lib.widget.common.flowlayout.FNFlowLayout;
import com.lanvelor.chat.ui.lib.widget.common.flowlayout.FNTagView;
import com.lanvelor.chat.ui.lib.widget.common.listview.HorizontalListView;
import com.lanvelor.chat.ui.lib.widget.common.listview.LoadMoreListView;
import com.lanvelor.chat.ui.lib.widget.common.pull.PullLayout;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.nio.file.Files;
import java.nio.file.StandardCopyOption;
import java.time.Duration;

import speechservice.SpeechServer;

/**
 * The host's part, under Robolectric: gives FNChat an Activity, calls the plug-in's exports by name
 * and prints every answer, then draws one screen of the widgets to target/example-screen.png.
 * Run: mvn test -Dtest=ChatPluginExample
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ChatPluginExample {

	/**
	 * Builds a callback that prints the export name, the code and the message, plus the parameter
	 * map when one is given; a null param adds nothing.
	 */
	private static ChatBack printer(final String name) {
		return new ChatBack() {
			@Override
			public void onBack(int code, String message, ChatParam param) {
				System.out.println(name + " -> " + code + " " + message + (param == null ? "" : " " + param.map()));
			}
		};
	}

	/**
	 * Each export called this way answers through a printer labelled with its own name. The value
	 * call returns is handed back, so synchronous queries such as isRecordingVoice can be printed
	 * too.
	 */
	private static Object call(String name, ChatParam param) throws Exception {
		return ChatPlugin.getInstance().call(name, param, printer(name));
	}

	@Test
	public void run() throws Exception {
		Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
		FNChat.init(activity);
		// The server gets the same two keys that init passes on below. Its real port is read from
		// getPort, not taken from the 0 given here.
		SpeechServer server = new SpeechServer(0, "example-api-key", "example-secret-key");
		String base = "http://127.0.0.1:" + server.getPort();

		call("init", new ChatParam().put("baiduApiKey", "example-api-key").put("baiduSecretKey", "example-secret-key"));
		// These keys are SpeechToText's KEY_TOKEN_URL and KEY_SPEECH_URL, so token and recognition
		// requests go to the local server instead of the defaults.
		call("setUIConfig", new ChatParam().put("baidu_token_url", base + "/oauth/2.0/token")
				.put("baidu_speech_url", base + "/server_api"));

		String voice = new File(activity.getFilesDir(), "voice/example.amr").getPath();
		// Set before recording starts, so the listener's start and completion answers are printed.
		ChatPlugin.getInstance().call("setRecordVoiceListener", null, printer("record listener"));
		call("startRecordVoice", new ChatParam().put("savePath", voice).put("timeOutMs", "60000"));
		System.out.println("isRecordingVoice = " + call("isRecordingVoice", null));
		call("finishRecordVoice", null);

		// ShadowMediaPlayer only plays sources it has media info for; this one lasts 1500 ms with
		// no preparation delay.
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(voice), new ShadowMediaPlayer.MediaInfo(1500, 0));
		ChatPlugin.getInstance().call("setPlayVoiceListener", null, printer("play listener"));
		call("startPlayVoice", new ChatParam().put("voicePath", voice));
		// Advancing the main looper's clock by 2 seconds passes the 1500 ms duration, so the play
		// listener prints its completion.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

		File spoken = new File(activity.getFilesDir(), "hello.amr");
		// The speech export reads the recording from a file path, so the bundled resource is
		// copied into the files directory first, replacing any earlier copy.
		try (InputStream in = getClass().getResourceAsStream("/hello.amr")) {
			Files.copy(in, spoken.toPath(), StandardCopyOption.REPLACE_EXISTING);
		}
		final boolean[] answered = {false};
		ChatPlugin.getInstance().call("baiduSpeechToText", new ChatParam().put("voicePath", spoken.getPath()),
				new ChatBack() {
					@Override
					public void onBack(int code, String message, ChatParam param) {
						printer("baiduSpeechToText").onBack(code, message, param);
						answered[0] = true;
					}
				});
		// Waits at most 600 × 50 ms = 30 seconds. An answer posted to the main looper runs only
		// when the looper is idled, so each pass idles it, and the loop ends as soon as the
		// callback has set the flag.
		for (int i = 0; i < 600 && !answered[0]; i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		call("release", null);
		server.stop();

		drawScreen(activity);
	}

	/**
	 * Stacks a pulled list, a horizontal list, a tag flow and a length-filtered edit box in a
	 * white vertical layout. It makes that the Activity's content and saves the decor view as a
	 * PNG.
	 */
	private static void drawScreen(Activity activity) throws Exception {
		LinearLayout screen = new LinearLayout(activity);
		screen.setOrientation(LinearLayout.VERTICAL);
		screen.setBackgroundColor(0xffffffff);

		String[] rows = {"Message one", "Message two", "Message three", "Message four"};
		PullLayout pull = new PullLayout(activity);
		LoadMoreListView list = new LoadMoreListView(activity);
		list.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1, rows));
		pull.addView(list);
		screen.addView(pull, new LinearLayout.LayoutParams(-1, 200));

		HorizontalListView horizontal = new HorizontalListView(activity);
		horizontal.setAdapter(new ArrayAdapter<String>(activity, android.R.layout.simple_list_item_1,
				new String[] {"Photo", "Voice", "File", "Place", "Card"}));
		screen.addView(horizontal, new LinearLayout.LayoutParams(-1, 60));

		FNFlowLayout flow = new FNFlowLayout(activity);
		String[] tags = {"Friends", "Work", "Family", "Sports", "Travel", "Music"};
		for (int i = 0; i < tags.length; i++) {
			FNTagView tag = new FNTagView(activity);
			StateListDrawable background = new StateListDrawable();
			// The checked entry is added before the empty state set because StateListDrawable uses
			// the first matching entry, and an empty set matches every state.
			background.addState(new int[] {android.R.attr.state_checked}, new ColorDrawable(0xff2e7d32));
			background.addState(new int[0], new ColorDrawable(0xffe0e0e0));
			tag.setBackground(background);
			tag.setPadding(12, 8, 12, 8);
			TextView text = new TextView(activity);
			text.setText(tags[i]);
			// Only the tag at index 1 is checked, so it alone shows white text on the green
			// checked background.
			text.setTextColor(i == 1 ? 0xffffffff : 0xff212121);
			tag.addView(text);
			tag.setChecked(i == 1);
			flow.addView(tag);
		}
		screen.addView(flow, new LinearLayout.LayoutParams(-1, -2));

		EditText edit = new EditText(activity);
		edit.setFilters(new InputFilter[] {new EditTextLengthFilter(20)});
		edit.setText("Type a message");
		screen.addView(edit, new LinearLayout.LayoutParams(-1, -2));

		activity.setContentView(screen);
		// Idling the main looper runs the layout pass, so the decor view has a width and height
		// before the bitmap is sized from them.
		shadowOf(Looper.getMainLooper()).idle();
		View root = activity.getWindow().getDecorView();
		Bitmap bitmap = Bitmap.createBitmap(root.getWidth(), root.getHeight(), Bitmap.Config.ARGB_8888);
		root.draw(new Canvas(bitmap));
		File png = new File("target/example-screen.png");
		try (FileOutputStream out = new FileOutputStream(png)) {
			bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		System.out.println("screen saved to " + png.getAbsolutePath());
	}
}

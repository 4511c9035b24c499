/*
 * Tests the plug-in's speech-to-text export two ways: end to end against a local SpeechServer, and
 * by feeding the result callback directly. Each test starts a server on a free port with the key
 * pair "api-key"/"secret-key" and stops it afterwards. recognize makes three export calls in
 * order: init with the application context and a secret key, setUIConfig pointing the token and
 * speech URLs at that server, then baiduSpeechToText. It then waits for exactly one answer.
 */
package com.lanvelor.chat.ui.lib;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.os.Looper;

import com.lanvelor.chat.sdk.kit.ChatParam;
import com.lanvelor.chat.ui.lib.ChatPluginExportTest.Answers;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import speechservice.SpeechServer;

@RunWith(RobolectricTestRunner.class)
public class SpeechToTextTest {

	private SpeechServer server;

	@Before
	public void setUp() throws Exception {
		// Port 0 makes the system pick a free port, which getPort reports later. The key pair must
		// match what recognize sends, or the token request is refused.
		server = new SpeechServer(0, "api-key", "secret-key");
	}

	@After
	public void tearDown() {
		server.stop();
	}

	private Answers recognize(String secretKey, String voicePath) throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		// The secret key given here reaches the token request, so "wrong-key" makes the server
		// answer with invalid_client.
		ChatPluginExportTest.call("init", new ChatParam().putObj("context", app)
				.put("baiduApiKey", "api-key").put("baiduSecretKey", secretKey), null);
		String base = "http://127.0.0.1:" + server.getPort();
		ChatPluginExportTest.call("setUIConfig", new ChatParam().put("baidu_token_url", base + "/oauth/2.0/token")
				.put("baiduSpeechUrl", base + "/server_api"), null);
		Answers answers = new Answers();
		ChatPluginExportTest.call("baiduSpeechToText", new ChatParam().put("voicePath", voicePath), answers);
		// The loop polls for up to 600 × 50 ms = 30 s. Each pass idles the main looper so
		// callbacks posted there can run, and the loop ends once any code has arrived.
		for (int i = 0; i < 600 && answers.codes.isEmpty(); i++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
		// Exactly one answer is required, so a callback that fires twice fails here.
		assertEquals(1, answers.codes.size());
		return answers;
	}

	@Test
	public void spokenFileGivesText() throws Exception {
		Answers answers = recognize("secret-key", getClass().getResource("/hello.amr").getPath());
		assertEquals(answers.messages.toString(), 1, answers.lastCode());
		String text = answers.last("text");
		assertFalse(text.isEmpty());
		// The server always appends a full-width comma to its result, so this checks that the
		// plug-in strips it.
		assertFalse(text.endsWith("\uFF0C") || text.endsWith(","));
	}

	@Test
	public void wrongKeyAndMissingFileFail() throws Exception {
		Answers answers = recognize("wrong-key", getClass().getResource("/hello.amr").getPath());
		assertEquals(-1, answers.lastCode());
		assertTrue(answers.messages.get(0).contains("invalid_client"));
		// A file that does not exist must also end with code -1.
		assertEquals(-1, recognize("secret-key", "/no/such/file.amr").lastCode());
	}

	@Test
	public void oneTrailingCommaIsStripped() {
		Answers answers = new Answers();
		SpeechToTextCallback callback = new SpeechToTextCallback(answers);
		// The assertions fix the rule: surrounding spaces are trimmed, then one trailing ASCII or
		// full-width comma is removed. So " hello，" gives "hello", "a,," keeps one comma, and a
		// lone "," stays as it is. A failure with null data gives "".
		callback.callback(1, "succ", " hello\uFF0C ");
		assertEquals("hello", answers.last("text"));
		callback.callback(1, "succ", "a,,");
		assertEquals("a,", answers.last("text"));
		callback.callback(1, "succ", ",");
		assertEquals(",", answers.last("text"));
		callback.callback(-1, "fail", null);
		assertEquals("", answers.last("text"));
	}
}

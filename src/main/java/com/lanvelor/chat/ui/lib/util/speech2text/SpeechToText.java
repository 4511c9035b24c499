/*
 * Turns a recorded audio file into text with two HTTP POSTs: a client-credentials request that
 * yields an access token, then a JSON request carrying the Base64 audio and that token.
 * speechToText does the work on ThreadUtil's background pool and answers exactly once on the main
 * thread, with 1 and the text or -1 and the exception message. The singleton holds the keys, the
 * cached token and its expiry, so init must set the keys before the first request; new keys drop
 * the cached token. Both addresses are read from UIConfig on every request, falling back to fixed
 * defaults when unset.
 */
package com.lanvelor.chat.ui.lib.util.speech2text;

import android.util.Base64;

import com.lanvelor.chat.lib.sdk.FNCallback;
import com.lanvelor.chat.ui.lib.UIConfig;
import com.lanvelor.chat.ui.lib.util.ThreadUtil;

import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLEncoder;
import java.util.UUID;

/**
 * Speech to text through the speech service's REST API: an OAuth client-credentials token, then
 * the recording posted as JSON. The two addresses are UIConfig settings.
 */
public class SpeechToText {

	public static final String KEY_TOKEN_URL = "baidu_token_url";
	public static final String KEY_SPEECH_URL = "baidu_speech_url";
	private static final String DEFAULT_TOKEN_URL = "https://aip.baidubce.com/oauth/2.0/token";
	private static final String DEFAULT_SPEECH_URL = "http://vop.baidu.com/server_api";

	private static final SpeechToText mInstance = new SpeechToText();

	public static SpeechToText getInstance() {
		return mInstance;
	}

	/**
	 * Created once with the singleton and sent as cuid with every recognition request.
	 */
	private final String mCuid = UUID.randomUUID().toString();
	private String mApiKey = null;
	private String mSecretKey = null;
	private String mToken = null;
	private long mTokenExpiresAt = 0;

	private SpeechToText() {
	}

	public synchronized void init(String apiKey, String secretKey) {
		mApiKey = apiKey;
		mSecretKey = secretKey;
		mToken = null;
	}

	/**
	 * Answers on the main thread: 1 with the text, or -1 with the reason.
	 */
	public void speechToText(final String path, final String format, final int rate,
			final FNCallback<String> callback) {
		ThreadUtil.runInBackground(new Runnable() {
			@Override
			public void run() {
				int code = 1;
				String message = "succ";
				String text = null;
				try {
					// Every failure lands here: file, token, HTTP or a non-zero err_no. The
					// message may be null when the exception carries none.
					text = recognize(path, format, rate);
				} catch (Exception e) {
					code = -1;
					message = e.getMessage();
				}
				final int backCode = code;
				final String backMessage = message;
				final String backText = text;
				ThreadUtil.runOnMainThread(new Runnable() {
					@Override
					public void run() {
						callback.callback(backCode, backMessage, backText);
					}
				});
			}
		});
	}

	private String recognize(String path, String format, int rate) throws Exception {
		File file = new File(path);
		// Only a regular file passes; a missing path or a directory ends the request with -1
		// before any network call.
		if (!file.isFile()) {
			throw new Exception("file not found: " + path);
		}
		byte[] speech = readAll(new FileInputStream(file));

		JSONObject request = new JSONObject();
		request.put("format", format);
		request.put("rate", rate);
		request.put("channel", 1);
		request.put("cuid", mCuid);
		request.put("token", getToken());
		// len is the raw byte count, not the Base64 length; NO_WRAP keeps the encoded audio free
		// of line breaks.
		request.put("len", speech.length);
		request.put("speech", Base64.encodeToString(speech, Base64.NO_WRAP));

		JSONObject answer = post(UIConfig.getConfig(KEY_SPEECH_URL, DEFAULT_SPEECH_URL),
				"application/json", request.toString());
		// A missing err_no reads as -1 and so also fails.
		if (answer.optInt("err_no", -1) != 0) {
			throw new Exception(answer.optInt("err_no", -1) + " " + answer.optString("err_msg"));
		}
		return answer.getJSONArray("result").getString(0);
	}

	/** Reuses the token until it expires. */
	private synchronized String getToken() throws Exception {
		// The expiry is the fetch time plus expires_in seconds; 2592000 keeps the token for
		// 2592000000 ms. Without expires_in the expiry equals the fetch time, so the next call
		// fetches again.
		if (mToken == null || System.currentTimeMillis() >= mTokenExpiresAt) {
			String body = "grant_type=client_credentials&client_id="
					+ URLEncoder.encode("" + mApiKey, "UTF-8") + "&client_secret="
					+ URLEncoder.encode("" + mSecretKey, "UTF-8");
			JSONObject answer = post(UIConfig.getConfig(KEY_TOKEN_URL, DEFAULT_TOKEN_URL),
					"application/x-www-form-urlencoded", body);
			if (!answer.has("access_token")) {
				throw new Exception(answer.optString("error") + " "
						+ answer.optString("error_description"));
			}
			mToken = answer.getString("access_token");
			mTokenExpiresAt = System.currentTimeMillis() + answer.optLong("expires_in") * 1000;
		}
		return mToken;
	}

	private static JSONObject post(String url, String contentType, String body) throws Exception {
		HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
		try {
			connection.setConnectTimeout(10000);
			connection.setReadTimeout(60000);
			connection.setDoOutput(true);
			connection.setRequestMethod("POST");
			connection.setRequestProperty("Content-Type", contentType);
			OutputStream out = connection.getOutputStream();
			out.write(body.getBytes("UTF-8"));
			out.close();
			// Responses with status 400 or above are read from the error stream, so a JSON error
			// body still reaches the callers' checks instead of failing in getInputStream.
			InputStream in = connection.getResponseCode() < 400 ? connection.getInputStream()
					: connection.getErrorStream();
			return new JSONObject(new String(readAll(in), "UTF-8"));
		} finally {
			connection.disconnect();
		}
	}

	private static byte[] readAll(InputStream in) throws Exception {
		try {
			ByteArrayOutputStream out = new ByteArrayOutputStream();
			byte[] buffer = new byte[8192];
			// Reads 8 KB at a time until end of stream, and the finally closes the stream even
			// when reading fails.
			for (int n; (n = in.read(buffer)) > 0;) {
				out.write(buffer, 0, n);
			}
			return out.toByteArray();
		} finally {
			in.close();
		}
	}
}

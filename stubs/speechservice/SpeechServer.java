/*
 * Stand-in for the speech service that SpeechToText talks to (the public service can't be reached
 * here): a small local HTTP server that speaks the same REST protocol. It hands out tokens to the
 * one key pair it was started with, converts the posted audio with sox to 16 kHz mono 16-bit wav
 * and recognises it with Debian's pocketsphinx_continuous (English model).
 *
 * Start: java -cp target/classes speechservice.SpeechServer PORT API_KEY SECRET_KEY
 * Token address: http://127.0.0.1:PORT/oauth/2.0/token, speech: http://127.0.0.1:PORT/server_api
 */
package speechservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class SpeechServer {

	private static final Pattern JSON_FIELD =
			Pattern.compile("\"(\\w+)\"\\s*:\\s*(?:\"((?:[^\"\\\\]|\\\\.)*)\"|(-?[0-9.]+))");
	private static final String[] REQUIRED = {"format", "rate", "channel", "cuid", "token", "len", "speech"};

	private final String apiKey;
	private final String secretKey;
	private final Set<String> tokens = ConcurrentHashMap.newKeySet();
	private final HttpServer server;

	public SpeechServer(int port, String apiKey, String secretKey) throws IOException {
		this.apiKey = apiKey;
		this.secretKey = secretKey;
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/oauth/2.0/token", this::token);
		server.createContext("/server_api", this::recognize);
		server.start();
	}

	public int getPort() {
		return server.getAddress().getPort();
	}

	public void stop() {
		server.stop(0);
	}

	private void token(HttpExchange exchange) throws IOException {
		Map<String, String> form = new HashMap<>();
		String query = exchange.getRequestURI().getRawQuery();
		String body = new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
		for (String pair : ((query == null ? "" : query) + "&" + body).split("&")) {
			int eq = pair.indexOf('=');
			if (eq > 0) {
				form.put(URLDecoder.decode(pair.substring(0, eq), "UTF-8"),
						URLDecoder.decode(pair.substring(eq + 1), "UTF-8"));
			}
		}
		if (!"client_credentials".equals(form.get("grant_type"))
				|| !apiKey.equals(form.get("client_id")) || !secretKey.equals(form.get("client_secret"))) {
			answer(exchange, 401, "{\"error\":\"invalid_client\",\"error_description\":\"unknown client id\"}");
			return;
		}
		String token = UUID.randomUUID().toString();
		// Tokens here stay valid until stop(), whatever expires_in says. The public service
		// refuses a token once expires_in seconds have passed.
		tokens.add(token);
		answer(exchange, 200, "{\"access_token\":\"" + token + "\",\"expires_in\":2592000}");
	}

	private void recognize(HttpExchange exchange) throws IOException {
		Map<String, String> request = new HashMap<>();
		Matcher m = JSON_FIELD.matcher(new String(exchange.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
		while (m.find()) {
			request.put(m.group(1), m.group(2) != null ? m.group(2).replace("\\/", "/") : m.group(3));
		}
		for (String key : REQUIRED) {
			if (request.get(key) == null || request.get(key).isEmpty()) {
				answerError(exchange, 3300, "param " + key + " missing");
				return;
			}
		}
		if (!tokens.contains(request.get("token"))) {
			answerError(exchange, 3302, "authentication failed");
			return;
		}
		byte[] speech;
		try {
			speech = Base64.getDecoder().decode(request.get("speech"));
		} catch (IllegalArgumentException e) {
			answerError(exchange, 3300, "speech is not base64");
			return;
		}
		if (!String.valueOf(speech.length).equals(request.get("len"))) {
			answerError(exchange, 3300, "len is not the speech length");
			return;
		}
		String text = transcribe(speech, request.get("format"), request.get("rate"));
		if (text.isEmpty()) {
			answerError(exchange, 3301, "speech quality error.");
			return;
		}
		answer(exchange, 200, "{\"err_no\":0,\"err_msg\":\"success.\",\"sn\":\"" + UUID.randomUUID()
				+ "\",\"result\":[\"" + text.replace("\\", "\\\\").replace("\"", "\\\"") + "\uFF0C\"]}");
	}

	/** sox to 16 kHz mono 16-bit wav, then pocketsphinx; "" when either fails. */
	private static String transcribe(byte[] speech, String format, String rate) throws IOException {
		File dir = Files.createTempDirectory("speech").toFile();
		File in = new File(dir, "in." + format.replaceAll("\\W", ""));
		File wav = new File(dir, "out.wav");
		try {
			Files.write(in.toPath(), speech);
			ProcessBuilder sox = "pcm".equals(format)
					? new ProcessBuilder("sox", "-t", "raw", "-r", rate, "-e", "signed-integer", "-b", "16", "-c", "1",
							in.getPath(), "-r", "16000", "-c", "1", "-b", "16", wav.getPath())
					: new ProcessBuilder("sox", "-t", "amr".equals(format) ? "amr-nb" : format, in.getPath(),
							"-r", "16000", "-c", "1", "-b", "16", wav.getPath());
			if (run(sox) == null) {
				return "";
			}
			String text = run(new ProcessBuilder("pocketsphinx_continuous", "-infile", wav.getPath(),
					"-logfn", "/dev/null"));
			return text == null ? "" : text.trim().replaceAll("\\s+", " ");
		} finally {
			in.delete();
			wav.delete();
			dir.delete();
		}
	}

	/** The command's standard output, or null when it fails. */
	private static String run(ProcessBuilder builder) throws IOException {
		Process process = builder.redirectError(ProcessBuilder.Redirect.DISCARD).start();
		try (InputStream out = process.getInputStream()) {
			String text = new String(out.readAllBytes(), StandardCharsets.UTF_8);
			return process.waitFor() == 0 ? text : null;
		} catch (InterruptedException e) {
			Thread.currentThread().interrupt();
			return null;
		}
	}

	private static void answerError(HttpExchange exchange, int errNo, String errMsg) throws IOException {
		answer(exchange, 200, "{\"err_no\":" + errNo + ",\"err_msg\":\"" + errMsg + "\",\"sn\":\"" + UUID.randomUUID() + "\"}");
	}

	private static void answer(HttpExchange exchange, int status, String json) throws IOException {
		byte[] body = json.getBytes(StandardCharsets.UTF_8);
		exchange.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
		exchange.sendResponseHeaders(status, body.length);
		exchange.getResponseBody().write(body);
		exchange.close();
	}

	public static void main(String[] args) throws IOException {
		SpeechServer server = new SpeechServer(Integer.parseInt(args[0]), args[1], args[2]);
		System.out.println("speech service stand-in on 127.0.0.1:" + server.getPort());
	}
}

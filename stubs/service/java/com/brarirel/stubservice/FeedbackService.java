package com.brarirel.stubservice;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.BindException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.PrivateKey;
import java.util.Base64;
import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executors;
import java.util.function.Function;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.crypto.Cipher;

import org.json.JSONObject;

/**
 * A stand-in for the airline's feedback web service, for tests and tries only: the real service
 * cannot be had here. It answers the app's WS calls (and ServerUtilities' push registration) over
 * HTTP on the host and port of R.string.host, one endpoint per ws_* path of
 * src/main/res/values/strings.xml, behind basic authentication with the basic_auth_* strings.
 * The fields WS sends through StringUtil.cryptText are decrypted with the private key in
 * stubs/service/stub-service.p12 (a key made for this stand-in only; its certificate is
 * R.string.ssl_cert). All state is in memory (FeedbackState), seeded from stubs/service/data.json.
 * It also serves the stand-in of Twitter's statuses/update that TwitterUpdate tells of.
 *
 * Tests: FeedbackService.startShared().reset(). Alone:
 * mvn -q -o test-compile exec:java -Dexec.classpathScope=test -Dexec.mainClass=com.brarirel.stubservice.FeedbackService
 */
public class FeedbackService {

	/** Key in the system properties of the handle of the running service, shared by class loaders. */
	private static final String HANDLE = FeedbackService.class.getName();
	private static final String[] TRANSPORT = {"lang", "device", "api", "model", "appVersion"};
	/** Fields that WS sends through StringUtil.cryptText, per endpoint. */
	private static final Map<String, String[]> ENCRYPTED = new HashMap<String, String[]>();
	static {
		ENCRYPTED.put("ws_login", with(TRANSPORT, "member_id", "pin_number"));
		ENCRYPTED.put("ws_logout", with(TRANSPORT, "sessionId"));
		ENCRYPTED.put("ws_create_Member", with(TRANSPORT, "guid"));
		ENCRYPTED.put("ws_reset_pin_with_email", with(TRANSPORT, "memberId", "email"));
		ENCRYPTED.put("ws_get_member_security_question", with(TRANSPORT, "tkno"));
		ENCRYPTED.put("ws_reset_pin_with_security_question", with(TRANSPORT, "memberId", "securityAnswer"));
	}

	private static FeedbackService shared;

	private final File root;
	private final Map<String, String> strings;
	private final Map<String, String> endpoints = new HashMap<String, String>();
	private FeedbackState state;
	private PrivateKey key;
	private HttpServer server;
	private boolean verbose;
	/** The service another class loader (another Robolectric sandbox) of this JVM already runs. */
	private Function<String, String> remote;

	private FeedbackService(File root) throws Exception {
		this.root = root;
		strings = readStrings(new File(root, "src/main/res/values/strings.xml"));
		for (Map.Entry<String, String> e : strings.entrySet()) {
			if (e.getKey().startsWith("ws_")) {
				endpoints.put(e.getValue(), e.getKey());
			}
		}
	}

	/** Starts the service once per JVM on the port of R.string.host and returns it; later calls return the same one. */
	public static synchronized FeedbackService startShared() {
		if (shared != null) {
			return shared;
		}
		try {
			FeedbackService s = new FeedbackService(findRoot());
			Object running = System.getProperties().get(HANDLE);
			if (running instanceof Function) {
				@SuppressWarnings("unchecked")
				Function<String, String> r = (Function<String, String>) running;
				s.remote = r;
			} else {
				s.start();
				System.getProperties().put(HANDLE, (Function<String, String>) s::control);
			}
			shared = s;
			return s;
		} catch (Exception e) {
			throw new IllegalStateException("feedback stub service did not start: " + e, e);
		}
	}

	/** Forgets every change (sessions, ratings, new members, PINs, registrations) and reloads data.json. */
	public void reset() {
		if (remote != null) {
			remote.apply("reset");
			return;
		}
		try {
			FeedbackState s = new FeedbackState(new JSONObject(new String(
					Files.readAllBytes(new File(root, "stubs/service/data.json").toPath()), StandardCharsets.UTF_8)));
			synchronized (this) {
				state = s;
			}
		} catch (Exception e) {
			throw new IllegalStateException("stubs/service/data.json: " + e, e);
		}
	}

	/** The whole state as JSON text: members, sessions, surveys, registrations and the mails sent. */
	public String state() {
		if (remote != null) {
			return remote.apply("state");
		}
		try {
			synchronized (this) {
				return state.dump().toString(2);
			}
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public void stop() {
		synchronized (FeedbackService.class) {
			if (remote != null) {
				remote.apply("stop");
			} else if (server != null) {
				server.stop(0);
				server = null;
				System.getProperties().remove(HANDLE);
			}
			shared = null;
		}
	}

	public static void main(String[] args) throws Exception {
		FeedbackService s = startShared();
		s.verbose = true;
		System.out.println("Feedback stub service on " + s.strings.get("host") + " (" + s.endpoints.size()
				+ " endpoints, seed data stubs/service/data.json). Ctrl-C stops it.");
		Thread.currentThread().join();
	}

	private String control(String op) {
		if ("reset".equals(op)) {
			reset();
		} else if ("state".equals(op)) {
			return state();
		} else if ("stop".equals(op)) {
			stop();
		}
		return null;
	}

	private void start() throws Exception {
		KeyStore store = KeyStore.getInstance("PKCS12");
		try (InputStream in = new FileInputStream(new File(root, "stubs/service/stub-service.p12"))) {
			store.load(in, "stubservice".toCharArray());
		}
		key = (PrivateKey) store.getKey("stub", "stubservice".toCharArray());
		reset();
		URI host = URI.create(strings.get("host"));
		// another JVM on this machine (a test run side by side) may hold the port: wait for it
		long deadline = System.currentTimeMillis() + 15 * 60 * 1000L;
		for (boolean told = false; server == null; told = true) {
			try {
				server = HttpServer.create(new InetSocketAddress(host.getHost(), host.getPort()), 0);
			} catch (BindException e) {
				if (System.currentTimeMillis() > deadline) {
					throw e;
				} else if (!told) {
					System.err.println("FeedbackService: port " + host.getPort() + " is taken, waiting for it");
				}
				Thread.sleep(2000);
			}
		}
		server.setExecutor(Executors.newCachedThreadPool(r -> {
			Thread t = new Thread(r, "feedback-stub");
			t.setDaemon(true);
			return t;
		}));
		server.createContext("/", this::handle);
		server.createContext(TwitterUpdate.PATH + "statuses/update.json", this::tweet);
		server.start();
	}

	private void handle(HttpExchange ex) {
		int status = 200;
		String text = "";
		String body;
		try {
			String name = endpoints.get(ex.getRequestURI().getPath());
			text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			if (name == null) {
				status = 404;
				body = "{\"error\":\"no such endpoint\"}";
			} else if (!authorized(ex.getRequestHeaders().getFirst("Authorization"))) {
				status = 401;
				ex.getResponseHeaders().add("WWW-Authenticate", "Basic realm=\"feedback\"");
				body = "{\"error\":\"basic authentication required\"}";
			} else {
				JSONObject req = parse(text);
				for (String field : ENCRYPTED.getOrDefault(name, new String[0])) {
					if (req.has(field)) {
						req.put(field, decrypt(field, req.getString(field)));
					}
				}
				text = req.toString();
				synchronized (this) {
					body = state.call(name, req).toString();
				}
			}
		} catch (IllegalArgumentException e) {
			status = 400;
			body = JSONObject.quote(e.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = JSONObject.quote(String.valueOf(e));
		}
		if (verbose) {
			System.out.println(status + " " + ex.getRequestURI().getPath() + " <- " + text + "\n    -> " + body);
		}
		send(ex, status, body);
	}

	/** Twitter's statuses/update, as TwitterUpdate tells: a tweet signed with OAuth by the app is kept. */
	private void tweet(HttpExchange ex) {
		int status = 200;
		String body;
		try {
			String text = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
			String token = TwitterUpdate.signedToken(ex.getRequestMethod(),
					ex.getRequestHeaders().getFirst("Authorization"), strings.get("consumer_key"));
			if (token == null) {
				status = 401;
				body = "{\"errors\":[{\"code\":32,\"message\":\"Could not authenticate you.\"}]}";
			} else {
				synchronized (this) {
					body = state.tweet(parse(text).optString("status"), token).toString();
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			status = 500;
			body = JSONObject.quote(String.valueOf(e));
		}
		send(ex, status, body);
	}

	private static void send(HttpExchange ex, int status, String body) {
		try {
			byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
			ex.getResponseHeaders().add("Content-Type", "application/json; charset=UTF-8");
			ex.sendResponseHeaders(status, bytes.length);
			try (OutputStream out = ex.getResponseBody()) {
				out.write(bytes);
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			ex.close();
		}
	}

	private boolean authorized(String header) {
		String expected = strings.get("basic_auth_username") + ":" + strings.get("basic_auth_password");
		return header != null && header.equals("Basic "
				+ Base64.getEncoder().encodeToString(expected.getBytes(StandardCharsets.UTF_8)));
	}

	/** A JSON object, or form fields (name=value&...) as one. */
	private static JSONObject parse(String text) {
		String t = text.trim();
		try {
			if (t.startsWith("{")) {
				return new JSONObject(t);
			}
			JSONObject form = new JSONObject();
			for (String pair : t.split("&")) {
				if (pair.length() > 0) {
					int i = pair.indexOf('=');
					form.put(URLDecoder.decode(i < 0 ? pair : pair.substring(0, i), "UTF-8"),
							i < 0 ? "" : URLDecoder.decode(pair.substring(i + 1), "UTF-8"));
				}
			}
			return form;
		} catch (Exception e) {
			throw new IllegalArgumentException("request is not JSON: " + e.getMessage());
		}
	}

	private String decrypt(String field, String text) {
		if (text.isEmpty()) {
			return "";
		}
		try {
			Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			cipher.init(Cipher.DECRYPT_MODE, key);
			return new String(cipher.doFinal(Base64.getDecoder().decode(text)), StandardCharsets.UTF_8);
		} catch (Exception e) {
			throw new IllegalArgumentException(field + " is not encrypted with the service's key: " + e);
		}
	}

	private static Map<String, String> readStrings(File file) throws Exception {
		Map<String, String> map = new HashMap<String, String>();
		Matcher m = Pattern.compile("<string\\s+name=\"([^\"]+)\"[^>]*>(.*?)</string>", Pattern.DOTALL)
				.matcher(new String(Files.readAllBytes(file.toPath()), StandardCharsets.UTF_8));
		while (m.find()) {
			map.put(m.group(1), m.group(2).replace("&lt;", "<").replace("&gt;", ">").replace("&amp;", "&"));
		}
		return map;
	}

	/** The project's root: the working directory or the nearest folder above it that holds stubs/service/data.json. */
	private static File findRoot() {
		for (File dir = new File("").getAbsoluteFile(); dir != null; dir = dir.getParentFile()) {
			if (new File(dir, "stubs/service/data.json").isFile()) {
				return dir;
			}
		}
		throw new IllegalStateException("no stubs/service/data.json at or above " + new File("").getAbsolutePath());
	}

	private static String[] with(String[] base, String... more) {
		String[] all = new String[base.length + more.length];
		System.arraycopy(base, 0, all, 0, base.length);
		System.arraycopy(more, 0, all, base.length, more.length);
		return all;
	}
}

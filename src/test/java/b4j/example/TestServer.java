package b4j.example;

import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.charset.StandardCharsets;
import java.sql.Connection;
import java.sql.DriverManager;
import java.sql.PreparedStatement;
import java.sql.ResultSet;
import java.sql.Statement;
import java.util.ArrayList;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.json.JSONTokener;

/**
 * Test helper: empties posdata, loads seed.sql, then starts the server once for all tests by
 * main.main on a daemon thread, as the README's start command does, in target/run.
 */
public final class TestServer {
	static final String BASE = "http://127.0.0.1:51088";
	private static final HttpClient HTTP = HttpClient.newHttpClient();
	private static boolean started;

	public static synchronized void start() throws Exception {
		if (started) return;
		started = true;
		try (Connection c = db(); Statement st = c.createStatement()) {
			ArrayList<String> tables = new ArrayList<>();
			try (ResultSet rs = st.executeQuery("select table_name from information_schema.tables where table_schema='posdata'")) {
				while (rs.next()) tables.add(rs.getString(1));
			}
			for (String t : tables) st.execute("truncate table `" + t + "`");
		}
		load("/seed.sql");
		for (String d : new String[] {"uploads", "MonthlyReports"}) new java.io.File(d).mkdirs();
		Thread t = new Thread(() -> {
			try { main.main(new String[0]); } catch (Exception e) { e.printStackTrace(); }
		});
		t.setDaemon(true);
		t.start();
		for (int i = 0; i < 300; i++) {
			try {
				if (get("/ws_finapi/Ping").statusCode() == 200) return;
			} catch (java.io.IOException e) { /* not listening yet */ }
			Thread.sleep(100);
		}
		throw new IllegalStateException("the server did not start");
	}

	/** Runs the statements of a test resource, one per ';' at a line's end. */
	public static void load(String resource) throws Exception {
		try (Connection c = db(); Statement st = c.createStatement()) {
			String sql = new String(TestServer.class.getResourceAsStream(resource).readAllBytes(), StandardCharsets.UTF_8);
			for (String one : sql.split(";\\s*\\n")) if (!one.isBlank()) st.execute(one);
		}
	}

	public static Connection db() throws Exception {
		return DriverManager.getConnection("jdbc:mariadb://127.0.0.1:3306/posdata", "posdata", "posdata");
	}

	/** The first column of the first row, as text, or null. */
	public static String one(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			try (ResultSet rs = ps.executeQuery()) { return rs.next() ? rs.getString(1) : null; }
		}
	}

	public static void exec(String sql, Object... params) throws Exception {
		try (Connection c = db(); PreparedStatement ps = c.prepareStatement(sql)) {
			for (int i = 0; i < params.length; i++) ps.setObject(i + 1, params[i]);
			ps.execute();
		}
	}

	/**
	 * Calls /ws_finapi/TheAPIInterface as an agent's device does (Params: Base64 of a JSON array) and
	 * undoes the reply's steps: Base64, Base64, AES-CBC with the IV in front (functions._encryptmessage).
	 */
	public static String api(String action, String params) throws Exception {
		Base64.Decoder b64 = Base64.getMimeDecoder();
		String body = get("/ws_finapi/TheAPIInterface?TheAction=" + action + "&Params="
				+ java.net.URLEncoder.encode(Base64.getEncoder().encodeToString(params.getBytes(StandardCharsets.UTF_8)), StandardCharsets.UTF_8)).body();
		byte[] raw = b64.decode(new String(b64.decode(body.trim()), StandardCharsets.UTF_8));
		java.util.Properties ini = new java.util.Properties();
		try (java.io.Reader r = new java.io.FileReader("WebappVars.ini")) { ini.load(r); }
		byte[] key = java.util.Arrays.copyOf(java.security.MessageDigest.getInstance("SHA-256")
				.digest(ini.getProperty("EncryptionKey").getBytes(StandardCharsets.UTF_8)), 16);
		javax.crypto.Cipher c = javax.crypto.Cipher.getInstance("AES/CBC/PKCS5Padding");
		c.init(javax.crypto.Cipher.DECRYPT_MODE, new javax.crypto.spec.SecretKeySpec(key, "AES"),
				new javax.crypto.spec.IvParameterSpec(raw, 0, 16));
		return new String(c.doFinal(raw, 16, raw.length - 16), StandardCharsets.UTF_8);
	}

	/** api() with one Params object, its reply parsed: one JSON array, and nothing after it. */
	public static JSONArray apiCall(String action, String params) throws Exception {
		return (JSONArray) only(api(action, "[" + params + "]"));
	}

	/** A reply's one JSON value; a second reply after it fails the test. */
	public static Object only(String text) {
		JSONTokener t = new JSONTokener(text);
		Object reply = t.nextValue();
		org.junit.jupiter.api.Assertions.assertEquals(0, t.nextClean(), "a second reply follows: " + text);
		return reply;
	}

	/** The reply's first object: CallingFunction (null where absent), Result and ResultCode. */
	public static void assertHead(JSONArray reply, String action, String result, String code) {
		JSONObject h = reply.getJSONObject(0);
		org.junit.jupiter.api.Assertions.assertEquals(action + " " + result + " " + code,
				h.opt("CallingFunction") + " " + h.opt("Result") + " " + h.opt("ResultCode"), reply.toString());
	}

	public static String basic(String user, String pwd) {
		return "Basic " + Base64.getEncoder().encodeToString((user + ":" + pwd).getBytes(StandardCharsets.UTF_8));
	}

	public static HttpResponse<String> get(String path) throws Exception {
		return HTTP.send(HttpRequest.newBuilder(URI.create(BASE + path)).build(), HttpResponse.BodyHandlers.ofString());
	}

	/** A POST with a JSON body and, where auth is not null, an Authorization header. */
	public static HttpResponse<String> post(String path, String auth, String body) throws Exception {
		HttpRequest.Builder b = HttpRequest.newBuilder(URI.create(BASE + path)).POST(HttpRequest.BodyPublishers.ofString(body));
		if (auth != null) b.header("Authorization", auth);
		return HTTP.send(b.build(), HttpResponse.BodyHandlers.ofString());
	}
}

package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agents' API /ws_finapi/TheAPIInterface: Login, the session check, and its actions. */
class TheApiInterfaceTest {
	static String guid;

	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
		TestServer.load("/api.sql");
		guid = login().getJSONObject(1).getString("guid");
	}

	static JSONArray login() throws Exception {
		return call("Login", "{\"uid\":\"A6rep\",\"pwd\":\"A6pwd\",\"dop\":\"ALLPS\"}");
	}

	/** Calls an action with one Params object and parses the decrypted reply. */
	static JSONArray call(String action, String params) throws Exception {
		return new JSONArray(TestServer.api(action, "[" + params + "]"));
	}

	/** Calls an action in the session opened by Login; fields is the rest of the Params object. */
	static JSONArray act(String action, String fields) throws Exception {
		return call(action, "{\"guid\":\"" + guid + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}");
	}

	static void assertResult(JSONArray reply, String action, String result, String code) {
		JSONObject head = reply.getJSONObject(0);
		assertEquals(action, head.optString("CallingFunction", null));
		assertEquals(result, head.getString("Result"));
		assertEquals(code, head.getString("ResultCode"));
	}

	@Test
	void loginOpensASessionAndSendsTheAgentsSettingsEncrypted() throws Exception {
		JSONArray r = login();
		assertResult(r, "Login", "Success", "333");
		JSONObject s = r.getJSONObject(1);
		assertEquals(4001, s.getInt("csIDRep"));
		assertEquals("A64001", s.getString("Code"));
		assertEquals("A6BR", s.getString("allpsBranch_cdexternal"));
		assertEquals("[\"A6EMP1\"]", r.getJSONArray(2).toString());
		assertEquals("A6 Spouse", r.getJSONArray(5).getString(0));
		assertEquals("A6TRAD", r.getJSONArray(6).getJSONObject(0).getString("Code"));
		java.util.Map<?, ?> session = (java.util.Map<?, ?>) main._thelivesessions.Get(s.getString("guid"));
		assertNotNull(session);
		assertEquals("ALLPS", session.get("DebitOrderProvider"));
	}
}

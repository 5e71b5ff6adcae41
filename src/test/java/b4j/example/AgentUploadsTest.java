/*
 * Exercises the agent upload handlers and two JSON-array endpoints, checking reply codes and the
 * rows and files they leave behind. Most tests post a JSON object with a Basic header and read
 * reply_cd and reply_str; GetRules.json instead takes a JSON array whose first object carries a
 * Base64 auth token, and answers an array headed by ResultCode. The external due diligence action
 * is called directly on an mdexternalcall instance, with a proxy response that captures what it
 * writes. DUE holds the due diligence fields shared by both due diligence paths, and the report
 * tests share the MonthlyReports folder the server writes into.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import jakarta.servlet.http.HttpServletResponse;
import java.io.File;
import java.io.PrintWriter;
import java.io.StringWriter;
import java.lang.reflect.Proxy;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Base64;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agents' upload handlers (signatures, due diligence, report), GetRules.json and the regex
 * tester at /ws_finapi/ExternalCall; agent 3001 of agentuploads.sql (branch B3001) and its client.
 */
class AgentUploadsTest {
	static final String AGENT = TestServer.basic("u5agent3001", "pw3001");
	static final String WRONG = TestServer.basic("u5agent3001", "wrong3001");
	/**
	 * The same agent's user:password, Base64 encoded without the Basic prefix, as it is sent
	 * inside the body to GetRules and the external action.
	 */
	static final String TOKEN = Base64.getEncoder().encodeToString("u5agent3001:pw3001".getBytes(StandardCharsets.UTF_8));
	/**
	 * A fragment, not a full object: callers wrap it in braces with BranchCode or auth and a
	 * DueRiskRating value that lets each test find its own row.
	 */
	static final String DUE = "\"ClientIdnumber\":\"8001015003001\",\"DueReponcesData\":[{\"DueQuestionId\":\"3001\",\"DueQuestionScore\":\"4\"}],"
			+ "\"DueDPIPANSWER\":\"No\",\"DueFPPOANSWER\":\"No\"";

	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
		TestServer.load("/agentuploads.sql");
	}

	static JSONObject post(String path, String auth, String body) throws Exception {
		return new JSONObject(TestServer.post(path, auth, body).body());
	}

	/** The report files of agent U5REP3001 in the server's MonthlyReports folder. */
	static File[] reports() {
		// Resolved against the working directory, which the in-process server shares; listFiles
		// gives null if the folder is missing.
		return new File("MonthlyReports").listFiles((d, n) -> n.startsWith("ReportU5REP3001"));
	}

	/** Runs mdexternalcall._fuploadduediligence (the external UploadDueDiligence action) and gives its reply. */
	static JSONArray externalDueDiligence(String params) throws Exception {
		StringWriter out = new StringWriter();
		PrintWriter writer = new PrintWriter(out);
		// A dynamic proxy stands in for the servlet response: getWriter hands back the PrintWriter
		// over out, and every other method answers null.
		HttpServletResponse resp = (HttpServletResponse) Proxy.newProxyInstance(AgentUploadsTest.class.getClassLoader(),
				new Class<?>[] {HttpServletResponse.class}, (p, m, a) -> m.getName().equals("getWriter") ? writer : null);
		mdexternalcall ext = new mdexternalcall();
		// Runs on the test's own thread with a null argument to _initialize, outside the server's
		// request handling.
		ext._initialize(null);
		ext._fuploadduediligence(params, new anywheresoftware.b4j.object.JServlet.ServletResponseWrapper(resp));
		// Flushes so everything printed reaches the StringWriter before it is parsed as one JSON
		// array.
		writer.flush();
		return new JSONArray(out.toString());
	}

	@Test
	void uploadAgentSignatureStoresItOnTheAgent() throws Exception {
		JSONObject r = post("/ws_finapi/UploadAgentSignature.json", AGENT, "{\"BranchCode\":\"B3001\",\"AgentSignature\":\"QUdFTlQzMDAx\"}");
		assertEquals("207", r.getString("reply_cd"));
		// The signature text is stored unchanged on the agent's clsalesreps row.
		assertEquals("QUdFTlQzMDAx", TestServer.one("select LatestAgentSign from clsalesreps where id=3001"));
	}

	@Test
	void uploadClientSignatureStoresItOnTheClientsPolicies() throws Exception {
		JSONObject r = post("/ws_finapi/UploadClientSignature.json", AGENT,
				"{\"BranchCode\":\"B3001\",\"ClientSignature\":\"Q0xJRU5UMzAwMQ==\",\"ClientIdnumber\":\"8001015003001\"}");
		assertEquals("207", r.getString("reply_cd"));
		// Stored unchanged as ClientSig on policy 3001.
		assertEquals("Q0xJRU5UMzAwMQ==", TestServer.one("select ClientSig from clcustomerpolicies where id=3001"));
	}

	@Test
	void uploadDueDiligenceStoresAnswersChecklistPoliciesAndDocument() throws Exception {
		JSONObject r = post("/ws_finapi/UploadDueDiligence.json", AGENT, "{\"BranchCode\":\"B3001\"," + DUE + ",\"DueRiskRating\":\"Low3001\"}");
		assertEquals("207", r.getString("reply_cd"));
		// The Low3001 rating is used only here, so it identifies the new clduediligence row.
		String id = TestServer.one("select id from clduediligence where salesrepid=3001 and customerid=3001 and DueRiskRating='Low3001'");
		assertEquals("No", TestServer.one("select IsADPIP from clduediligence where id=?", id));
		// One checklist row, holding the question text, the score 4 sent in DueReponcesData and
		// checklist item 3001.
		assertEquals("U5 understands the cover|4|3001", TestServer.one(
				"select concat(ItemsDescription,'|',Responce,'|',checklistitemid) from clduediligencechecklists where clduediligenceid=?", id));
		assertEquals("3001", TestServer.one("select customerpolicyid from clduediligenceattachedpolicies where diligenceid=?", id));
		// TheFile holds an RTF document naming the agent, the client, the answer with its score
		// and the attached policy.
		assertEquals("{\\rtf1 Agent U5 Agent 3001 client 8001015003001 risk U5 understands the cover=4 policy U5POL3001}",
				TestServer.one("select TheFile from clduediligence where id=?", id));
	}

	@Test
	void externalUploadDueDiligenceStoresTheDocumentAndRefusesUnknownAgents() throws Exception {
		// A token with the wrong password gets ResultCode 402, and no row carries its Bad3001
		// rating.
		JSONArray bad = externalDueDiligence("[{\"auth\":\"" + Base64.getEncoder().encodeToString("u5agent3001:wrong".getBytes(StandardCharsets.UTF_8))
				+ "\"," + DUE + ",\"DueDPIPCategory\":\"0\",\"DueSourceofwealthifDPIP\":\"Salary\",\"DueRiskRating\":\"Bad3001\"}]");
		assertEquals("402", bad.getJSONObject(0).getString("ResultCode"));
		assertNull(TestServer.one("select id from clduediligence where DueRiskRating='Bad3001'"));
		JSONArray ok = externalDueDiligence("[{\"auth\":\"" + TOKEN + "\"," + DUE
				+ ",\"DueDPIPCategory\":\"0\",\"DueSourceofwealthifDPIP\":\"Salary\",\"DueRiskRating\":\"Ext3001\"}]");
		// A valid token gets 333; the stored document has an empty question text before =4, unlike
		// the file written by the JSON handler above.
		assertEquals("333", ok.getJSONObject(0).getString("ResultCode"));
		assertEquals("{\\rtf1 Agent U5 Agent 3001 client 8001015003001 risk =4 policy U5POL3001}",
				TestServer.one("select TheFile from clduediligence where DueRiskRating='Ext3001'"));
	}

	@Test
	void uploadReportWritesTheDecodedReportFile() throws Exception {
		// Removes earlier reports of this agent so the count below is exactly the file this call
		// writes.
		for (File f : reports()) f.delete();
		JSONObject r = post("/ws_finapi/UploadReport.json", AGENT, "{\"ReportData\":\"YSxiCjEsMg==\",\"total_count\":\"1\"}");
		assertEquals("207", r.getString("reply_cd"));
		assertEquals(1, reports().length);
		assertEquals("a,b\n1,2", Files.readString(reports()[0].toPath()));
		// Renaming the folder away makes the write fail and the handler answer with the file
		// error; the finally block moves it back for the other tests without checking renameTo's
		// result.
		File folder = new File("MonthlyReports"), away = new File("MonthlyReports.away");
		assertTrue(folder.renameTo(away));
		try {
			assertEquals("Something is wrong with the file", post("/ws_finapi/UploadReport.json", AGENT,
					"{\"ReportData\":\"YSxiCjEsMg==\",\"total_count\":\"1\"}").getString("reply_str"));
		} finally {
			away.renameTo(folder);
		}
	}

	@Test
	void externalCallListsTheRegexMatches() throws Exception {
		JSONObject r = post("/ws_finapi/ExternalCall", AGENT,
				"{\"pattern\":\"A+\",\"text\":\"caab aaa b\",\"case_sensitive\":false,\"multiline\":false}");
		assertTrue(r.getBoolean("success"));
		assertEquals("aa\naaa\n", r.getString("log"));
	}

	@Test
	void getRulesAnswersTheAgentsRules() throws Exception {
		// No Authorization header: the login comes from the auth token inside the array's first
		// object.
		JSONArray r = new JSONArray(TestServer.post("/ws_finapi/GetRules.json", null, "[{\"auth\":\"" + TOKEN + "\"}]").body());
		assertEquals("333", r.getJSONObject(0).getString("ResultCode"));
		// The second object carries the agent's description and which products it may sell.
		assertEquals("U5 Agent 3001|Yes|No", r.getJSONObject(1).getString("Description") + "|"
				+ r.getJSONObject(1).getString("cansellcreditlife") + "|" + r.getJSONObject(1).getString("cansellvoluntarylife"));
	}

	@Test
	void failedAgentLoginIsRefused() throws Exception {
		for (File f : reports()) f.delete();
		// A wrong password is refused with 307 and writes no report file.
		JSONObject report = post("/ws_finapi/UploadReport.json", WRONG, "{\"ReportData\":\"YSxiCjEsMg==\",\"total_count\":\"1\"}");
		assertEquals("307", report.getString("reply_cd"));
		assertEquals(0, reports().length);
		// The right password with branch B9999 also gets 307.
		JSONObject sig = post("/ws_finapi/UploadAgentSignature.json", AGENT, "{\"BranchCode\":\"B9999\",\"AgentSignature\":\"V1JPTkc=\"}");
		assertEquals("307", sig.getString("reply_cd"));
		JSONArray rules = new JSONArray(TestServer.post("/ws_finapi/GetRules.json", null,
				"[{\"auth\":\"" + Base64.getEncoder().encodeToString("u5agent3001:wrong".getBytes(StandardCharsets.UTF_8)) + "\"}]").body());
		// GetRules reports its failed login as ResultCode 900 in the array head.
		assertEquals("900", rules.getJSONObject(0).getString("ResultCode"));
	}

	@Test
	void missingParameterIsNamed() throws Exception {
		JSONObject client = post("/ws_finapi/UploadClientSignature.json", AGENT, "{\"BranchCode\":\"B3001\",\"ClientSignature\":\"QQ==\"}");
		assertEquals("400|Parameter ClientIdnumber is missing!", client.getString("reply_cd") + "|" + client.getString("reply_str"));
		JSONObject due = post("/ws_finapi/UploadDueDiligence.json", AGENT, "{\"ClientIdnumber\":\"8001015003001\"}");
		assertEquals("400|Parameter BranchCode is missing!", due.getString("reply_cd") + "|" + due.getString("reply_str"));
		// Client 8001015003999 is unknown and the reply names IDNumber; only() also fails the test
		// if a second JSON value follows the first.
		due = (JSONObject) TestServer.only(TestServer.post("/ws_finapi/UploadDueDiligence.json", AGENT,
				"{\"BranchCode\":\"B3001\"," + DUE.replace("8001015003001", "8001015003999") + ",\"DueRiskRating\":\"Low3001\"}").body());
		assertEquals("400|Parameter IDNumber is missing!", due.getString("reply_cd") + "|" + due.getString("reply_str"));
		// No due diligence row may be saved against customer 0 for that unknown client.
		assertEquals("0", TestServer.one("select count(*) from clduediligence where customerid=0"));
		JSONObject report = post("/ws_finapi/UploadReport.json", AGENT, "{\"ReportData\":\"YSxiCjEsMg==\"}");
		assertEquals("400|Parameter total_count is missing!", report.getString("reply_cd") + "|" + report.getString("reply_str"));
		// An empty auth string counts as missing and gets 401.
		JSONArray rules = new JSONArray(TestServer.post("/ws_finapi/GetRules.json", null, "[{\"auth\":\"\"}]").body());
		assertEquals("401|Parameter auth is missing!", rules.getJSONObject(0).getString("ResultCode") + "|" + rules.getJSONObject(0).getString("Result"));
	}
}

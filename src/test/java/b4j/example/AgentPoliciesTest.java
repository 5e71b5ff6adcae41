/*
 * Drives the agent policy handlers over HTTP against the running test server and checks both the
 * JSON replies and the rows they leave in the database. Each test posts a body to a /ws_finapi
 * path with a Basic header, then reads reply_cd (207 on the success paths, 307 on refused logins)
 * or reply_str, and queries tables through TestServer.one. All tests share one server and one
 * database, loaded once in up(), so each test works on its own client ID numbers and fixed ids
 * from agentpolicies.sql. The timer test changes main's shared refresh timer and tick counter and
 * puts both back before leaving.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agents' handlers: GetPremiumQuote, ActivatePolicies, CancelPolicies and /ORZ. */
class AgentPoliciesTest {
	static final String AGENT = TestServer.basic("Q5agent", "Q5pwd");

	/**
	 * start() returns at once after its first run, so every test class can call it;
	 * agentpolicies.sql is then added on top of the shared seed data.
	 */
	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
		TestServer.load("/agentpolicies.sql");
	}

	/**
	 * Prefixes the handler name with /ws_finapi/ and parses the whole reply body as one JSON
	 * object, so a reply that is not JSON throws here rather than in an assertion.
	 */
	static JSONObject post(String path, String auth, String body) throws Exception {
		return new JSONObject(TestServer.post("/ws_finapi/" + path, auth, body).body());
	}

	/**
	 * Builds a complete GetPremiumQuote body; tests change single fields afterwards with put, as
	 * with LoanCapital emptied or BranchCode swapped.
	 */
	static JSONObject quote() {
		JSONObject q = new JSONObject();
		String[] fields = {"BranchCode", "Q5BR", "LoanRefNumber", "Q5LOAN2001", "LoanCapital", "1000", "LoanInitiation", "200",
				"LoanTotalInstalments", "12", "LoanTotalRepaymentAmount", "1500", "LoanServiceFee", "60",
				"LoanRepaymentCycle", "Monthly", "LoanFirstDate", "2024-02-01", "LoanLastDate", "2025-01-01",
				"LoanApplicationDate", "2024-01-15", "LoanSignedAt", "Q5 Town", "ClientEmployerName", "Q5 Employer",
				"ClientSurname", "Q5Surname", "ClientName", "Q5Name", "ClientIdnumber", "9001012001081",
				"ClientCode", "Q5L2001", "ClientAddLine1", "1 Q5 Street", "ClientAddTown", "Q5 Town", "ClientAddCode", "2001",
				"ClientTelCell", "0820002001", "ClientEmail", "q5@example.com", "ClientBankBranch", "Q52001",
				"ClientBankAccType", "Savings", "ClientBankAccNr", "2001", "ClientEmployed", "Yes",
				"ClientBankAccountHolder", "Q5Name Q5Surname", "BenName", "Q5Ben", "BenSurname", "Q5BenSurname",
				"BenRelationship", "Spouse", "BenContact", "0820002002", "SelectVoluntaryLife", "Yes"};
		// The array alternates key and value, so stepping by two pairs fields[i] with fields[i +
		// 1]; an odd length would throw ArrayIndexOutOfBoundsException on the last key.
		for (int i = 0; i < fields.length; i += 2) q.put(fields[i], fields[i + 1]);
		return q;
	}

	@Test
	void premiumQuoteCreatesTheClientAndItsPolicies() throws Exception {
		JSONObject r = post("GetPremiumQuote.json", AGENT, quote().toString());
		assertEquals("207", r.getString("reply_cd"), r.toString());
		// 79.2 matches 12 instalments of the 6.60 PreParlour checked below, and the 1579.2 cover
		// is the 1500 repayment amount plus that 79.2.
		assertEquals(79.2, r.getDouble("CreditLifePremium"), 0.001);
		assertEquals(1579.2, r.getDouble("CreditLifeCover"), 0.001);
		// With SelectVoluntaryLife set to Yes a second premium and cover come back; the 1500 cover
		// equals LoanTotalRepaymentAmount.
		assertEquals(120, r.getDouble("VoluntaryLifePremium"), 0.001);
		assertEquals(1500, r.getDouble("VoluntaryLifeCover"), 0.001);
		JSONArray policies = r.getJSONArray("Policies");
		assertEquals("Credit Life", policies.getJSONObject(0).getString("ProductType"));
		assertEquals("Voluntary Life", policies.getJSONObject(1).getString("ProductType"));
		assertEquals("No", r.getString("clientsignsduediligece"));

		// The client row is found by the ID number the quote sent; its id and stored code then
		// feed the later queries.
		String client = TestServer.one("select id from clcustomers where idnumber='9001012001081'");
		assertEquals("Q5Name Q5Surname|2001|2001", TestServer.one(
				"select concat(Description,'|',MasterGroup,'|',BankID) from clcustomers where id=?", client));
		String code = TestServer.one("select code from clcustomers where id=?", client);
		// The credit life policy number joins a CIMA prefix, the ID number, the client's code and
		// the loan reference with underscores.
		assertEquals("CIMA_9001012001081_" + code + "_Q5LOAN2001", TestServer.one(
				"select PolicyNumber from clcustomerpolicies where customerID=? and CurrentStatus='In progress' and SalesRep=2001 order by id limit 1", client));
		assertTrue(TestServer.one("select LoanApplicationDetails from clcustomerpolicies where customerID=? and PolicyNumber like 'VIMA%'", client)
				.contains("Q5LOAN2001"));
		assertEquals("6.60|Q5Ben", TestServer.one("select concat(s.PreParlour,'|',m.FullNames) from clcustomerpolicies p"
				+ " join tblpolicysub s on s.MasterPolicyID=p.policyID join tblpolicymembers m on m.MasterPolicyID=p.policyID and m.Stage=140"
				+ " where p.customerID=? and p.PolicyNumber like 'CIMA%'", client));
		// Two 'Policy Created' audit rows, matching the two policies in the reply.
		assertEquals("2", TestServer.one("select count(*) from clcustomerpolicysaudittrail a join clcustomerpolicies p on p.id=a.customerpolicyid"
				+ " where p.customerID=? and a.Status='Policy Created'", client));
		// No cover row of either policy may be left without a member id.
		assertEquals("0", TestServer.one("select count(*) from tblpolicysubcovers c join tblpolicysub s on s.id=c.policysubid"
				+ " join clcustomerpolicies p on p.policyID=s.MasterPolicyID where p.customerID=? and c.memberid is null", client));
	}

	@Test
	void activatePoliciesActivatesTheClientsPolicy() throws Exception {
		// Uses its own client and loan from the loaded data, separate from the ID number the quote
		// test creates.
		JSONObject r = post("ActivatePolicies.json", AGENT,
				"{\"BranchCode\":\"Q5BR\",\"ClientIdnumber\":\"9001012002082\",\"LoanRefNumber\":\"Q5LOAN2002\"}");
		assertEquals("207", r.getString("reply_cd"), r.toString());
		assertEquals("Q5POL2002", r.getString("PolicyReference"));
		// DocURL must begin with the configured main._csbaseurl and end in 2002.pdf.
		assertTrue(r.getString("DocURL").startsWith(main._csbaseurl) && r.getString("DocURL").endsWith("2002.pdf"), r.toString());
		// Activation sets the status text, marks the policy active and leaves smssent at 0; the
		// audit row flagged Active=1 must carry the same status.
		assertEquals("Policy activated by Underwriter|Yes|0",
				TestServer.one("select concat(CurrentStatus,'|',PolicyActive,'|',smssent) from clcustomerpolicies where id=2002"));
		assertEquals("Policy activated by Underwriter",
				TestServer.one("select Status from clcustomerpolicysaudittrail where customerpolicyid=2002 and Active=1"));
	}

	@Test
	void cancelPoliciesCancelsThePolicy() throws Exception {
		// Cancel takes no BranchCode; the client ID number and policy reference pick row 2003.
		JSONObject r = post("CancelPolicies.json", AGENT, "{\"ClientIdnumber\":\"9001012003083\",\"PolicyRefNumber\":\"Q5POL2003\"}");
		assertEquals("207", r.getString("reply_cd"), r.toString());
		assertEquals("Policy Cancelled|No", TestServer.one("select concat(CurrentStatus,'|',PolicyActive) from clcustomerpolicies where id=2003"));
		assertEquals("Policy Cancelled", TestServer.one("select Status from clcustomerpolicysaudittrail where customerpolicyid=2003 and Active=1"));
	}

	@Test
	void orzServesADocumentAndRefusesAPath() throws Exception {
		// A file sits directly in ClientDownloads under the app directory, and one with the same
		// name one level down, so a request reaching the nested file can be told apart.
		Path dir = Path.of(anywheresoftware.b4a.objects.streams.File.getDirApp(), "ClientDownloads");
		Files.createDirectories(dir.resolve("Q5sub2001"));
		Files.writeString(dir.resolve("Q5doc2001.txt"), "Q5 document 2001", StandardCharsets.UTF_8);
		Files.writeString(dir.resolve("Q5sub2001").resolve("Q5doc2001.txt"), "Q5 nested 2001", StandardCharsets.UTF_8);
		var ok = TestServer.get("/ORZ?f=Q5doc2001.txt");
		assertEquals(200, ok.statusCode());
		assertEquals("Q5 document 2001", ok.body());
		assertTrue(ok.headers().firstValue("Content-disposition").orElse("").contains("Q5doc2001.txt"));
		// %2F decodes to a slash, so the name points into the subfolder and gets 404 even though
		// that file exists.
		assertEquals(404, TestServer.get("/ORZ?f=Q5sub2001%2FQ5doc2001.txt").statusCode());
	}

	@Test
	void failedAgentLoginIsRefused() throws Exception {
		String wrong = TestServer.basic("Q5agent", "Q5wrong");
		JSONObject q = quote().put("ClientIdnumber", "9001012009089");
		// A wrong password is refused with 307, and so is the right password with the different
		// branch code Q5OTHER.
		assertEquals("307", post("GetPremiumQuote.json", wrong, q.toString()).getString("reply_cd"));
		assertEquals("307", post("GetPremiumQuote.json", AGENT, q.put("BranchCode", "Q5OTHER").toString()).getString("reply_cd"));
		// Neither refused quote may have created the client.
		assertEquals(null, TestServer.one("select id from clcustomers where idnumber='9001012009089'"));
		// With no Authorization header at all, ActivatePolicies also answers 307.
		assertEquals("307", post("ActivatePolicies.json", null,
				"{\"BranchCode\":\"Q5BR\",\"ClientIdnumber\":\"9001012002082\",\"LoanRefNumber\":\"Q5LOAN2002\"}").getString("reply_cd"));
		// A fresh in-progress policy 2004 on client 2003 keeps this check apart from the cancel
		// test's row 2003; after the refused cancel its status must still read In progress.
		TestServer.exec("insert into clcustomerpolicies (id, customerID, SalesRep, PolicyNumber, CurrentStatus, PolicyActive) values (2004, 2003, 2001, 'Q5POL2004', 'In progress', 'No')");
		assertEquals("307", post("CancelPolicies.json", wrong, "{\"ClientIdnumber\":\"9001012003083\",\"PolicyRefNumber\":\"Q5POL2004\"}").getString("reply_cd"));
		assertEquals("In progress", TestServer.one("select CurrentStatus from clcustomerpolicies where id=2004"));
	}

	/** Each handler names the missing field; a rejected ActivatePolicies leaves the refresh timer running. */
	@Test
	void missingParameterIsReportedAndTheTimerKeepsRunning() throws Exception {
		assertEquals("Parameter LoanCapital is missing!",
				post("GetPremiumQuote.json", AGENT, quote().put("LoanCapital", "").toString()).getString("reply_str"));
		assertEquals("Parameter PolicyRefNumber is missing!",
				post("CancelPolicies.json", AGENT, "{\"ClientIdnumber\":\"9001012003083\"}").getString("reply_str"));
		// Shortening main's shared timer to 300 ms gives about three ticks during the one-second
		// sleep below, so a timer stopped by the rejected call shows as an unchanged count.
		try {
			main._servercount = 0; // ticks past 10 would end the process
			main._thetime.Initialize(main.ba, "TimeTic", 300);
			main._thetime.setEnabled(true);
			assertEquals("Parameter BranchCode is missing!",
					post("ActivatePolicies.json", AGENT, "{\"ClientIdnumber\":\"9001012002082\",\"LoanRefNumber\":\"Q5LOAN2002\"}").getString("reply_str"));
			// Count before sleeping; any tick in the next second raises it.
			long ticks = main._servercount;
			Thread.sleep(1000);
			assertTrue(main._servercount > ticks, "the timer stopped");
		} finally {
			// Puts back a 3 * 60000 = 180000 ms interval and a zero count whatever the outcome, so
			// the shortened timer cannot keep ticking toward the limit during later tests.
			main._thetime.Initialize(main.ba, "TimeTic", 3 * 60000);
			main._thetime.setEnabled(true);
			main._servercount = 0;
		}
	}
}

/*
 * Drives the agents' API end to end for the loan, debit-order, due-diligence and signing actions,
 * and checks both the JSON replies and the rows and files those actions leave behind. Each test
 * opens its own session with login and sends actions through act, which wraps the given fields
 * with that session's guid. session reads values straight from the server's live session map. sign
 * runs the fixed order of steps that the post-signature actions need, and file reads a stored
 * document back as text. Setup starts the server, loads the fixture SQL and empties two clients'
 * download folders before any test runs.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.HexFormat;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/**
 * The agents' API /ws_finapi/TheAPIInterface: the loan, debit-order, due-diligence and signature
 * actions, each in a session opened by Login for the agent B6rep.
 */
class TheApiInterfaceSigningTest {
	/**
	 * Fixture ID numbers, one client per group of tests. The queries below look up LOAN as
	 * customer 5001, AVS as 5002, DILIGENCE as 5004, SIGNED as 5005 and TRADITIONAL as 5006.
	 */
	static final String LOAN = "5001015009081", AVS = "5002015009082", QUOTE = "5003015009083",
			DILIGENCE = "5004015009084", SIGNED = "5005015009085", TRADITIONAL = "5006015009086";
	/**
	 * The two signatures differ only in the last byte, so the hex found in a stored document shows
	 * which one it holds: ffd8050001 is the agent's and ffd8050002 is the client's.
	 */
	static final byte[] AGENT_SIG = {(byte) 0xFF, (byte) 0xD8, 5, 0, 1}, CLIENT_SIG = {(byte) 0xFF, (byte) 0xD8, 5, 0, 2};

	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
		TestServer.load("/apisigning.sql");
		// Empties the download folders of clients 5005 and 5006 left by earlier runs. The
		// post-signature test expects exactly two files in the 5005 folder, and old files would
		// break that count.
		for (String client : new String[] {"5005", "5006"}) {
			Path docs = Path.of("ClientDownloads", client, "Documents");
			// A missing folder is skipped. The list stream is closed by try-with-resources, and
			// toList collects the paths before any deletion starts.
			if (Files.isDirectory(docs)) try (var files = Files.list(docs)) {
				for (Path f : files.toList()) Files.delete(f);
			}
		}
	}

	static String login() throws Exception {
		// Opens a new session as agent B6rep with dop ALLPS; the guid is in the reply's second
		// element.
		JSONArray r = TestServer.apiCall("Login", "{\"uid\":\"B6rep\",\"pwd\":\"B6pwd\",\"dop\":\"ALLPS\"}");
		return r.getJSONObject(1).getString("guid");
	}

	/** Calls an action in the session guid; fields is the rest of the Params object. */
	static JSONArray act(String guid, String action, String fields) throws Exception {
		// Puts the guid first and appends fields verbatim, so fields must be non-empty,
		// comma-separated JSON members without braces.
		return TestServer.apiCall(action, "{\"guid\":\"" + guid + "\"," + fields + "}");
	}

	static Object session(String guid, String key) {
		// Looks up the live session map by guid and returns one of its values. A key the session
		// lacks gives null, which the unknown-ID test relies on.
		return ((java.util.Map<?, ?>) main._thelivesessions.Get(guid)).get(key);
	}

	static String b64(byte[] b) {
		// Standard Base64 with padding, the form the signature upload actions receive.
		return java.util.Base64.getEncoder().encodeToString(b);
	}

	/** The signing steps before the post-signature actions: due diligence and both signatures. */
	static void sign(String guid, String id) throws Exception {
		// GetDueDiligence starts the sequence, and after it the session holds an empty AgentSig
		// that the part uploads build on.
		TestServer.assertHead(act(guid, "GetDueDiligence", "\"IDNumber\":\"" + id + "\""), "GetDueDiligence", "Success", "333");
		act(guid, "UploadAgentSignature", "\"IDNumber\":\"" + id + "\",\"AgentSignature\":\"" + b64(AGENT_SIG) + "\",\"PartNumber\":\"1\"");
		// Only part 1 of the agent signature is sent, so the session holds just AGENT_SIG when the
		// due-diligence answers are stored.
		TestServer.assertHead(act(guid, "UploadDueDiligence", "\"IDNumber\":\"" + id + "\",\"DueDiligenceData\":{\"TypeOfRelationShip\":\"New\","
				+ "\"MonthlyIncome\":9000},\"DueReponcesListData\":[{\"checklistid\":5001,\"checklistitemid\":5001,"
				+ "\"ItemsDescription\":\"B6 Understood\",\"Responce\":\"4\"}]"), "UploadDueDiligence", "Success", "333");
		// The client signature is uploaded last because the session's ClientSig is empty after
		// UploadDueDiligence. This single part starts it, and tests that add part 2 expect
		// CLIENT_SIG's Base64 at its front.
		act(guid, "UploadClientSignature", "\"IDNumber\":\"" + id + "\",\"Signature\":\"" + b64(CLIENT_SIG) + "\",\"PartNumber\":\"1\"");
	}

	static String file(String table, String where, Object... params) throws Exception {
		// Selects the blob as hex text, parses it back to bytes and decodes them as UTF-8, so a
		// stored document can be compared as a string. where and params go straight into the
		// query.
		return new String(HexFormat.of().parseHex(TestServer.one("select hex(TheFile) from " + table + " where " + where, params)),
				StandardCharsets.UTF_8);
	}

	@Test
	void uploadLoanDetailsSellsCreditLifeOnceAndKeepsTheLoanInTheSession() throws Exception {
		String g = login();
		String loan = "\"IDNumber\":\"" + LOAN + "\",\"LoanInfo\":{\"Capital\":1000,\"Initiation\":200,\"TotalInstalments\":12,"
				+ "\"TotalRepaymentAmount\":1500,\"ServiceFee\":60,\"RepaymentCycle\":\"Monthly\",\"Employed\":\"Yes\","
				+ "\"SelectVoluntaryLife\":false,\"Reference\":\"B6L5001\"}";
		// The same loan is uploaded twice; the count of exactly one in-progress policy below
		// checks that the second call adds no second credit-life sale.
		act(g, "UploadLoanDetails", loan);
		JSONArray r = act(g, "UploadLoanDetails", loan);
		TestServer.assertHead(r, "UploadLoanDetails", "Successfully Uploaded Loan Details", "333");
		// The expected cover of 1579.2 equals the 1500 total repayment plus the 79.2 premium.
		assertEquals(79.2, r.getJSONObject(1).getDouble("CreditLifePremium"));
		assertEquals(1579.2, r.getJSONObject(1).getDouble("CreditLifeCover"));
		// With SelectVoluntaryLife false, the voluntary premium is expected to be 0.
		assertEquals(0, r.getJSONObject(1).getDouble("VoluntaryLifePremium"));
		assertEquals("1", TestServer.one("select count(*) from clcustomerpolicies where customerID=5001 and CurrentStatus='In progress'"));
		assertEquals("B6 Credit Life", TestServer.one("select groupProductDescription from clcustomerpolicies where customerID=5001"));
		// policyID on the customer policy is the id of the sale in tblpoliciessales, which the
		// member and sub rows below reference as MasterPolicyID.
		String sale = TestServer.one("select policyID from clcustomerpolicies where customerID=5001");
		assertEquals("1579.20", TestServer.one("select Cover from tblpoliciessales where id=?", sale));
		assertEquals("B6Loan", TestServer.one("select Surname from tblpolicymembers where Stage=1 and MasterPolicyID=?", sale));
		// 6.60 is the 79.2 premium spread over the 12 instalments, stored on the stage 2 sub row.
		assertEquals("6.60", TestServer.one("select PreParlour from tblpolicysub where Stage=2 and MasterPolicyID=?", sale));
		// The uploaded LoanInfo stays in the session under loandetails as a map, so later actions
		// in the same session can use the loan without resending it.
		assertEquals("B6L5001", ((java.util.Map<?, ?>) session(g, "loandetails")).get("Reference"));
	}

	@Test
	void uploadAvsResultsStoresTheCheckForTheClient() throws Exception {
		// F_Date is sent as 2000-01-01, but the stored date is expected to be today's.
		TestServer.assertHead(act(login(), "UploadAVSResults", "\"IDNumber\":\"" + AVS + "\",\"AVSData\":{\"F_Date\":\"2000-01-01\"}"),
				"UploadAVSResults", "Success", "333");
		assertEquals(java.time.LocalDate.now().toString(),
				TestServer.one("select date(F_Date) from clcustomeravschecks where customerid=5002"));
	}

	static String debitOrder(String code, String promissory, String callMap) {
		// Builds the fields for DebitOrderResultFirst and DebitOrderResultSecond for the AVS
		// client. code becomes reply_cd, promissory becomes promissory_id, and callMap is appended
		// as raw JSON, where {} counts as missing.
		return "\"IDNumber\":\"" + AVS + "\",\"TransType\":\"TT1\",\"ActiveDO\":5001,\"Responce\":{\"reply_cd\":\"" + code
				+ "\",\"promissory_id\":\"" + promissory + "\"},\"callMap\":" + callMap;
	}

	/**
	 * Amounts are in cents: total_amt 120000 and inst_amt 10000 are stored as 1200.00 and 100.00,
	 * which gives 12 instalments.
	 */
	static final String CALL_MAP = "{\"thebank\":\"B6BANK\",\"status\":\"A\",\"client_no\":\"B6C5002\",\"loan_ref_no\":\"B6L5002\","
			+ "\"total_amt\":120000,\"inst_amt\":10000}";

	@Test
	void debitOrderResultFirstStoresAnAcceptedMandateAndItsInstalments() throws Exception {
		String g = login();
		// With reply code 207 the mandate row carries branch B6BR, user B6USER and the bank from
		// callMap.
		TestServer.assertHead(act(g, "DebitOrderResultFirst", debitOrder("207", "B6P5001", CALL_MAP)), "DebitOrderResultFirst", "Success", "333");
		assertEquals("B6BR B6USER B6BANK 1200.00 100.00 12", TestServer.one("select concat_ws(' ', branch, UserID, thebank, "
				+ "totalValue, instalment, totalinstalments) from clintercondebitorders where PromissoryId='B6P5001'"));
		// One instalment row per instalment: 12 rows of 100.00 that sum to 1200.00.
		assertEquals("12 1200.00", TestServer.one("select concat_ws(' ', count(*), sum(Amount)) from clinterconinstallments "
				+ "where branch='B6BR' and PromissoryId='B6P5001'"));
		// Reply code 6016 still gets Success but stores nothing, as the count at the end checks.
		TestServer.assertHead(act(g, "DebitOrderResultFirst", debitOrder("6016", "B6P5011", CALL_MAP)), "DebitOrderResultFirst", "Success", "333");
		// An empty callMap is refused with 401, and no mandate row is written.
		TestServer.assertHead(act(g, "DebitOrderResultFirst", debitOrder("207", "B6P5021", "{}")), "DebitOrderResultFirst",
				"Parameter callMap is missing!", "401");
		assertEquals("0", TestServer.one("select count(*) from clintercondebitorders where PromissoryId in ('B6P5011', 'B6P5021')"));
	}

	@Test
	void debitOrderResultSecondStoresTheMandateAndMarksTheClientsDebitOrder() throws Exception {
		String g = login();
		// The second variant stores the same amounts under branch YOUR_BRANCH_CD and user allps-ws
		// rather than the agent's. It also marks the client's debit order 5001, named by ActiveDO.
		TestServer.assertHead(act(g, "DebitOrderResultSecond", debitOrder("207", "B6P5002", CALL_MAP)), "DebitOrderResultSecond", "Success", "333");
		assertEquals("YOUR_BRANCH_CD allps-ws 1200.00", TestServer.one("select concat_ws(' ', branch, UserID, totalValue) "
				+ "from clintercondebitorders where PromissoryId='B6P5002'"));
		assertEquals("B6P5002 Accepted Active", TestServer.one("select concat_ws(' ', mandateid, mandatestatus, CurrentStatus) "
				+ "from clcustomerdebitorders where id=5001"));
		// The refusal reply names the action DebitOrderResultFirst. The mandate id stored by the
		// earlier call stays on debit order 5001.
		TestServer.assertHead(act(g, "DebitOrderResultSecond", debitOrder("207", "B6P5012", "{}")), "DebitOrderResultFirst",
				"Parameter callMap is missing!", "401");
		assertEquals("0", TestServer.one("select count(*) from clintercondebitorders where PromissoryId='B6P5012'"));
		assertEquals("B6P5002", TestServer.one("select mandateid from clcustomerdebitorders where id=5001"));
	}

	@Test
	void debitOrderResultSplitStoresTheAllocation() throws Exception {
		TestServer.assertHead(act(login(), "DebitOrderResultSplit", "\"IDNumber\":\"" + AVS + "\",\"Responce\":{\"org_cd\":\"B6ORG\",\"branch_cd\":\"B6BR\","
				+ "\"promissory_id\":\"B6P5003\",\"aet_acc\":\"BR_8698\",\"alloc_ref\":\"B6A5003\",\"alloc_amt\":4550,\"reply_cd\":\"207\","
				+ "\"reply_str\":\"ok\"}"), "DebitOrderResultSplit", "Success", "333");
		// alloc_amt 4550 is in cents and is stored as 45.50, with Status 1.
		assertEquals("B6ORG B6A5003 45.50 207 1", TestServer.one("select concat_ws(' ', org_cd, alloc_ref, alloc_amt, reply_cd, Status) "
				+ "from clinterconsplits where promissory_id='B6P5003'"));
	}

	@Test
	void getDueDiligenceSendsTheClientsPoliciesScriptQuestionsAndSigningRule() throws Exception {
		// Sets a script with <<<column>>> placeholders and checklist 5001 on the shared version
		// row. The finally block puts nulls back so later tests see neither.
		TestServer.exec("update tblversion set DueDiligenceScript='Policy <<<groupProductDescription>>> for <<<FirstName>>>', "
				+ "duediligencechecklist=5001 where id=1");
		try {
			String g = login();
			JSONArray r = act(g, "GetDueDiligence", "\"IDNumber\":\"" + QUOTE + "\"");
			TestServer.assertHead(r, "GetDueDiligence", "Success", "333");
			JSONObject d = r.getJSONObject(1);
			JSONObject policy = d.getJSONArray("Policies").getJSONObject(0);
			assertEquals("B6 Funeral 110.00 10000.00", policy.getString("Product") + " " + policy.getString("Prem") + " "
					+ policy.getString("Cover"));
			// Each placeholder is filled from the client's data: groupProductDescription gives B6
			// Funeral and FirstName gives Cas.
			assertEquals("Policy B6 Funeral for Cas", d.getString("DueDiligenceScript"));
			assertEquals("Yes", d.getString("AdvisorUnderSupervision"));
			// The rating questions come from checklist 5001 with their min and max, here 1 and 5.
			JSONObject q = d.getJSONArray("Ratingquestions").getJSONObject(0);
			assertEquals("5001 B6 Understood 1 5", q.getString("checklistitemid") + " " + q.getString("ItemsDescription") + " "
					+ q.getString("min") + " " + q.getString("max"));
			assertEquals("No", d.getString("clientsignsduediligece"));
			// After GetDueDiligence the session's AgentSig is an empty string, not null.
			assertEquals("", session(g, "AgentSig"));
		} finally {
			TestServer.exec("update tblversion set DueDiligenceScript=null, duediligencechecklist=null where id=1");
		}
	}

	@Test
	void uploadAgentSignatureJoinsThePartsInTheSession() throws Exception {
		String g = login();
		// GetDueDiligence leaves AgentSig empty; each part is then appended in the order sent,
		// QUJD then REVG.
		act(g, "GetDueDiligence", "\"IDNumber\":\"" + QUOTE + "\"");
		act(g, "UploadAgentSignature", "\"IDNumber\":\"" + QUOTE + "\",\"AgentSignature\":\"QUJD\",\"PartNumber\":\"1\"");
		JSONArray r = act(g, "UploadAgentSignature", "\"IDNumber\":\"" + QUOTE + "\",\"AgentSignature\":\"REVG\",\"PartNumber\":\"2\"");
		TestServer.assertHead(r, "UploadAgentSignature", "Success", "333");
		// The reply's head echoes the PartNumber of the call it answers.
		assertEquals("2", r.getJSONObject(0).getString("PartNumber"));
		assertEquals("QUJDREVG", session(g, "AgentSig"));
	}

	@Test
	void uploadDueDiligenceStoresTheAnswersTheSignatureAndTheFilledDocument() throws Exception {
		String g = login();
		act(g, "GetDueDiligence", "\"IDNumber\":\"" + DILIGENCE + "\"");
		act(g, "UploadAgentSignature", "\"IDNumber\":\"" + DILIGENCE + "\",\"AgentSignature\":\"" + b64(AGENT_SIG) + "\",\"PartNumber\":\"1\"");
		TestServer.assertHead(act(g, "UploadDueDiligence", "\"IDNumber\":\"" + DILIGENCE + "\",\"DueDiligenceData\":{\"TypeOfRelationShip\":\"New\","
				+ "\"MonthlyIncome\":9000},\"DueReponcesListData\":[{\"checklistid\":5001,\"checklistitemid\":5001,"
				+ "\"ItemsDescription\":\"B6 Understood\",\"Responce\":\"4\"}]"), "UploadDueDiligence", "Success", "333");
		// max(id) takes the newest due-diligence row of client 5004.
		String id = TestServer.one("select max(id) from clduediligence where customerid=5004");
		assertEquals("New 9000.00 Do Yes 5001", TestServer.one("select concat_ws(' ', TypeOfRelationShip, MonthlyIncome, ClientAgrees, "
				+ "AdvisorUnderSupervision, salesrepid) from clduediligence where id=?", id));
		assertEquals("B6 Understood 4", TestServer.one("select concat_ws(' ', ItemsDescription, Responce) from clduediligencechecklists "
				+ "where clduediligenceid=?", id));
		// The attached-policies row links the diligence to customer policy 5004.
		assertEquals("5004", TestServer.one("select customerpolicyid from clduediligenceattachedpolicies where diligenceid=?", id));
		// The stored document is RTF text: the client's details, each answer as
		// description=response, the policy, and the agent signature embedded as hex ffd8050001,
		// which is AGENT_SIG.
		assertEquals("Diligence B6Diligence New B6 Understood=4 B6 Funeral {\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81"
				+ "\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip ffd8050001}}",
				file("clduediligence", "id=?", id));
		// After UploadDueDiligence the session's ClientSig is an empty string.
		assertEquals("", session(g, "ClientSig"));
		// The agent signature is also written under uploads, as a file whose name starts with
		// agentsig and which holds the Base64 text as sent.
		try (var up = Files.list(Path.of("uploads"))) {
			assertTrue(up.anyMatch(f -> f.getFileName().toString().startsWith("agentsig") && read(f).equals(b64(AGENT_SIG))));
		}
	}

	static String read(Path f) {
		// Wraps readString so it can be called inside the stream lambda above, which cannot throw
		// checked exceptions.
		try {
			return Files.readString(f);
		} catch (java.io.IOException e) {
			throw new java.io.UncheckedIOException(e);
		}
	}

	@Test
	void uploadClientSignatureJoinsThePartsInTheSession() throws Exception {
		String g = login();
		sign(g, QUOTE);
		// sign already uploaded CLIENT_SIG as part 1, so this part 2 is appended after its Base64.
		JSONArray r = act(g, "UploadClientSignature", "\"IDNumber\":\"" + QUOTE + "\",\"Signature\":\"QUJD\",\"PartNumber\":\"2\"");
		TestServer.assertHead(r, "UploadClientSignature", "Success", "333");
		assertEquals("2", r.getJSONObject(0).getString("PartNumber"));
		assertEquals(b64(CLIENT_SIG) + "QUJD", session(g, "ClientSig"));
	}

	@Test
	void uploadClientPostSignatureWritesTheApplicationAndASeparateMandate() throws Exception {
		String g = login();
		sign(g, SIGNED);
		// With IsThisASeperateDebitOrder Yes, the test expects both an application document and a
		// DO Mandate document.
		JSONArray r = act(g, "UploadClientPostSignature", "\"IDNumber\":\"" + SIGNED + "\",\"LoanInfo\":{\"TypeOfAuthentication\":\"TT1\","
				+ "\"IsThisASeperateDebitOrder\":\"Yes\",\"TotalInstalments\":12}");
		TestServer.assertHead(r, "UploadClientPostSignature", "Success", "333");
		// Element 1 describes the debit order and element 2 the split. installmentamt 11000.0 and
		// alloc_amt 11000 are in cents and match the 110.00 basic instalment.
		assertEquals("Bundled TT1 11000.0", r.getJSONObject(1).getString("BundledorStandAlone") + " "
				+ r.getJSONObject(1).getString("TransType") + " " + r.getJSONObject(1).getDouble("installmentamt"));
		JSONObject t = r.getJSONObject(2);
		assertEquals("Split BR_8698 11000 DO1", t.getString("TransType") + " " + t.getString("aet_acc") + " " + t.getLong("alloc_amt")
				+ " " + t.getString("DORef"));
		long debitOrder = t.getLong("ActiveDO");
		// 110.00 basic plus the 5.00 fee gives 115.00 per instalment, and 12 instalments give
		// 1380.00 for the contract.
		assertEquals("5005 1 12 110.00 5.00 115.00 1380.00", TestServer.one("select concat_ws(' ', CustomerID, DOStatus, TotalInstallments, "
				+ "BasicPerInstalment, FeePerInstallment, TotalForInstallment, TotalForContract) from clcustomerdebitorders where id=?", debitOrder));
		// Both documents must end with the client signature embedded as hex ffd8050002.
		String sig = HexFormat.of().formatHex(CLIENT_SIG);
		assertTrue(file("clcustomerpolfiles", "mainid=5005 and theTypeOfDocument='System Document'")
				.matches("Application B6Signed B6Signed \\{.*jpegblip " + sig + "\\}\\}"));
		assertTrue(file("clcustomerpolfiles", "mainid=5005 and theTypeOfDocument='DO Mandate'")
				.matches("Mandate DO1 Eve 115.00 \\{.*jpegblip " + sig + "\\}\\}"));
		assertTrue(file("clcustomerfiles", "mainid=5005").startsWith("Mandate DO1 Eve"));
		// Exactly two files are expected in the client's download folder, which setup emptied.
		try (var docs = Files.list(Path.of("ClientDownloads/5005/Documents"))) {
			assertEquals(2, docs.count());
		}
	}

	@Test
	void uploadClientPostSignatureTraditionalWritesTheMandateWithTheCategorysDefaults() throws Exception {
		String g = login();
		sign(g, TRADITIONAL);
		// No LoanInfo is sent. The reply head names UploadClientPostSignature, and the frequency,
		// start date and instalment count match what TraditionalDODefaults returns.
		JSONArray r = act(g, "UploadClientPostSignatureTraditional", "\"IDNumber\":\"" + TRADITIONAL + "\"");
		TestServer.assertHead(r, "UploadClientPostSignature", "Success", "333");
		JSONObject d = r.getJSONObject(1);
		// The category's settings are 3 tracking days, monthly, starting 2099-01-25, with 12
		// instalments. installmentamt 11000.0 is 110.00 in cents.
		assertEquals("3 Monthly 2099-01-25 12 11000.0 DO1", d.getString("Trackingdays") + " " + d.getString("Frequency") + " "
				+ d.getString("StartDate") + " " + d.getString("Instalments") + " " + d.getDouble("installmentamt") + " " + d.getString("DORef"));
		assertEquals("5006 1 12 115.00", TestServer.one("select concat_ws(' ', CustomerID, DOStatus, TotalInstallments, TotalForInstallment) "
				+ "from clcustomerdebitorders where id=?", d.getLong("ActiveDO")));
		assertTrue(file("clcustomerpolfiles", "mainid=5006 and theTypeOfDocument='System Document'").startsWith("Application B6Traditional"));
		assertTrue(file("clcustomerpolfiles", "mainid=5006 and theTypeOfDocument='DO Mandate'").startsWith("Mandate DO1 Fay 115.00"));
	}

	@Test
	void traditionalDoDefaultsSendsTheCategorysDebitOrderSettings() throws Exception {
		JSONArray r = act(login(), "TraditionalDODefaults", "\"IDNumber\":\"" + QUOTE + "\"");
		TestServer.assertHead(r, "TraditionalDODefaults", "Success", "333");
		JSONObject d = r.getJSONObject(1);
		assertEquals("3 Monthly 2099-01-25 12", d.getString("Trackingdays") + " " + d.getString("Frequency") + " "
				+ d.getString("StartDate") + " " + d.getString("Instalments"));
	}

	@Test
	void getDebitOrderDetailsSendsTheBundledSplitOfThePremium() throws Exception {
		// Gives the same bundled split as the post-signature step, before any signature is
		// uploaded; the reply head names UploadClientPostSignature.
		JSONArray r = act(login(), "GetDebitOrderDetails", "\"IDNumber\":\"" + QUOTE + "\",\"LoanInfo\":{\"TypeOfAuthentication\":\"TT1\"}");
		TestServer.assertHead(r, "UploadClientPostSignature", "Success", "333");
		assertEquals("Bundled TT1 11000.0", r.getJSONObject(1).getString("BundledorStandAlone") + " "
				+ r.getJSONObject(1).getString("TransType") + " " + r.getJSONObject(1).getDouble("installmentamt"));
		assertEquals("Split BR_8698 11000", r.getJSONObject(2).getString("TransType") + " " + r.getJSONObject(2).getString("aet_acc")
				+ " " + r.getJSONObject(2).getLong("alloc_amt"));
	}

	@Test
	void anUnknownIdNumberIsAnsweredWithOne401AndNothingIsWritten() throws Exception {
		// Each of these actions, given an ID number with no client, must fail the same way: a 401
		// whose head names UploadLoanDetails and says IDNumber is missing.
		String g = login(), unknown = "\"IDNumber\":\"5999999999999\"";
		String[][] calls = {
				{"UploadLoanDetails", unknown + ",\"LoanInfo\":{\"Capital\":1000,\"TotalInstalments\":12}"},
				{"UploadDueDiligence", unknown + ",\"DueDiligenceData\":{\"TypeOfRelationShip\":\"B6None\"},\"DueReponcesListData\":[{\"Responce\":\"1\"}]"},
				{"UploadClientPostSignature", unknown + ",\"LoanInfo\":{\"TypeOfAuthentication\":\"TT1\"}"},
				{"TraditionalDODefaults", unknown},
				{"GetDebitOrderDetails", unknown + ",\"LoanInfo\":{\"TypeOfAuthentication\":\"TT1\"}"}};
		for (String[] c : calls) {
			JSONArray r = act(g, c[0], c[1]);
			TestServer.assertHead(r, "UploadLoanDetails", "Parameter IDNumber is missing!", "401");
		}
		// No loan reached the session, and no due-diligence row with the B6None marker was
		// written.
		assertNull(session(g, "loandetails"));
		assertEquals("0", TestServer.one("select count(*) from clduediligence where TypeOfRelationShip='B6None'"));
	}
}

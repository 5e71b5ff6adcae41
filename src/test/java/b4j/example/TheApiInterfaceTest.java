/*
 * Exercises the agents' API for login, the session check, mandate and instalment queries and
 * updates, client lookup and changes, traditional policies, activation and premium quotes. Setup
 * loads the fixture SQL and logs in once as A6rep. The guid is kept in a static field that act
 * attaches to every call. Tests that need another agent log in themselves and build their own
 * Params. Each reply's head is checked with assertHead, and the rows written are read back with
 * TestServer.one.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNotNull;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The agents' API /ws_finapi/TheAPIInterface: Login, the session check, and its actions. */
class TheApiInterfaceTest {
	/**
	 * Set once in up and shared by every test through act, so all of them run in the same A6rep
	 * session.
	 */
	static String guid;

	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
		TestServer.load("/api.sql");
		// Element 1 of the Login reply holds the guid.
		guid = login().getJSONObject(1).getString("guid");
	}

	static JSONArray login() throws Exception {
		return TestServer.apiCall("Login", "{\"uid\":\"A6rep\",\"pwd\":\"A6pwd\",\"dop\":\"ALLPS\"}");
	}

	/** Calls an action in the session opened by Login; fields is the rest of the Params object. */
	static JSONArray act(String action, String fields) throws Exception {
		// An empty fields string adds no comma, so Params holds only the guid, as the
		// unknown-action call needs.
		return TestServer.apiCall(action, "{\"guid\":\"" + guid + "\"" + (fields.isEmpty() ? "" : "," + fields) + "}");
	}

	@Test
	void loginOpensASessionAndSendsTheAgentsSettingsEncrypted() throws Exception {
		JSONArray r = login();
		TestServer.assertHead(r, "Login", "Success", "333");
		JSONObject s = r.getJSONObject(1);
		// Element 1 carries the agent's settings; elements 2, 5 and 6 are lists, checked here by
		// their first entries.
		assertEquals(4001, s.getInt("csIDRep"));
		assertEquals("A64001", s.getString("Code"));
		assertEquals("A6BR", s.getString("allpsBranch_cdexternal"));
		assertEquals("A6EMP1", r.getJSONArray(2).getString(0));
		assertEquals("A6 Spouse", r.getJSONArray(5).getString(0));
		assertEquals("A6TRAD", r.getJSONArray(6).getJSONObject(0).getString("Code"));
		// The session is kept server-side under the returned guid, and Login's dop value is stored
		// in it as DebitOrderProvider.
		java.util.Map<?, ?> session = (java.util.Map<?, ?>) main._thelivesessions.Get(s.getString("guid"));
		assertNotNull(session);
		assertEquals("ALLPS", session.get("DebitOrderProvider"));
	}

	@Test
	void loginFailuresTimedOutSessionAndUnknownActionAnswerWithTheirCodes() throws Exception {
		// A wrong password gives 900, while an empty one counts as missing and gives 401.
		TestServer.assertHead(TestServer.apiCall("Login", "{\"uid\":\"A6rep\",\"pwd\":\"wrong\",\"dop\":\"ALLPS\"}"), "Login",
				"Login Failed, User login details do not Agree", "900");
		TestServer.assertHead(TestServer.apiCall("Login", "{\"uid\":\"A6rep\",\"pwd\":\"\",\"dop\":\"ALLPS\"}"), "Login",
				"Parameter Password is missing!", "401");
		// A guid with no live session gives 901.
		TestServer.assertHead(TestServer.apiCall("GetMandates", "{\"guid\":\"A6-not-a-session\",\"QueryParams\":{}}"), "GetMandates",
				"Session has Timed Out", "901");
		// An unknown action gives 501, and the head carries no action name.
		TestServer.assertHead(act("NoSuchAction", ""), null, "Function Not Available", "501");
		// An empty MandateInfo object counts as missing.
		TestServer.assertHead(act("UpdateMandate", "\"RecordID\":4001,\"MandateInfo\":{}"), "UpdateMandate",
				"Parameter MandateInfo is missing!", "401");
	}

	@Test
	void getMandatesListsTheBranchsDebitOrders() throws Exception {
		// Only the date range and the Employer pattern A6% narrow this query; every other filter
		// is %.
		JSONArray r = act("GetMandates", "\"QueryParams\":{\"createdtStart\":\"2024-01-01\",\"createdtEnd\":\"2025-01-01\","
				+ "\"ClientNum\":\"%\",\"Reference\":\"%\",\"PromissoryId\":\"%\",\"Status\":\"%\",\"Type\":\"%\","
				+ "\"IDNumber\":\"%\",\"Employer\":\"A6%\"}");
		TestServer.assertHead(r, "GetMandates", "Success", "333");
		JSONArray rows = r.getJSONArray(1);
		assertEquals(1, rows.length());
		assertEquals("A6P4001", rows.getJSONObject(0).getString("PromissoryId"));
		assertEquals("A6Lee", rows.getJSONObject(0).getString("Surname"));
	}

	@Test
	void getPaymentsListsTheInstalmentsInTheDateRange() throws Exception {
		// The instalment date window starts at 2024-04-15, so only instalment 4002 is expected.
		JSONArray r = act("GetPayments", "\"QueryParams\":{\"InstDtStart\":\"2024-04-15\",\"InstDtEnd\":\"2025-01-01\","
				+ "\"InstStatus\":\"%\",\"ClientNum\":\"%\",\"Reference\":\"%\",\"PromissoryId\":\"%\",\"Type\":\"%\","
				+ "\"IDNumber\":\"%\",\"pmt_cycle\":\"%\",\"Employer\":\"%\",\"thebank\":\"%\"}");
		// The payments reply head names GetMandates.
		TestServer.assertHead(r, "GetMandates", "Success", "333");
		JSONArray rows = r.getJSONArray(1);
		assertEquals(1, rows.length());
		assertEquals("4002", rows.getJSONObject(0).getString("id"));
	}

	@Test
	void getPaymentspromListsEveryInstalmentOfAPromissoryNote() throws Exception {
		// Filtering by promissory note alone returns both instalments of A6P4001, with Inst 1
		// first.
		JSONArray r = act("GetPaymentsprom", "\"QueryParams\":{\"PromissoryId\":\"A6P4001\"}");
		TestServer.assertHead(r, "GetMandates", "Success", "333");
		JSONArray rows = r.getJSONArray(1);
		assertEquals(2, rows.length());
		assertEquals("1", rows.getJSONObject(0).getString("Inst"));
		assertEquals("2", rows.getJSONObject(1).getString("Inst"));
	}

	@Test
	void updateMandateWritesTheDebitOrder() throws Exception {
		// The MandateInfo members are written to the clintercondebitorders row whose id is
		// RecordID.
		TestServer.assertHead(act("UpdateMandate", "\"RecordID\":4001,\"MandateInfo\":{\"Status\":\"A6Stopped\"}"),
				"UpdateMandate", "Success", "333");
		assertEquals("A6Stopped", TestServer.one("select Status from clintercondebitorders where id=4001"));
	}

	@Test
	void updateInstalmentReadsInstallmentInfoAndWritesTheInstalment() throws Exception {
		// This action reads InstallmentInfo, not MandateInfo.
		TestServer.assertHead(act("UpdateInstalment", "\"RecordID\":4002,\"InstallmentInfo\":{\"InstStatus\":\"A6Paid\"}"),
				"UpdateInstalment", "Success", "333");
		assertEquals("A6Paid", TestServer.one("select InstStatus from clinterconinstallments where id=4002"));
	}

	@Test
	void idCheckCustomerSendsAKnownClientAndANewCodeForAnUnknownOne() throws Exception {
		JSONArray r = act("IDCheckCustomer", "\"IDNumber\":\"4001015009084\"");
		TestServer.assertHead(r, "IDCheckCustomer", "Success", "333");
		JSONObject c = r.getJSONObject(1);
		assertEquals("A6Lee", c.getString("Surname"));
		assertEquals("A6C4001", c.getString("code"));
		assertEquals("A6EMP1", c.getString("EmployerName"));
		assertEquals("A6 Category", c.getString("MasterGroupDescription"));
		assertEquals("Yes", c.getString("ExsistingRelationShip"));
		// paymentDate comes as a JSON array of dates.
		assertEquals("[\"2099-01-25\"]", c.getJSONArray("paymentDate").toString());
		// An ID number with no client gives code 000, echoes the number and sends a new internal
		// code beginning with C.
		r = act("IDCheckCustomer", "\"IDNumber\":\"4009999999999\"");
		TestServer.assertHead(r, "IDCheckCustomer", "No Record", "000");
		assertEquals("4009999999999", r.getJSONObject(1).getString("IDNumber"));
		assertEquals("Yes", r.getJSONObject(1).getString("checkinternalcode"));
		assertEquals(true, r.getJSONObject(1).getString("codeinternal").startsWith("C"));
	}

	static String customerInfo(String id, String doAvs, String cusInfo) {
		// The codes are built from the first four digits of the ID, so 4003015009082 gives A6X4003
		// and A6I4003.
		return "\"IDNumber\":\"" + id + "\",\"doAVS\":\"" + doAvs + "\",\"TheCodes\":{\"code\":\"A6X" + id.substring(0, 4)
				+ "\",\"codeinternal\":\"A6I" + id.substring(0, 4) + "\",\"EmployerName\":\"A6EMP2\",\"EmployerNameinternal\":\"AllGroup\"},"
				+ "\"CusInfo\":" + cusInfo;
	}

	@Test
	void changedCustomerInfoInsertsANewClientLinksItAndBuildsTheAvsRequest() throws Exception {
		// With doAVS true, an AVS request comes back in element 1.
		JSONArray r = act("ChangedCustomerInfo", customerInfo("4003015009082", "true",
				"{\"FirstName\":\"Bea\",\"Surname\":\"A6Nel\",\"Bank\":\"A6BANK\",\"aNumber\":\"4001234\",\"Branch\":\"4001\"}"));
		TestServer.assertHead(r, "ChangedCustomerInfo", "Success", "333");
		JSONObject avs = r.getJSONObject(1);
		// The request body is XML; the sent bank A6BANK appears in it as A6NU.
		assertEquals("Nupay", avs.getString("AVSPovider"));
		assertEquals(true, avs.getString("Data").contains("<recieveBank>A6NU</recieveBank>"));
		assertEquals(true, avs.getString("Data").contains("<name>A6Nel</name>"));
		String id = TestServer.one("select id from clcustomers where idnumber='4003015009082'");
		// The new client takes codeinternal as its code, with BankID 4001 and MasterGroup 4001.
		assertEquals("A6I4003|4001|4001", TestServer.one("select concat(code,'|',BankID,'|',MasterGroup) from clcustomers where id=?", id));
		// There is one link row per branch: A6BR gets code and EmployerName, and YOUR_BRANCH_CD
		// gets codeinternal and EmployerNameinternal.
		assertEquals("A6X4003|A6EMP2", TestServer.one("select concat(clientcode,'|',Employer) from clinterconcustomers where branch='A6BR' and clientid=?", id));
		assertEquals("A6I4003|AllGroup", TestServer.one("select concat(clientcode,'|',Employer) from clinterconcustomers where branch='YOUR_BRANCH_CD' and clientid=?", id));
		// The employer is registered exactly once for branch A6BR.
		assertEquals("1", TestServer.one("select count(*) from clinterconemployers where branch='A6BR' and employercode='A6EMP2'"));
	}

	@Test
	void changedCustomerInfoUpdatesAKnownClientAndRefusesAnEmptyDoAvs() throws Exception {
		// An empty doAVS is refused with 401.
		TestServer.assertHead(act("ChangedCustomerInfo", customerInfo("4002015009083", "", "{\"Surname\":\"A6Empty\"}")),
				"ChangedCustomerInfo", "Parameter doAVS is missing!", "401");
		// With doAVS false, element 1 is an empty object, and a code sent inside CusInfo does not
		// replace the client's Code.
		JSONArray r = act("ChangedCustomerInfo", customerInfo("4002015009083", "false", "{\"Surname\":\"A6New\",\"code\":\"A6Ignored\"}"));
		TestServer.assertHead(r, "ChangedCustomerInfo", "Success", "333");
		assertEquals("{}", r.getJSONObject(1).toString());
		assertEquals("A6C4002|A6New|4001", TestServer.one("select concat(Code,'|',Surname,'|',MasterGroup) from clcustomers where id=4002"));
	}

	@Test
	void createTraditionalPolicyWritesTheSaleMembersAndCoversAndSendsThem() throws Exception {
		// The client, found by its ID number, is customer 4003, and the sale is made from product
		// 4001.
		JSONArray r = act("CreateTraditionalPolicy", "\"IDNumber\":\"4004015009081\",\"PolicyProductID\":\"4001\"");
		TestServer.assertHead(r, "CreateTraditionalPolicy", "Successfully Created Policy", "333");
		JSONObject d = r.getJSONObject(1);
		JSONObject policy = d.getJSONObject("clcustomerpolicies");
		assertEquals("In progress", policy.getString("CurrentStatus"));
		assertEquals("A6ADM", policy.getString("PaymentMethod"));
		String sale = policy.getString("policyID");
		assertEquals("4001|4003|A6Dube|Male", TestServer.one("select concat(MainPolicyID,'|',CustomerID,'|',Surname,'|',Gender) from tblpoliciessales where id=?", sale));
		assertEquals("A6Dube", d.getJSONArray("tblpolicymembers").getJSONObject(0).getString("Surname"));
		// The members are the main member at stage 1 and a spouse at stage 30.
		assertEquals("1:Main Member,30:Spouse", TestServer.one("select group_concat(concat(Stage,':',PolicyRelation) order by Stage) from tblpolicymembers where MasterPolicyID=?", sale));
		JSONObject sub = d.getJSONArray("tblpolicysub").getJSONObject(0);
		assertEquals("150.00", sub.getString("PreParlour"));
		JSONObject cover = sub.getJSONArray("tblpolicysubcovers").getJSONObject(0);
		assertEquals("10000.00", cover.getString("CoverAmount"));
		assertEquals("1", cover.getString("stage"));
		// The stage 1 cover points at the stage 1 member by its id.
		assertEquals(TestServer.one("select id from tblpolicymembers where Stage=1 and MasterPolicyID=?", sale), TestServer.one(
				"select c.memberid from tblpolicysubcovers c join tblpolicysub s on s.id=c.policysubid where c.stage=1 and s.MasterPolicyID=?", sale));
		// Creating the policy adds an active audit-trail row with status Policy Created.
		assertEquals("Policy Created", TestServer.one("select Status from clcustomerpolicysaudittrail where Active=1 and customerpolicyid=?", policy.getString("id")));
	}

	@Test
	void getTraditionalPolicySendsThePolicyWithItsSaleMembersAndCovers() throws Exception {
		JSONArray r = act("GetTraditionalPolicy", "\"IDNumber\":\"4002015009083\",\"ClientPolicyId\":\"4002\"");
		TestServer.assertHead(r, "GetTraditionalPolicy", "Successfully Fetched Policy", "333");
		JSONObject d = r.getJSONObject(1);
		assertEquals("4002", d.getJSONObject("clcustomerpolicies").getString("policyID"));
		assertEquals("A6REF4002", d.getJSONArray("tblpoliciessales").getJSONObject(0).getString("Reference"));
		assertEquals("4002", d.getJSONArray("tblpolicymembers").getJSONObject(0).getString("id"));
		assertEquals("5000.00", d.getJSONArray("tblpolicysub").getJSONObject(0).getJSONArray("tblpolicysubcovers").getJSONObject(0).getString("CoverAmount"));
		assertEquals("Age next Birthday", d.getString("agemethod"));
	}

	@Test
	void updateMemberDetailsWritesTheMember() throws Exception {
		TestServer.assertHead(act("UpdateMemberDetails", "\"IDNumber\":\"4002015009083\",\"ClientPolicyId\":\"4002\","
				+ "\"MemberMap\":{\"id\":4003,\"Surname\":\"A6Wed\",\"IDNumber\":\"4005015009080\"}"),
				"UpdateMemberDetails", "Successfully Updated Member", "333");
		// Only the members in MemberMap change; FullNames keeps its value Eve.
		assertEquals("A6Wed|4005015009080|Eve", TestServer.one("select concat(Surname,'|',IDNumber,'|',FullNames) from tblpolicymembers where id=4003"));
	}

	@Test
	void anUnknownIdNumberGetsOne401ReplyAndNothingIsWritten() throws Exception {
		// The sale count is read first, so the refused create can be shown to add no sale.
		String sales = TestServer.one("select count(*) from tblpoliciessales");
		TestServer.assertHead(act("CreateTraditionalPolicy", "\"IDNumber\":\"4009999999999\",\"PolicyProductID\":\"4001\""),
				"CreateTraditionalPolicy", "Parameter IDNumber is missing!", "401");
		assertEquals(sales, TestServer.one("select count(*) from tblpoliciessales"));
		TestServer.assertHead(act("GetTraditionalPolicy", "\"IDNumber\":\"4009999999999\",\"ClientPolicyId\":\"4002\""),
				"GetTraditionalPolicy", "Parameter IDNumber is missing!", "401");
		TestServer.assertHead(act("UpdateMemberDetails", "\"IDNumber\":\"4009999999999\",\"ClientPolicyId\":\"4002\","
				+ "\"MemberMap\":{\"id\":4002,\"Surname\":\"A6Wrong\"}"), "UpdateMemberDetails", "Parameter IDNumber is missing!", "401");
		// Member 4002 keeps its surname A6Old after the refused update.
		assertEquals("A6Old", TestServer.one("select Surname from tblpolicymembers where id=4002"));
	}

	@Test
	void activatePolicyActivatesTheInProgressPoliciesAndStoresTheLoan() throws Exception {
		// Logs in as a second agent, A6rep2, so this client's loan and policy go through a session
		// of their own.
		String g = TestServer.apiCall("Login", "{\"uid\":\"A6rep2\",\"pwd\":\"A6pwd2\",\"dop\":\"ALLPS\"}").getJSONObject(1).getString("guid");
		String id = "\"guid\":\"" + g + "\",\"IDNumber\":\"4006015009089\"";
		// The loan sent here stays in the session, and ActivatePolicy, sent without LoanInfo,
		// still writes it to the loan agreement.
		TestServer.assertHead(TestServer.apiCall("UploadLoanDetails", "{" + id + ",\"LoanInfo\":{\"Capital\":1000,\"Initiation\":200,\"TotalInstalments\":12,"
				+ "\"TotalRepaymentAmount\":1500,\"ServiceFee\":60,\"RepaymentCycle\":\"Monthly\",\"Employed\":\"Yes\","
				+ "\"SelectVoluntaryLife\":false,\"Reference\":\"A6L4005\"}}"), "UploadLoanDetails", "Successfully Uploaded Loan Details", "333");
		TestServer.assertHead(TestServer.apiCall("CreateTraditionalPolicy", "{" + id + ",\"PolicyProductID\":\"4001\"}"), "CreateTraditionalPolicy", "Successfully Created Policy", "333");
		TestServer.assertHead(TestServer.apiCall("ActivatePolicy", "{" + id + "}"), "ActivatePolicy", "Success", "333");
		// Activation sets the status, marks the policy active and gives it a policy number
		// starting NDL.
		assertEquals("Policy activated by Underwriter|Yes|NDL", TestServer.one("select concat(CurrentStatus,'|',PolicyActive,'|',left(PolicyNumber,3)) from clcustomerpolicies where customerID=4005"));
		assertEquals("Policy activated by Underwriter", TestServer.one("select Status from clcustomerpolicysaudittrail a join clcustomerpolicies p on p.id=a.customerpolicyid where a.Active=1 and p.customerID=4005"));
		// The loan agreement row carries agent 4002, org A6ORG and branch A6BR2, plus the
		// reference and amounts from LoanInfo.
		assertEquals("4002|A6ORG|A6BR2|A6L4005|1500.00|1000.00|200.00", TestServer.one("select concat(salesrepid,'|',org_cd,'|',branch_cd,'|',loanRef,'|',totalAmount,'|',capital,'|',initiation) from clinsuranceclientloanagreements where clientid=4005"));
	}

	@Test
	void getPremiumQuoteGivesTheQuoteOfTheGetPremiumQuoteEndpoint() throws Exception {
		JSONObject q = new JSONObject();
		String[] fields = {"BranchCode", "A6LMS", "LoanRefNumber", "A6LOAN4006", "LoanCapital", "2000", "LoanInitiation", "300",
				"LoanTotalInstalments", "6", "LoanTotalRepaymentAmount", "2600", "LoanServiceFee", "60", "LoanRepaymentCycle", "Monthly",
				"LoanFirstDate", "2024-02-01", "LoanLastDate", "2024-07-01", "LoanApplicationDate", "2024-01-15", "LoanSignedAt", "A6 Town",
				"ClientEmployerName", "A6 Employer", "ClientSurname", "A6Quote", "ClientName", "Gus", "ClientIdnumber", "4007015009088",
				"ClientCode", "A6L4007", "ClientAddLine1", "1 A6 Street", "ClientAddTown", "A6 Town", "ClientAddCode", "4007",
				"ClientTelCell", "0824007000", "ClientEmail", "a6@example.com", "ClientBankBranch", "A64001", "ClientBankAccType", "Savings",
				"ClientBankAccNr", "4007", "ClientEmployed", "Yes", "ClientBankAccountHolder", "Gus A6Quote", "BenName", "A6Ben",
				"BenSurname", "A6BenSurname", "BenRelationship", "Spouse", "BenContact", "0824007001", "SelectVoluntaryLife", "Yes"};
		// fields alternates keys and values, and the loop puts each pair into q.
		for (int i = 0; i < fields.length; i += 2) q.put(fields[i], fields[i + 1]);
		// The direct endpoint is called with basic authentication and the quote without a guid,
		// since the guid is put into q only afterwards.
		JSONObject direct = new JSONObject(TestServer.post("/ws_finapi/GetPremiumQuote.json", TestServer.basic("A6agent", "A6pwd3"), q.toString()).body());
		// The message argument prints the whole reply if reply_cd is not 207.
		assertEquals("207", direct.getString("reply_cd"), direct.toString());
		String g = TestServer.apiCall("Login", "{\"uid\":\"A6agent\",\"pwd\":\"A6pwd3\",\"dop\":\"ALLPS\"}").getJSONObject(1).getString("guid");
		// put returns q itself, so the API call sends the same fields plus the guid.
		JSONObject api = TestServer.apiCall("GetPremiumQuote", q.put("guid", g).toString()).getJSONObject(0);
		assertEquals("207", api.getString("reply_cd"), api.toString());
		for (String k : new String[] {"CreditLifePremium", "CreditLifeCover", "VoluntaryLifePremium", "VoluntaryLifeCover"})
			assertEquals(direct.getDouble(k), api.getDouble(k), 0.0001, k);
		// SelectVoluntaryLife is Yes, so both the credit-life and the voluntary premium are
		// expected to be positive.
		assertEquals(true, direct.getDouble("CreditLifePremium") > 0 && direct.getDouble("VoluntaryLifePremium") > 0);
		// Two in-progress policies for the client under sales rep 4003 are expected after the two
		// quotes.
		assertEquals("2", TestServer.one("select count(*) from clcustomerpolicies p join clcustomers c on c.id=p.customerID"
				+ " where c.idnumber='4007015009088' and p.CurrentStatus='In progress' and p.SalesRep=4003"));
	}
}

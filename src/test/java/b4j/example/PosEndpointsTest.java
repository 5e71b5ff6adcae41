/*
 * Posts point-of-sale bodies to the /ws_finapi JSON endpoints with a clusers login and checks the
 * replies and the rows written in the shared database. sale and money build full upload bodies in
 * which every sub-table array is filled from one reference and customer, so count can find each
 * written row by its SourceDocRef or reference. Each test uses its own references and counter
 * names, such as P4S1001 or P4DUP, so tests do not see each other's rows. Refused and incomplete
 * requests are checked to leave no sale or counter row behind.
 */
package b4j.example;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.net.http.HttpResponse;
import java.util.HashMap;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The point-of-sale endpoints: login against clusers, a JSON body, 207/307 replies. */
class PosEndpointsTest {
	static final String AUTH = TestServer.basic("P4user", "P4pwd");

	@BeforeAll
	static void up() throws Exception {
		TestServer.start();
		TestServer.load("/pos.sql");
	}

	static JSONObject call(String path, String body) throws Exception {
		// Every accepted call must be HTTP 200 with this exact JSON content type; the body is
		// shown when the status differs.
		HttpResponse<String> r = TestServer.post(path, AUTH, body);
		assertEquals(200, r.statusCode(), r.body());
		assertEquals("application/json;charset=utf-8", r.headers().firstValue("Content-Type").orElse(""));
		return new JSONObject(r.body());
	}

	static String sale(String ref, int customer, String numbers) {
		// TheRef comes back with its R prefix; both tblsaleslines rows carry SalesID 0, and the
		// tests expect them stored under the new sale's id, while clnumbers takes a raw JSON array
		// so callers can send zero, one or two counters.
		return "{\"BranchCode\":\"P41001\",\"TheRef\":\"R" + ref + "\",\"tblsales\":[{\"Reference\":\"" + ref
				+ "\",\"Customer\":" + customer + ",\"userid\":1001}],\"tblsaleslines\":[{\"SalesID\":0},{\"SalesID\":0}],"
				+ "\"claccountstransactions\":[{\"AccountCode\":1001,\"DRAmount\":30,\"cramount\":0,\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"clcustomerloyalty\":[{\"CustomerID\":" + customer + ",\"Quantity\":3}],"
				+ "\"clcustomertransactions\":[{\"AccountCode\":" + customer + ",\"DRAmount\":30,\"cramount\":0,\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"clinventorytransactions\":[{\"AccountCode\":1001,\"DRAmount\":0,\"cramount\":30,\"StoreCode\":1001}],"
				+ "\"clstockmovements\":[{\"AccountCode\":1001,\"Quantity\":-2,\"StoreCode\":1001}],"
				+ "\"clsuppliertransactions\":[],"
				+ "\"cluserstransactions\":[{\"UserID\":1001,\"DRAmount\":30,\"cramount\":0,\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"clnumbers\":" + numbers + "}";
	}

	/** A payment or a receipt (table tblpayments or tblreceipts) of 20 from a customer. */
	static String money(String table, String ref, int customer, String numchk) {
		// Sets TypeOfTrans Customer, credits 20 to the customer's Transactional Account and sends
		// counter numchk with curnum 1002 under id 9.
		return "{\"BranchCode\":\"P41001\",\"TheRef\":\"R" + ref + "\",\"" + table + "\":[{\"Reference\":\"" + ref
				+ "\",\"TypeOfTrans\":\"Customer\",\"Account\":" + customer + "}],"
				+ "\"claccountstransactions\":[{\"AccountCode\":1001,\"DRAmount\":20,\"cramount\":0,\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"clcustomertransactions\":[{\"AccountCode\":" + customer + ",\"DRAmount\":0,\"cramount\":20,\"subaccount\":\"Transactional Account\",\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"clsuppliertransactions\":[{\"AccountCode\":1001,\"DRAmount\":0,\"cramount\":20,\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"cluserstransactions\":[{\"UserID\":1001,\"DRAmount\":0,\"cramount\":20,\"SourceDocRef\":\"" + ref + "\"}],"
				+ "\"clnumbers\":[{\"id\":9,\"numchk\":\"" + numchk + "\",\"curnum\":1002}]}";
	}

	static int count(String table, String where, Object... params) throws Exception {
		// table and where are spliced into the SQL text while params bind to its ? marks; the
		// count comes back as text and is parsed to int.
		return Integer.parseInt(TestServer.one("select count(*) from " + table + " where " + where, params));
	}

	@Test
	void getClientPicAnswersThePhotoAndTheTransactionSums() throws Exception {
		JSONObject r = call("/ws_finapi/GetClientPic.json", "{\"ClientId\":1001}");
		assertEquals("207", r.getString("reply_cd"));
		assertEquals("Success", r.getString("reply_str"));
		assertEquals("UDRQSE9UTw==", r.getString("photo"));
		JSONArray tx = r.getJSONArray("clcustomertransactions");
		assertEquals(2, tx.length());
		HashMap<String, String> sums = new HashMap<>();
		for (int i = 0; i < tx.length(); i++) {
			JSONObject t = tx.getJSONObject(i);
			assertEquals("1001", t.getString("AccountCode"));
			// Rows without subaccount are keyed none, so the two rows land under separate keys;
			// amounts come back as text with two decimals.
			sums.put(t.optString("subaccount", "none"), t.getString("DRAmount") + "/" + t.getString("CRAmount"));
		}
		assertEquals("10.00/0.00", sums.get("none"));
		assertEquals("0.00/100.00", sums.get("Loan Account"));
	}

	@Test
	void getPricelistAnswersTheShopsListOnly() throws Exception {
		JSONObject r = call("/ws_finapi/GetPricelist.json", "{\"BranchCode\":\"P41001\",\"Shopid\":\"P41001\",\"PricelistID\":\"1001\"}");
		assertEquals("207", r.getString("reply_cd"));
		JSONArray rows = r.getJSONArray("clpricematrix");
		// Only the row with id 1001 for this shop and price list comes back.
		assertEquals(1, rows.length());
		assertEquals("1001", rows.getJSONObject(0).getString("id"));
	}

	@Test
	void uploadSaleWritesTheSaleItsLinesTheBalanceAndTheCounters() throws Exception {
		JSONObject r = call("/ws_finapi/UploadSale.json", sale("P4S1001", 1002,
				"[{\"id\":5,\"numchk\":\"P4SALE\",\"curnum\":1005},{\"id\":6,\"numchk\":\"P4SALE1001\",\"curnum\":1}]"));
		assertEquals("207", r.getString("reply_cd"));
		assertEquals("RP4S1001", r.getString("TheRef"));
		String id = TestServer.one("select id from tblsales where Reference='P4S1001' and Customer=1002 and userid=1001");
		// Both lines sent with SalesID 0 must now point at the new sale's id.
		assertEquals(2, count("tblsaleslines", "SalesID=?", id));
		assertEquals(1, count("claccountstransactions", "SourceDocRef='P4S1001' and DRAmount=30"));
		assertEquals(1, count("clcustomerloyalty", "CustomerID=1002 and Quantity=3"));
		assertEquals(1, count("clcustomertransactions", "SourceDocRef='P4S1001' and AccountCode=1002"));
		assertEquals(1, count("clinventorytransactions", "StoreCode=1001 and cramount=30"));
		assertEquals(1, count("clstockmovements", "StoreCode=1001 and Quantity=-2"));
		assertEquals(1, count("cluserstransactions", "SourceDocRef='P4S1001' and UserID=1001"));
		assertEquals("-40.00", TestServer.one("select currentBalance from clcustomers where id=1002"));
		// Counter P4SALE takes the sent curnum 1005.
		assertEquals("1005", TestServer.one("select curnum from clnumbers where numchk='P4SALE'"));
		// The id<>6 filter shows the P4SALE1001 row is not stored under the id 6 sent in the body.
		assertEquals("1", TestServer.one("select curnum from clnumbers where numchk='P4SALE1001' and id<>6"));
	}

	@Test
	void uploadPaymentWritesThePaymentItsLinesTheBalanceAndTheCounter() throws Exception {
		JSONObject r = call("/ws_finapi/UploadPayment.json", money("tblpayments", "P4P1001", 1003, "P4PAY"));
		assertEquals("207", r.getString("reply_cd"));
		assertEquals("RP4P1001", r.getString("TheRef"));
		assertEquals(1, count("tblpayments", "Reference='P4P1001' and TypeOfTrans='Customer' and Account=1003"));
		for (String t : new String[] {"claccountstransactions", "clcustomertransactions", "clsuppliertransactions", "cluserstransactions"})
			assertEquals(1, count(t, "SourceDocRef='P4P1001'"), t);
		assertEquals("-30.00", TestServer.one("select currentBalance from clcustomers where id=1003"));
		assertEquals("1002", TestServer.one("select curnum from clnumbers where numchk='P4PAY'"));
	}

	@Test
	void uploadReceiptWritesTheReceiptItsLinesTheBalanceAndTheCounter() throws Exception {
		JSONObject r = call("/ws_finapi/UploadReceipt.json", money("tblreceipts", "P4V1001", 1004, "P4REC"));
		assertEquals("207", r.getString("reply_cd"));
		assertEquals("RP4V1001", r.getString("TheRef"));
		assertEquals(1, count("tblreceipts", "Reference='P4V1001' and TypeOfTrans='Customer' and Account=1004"));
		for (String t : new String[] {"claccountstransactions", "clcustomertransactions", "clsuppliertransactions", "cluserstransactions"})
			assertEquals(1, count(t, "SourceDocRef='P4V1001'"), t);
		assertEquals("-30.00", TestServer.one("select currentBalance from clcustomers where id=1004"));
		assertEquals("1002", TestServer.one("select curnum from clnumbers where numchk='P4REC'"));
	}

	@Test
	void refreshCustomersAnswersTheCachedActiveCustomers() throws Exception {
		JSONObject r = call("/ws_finapi/RefreshCustomers.json", "{\"BranchCode\":\"P41001\"}");
		assertEquals("207", r.getString("reply_cd"));
		JSONArray cs = r.getJSONArray("clcustomers");
		HashMap<String, String> status = new HashMap<>();
		for (int i = 0; i < cs.length(); i++) status.put(cs.getJSONObject(i).getString("Code"), cs.getJSONObject(i).getString("CurrentStatus"));
		assertEquals("Active", status.get("C001"));
		assertFalse(status.containsKey("C002"));
		assertEquals(main._clcustomers.getSize(), cs.length());
	}

	@Test
	void aWrongPasswordGets307OnEveryPathAndWritesNothing() throws Exception {
		// ClientId is added so one body also serves GetClientPic; customer 0 and counter P4BAD let
		// the checks below see whether anything was written.
		String body = sale("P4S1009", 0, "[{\"numchk\":\"P4BAD\",\"curnum\":1}]").replace("{\"BranchCode\"", "{\"ClientId\":1001,\"BranchCode\"");
		for (String p : new String[] {"GetClientPic", "GetPricelist", "UploadSale", "UploadPayment", "UploadReceipt", "RefreshCustomers"}) {
			HttpResponse<String> r = TestServer.post("/ws_finapi/" + p + ".json", TestServer.basic("P4user", "wrong"), body);
			JSONObject j = new JSONObject(r.body());
			assertEquals("307", j.getString("reply_cd"), p);
			assertEquals("Login Failed, User login details do not Agree", j.getString("reply_str"), p);
			// Exactly two keys: the refusal carries nothing beyond reply_cd and reply_str.
			assertEquals(2, j.length(), p);
		}
		assertEquals(0, count("tblsales", "Reference='P4S1009'"));
		assertEquals(0, count("clnumbers", "numchk='P4BAD'"));
	}

	@Test
	void aSaleSentTwiceIsWrittenOnceAndItsCountersOnlyMoveForward() throws Exception {
		assertEquals("207", call("/ws_finapi/UploadSale.json", sale("P4S1002", 0, "[{\"numchk\":\"P4DUP\",\"curnum\":1010}]")).getString("reply_cd"));
		// The repeat sends the same reference with a lower curnum 1005; the sale stays single and
		// the counter keeps 1010.
		assertEquals("207", call("/ws_finapi/UploadSale.json", sale("P4S1002", 0, "[{\"numchk\":\"P4DUP\",\"curnum\":1005}]")).getString("reply_cd"));
		assertEquals(1, count("tblsales", "Reference='P4S1002'"));
		assertEquals(2, count("tblsaleslines", "SalesID=(select id from tblsales where Reference='P4S1002')"));
		assertEquals(1, count("clcustomertransactions", "SourceDocRef='P4S1002'"));
		assertEquals("1010", TestServer.one("select curnum from clnumbers where numchk='P4DUP'"));
	}

	@Test
	void aSaleOfAnotherTillUserKeepsItsLines() throws Exception {
		// Only userid changes to 1002, so the lines must still be written for a sale recorded by
		// another till user.
		assertEquals("207", call("/ws_finapi/UploadSale.json", sale("P4S1004", 0, "[]").replace("\"userid\":1001", "\"userid\":1002")).getString("reply_cd"));
		assertEquals(2, count("tblsaleslines", "SalesID=(select id from tblsales where Reference='P4S1004')"));
	}

	@Test
	void aMissingBranchCodeOrClientIdGetsAnEmptyReplyAndWritesNothing() throws Exception {
		// noBranch drops the key while emptyBranch keeps it as an empty string; both must get an
		// empty 200 reply on each path.
		String noBranch = sale("P4S1003", 0, "[{\"numchk\":\"P4NOB\",\"curnum\":1}]").replace("\"BranchCode\":\"P41001\",", "");
		String emptyBranch = sale("P4S1003", 0, "[{\"numchk\":\"P4NOB\",\"curnum\":1}]").replace("\"BranchCode\":\"P41001\"", "\"BranchCode\":\"\"");
		for (String p : new String[] {"GetPricelist", "UploadSale", "UploadPayment", "UploadReceipt", "RefreshCustomers"})
			for (String body : new String[] {noBranch, emptyBranch}) {
				HttpResponse<String> r = TestServer.post("/ws_finapi/" + p + ".json", AUTH, body);
				assertEquals(200, r.statusCode(), p);
				assertEquals("", r.body(), p);
			}
		// GetClientPic is checked separately, once with no ClientId and once with ClientId 0.
		for (String body : new String[] {"{\"BranchCode\":\"P41001\"}", "{\"ClientId\":0}"})
			assertEquals("", TestServer.post("/ws_finapi/GetClientPic.json", AUTH, body).body());
		assertEquals(0, count("tblsales", "Reference='P4S1003'"));
		assertEquals(0, count("clnumbers", "numchk='P4NOB'"));
		// Without any Authorization header UploadSale answers an empty body, unlike the 307 reply
		// a wrong password gets.
		assertTrue(TestServer.post("/ws_finapi/UploadSale.json", null, sale("P4S1003", 0, "[]")).body().isEmpty());
	}
}

/*
 * Runs a standalone HTTP API server. It loads settings from WebappVars.ini, reads SMS credentials
 * and the default price list from tblVersion, caches customer, inventory and number tables in
 * memory, registers the request handlers and starts the message loop. initializeProcessGlobals
 * must run before _appstart, because _process_globals creates the objects that _appstart then
 * initializes and fills. The caches are lists of maps keyed by column name, held in public static
 * fields. A timer fires every three minutes to reload some caches, and after a failed query it
 * calls dbutils._checkcollection.
 */
package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

public class main {

	public static main mostCurrent = new main();
	public static BA ba;
	
	static {
		// Runs at class load, before main, so ba and its table of subs exist before any event is
		// raised through it.
		ba = new StandardBA("b4j.example", "b4j.example.main", null);
		ba.loadHtSubs(main.class);
	    // The SHELL and CREATE events are raised here only when the BA class name ends in ShellBA.
	    if (ba.getClass().getName().endsWith("ShellBA")) {
	        ba.raiseEvent2(null, true, "SHELL", false);
	        ba.raiseEvent2(null, true, "CREATE", true, "b4j.example.main", ba);
	    }
	}
	public static anywheresoftware.b4a.keywords.Common __c = null;
	public static anywheresoftware.b4j.object.ServerWrapper _srvr = null;
	/**
	 * _appstart sets this to 51088, overwriting the 0 from _process_globals, and passes it to the
	 * server before Start.
	 */
	public static int _port = 0;
	public static anywheresoftware.b4j.objects.SQL _sqdb = null;
	public static anywheresoftware.b4j.objects.SQL _sqlite = null;
	public static long _cssystemuserid = 0L;
	public static String _csusername = "";
	public static long _csshopid = 0L;
	public static String _csshopname = "";
	public static long _cscurrentperiod = 0L;
	public static anywheresoftware.b4a.objects.Timer _thetime = null;
	public static long _filenumber = 0L;
	/**
	 * Counts timer ticks. _timetic_tick increments it first on each tick and exits the application
	 * once it passes 10 after a successful refresh.
	 */
	public static long _servercount = 0L;
	public static b4j.example.mdini _csvar = null;
	public static String _smsuser = "";
	public static String _smspwd = "";
	public static b4j.example.mdsms _sms = null;
	public static String _csbaseurl = "";
	public static anywheresoftware.b4a.objects.collections.List _urllist = null;
	public static long _defaultpricelist = 0L;
	public static anywheresoftware.b4a.objects.collections.Map _cscustomers = null;
	public static anywheresoftware.b4a.objects.collections.Map _csinventory = null;
	public static anywheresoftware.b4a.objects.collections.Map _thelivesessions = null;
	/**
	 * Each cl* cache list holds one Map per table row, keyed by column name, with every value read
	 * as a string.
	 */
	public static anywheresoftware.b4a.objects.collections.List _clinventory = null;
	public static anywheresoftware.b4a.objects.collections.List _clcustomers = null;
	public static anywheresoftware.b4a.objects.collections.List _custemp = null;
	public static anywheresoftware.b4a.objects.collections.List _clnumbers = null;
	public static anywheresoftware.b4a.objects.collections.List _clnumberstemp = null;
	public static anywheresoftware.b4a.objects.collections.List _clinventoryshop = null;
	public static anywheresoftware.b4a.objects.collections.List _clpricematrix = null;
	public static anywheresoftware.b4a.objects.collections.List _clcustomertransactions = null;
	public static anywheresoftware.b4a.objects.collections.List _clcustomertransactionstemp = null;
	public static b4j.example.dateutils _dateutils = null;
	public static b4j.example.dbutils _dbutils = null;
	public static b4j.example.functions _functions = null;
	public static b4j.example.httputils2service _httputils2service = null;
	private static boolean processGlobalsRun;

public static Class<?> getObject() {
		return main.class;
	}

	public static void main(String[] args) throws Exception {
		try {
			Common.LogDebug("Program started.");
			// Creates the global objects before appstart touches them, because _appstart calls
			// Initialize on collections that _process_globals allocates.
			initializeProcessGlobals();
			ba.raiseEvent(null, "appstart", new Object[] {args});
		} catch (Throwable e) {
			BA.printException(e, true);
		} finally {
			// StartMessageLoop in _appstart blocks, so this line runs only after appstart has
			// returned or thrown.
			Common.LogDebug("Program terminated (StartMessageLoop was not called).");
		}
	}

public static String _appstart(String[] _args) throws Exception{
// load the settings file, writing defaults for missing keys
_csvar._initialize(ba,"WebappVars.ini");
_port = (int) (51088);
// Reads DocBase from the ini map. When the key is missing, _getini also writes the default to the
// file before returning it.
_csbaseurl = BA.ObjectToString(_csvar._getini("DocBase","https://api.shop.example/ORZ?f="));
// Called before the first _sqdb query below, and called again by the timer after a failed query.
dbutils._checkcollection();
_sms._initialize(ba);
// sms credentials are read from the database
try {
// Each tblVersion read has its own try. A failing query records the exception and falls back to an
// empty string, so startup continues.
_smsuser = _sqdb.ExecQuerySingleResult("select smsuserid from tblVersion");
 } 
       catch (Exception e12) {
			ba.setLastException(e12);_smsuser = ""; };
_urllist.Initialize();
try {
_smspwd = _sqdb.ExecQuerySingleResult("select smsuserpsw from tblVersion");
 } 
       catch (Exception e16) {
			ba.setLastException(e16);_smspwd = ""; };
try {
// The value is parsed as a double and truncated to long, so "4" gives 4 and "4.7" gives 4. A null
// or non-numeric result throws and leaves 0.
_defaultpricelist = (long) (Double.parseDouble(_sqdb.ExecQuerySingleResult("select DefaultPriceList from tblVersion")));
 } 
       catch (Exception e20) {
			ba.setLastException(e20);_defaultpricelist = 0L; };
// The collections were allocated in _process_globals but must be initialized before Add, Put or
// Clear is used on them.
_custemp.Initialize();
_cscustomers.Initialize();
_csinventory.Initialize();
_thelivesessions.Initialize();
_clcustomertransactions.Initialize();
_clcustomertransactionstemp.Initialize();
_clinventory.Initialize();
_clcustomers.Initialize();
_clinventoryshop.Initialize();
_clnumbers.Initialize();
_clnumberstemp.Initialize();
_clpricematrix.Initialize();
// Customers, inventory and numbers are loaded before the server starts, so the first requests see
// filled caches. The price matrix, shop inventory and transaction caches are not loaded here.
_refreshclcustomers();
_refreshclinventory();
_refreshclnumbers();
// 3 minute refresh timer
_thetime.Initialize(ba,"TimeTic",(long) (3*60000));
// Initialize above set the event name TimeTic, which routes each tick, every 180000 ms, to
// _timetic_tick.
_thetime.setEnabled(anywheresoftware.b4a.keywords.Common.True);
_srvr.Initialize(ba,"srvr");
_srvr.setPort(_port);
// Files in the www folder of the application directory are served as static content alongside the
// handlers.
_srvr.setStaticFilesFolder(anywheresoftware.b4a.keywords.Common.File.Combine(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"www"));
// Each AddHandler maps a path to the handler class named in the second argument. False registers
// it as not single-threaded, so requests can run concurrently with each other and with the timer.
_srvr.AddHandler("/ws_finapi/GetRules.json","hdGetrules",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/GetClientPic.json","hdGetClientPic",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/GetPricelist.json","hdGetPricelist",anywheresoftware.b4a.keywords.Common.False);
// The Ping path is served by the ping class, which answers every request with Pong.
_srvr.AddHandler("/ws_finapi/Ping","Ping",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadSale.json","hdUploadaSale",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadPayment.json","hdUploadPayments",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadReceipt.json","hdUploadReviepts",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/RefreshCustomers.json","hdRefreshCustomers",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/ActivatePolicies.json","hdActivatePolicies",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/CancelPolicies.json","hdCancelPolicy",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/GetPremiumQuote.json","hdGetPremiumQuote",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadAgentSignature.json","hdUploadAgentSignature",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadClientSignature.json","hdUploadClientSignature",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadDueDiligence.json","hdUploadDueDiligence",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/UploadReport.json","hdUploadReport",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ORZ","hdGetDocument",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/ExternalCall","mdExternalCall",anywheresoftware.b4a.keywords.Common.False);
_srvr.AddHandler("/ws_finapi/TheAPIInterface","mdTheAPIInterface",anywheresoftware.b4a.keywords.Common.False);
_srvr.Start();
// Start returns after launching the server. StartMessageLoop then blocks this thread so that timer
// and server events keep being delivered.
Common.StartMessageLoop(ba);
return "";
}
public static void initializeProcessGlobals() {
	// The flag makes a repeated call do nothing, so the globals are not recreated once set up.
	if (!processGlobalsRun) {
		processGlobalsRun = true;
		try {
			dateutils._process_globals();
			_process_globals();
			dbutils._process_globals();
			functions._process_globals();
			httputils2service._process_globals();
		} catch (Exception e) {
			// Checked exceptions from any module's globals are rethrown unchecked. main's catch
			// then prints them, and appstart is never raised.
			throw new RuntimeException(e);
		}
	}
}
/**
 * Allocates each global and sets fixed defaults such as the system user, shop and period.
 * Collections are created here but not yet initialized.
 */
public static String  _process_globals() throws Exception{
_srvr = new anywheresoftware.b4j.object.ServerWrapper();
_port = 0;
_sqdb = new anywheresoftware.b4j.objects.SQL();
_sqlite = new anywheresoftware.b4j.objects.SQL();
_cssystemuserid = 3248L;
_csusername = "API Server";
_csshopid = (long) (3);
_csshopname = "The Shop";
_cscurrentperiod = (long) (Double.parseDouble("202002"));
_thetime = new anywheresoftware.b4a.objects.Timer();
_filenumber = 0L;
_servercount = 0L;
_csvar = new b4j.example.mdini();
_smsuser = "";
_smspwd = "";
_sms = new b4j.example.mdsms();
_csbaseurl = "";
_urllist = new anywheresoftware.b4a.objects.collections.List();
_defaultpricelist = 0L;
_cscustomers = new anywheresoftware.b4a.objects.collections.Map();
_csinventory = new anywheresoftware.b4a.objects.collections.Map();
_thelivesessions = new anywheresoftware.b4a.objects.collections.Map();
_clinventory = new anywheresoftware.b4a.objects.collections.List();
_clcustomers = new anywheresoftware.b4a.objects.collections.List();
_custemp = new anywheresoftware.b4a.objects.collections.List();
_clnumbers = new anywheresoftware.b4a.objects.collections.List();
_clnumberstemp = new anywheresoftware.b4a.objects.collections.List();
_clinventoryshop = new anywheresoftware.b4a.objects.collections.List();
_clpricematrix = new anywheresoftware.b4a.objects.collections.List();
_clcustomertransactions = new anywheresoftware.b4a.objects.collections.List();
_clcustomertransactionstemp = new anywheresoftware.b4a.objects.collections.List();
return "";
}
/**
 * Builds a fresh list and assigns it to _clcustomers only after the whole result set is read, so
 * code reading _clcustomers in the meantime sees the previous complete list. If the query or a row
 * read throws, the old list is kept.
 */
public static String  _refreshclcustomers() throws Exception{
String _query = "";
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
int _i = 0;
_query = "";
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_custemp = new anywheresoftware.b4a.objects.collections.List();
_custemp.Initialize();
// Only customers whose CurrentStatus is Active are cached, and only with the listed columns.
_rs = _sqdb.ExecQuery("\nSELECT\n  clcustomers.id,\n  clcustomers.Code,\n  clcustomers.Description,\n  clcustomers.Barcode,\n  clcustomers.DefaultPriceList,\n  clcustomers.IDNumber,\n  clcustomers.Surname,\n  clcustomers.FirstName,\n  clcustomers.TypeOfCustomer,\n  clcustomers.MasterGroup,\n  clcustomers.DiscountTerms,\n  clcustomers.CreditLimit,\n  clcustomers.AdjustmentPer,\n  clcustomers.CurrentStatus,\n  clcustomers.PaymentTerms,\n  clcustomers.PriceWeight,\n  clcustomers.CashCustomer,\n  clcustomers.BlockReason,\n  clcustomers.cashoutPercent,\n  clcustomers.cashoutPercentofAmount,\n  clcustomers.moneytopoints,\n  clcustomers.redeemthroughpos,\n  clcustomers.LoyaltyProfile,\n  clcustomers.LoyaltyActive,\n  clcustomers.CardsIssued,\n  clcustomers.CardPaid,\n  clcustomers.Frozen,\n  clcustomers.TempLimitIncrease,\n  clcustomers.loyatyTotal,\n  clcustomers.currentBalance\nFROM clcustomers  where CurrentStatus='Active'\n\t");
// each row becomes a map of column name to value
try {
while (_rs.NextRow()) {
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
{
final int step12 = 1;
// Columns run from 0 to count-1, so for the 30 columns selected here the index goes from 0 to 29.
final int limit12 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit12 ;_i = _i + step12 ) {
_map1.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_custemp.Add((Object)(_map1.getObject()));
 }
;
} finally {
// Closing in finally releases the result set even when reading a row throws. The cache swap below
// is then skipped.
_rs.Close();
}
_clcustomers = _custemp;
return "";
}
/**
 * Caches one map per AccountCode and subaccount pair, holding the summed DRAmount and CRAmount. It
 * uses the same build-then-swap pattern as _refreshclcustomers.
 */
public static anywheresoftware.b4a.objects.collections.List  _refreshclcustomertransactions() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
int _i = 0;
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_clcustomertransactionstemp = new anywheresoftware.b4a.objects.collections.List();
_clcustomertransactionstemp.Initialize();
_rs = _sqdb.ExecQuery("\nSELECT\n  clcustomertransactions.AccountCode,\n  SUM(clcustomertransactions.DRAmount) AS DRAmount,\n  SUM(clcustomertransactions.CRAmount) AS CRAmount,\n  clcustomertransactions.subaccount\nFROM clcustomertransactions\nGROUP BY clcustomertransactions.AccountCode,\n         clcustomertransactions.subaccount\t");
try {
while (_rs.NextRow()) {
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
{
final int step6 = 1;
final int limit6 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit6 ;_i = _i + step6 ) {
_map1.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_clcustomertransactionstemp.Add((Object)(_map1.getObject()));
 }
;
} finally {
_rs.Close();
}
_clcustomertransactions = _clcustomertransactionstemp;
return null;
}
/**
 * Unlike the customer refresh, this clears the shared list in place, so readers can see it empty
 * or partly filled until the loop ends.
 */
public static String  _refreshclinventory() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
int _i = 0;
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_clinventory.Clear();
_rs = _sqdb.ExecQuery("\n\tSelect\n\t*\n\tFROM clinventory\n\t");
while (_rs.NextRow()) {
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
{
final int step11 = 1;
final int limit11 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit11 ;_i = _i + step11 ) {
_map1.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_clinventory.Add((Object)(_map1.getObject()));
 }
;
_rs.Close();
return "";
}
/**
 * Clears and refills _clinventoryshop in place from every column of clinventoryshop, with one map
 * per row.
 */
public static String  _refreshclinventoryshop() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
int _i = 0;
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_clinventoryshop.Clear();
_rs = _sqdb.ExecQuery("\n\tSELECT\n  *\nFROM clinventoryshop\n\t");
while (_rs.NextRow()) {
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
{
final int step11 = 1;
final int limit11 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit11 ;_i = _i + step11 ) {
_map1.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_clinventoryshop.Add((Object)(_map1.getObject()));
 }
;
_rs.Close();
return "";
}
/**
 * Uses build-then-swap like _refreshclcustomers: _clnumbers keeps the previous list until every
 * clnumbers row has been read.
 */
public static String  _refreshclnumbers() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
int _i = 0;
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_clnumberstemp = new anywheresoftware.b4a.objects.collections.List();
_clnumberstemp.Initialize();
_rs = _sqdb.ExecQuery("\n\tSELECT\n  *\nFROM clnumbers\n\t");
try {
while (_rs.NextRow()) {
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
{
final int step11 = 1;
final int limit11 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit11 ;_i = _i + step11 ) {
_map1.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_clnumberstemp.Add((Object)(_map1.getObject()));
 }
;
} finally {
_rs.Close();
}
_clnumbers = _clnumberstemp;
return "";
}
/**
 * Clears and refills _clpricematrix in place, with one string-valued map per clpricematrix row.
 */
public static String  _refreshclpricematrix() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _map1 = null;
int _i = 0;
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_clpricematrix.Clear();
_rs = _sqdb.ExecQuery("\n\tSELECT\n  *\nFROM clpricematrix\n\t");
while (_rs.NextRow()) {
_map1 = new anywheresoftware.b4a.objects.collections.Map();
_map1.Initialize();
{
final int step11 = 1;
final int limit11 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit11 ;_i = _i + step11 ) {
_map1.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_clpricematrix.Add((Object)(_map1.getObject()));
 }
;
_rs.Close();
return "";
}
/**
 * Runs on each timer tick. It increments the tick count, probes the database, then reloads
 * customers, numbers and transaction totals; any failure in that sequence leads to
 * dbutils._checkcollection instead.
 */
public static String  _timetic_tick() throws Exception{
long _minid = 0L;
_minid = 0L;
_servercount = _servercount+1;
anywheresoftware.b4a.keywords.Common.LogImpl("7458754","Checking Database Status loops="+BA.NumberToString(_servercount),0);
// disable the timer while the refresh runs
_thetime.setEnabled(anywheresoftware.b4a.keywords.Common.False);
try {
// probe the database connection; a failure falls through to the reconnect below
_minid = (long) (Double.parseDouble(_sqdb.ExecQuerySingleResult("select min(id) from tblversion")));
_refreshclcustomers();
_refreshclnumbers();
_refreshclcustomertransactions();
anywheresoftware.b4a.keywords.Common.LogImpl("7458764","Refreshed Customers",0);
// This check runs only after a successful refresh. The count reaches 11 on the eleventh tick,
// about 33 minutes after start, and the application then exits.
if (_servercount>10) { 
anywheresoftware.b4a.keywords.Common.ExitApplication();
_servercount = (long) (0);
 };
} 
       catch (Exception e14) {
			ba.setLastException(e14);
// A failed probe or refresh leaves the swapped caches as they were, because each is replaced only
// after a full read.
dbutils._checkcollection();
anywheresoftware.b4a.keywords.Common.LogImpl("7458772","restart database",0);
 };
// Re-enabling after the try lets the next tick fire 180000 ms later, whether the refresh succeeded
// or its exception was caught.
_thetime.setEnabled(anywheresoftware.b4a.keywords.Common.True);
return "";
}
}

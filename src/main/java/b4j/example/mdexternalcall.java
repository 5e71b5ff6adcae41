/*
 * Serves JSON requests from sales reps for funeral and life policies and does the database work
 * behind each one: creating a sale with its members and sub-policies, recalculating debit orders,
 * building mandate, application-form and due-diligence RTF documents, and activating policies with
 * their cash book journals. _ahandle reads the TheAction and Params request parameters and hands
 * Params to one handler. Each handler parses a JSON array, checks the keys it needs, resolves the
 * rep through _getagentdetails and writes a one-element JSON list holding Result and ResultCode.
 * Every query goes through the shared connection _main._sqdb. Many steps find the row they just
 * inserted by selecting max(id), so they rely on no other insert for the same key happening
 * between the two calls. The fields set in _class_globals, which _initialize runs through
 * innerInitialize, must be in place before any handler runs.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4j.objects.collections.JSONParser;
import anywheresoftware.b4j.object.JServlet;

/**
 * Within this file the methods call each other directly as Java methods. callSub at the bottom
 * only records the sender and returns SubNotFound.
 */
public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * This table is static, so the reflective table of subs is built by the first instance that
     * finds its ba null, and every later instance shares it.
     */
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	/**
	 * The StandardBA is created only when ba is still null, so a repeated initialize keeps the
	 * existing one. Both branches at the end run class_globals, so each initialize resets every
	 * field to the value set in _class_globals.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.mdexternalcall", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode class_globals is looked up by reflection and invoked directly. Otherwise
        // it is raised as the event "class_globals" through ba.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.mdexternalcall.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
/**
 * This is the folder under File.getDirApp() where decoded signature images are written and later
 * read back. It begins and ends with a slash, so callers join it to the app folder and to file
 * names by plain concatenation.
 */
public String _downloadfolder = "";
/**
 * Maps file extensions to content type strings. It is built by createMap from alternating key and
 * value arguments.
 */
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
/**
 * String helper used by _csleadzero and _getnextref for length and left-substring work.
 * _class_globals creates it.
 */
public b4j.example.jstringfunctions _ffs = null;
/**
 * Table names kept as fields. _createmember inserts member rows into _cspolicymemberstable, while
 * other methods name their tables inside the SQL text.
 */
public String _cspoliciessalestable = "";
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
/**
 * XML Schema type names, set once in _class_globals.
 */
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public b4j.example.dateutils _dateutils = null;
/**
 * Through _main the methods read the shared connection _sqdb, the current shop id and name, the
 * system user id and name, the current period and the live session map.
 */
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;

public String _addfield(String _fieldstring,String _fieldtype,String _fieldvalue) throws Exception{
return "";
}
/**
 * This is the single entry point for a request. It dispatches on TheAction, and each handler
 * writes its own reply. Every path returns an empty string, so the only output is what was written
 * to _response.
 */
public String _ahandle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _request,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _response) throws Exception{
String _papikey = "";
String _pjson = "";
String _param = "";
Object _params = null;
Object _o1 = null;
String _psid = "";
String _action = "";
String _ret = "";
String _out = "";
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.List _list = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _generator = null;
// The request body is read and deserialized with B4XSerializator before any parameter is read. The
// result is only logged by _readobject and then dropped.
_readobject(_request.getInputStream());
anywheresoftware.b4a.keywords.Common.LogImpl("716449549",BA.ObjectToString(_request),0);
try {
_ret = "";
// A missing TheAction goes to the default branch below and gets the 501 reply.
_action = _request.GetParameter("TheAction");
// Params holds the JSON array text that each handler parses itself. It is passed on unchanged.
_param = _request.GetParameter("Params");
// Dispatch on the requested action name
switch (BA.switchObjectToInt(_action,"GetRules","GetPremiumQuote","Ping","UploadAgentSignature","UploadClientSignature","UploadDueDiligence","ActivatePolicies")) {
case 0: {
_fgetrules(_param,_response);
 break; }
case 1: {
// A fresh hdgetpremiumquote is created and initialized with this instance's ba for each quote
// request. It writes its own reply to _response.
hdgetpremiumquote _pq = new hdgetpremiumquote(); _pq._initialize(ba); _pq._fgetpremiumquote(_param,_response);
 break; }
case 2: {
// Ping answers with the plain text Pong and no JSON wrapper, so a client can check the service is
// up without sending auth.
_response.Write("Pong");
 break; }
case 3: {
_fuploadagentsignature(_param,_response);
 break; }
case 4: {
_fuploadclientsignature(_param,_response);
 break; }
case 5: {
_fuploadduediligence(_param,_response);
 break; }
case 6: {
_factivatepolicy(_param,_response);
 break; }
// An unknown action gets a list holding one map with Result "Function Not Available" and
// ResultCode "501", pretty-printed with an indent of 2.
default: {
_m = new anywheresoftware.b4a.objects.collections.Map();
_list = new anywheresoftware.b4a.objects.collections.List();
_m.Initialize();
_m.Put((Object)("Result"),(Object)("Function Not Available"));
_m.Put((Object)("ResultCode"),(Object)("501"));
_list.Initialize();
_list.Add((Object)(_m.getObject()));
_generator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_generator.Initialize2(_list);
_out = "";
_out = _generator.ToPrettyString((int) (2));
_response.Write(_out);
 break; }
}
;
 } 
       catch (Exception e97) {
			ba.setLastException(e97);
_m = new anywheresoftware.b4a.objects.collections.Map();
_list = new anywheresoftware.b4a.objects.collections.List();
_m.Initialize();
_m.Put((Object)("Result"),(Object)("Internal Server Error"));
_m.Put((Object)("ResultCode"),(Object)("999"));
_list.Initialize();
_list.Add((Object)(_m.getObject()));
_generator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_generator.Initialize2(_list);
_out = "";
_out = _generator.ToPrettyString((int) (2));
_response.Write(_out);
 } 
       return "";
}
	
	
	/**
	 * Replaces the per-shop allocation rows of one journal line in tbljournallinesallocations. The
	 * amount is split equally over all shops, put wholly on the current shop, or spread in
	 * proportion to each shop's balance on the account. Failures inside each method branch are
	 * logged, and the method still returns an empty string.
	 */
	public String  _changeallocations(long _journallineid,boolean _debitorcredit,String _allocationmethod,double _debit,double _credit,long _accountcode,String _accounttype) throws Exception{
String _firstshopcode = "";
String _lastshopcode = "";
String _drorcr = "";
double _balancerolling = 0;
long _rowcounter = 0;
// This initial value is overwritten straight away by the amount comparison below.
_drorcr = BA.ObjectToString(_debitorcredit);
// The side is decided by the amounts, not by the DebitOrCredit flag
if (_debit>_credit) { 
// When debit equals credit, including both zero, the line is treated as a credit.
_drorcr = BA.ObjectToString(__c.True);}
else {
_drorcr = BA.ObjectToString(__c.False);};
// Short codes are normalised to the three full method names. Example: "p" becomes "Pro Rata". A
// value not in the list stays as given; it then matches no case below, so only the delete runs and
// the line is left with no allocations.
switch (BA.switchObjectToInt(_allocationmethod,"e","E","Equal","s","S","Shop","P","p","Pro Rata")) {
case 0: case 1: case 2:
_allocationmethod = "Equal";
 break;
case 3: case 4: case 5:
_allocationmethod = "Shop";
 break;
case 6: case 7: case 8:
_allocationmethod = "Pro Rata";
 break;
}
;
try {
try {
String _x = "";
String _drcr;
// _drorcr holds the string form of a boolean, so the side is read back by comparing it with the
// string form of True.
if (_drorcr.equals(BA.ObjectToString(__c.True))) { 
_drcr = "Debit";}
else {
_drcr = "Credit";};
List _deleteparams = new List();
_deleteparams.Initialize();
_deleteparams.Add((Object)(_journallineid));
// Existing allocations for the line are removed first, so running this again for the same line
// replaces its rows instead of adding to them.
_main._sqdb.ExecNonQuery2("delete from tbljournallinesallocations WHERE JournalLineID=? ",_deleteparams);
// Debit allocation
if ((_drcr).equals("Debit")) { 
switch (BA.switchObjectToInt(_allocationmethod,"Pro Rata","Equal","Shop")) {
case 0:
try {
List _params = new List();
_params.Initialize();
_params.Add((Object)(_journallineid));
double _totalcr = 0;
try {
try {
// The debit side accepts full and short account type codes. General, G and CashBook use account
// transactions, Inventory uses inventory transactions, Debtors and C use customer transactions,
// and Creditors and S use supplier transactions. Any other code leaves _totalcr at 0, which leads
// to the equal split.
switch (BA.switchObjectToInt(_accounttype,"General","G","CashBook","Inventory","Debtors","C","Creditors","S")) {
case 0: case 1:
// The account code is concatenated into the SQL as a number. When the account has no rows the sum
// comes back empty, and the parse throws into the catch below, which sets the total to 0.
_totalcr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 2:
_totalcr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 3:
_totalcr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 4: case 5:
_totalcr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 6: case 7:
_totalcr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
}
;
 } 
       catch (Exception e) {
			ba.setLastException(e);
_totalcr = 0;
 };
// No balance to spread by: split equally across all shops
if (_totalcr==0) { 
// The debit is divided by the shop count and inserted once for every shop. Example: a debit of 90
// and 3 shops give 30 per shop. With no shops the division gives an infinite value, but the insert
// selects from clshops and so writes no rows.
_params.InsertAt((int) (0),(Object)(_debit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
// InsertAt(0) put the amount ahead of the journal line id, matching the order of the two
// placeholders.
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops",_params);
 }else {
// The factor is debit divided by the total balance, and each shop row gets its own balance times
// this factor, so the rows add up to the debit. Example: a debit of 100 against a total of 400
// gives 0.25, so shop balances of 300 and 100 receive 75 and 25.
_params.InsertAt((int) (0),(Object)(_debit/(double)_totalcr));
// The account code becomes the third parameter, for the WHERE clause after the factor and the line
// id.
_params.Add((Object)(_accountcode));
// This switch lists the codes in a different order from the one above, and the case numbers are
// grouped to match. G joins General, C joins Debtors and S joins Creditors. CashBook uses the same
// account transaction query as General.
switch (BA.switchObjectToInt(_accounttype,"General","CashBook","Inventory","Debtors","Creditors","G","C","S")) {
case 0: case 5:
// One allocation row is written per shop code that has transactions on the account. CrBalance
// keeps the shop's balance used for its share, and DrBalance is 0 on the debit side.
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 1:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 2:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 3: case 6:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 4: case 7:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Fall back to an equal split across all shops
_params.Initialize();
_params.Add((Object)(_journallineid));
_params.InsertAt((int) (0),(Object)(_debit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"+"\t\t\t\t\t\t  SELECT\n"+"\t\t\t\t\t\t    clshops.Code,\n"+"\t\t\t\t\t\t    ?,\n"+"\t\t\t\t\t\t    0,\n"+"\t\t\t\t\t\t    ? AS jid\n"+"\t\t\t\t\t\t  FROM clshops",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// A failure in the fallback itself is only logged, and the credit block below is still checked.
__c.LogImpl("717498256",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 1:
// Equal method: one row per shop with the same share of the debit, as in the zero-balance case.
try {
List _params = new List();
_params.Initialize();
_params.Add((Object)(_journallineid));
// The shop count is cast to long before the division, so the share is a whole-count fraction of
// the debit. Example: a debit of 100 and 4 shops give 25.
_params.InsertAt((int) (0),(Object)(_debit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"+"\t\t\t\t\t\t  SELECT\n"+"\t\t\t\t\t\t    clshops.Code,\n"+"\t\t\t\t\t\t    ?,\n"+"\t\t\t\t\t\t    0,\n"+"\t\t\t\t\t\t    ? AS jid\n"+"\t\t\t\t\t\t  FROM clshops",_params);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498276",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 2:
// Shop method: the whole debit goes on one row for the current shop name from _main, so the line
// is charged to this shop alone.
try {
List _params = new List();
_params.Initialize();
// The parameter order matches the VALUES placeholders: shop, amount, journal line id.
_params.Add((Object)(_main._csshopname));
_params.Add((Object)(_debit));
_params.Add((Object)(_journallineid));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,?, 0 , ?);",_params);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498288",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
}
;
 };
// Credit allocation
if ((_drcr).equals("Credit")) { 
switch (BA.switchObjectToInt(_allocationmethod,"Pro Rata","Equal","Shop")) {
case 0:
try {
List _params = new List();
_params.Initialize();
_params.Add((Object)(_journallineid));
double _totaldr = 0;
try {
try {
// The credit side knows only the five full type names. The short codes G, C and S match no case
// here, so _totaldr stays 0 and the credit is split equally over all shops.
switch (BA.switchObjectToInt(_accounttype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0:
// On this side the balance is debits minus credits, the reverse of the debit block, so accounts
// with a debit balance weight the split.
_totaldr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 1:
_totaldr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 2:
_totaldr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 3:
_totaldr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
case 4:
_totaldr = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_accountcode))));
 break;
}
;
 } 
       catch (Exception e) {
			ba.setLastException(e);
// A failed or empty balance query counts as no balance, which sends the credit to the equal split
// below.
_totaldr = 0;
 };
// No balance to spread by: split equally across all shops
if (_totaldr==0) { 
// Equal split of the credit. The amount goes in the Credit column, and Debit is written as 0.
_params.InsertAt((int) (0),(Object)(_credit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_params);
 }else {
// The factor is credit divided by the debit balance. Example: a credit of 50 against a debit
// balance of 200 gives 0.25 per unit of each shop's balance.
_params.InsertAt((int) (0),(Object)(_credit/(double)_totaldr));
_params.Add((Object)(_accountcode));
switch (BA.switchObjectToInt(_accounttype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0:
// Column order here is Debit then Credit, with Debit fixed at 0. DrBalance keeps the shop's
// balance, and CrBalance is 0.
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_params);
 break;
case 1:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_params);
 break;
case 2:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_params);
 break;
case 3:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_params);
 break;
case 4:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_params);
 break;
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Fall back to an equal split across all shops
_params.Initialize();
_params.Add((Object)(_journallineid));
_params.InsertAt((int) (0),(Object)(_credit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498356",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 1:
try {
List _params = new List();
_params.Initialize();
_params.Add((Object)(_journallineid));
// Equal method on the credit side: the same per-shop share as the debit case, written to the
// Credit column.
_params.InsertAt((int) (0),(Object)(_credit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_params);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498368",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 2:
try {
// Shop method on the credit side: the whole credit goes on one row for the current shop.
List _params = new List();
_params.Initialize();
_params.Add((Object)(_main._csshopname));
_params.Add((Object)(_credit));
_params.Add((Object)(_journallineid));
// The VALUES list fixes Debit at 0 and takes shop, credit and line id from the parameters in that
// order.
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,0,? , ?);",_params);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498379",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// This catch logs fixed text instead of the exception, so the cause has to be read from ba's last
// exception.
__c.LogImpl("717498384","problem with allocations",0);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498388",BA.ObjectToString(__c.LastException(ba)),0);
 };
// The result is always an empty string. The effect of the method is the rows written to the
// allocation table.
return "";
}


    /**
     * Parses _str as a double and returns _default on any failure. Example: "12.5" gives 12.5,
     * while "abc" or a null string gives _default, because parseDouble throws and the catch
     * returns the fallback.
     */
    public double  _checkdouble(String _str,double _default) throws Exception{
		double _multiplier = 0;
try {
_multiplier = (double) (Double.parseDouble(_str)*2*2);
return Double.parseDouble(_str);
 } 
       catch (Exception e) {
			ba.setLastException(e);
return _default;
 }
	}

public Map  _checkuserstilllive(String _usersession) throws Exception{
return null;
}
/**
 * Sets the default value of every field. innerInitialize runs it on each initialize, so calling
 * _initialize again resets these fields.
 */
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new Map();
// createMap takes keys and values in alternating order, giving two entries keyed "txt" and "png".
_contenttypes = __c.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new jstringfunctions();
// These three table names are fixed here and are not read from configuration.
_cspoliciessalestable = "tblpoliciessales";
_cspolicymemberstable = "tblpolicymembers";
_cssubpoliciestable = "tblpolicysub";
_type_string = "xsd:string";
_type_integer = "xsd:int";
_type_float = "xsd:float";
_type_date = "xsd:date";
_type_double = "xsd:double";
_type_binary = "xsd:base64Binary";
return "";
}
/**
 * Inserts one member row into tblpolicymembers for the given stage. For stage 1 and stages 150 to
 * 156 it also inserts a tblpolicysub row. From _createthesale, the slots named _divisor,
 * _grouinceptiondated, _effectivedate, _preparlour and _coveramount receive the member counter 1,
 * the group product id, the waiting-period-waived flag, the caller's not-required text and the
 * cover value. The returned _id is never assigned, so callers get an empty string.
 */
public String  _createmember(String _polisubID,SQL.ResultSetWrapper _rsmain,String _stage,long _idupdatevalue,String _inceptiondated,long _divisor,String _grouinceptiondated,String _effectivedate,String _policytype,String _preparlour,String _coveramount,Map _newbeneficiarydetails) throws Exception{
String _id = "";
String _suffix = "";
Map _r = null;
List _qrys = null;
int _i = 0;
String _querystring = "";
_r = new Map();
try {
_r.Initialize();
// the stage decides the member's relation to the policy
switch (BA.switchObjectToInt(_stage,BA.NumberToString(1),BA.NumberToString(30),BA.NumberToString(31),BA.NumberToString(32),BA.NumberToString(33),BA.NumberToString(34),BA.NumberToString(35),BA.NumberToString(36),BA.NumberToString(37),BA.NumberToString(38),BA.NumberToString(140),BA.NumberToString(141),BA.NumberToString(142),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156),BA.NumberToString(70),BA.NumberToString(71),BA.NumberToString(72),BA.NumberToString(73),BA.NumberToString(74),BA.NumberToString(75),BA.NumberToString(76),BA.NumberToString(77),BA.NumberToString(78),BA.NumberToString(79),BA.NumberToString(80),BA.NumberToString(81),BA.NumberToString(82),BA.NumberToString(83),BA.NumberToString(84),BA.NumberToString(85),BA.NumberToString(86),BA.NumberToString(87),BA.NumberToString(88))) {
case 0: {
_suffix = "Main Member";
// The date-of-birth and gender steps share one try block. A short or unreadable ID number leaves
// those keys unset, but the member row is still inserted.
try { if (_rsmain.GetString("IDNumber").length()>5) { 
_r.Put((Object)("DateOfBirth"),(Object)(_functions._calcdob(_rsmain.GetString("IDNumber"))));
if (_rsmain.GetString("IDNumber").length()>6) { 
// the 7th digit of the ID number gives the gender: 0-4 female, else male
switch (BA.switchObjectToInt(new jstringfunctions()._mid(_rsmain.GetString("IDNumber"),(int) (7),(int) (1)),"1","2","3","4","0")) {
case 0: 
case 1: 
case 2: 
case 3: 
case 4: {
_r.Put((Object)("Gender"),(Object)("Female"));
_r.Put((Object)("Title"),(Object)("Ms"));
 break; }
default: {
_r.Put((Object)("Gender"),(Object)("Male"));
_r.Put((Object)("Title"),(Object)("Mr"));
break; }
}
 }
 } } 
       catch (Exception e) {
			ba.setLastException(e);
 }
// The main member's names and phone number are copied from the customer row that _createthesale
// passed in.
_r.Put((Object)("Surname"),(Object)(_rsmain.GetString("Surname")));
_r.Put((Object)("FullNames"),(Object)(_rsmain.GetString("FirstName")));
_r.Put((Object)("CellNumber"),(Object)(_rsmain.GetString("Phone1")));
break;
}
case 1: {
_suffix = "Spouse";
break;
}
case 2: 
case 3: 
case 4: 
case 5: 
case 6: 
case 7: 
case 8: 
case 9: {
_suffix = "Dependant";
break;
}
case 10: {
_suffix = "Beneficiary";
// Only stage 140 reads the caller's beneficiary map, using these key spellings exactly. A key that
// is absent gives a null value for that column.
_r.Put((Object)("Surname"),_newbeneficiarydetails.Get((Object)("beneficiay surname")));
_r.Put((Object)("FullNames"),_newbeneficiarydetails.Get((Object)("beneficiary name")));
_r.Put((Object)("CellNumber"),_newbeneficiarydetails.Get((Object)("beneficiary contact")));
_r.Put((Object)("RelationToMainMember"),_newbeneficiarydetails.Get((Object)("beneficiary relationshop")));
break;
}
// Stages 141 and 142 set only the relation, so those beneficiary rows carry no names.
case 11: 
case 12: {
_suffix = "Beneficiary";
break;
}
case 13: 
case 14: 
case 15: 
case 16: 
case 17: 
case 18: 
case 19: {
_suffix = "Additional";
break;
}
case 20: 
case 21: 
case 22: 
case 23: 
case 24: 
case 25: 
case 26: 
case 27: 
case 28: 
case 29: 
case 30: 
case 31: 
case 32: 
case 33: 
case 34: 
case 35: 
case 36: 
case 37: 
case 38: {
_suffix = "Extended";
 break; }
default: {
 break; }
}
// Every stage, including unmatched ones, stores the same five keys. MasterPolicyID is the sale id,
// and policiessubID is the policy type id.
_r.Put((Object)("InceptionDate"),(Object)(_inceptiondated));
_r.Put((Object)("Stage"),(Object)(_stage));
_r.Put((Object)("MasterPolicyID"),(Object)(_idupdatevalue));
_r.Put((Object)("policiessubID"),(Object)(_polisubID));
_r.Put((Object)("PolicyRelation"),(Object)(_suffix));
// The member row is written through _dbutils._insertsingle with False as the third argument.
_dbutils._insertsingle(_cspolicymemberstable,_r,__c.False);
// This second switch decides which stages also get a sub-policy row. Stage 1 gets the priced main
// product, stages 150 to 156 get linked stage rows, and every other stage gets none.
switch (BA.switchObjectToInt(_stage,BA.NumberToString(1),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156))) {
case 0: {
_i = (int) (1);
_querystring = "";
_qrys = new List();
_qrys.Initialize();
// The parameters follow the placeholders of the insert below in order: cover, underwriter
// multiplier, administrator multiplier, parlour premium, policy type id, master policy id and
// member stage.
_qrys.Add((Object)(_coveramount));
// life products scale the underwriter and administrator premiums by the cover per thousand
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0: 
case 1: {
// For life products the underwriter and administrator premiums are multiplied by the cover in
// thousands. Example: a cover of 50000 gives a multiplier of 50, so a unit premium of 2 becomes
// 100.
_qrys.Add((Object)(Double.parseDouble(_coveramount)/(double)1000));
_qrys.Add((Object)(Double.parseDouble(_coveramount)/(double)1000));
 break; }
default: {
// Other products keep the policy type's premiums as they are, by multiplying by 1.
_qrys.Add((Object)(1));
_qrys.Add((Object)(1));
 break; }
}
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0: 
case 1: {
// For life products PreParlour is whatever the caller passed in the _preparlour slot.
_qrys.Add((Object)(_preparlour));
 break; }
default: {
// A divisor of 1 takes PreParlour from the policy type. Otherwise the group product's
// PremiumParlor is divided by the divisor. Example: 300 divided by 3 gives 100. _createthesale
// passes the member counter 1, so its calls take the first branch.
if (_divisor==1) { 
_qrys.Add((Object)(_main._sqdb.ExecQuerySingleResult2("select PreParlour from  clpolicytypes where id=?",__c.ArrayToList(new Object[] {(Object)(_polisubID)}))));
 }else {
_qrys.Add((Object)((Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select PremiumParlor from  clpolicytypesgroupproducts where id=?",__c.ArrayToList(new Object[] {(Object)(_grouinceptiondated)}))))/(double)_divisor));
 }
 break; }
}
_qrys.Add((Object)(_polisubID));
_qrys.Add((Object)(_idupdatevalue));
// Stage 1 in the WHERE clause picks the main member row inserted just above, so this insert yields
// one row per matching member.
_qrys.Add((Object)(1));
// The new sub row copies limits, commissions and dates from the policy type and the member. It
// sets Stage 2 and takes the sales rep's Comoption. It includes tblversion's AdminFee only when
// the policy kind has AdminFee 'Yes'. An insert failure is swallowed, and no covers are created.
try { _main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, PolicyType, MinAge, MaxAge, TCover, PreUnderwriter, PreAdministrator, PreParlour, AgentComOnceOff, AgentComMonthly, InceptionDate, EffectiveDate, Stage, CurrentStatus, AgeG, LinktoMember, Comoption, ComRunTimes, PeopleCovered, MainProduct, AdminFee) " +
"SELECT clpolicytypes.id, tblpolicymembers.MasterPolicyID, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, ?, clpolicytypes.PreUnderwriter*?, clpolicytypes.PreAdministrator*?, ?, clpolicytypes.AgentComOnceOff, clpolicytypes.AgentComMonthly, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, 2, tblpolicymembers.CurrentStatus, clpolicytypes.AgeG, 1 AS expr1, clsalesreps.Comoption, 0, 'Everyone', 'Main', IF(cltypesofpolicies.AdminFee='Yes',tbl" +
"version.AdminFee,0) FROM tblversion, tblpolicymembers INNER JOIN clpolicytypes ON tblpolicymembers.policiessubID = clpolicytypes.id INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.C" +
"ode WHERE clpolicytypes.id = ? AND tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage = ?",_qrys);
// The sub row just inserted is found as the highest stage-2 id for the master policy. It is passed
// to _updatepeoplecovered with the inception date as the effective date and the waiting-period
// flag in the next slot.
_updatepeoplecovered((long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblpolicysub where stage=2 and MasterPolicyID="+BA.NumberToString(_idupdatevalue)))),_inceptiondated,_effectivedate,_policytype,_coveramount);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 }
break;
}
case 1: 
case 2: 
case 3: 
case 4: 
case 5: 
case 6: 
case 7: {
// Linked stages insert a sub row with policyID 0. It takes dates from the sale, PeopleCovered from
// the stage's PolicyRelationship, and both Stage and LinktoMember from the stage id.
_qrys = new List();
_qrys.Initialize();
_qrys.Add((Object)(_idupdatevalue));
_qrys.Add((Object)(_stage));
try { _main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, InceptionDate, EffectiveDate, Stage, LinktoMember, Comoption, ComRunTimes, PeopleCovered,MainProduct) " +
"SELECT 0 AS expr2, tblpoliciessales.id, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, clpolicystages.StageID, clpolicystages.StageID AS expr1, clsalesreps.Comoption, 0, clpolicystages.PolicyRelationship,'Main' FROM clpolicystages, tblpoliciessales INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id WHERE tblpoliciessales.id = ? AND clpolicystages.StageID = ?",_qrys);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 }
break; }
default: {
 break; }
}
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Any failure not caught by an inner block ends up here and is logged. The member row may already
// have been inserted by then.
__c.LogImpl("716973960",BA.ObjectToString(__c.LastException(ba)),0);
 }
return _id;
}

    
    /**
     * Records a new sale for a customer. It writes the tblpoliciessales row and then the
     * clcustomerpolicies row, opens or continues the policy audit trail, and creates the main
     * member and every other member that the policy kind allows through _createmember. There is no
     * outer try, so a failure in an unguarded step propagates to the caller after the rows already
     * written remain.
     */
    public String  _createthesale(String _csrepid,String _csgroupproductid,String _csgroupproductstage,String _cspolicytype,String _cspaymentmethodid,String _cscustomerid,String _csuserid,String _csusername,String _csnotrequredtext,String _csfianumber,Map _reqdetails) throws Exception{
		List _qryparam = new List();
		_qryparam.Initialize();
		// Clear after Initialize leaves the list empty before the payment method id is added.
		_qryparam.Clear();
		_qryparam.Add(_cspaymentmethodid);
		Map _ssdetails = new Map();
		_ssdetails.Initialize();
		
		// The customer row also returns the day and month of its paymentdate as ddd and mmm.
		// NextRow is not checked, so a missing customer makes the unguarded GetString calls below
		// throw out of the method.
		SQL.ResultSetWrapper customerrs = main._sqdb.ExecQuery2("select *,day(paymentdate) as ddd ,month(paymentdate) as mmm from clcustomers where id=?", Common.ArrayToList(new Object[]{_cscustomerid}));
		customerrs.NextRow();
		
		String _cspstransdate = "";
		// The batch id is today's date string from functions. It is stored as
		// PolicyApplicationBatchId on both the sale and the customer policy.
		String _batchid = functions._gettodaysdate();
		
		String policyCls= main._sqdb.ExecQuerySingleResult2("select PolicyCategorytype from clpolicytypes where id=?", Common.ArrayToList(new Object[]{_cspolicytype}));
		//inception month depends on the policy category and the customer's payment date
		switch (BA.switchObjectToInt(policyCls,"Voluntary Life","Credit Life")) {
			case 0: case 1:
				_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
				break;
			default: 
				try {
					// The current month is read from today's date through _mid at position 6,
					// length 2, and compared with the payment month. Example: current month 3 and
					// payment on day 20 of month 5 give offset 2. Current month 3 and payment on
					// day 10 of month 2 give offset 0. If any of this throws, offset 1 is used.
					long _currentmonth=(long) Double.parseDouble(new jstringfunctions()._mid(functions._onlydate(functions._gettodaysdate()),6,2));
					long _currentday=(long) Double.parseDouble(customerrs.GetString("ddd"));
					if(_currentmonth<Double.parseDouble(customerrs.GetString("mmm"))){
						if(_currentday>15){
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(2)));
						}else{
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));	
						}
						
					}else{
						if(_currentday>15){
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
						}else{
							_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
						}
						
					}
				} catch (Exception e) {
					ba.setLastException(e);
					_ssdetails.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));				
				}
		}
		
		// The inception date is read back as a string so the same value reaches the effective
		// date, the customer policy and every member.
		String inceptiondate=BA.ObjectToString(_ssdetails.Get("InceptionDate"));
		
		_ssdetails.Put("PaymentMethodID", _cspaymentmethodid);
		_ssdetails.Put("PaymentMethod", main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?", Common.ArrayToList(new Object[]{_cspaymentmethodid})));
		_ssdetails.Put("ShopId", main._csshopid);
		_ssdetails.Put("userid", main._cssystemuserid);
		// The reference comes from functions._getnextref with prefix CF, not from this class's own
		// _getnextref.
		_ssdetails.Put("Reference", functions._getnextref("tblpoliciessales", "CF"));		
		// The date format setting applies to every DateTime call in the process, so later date
		// strings use yyyy-MM-dd.
		DateTime.setDateFormat("yyyy-MM-dd");
		_ssdetails.Put("F_Date",functions._gettodaysdate());
		_ssdetails.Put("DPeriod", main._cscurrentperiod);
		_ssdetails.Put("CustomerID", _cscustomerid);
		_ssdetails.Put("Surname", customerrs.GetString("Surname"));
		_ssdetails.Put("FullNames", customerrs.GetString("FirstName"));
		_ssdetails.Put("CustomerName", customerrs.GetString("Description"));
		_ssdetails.Put("CellNumber",customerrs.GetString("Phone1"));
		_ssdetails.Put("IDNumber", customerrs.GetString("IDNumber"));		
		try {
			// A failure in the ID-number block is logged, and the sale goes on without
			// DateOfBirth, Gender or Title.
			if(customerrs.GetString("IDNumber").length()>5){
				_ssdetails.Put("DateOfBirth", functions._calcdob(customerrs.GetString("IDNumber")));
				//gender from the seventh digit of the id number
				if(customerrs.GetString("IDNumber").length()>6){
					switch (BA.switchObjectToInt(new jstringfunctions()._mid(customerrs.GetString("IDNumber"),7,1),"1","2","3","4","0")) {
						case 0: case 1: case 2: case 3:
						case 4: 
							_ssdetails.Put("Gender", "Female");
							_ssdetails.Put("Title", "Ms");
							break;
						default: 
							_ssdetails.Put("Gender", "Male");
							_ssdetails.Put("Title", "Mr");
					}
				}
			}
		} catch (Exception e) {
			ba.setLastException(e);
			__c.LogImpl("716908375", BA.ObjectToString(__c.LastException(ba)), 0);
		}
		
		// A new sale starts unprocessed, not suspended and at stage 1.
		_ssdetails.Put("processed", 0);
		_ssdetails.Put("Suspended", 0);
		_ssdetails.Put("Stage",1);
		_ssdetails.Put("SalesRep", _csrepid);
			
		//check waiting period preference
		SQL.ResultSetWrapper plannameds = main._sqdb.ExecQuery2("select * from clpolicytypes where id=?", Common.ArrayToList(new Object[]{_cspolicytype}));		
		plannameds.NextRow();
		String _waitingperiodwaived;
		// A plan that waives the waiting period uses WaitingPeriodIfWaived months from inception,
		// and any other plan uses WaitingPeriodMonth. If the date helper throws, EffectiveDate is
		// not set and the customer policy gets an empty effective date.
		if(functions._checknull(plannameds.GetString("waitingperiodwaived"),"No").equals("Yes")){
			_waitingperiodwaived ="Yes";
			try {
				_ssdetails.Put("EffectiveDate", functions._returneffectivedate(inceptiondate, plannameds.GetString("WaitingPeriodIfWaived")));
				_cspstransdate =BA.ObjectToString(_ssdetails.Get("EffectiveDate"));
			} catch (Exception e) {
				ba.setLastException(e);
				__c.LogImpl("716908391", BA.ObjectToString(__c.LastException(ba)), 0);
			}			
		}else{
			_waitingperiodwaived ="No";
			try {
				_ssdetails.Put("EffectiveDate", functions._returneffectivedate(inceptiondate, plannameds.GetString("WaitingPeriodMonth")));
				_cspstransdate =BA.ObjectToString(_ssdetails.Get("EffectiveDate"));
			} catch (Exception e) {
				ba.setLastException(e);
				__c.LogImpl("716908400", BA.ObjectToString(__c.LastException(ba)), 0);
			}			
		}
		// MainPolicyID holds the policy type id, and the sub-policy inserts later join
		// clpolicytypes on it.
		_ssdetails.Put("MainPolicyID", _cspolicytype);
		
		switch (BA.switchObjectToInt(policyCls,"Voluntary Life","Credit Life")) {
			case 0: case 1:
				// Life products take their cover from the _csfianumber argument, while other
				// products take TCover from the plan row.
				_ssdetails.Put("Cover", _csfianumber);
				break;			
			default:
				_ssdetails.Put("Cover", plannameds.GetString("TCover"));
		}
		
		// The numeric cover is converted once here and passed to every member as its cover amount.
		// A non-numeric value throws here.
		double primiumvalue = BA.ObjectToNumber(_ssdetails.Get("Cover"));
		
		_ssdetails.Put("premiumautoincrease", "No");
		// The sale row stores "No" here whatever the plan says. The plan's choice reaches the
		// covers only through _waitingperiodwaived, which is passed to _createmember.
		_ssdetails.Put("waitingperiodwaived", "No");
		_ssdetails.Put("PolicyType",plannameds.GetString("PolicyType"));
		_ssdetails.Put("Description", plannameds.GetString("Product"));
		
		_ssdetails.Put("PolicyApplicationBatchId",_batchid);
		
		// Null values are dropped before the insert, so columns without a value keep their
		// database defaults.
		Map filteredmap= functions._trimmapofnulls(_ssdetails);	
		dbutils._insertsingle("tblpoliciessales", filteredmap, false);	
			
		// The sale just inserted is found as the highest unprocessed id for this shop and user.
		// Another unprocessed sale inserted in between by the same shop and user would be picked
		// up instead.
		long _POLICYNUMBER =(long) Double.parseDouble( main._sqdb.ExecQuerySingleResult("select max(id) from tblpoliciessales where shopid="+BA.NumberToString(main._csshopid)+" and userid="+BA.NumberToString(main._cssystemuserid)+" and Processed=0"));
		//customer policy record for the new sale
		Map cstmpolicby = new Map();
		cstmpolicby.Initialize();
		try {
			cstmpolicby.Put("InceptionDate", inceptiondate);
		} catch (Exception e) {
			ba.setLastException(e);
		}
		cstmpolicby.Put("PolicyApplicationBatchId", _batchid);
		cstmpolicby.Put("EffectiveDate",_cspstransdate );
		cstmpolicby.Put("policyID", _POLICYNUMBER);
		cstmpolicby.Put("CustomerID", _cscustomerid);		
		cstmpolicby.Put("CurrentStatus", "In progress");		
		DateTime.setDateFormat("yyyy-MM-dd");		
		cstmpolicby.Put("PaymentMethodID", _cspaymentmethodid);
		cstmpolicby.Put("PaymentMethod",  main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?", Common.ArrayToList(new Object[]{_cspaymentmethodid})));		
		cstmpolicby.Put("RecuringPaymentID", 0);
		cstmpolicby.Put("SalesRep", _csrepid);
		cstmpolicby.Put("PolicyActive", "No");
		// A group product id above 0 stores the group product's description and stage details.
		// Otherwise the policy type's description is stored and the group fields are zeroed. A
		// non-numeric id throws here.
		if(Double.parseDouble(_csgroupproductid)>0){
			cstmpolicby.Put("groupProductID", _csgroupproductid);
			cstmpolicby.Put("groupProductDescription", main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypesgroupproducts where id=?", Common.ArrayToList(new Object[]{_csgroupproductid})));
			cstmpolicby.Put("groupProductstage",_csgroupproductstage);			
			cstmpolicby.Put("groupProductstageDescription", main._sqdb.ExecQuerySingleResult2("SELECT StageNumber FROM clpolicytypesgroupproductsstages where id=?", Common.ArrayToList(new Object[]{_csgroupproductstage})));
		}else{
			cstmpolicby.Put("groupProductID", 0);
			cstmpolicby.Put("groupProductDescription", main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypes where id=?", Common.ArrayToList(new Object[]{_cspolicytype})));
			cstmpolicby.Put("groupProductstage",0);			
			cstmpolicby.Put("groupProductstageDescription", "");
		}		
		cstmpolicby.Put("SplitPolicy", "No");
		long memcounter=1;
		
		Map filteredmapm= functions._trimmapofnulls(cstmpolicby);	
		dbutils._insertsingle("clcustomerpolicies", filteredmapm, false);	
		
		// The customer policy just inserted is found as the highest id for the customer.
		long _REALPOLICYNUMBER =(long) Double.parseDouble( main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerpolicies where CustomerID=?", Common.ArrayToList(new Object[]{_cscustomerid})));
		long HasGroupProduct;
		// The group product id is read back from the stored row, and a failure counts as 0. The
		// value reaches _createmember in its _grouinceptiondated slot.
		try {
			HasGroupProduct=(long) Double.parseDouble( main._sqdb.ExecQuerySingleResult("select groupProductID from clcustomerpolicies where id="+BA.NumberToString(_REALPOLICYNUMBER)));
		} catch (Exception e) {
			ba.setLastException(e);
			HasGroupProduct=0;
		}
		//an active audit entry is closed and followed by a new one; without one, a first entry is written
		try {
			// When no active audit entry exists, the single-result query returns null, the parse
			// throws, and the catch below writes the first entry.
			long _currentafformid= (long) Double.parseDouble( main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_REALPOLICYNUMBER)));
			try {
				List qryitems=new List();
				qryitems.Initialize();
				qryitems.Add("Policy Created");
				qryitems.Add(_csuserid);
				qryitems.Add(_csusername);
				qryitems.Add(_currentafformid);
				// The new entry is built from the active one: PreviousStateID is the old id and
				// PreviousStatus is the old Status. Only after this insert is the old entry marked
				// inactive with an exit time.
				main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?", qryitems);				
				qryitems.Clear();
				qryitems.Add(_currentafformid);
				main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?", qryitems);
			} catch (Exception e) {
				ba.setLastException(e);
			}			

		} catch (Exception e) {
			ba.setLastException(e);
			List qryitems =new List();
			qryitems.Initialize();
			qryitems.Add(_REALPOLICYNUMBER);
			qryitems.Add("Policy Created");
			qryitems.Add(_csuserid);
			qryitems.Add(_csusername);
			// The first entry has PreviousStateID 0 and PreviousStatus 'Nothing'.
			main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)", qryitems);			
		}
		
		List _policyparams = new List();
		_policyparams.Initialize();
		_policyparams.Clear();
		_policyparams.Add(_cspolicytype);
		// The policy type is joined with its policy kind to read how many spouses, dependants,
		// additional members, extended members and beneficiaries it allows.
		SQL.ResultSetWrapper _policytypers = main._sqdb.ExecQuery2("SELECT clpolicytypes.*, cltypesofpolicies.TotalSpouce, cltypesofpolicies.TotalBeneficiaries, cltypesofpolicies.TotalDependants, cltypesofpolicies.TotalAdditional, cltypesofpolicies.TotalExtended FROM clpolicytypes INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ?", _policyparams);		
		if(_policytypers.NextRow()){
			//main member
			_createmember(_cspolicytype, customerrs,BA.NumberToString(1L),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_waitingperiodwaived,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);
			//spouse
			if(Double.parseDouble(_policytypers.GetString("TotalSpouce"))>0){
				// A spouse row is added once when TotalSpouce is above 0, whatever the count.
				_createmember(_cspolicytype, customerrs,BA.NumberToString(30L),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_waitingperiodwaived,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);
			}
			//dependants
			if(Double.parseDouble(_policytypers.GetString("TotalDependants"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalDependants"));
				// Dependants get stages 31, 32 and so on. Example: TotalDependants 3 gives stages
				// 31, 32 and 33.
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+30)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_waitingperiodwaived,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
			//additional members
			if(Double.parseDouble(_policytypers.GetString("TotalAdditional"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalAdditional"));
				// Additional members get stages from 150, because i+149 with i starting at 1 gives
				// 150 first.
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+149)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_waitingperiodwaived,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
			//extended members
			if(Double.parseDouble(_policytypers.GetString("TotalExtended"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalExtended"));
				// Extended members get stages from 70.
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+69)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_waitingperiodwaived,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
			//beneficiaries
			if(Double.parseDouble(_policytypers.GetString("TotalBeneficiaries"))>0){
				int totreqmem=(int) Double.parseDouble(_policytypers.GetString("TotalBeneficiaries"));
				// Beneficiaries get stages from 140, and only 140 picks up the caller's
				// beneficiary details.
				for(int i=1;i<=totreqmem;i++){
					_createmember(_cspolicytype, customerrs,BA.NumberToString((long) (i+139)),_POLICYNUMBER,inceptiondate,memcounter,BA.NumberToString(HasGroupProduct),_waitingperiodwaived,policyCls,_csnotrequredtext,BA.NumberToString(primiumvalue),_reqdetails);			
				}
			}
		}
		return "";
	}

	/**
	 * Left-pads a number with zeros up to _maxlength characters. Example: when _ffs._len reports 2
	 * for 42 and the maximum is 6, four zeros are added, giving 000042. A number already at or
	 * above the maximum, such as 1234567 with 6, is returned unpadded.
	 */
	public String _csleadzero(long _number,long _maxlength) throws Exception{
        long _currentlength = 0;
        String _fnvalue = "";
        long _currentid = 0;
        String _retval = "";
        _currentid = _number;

        _currentlength = _ffs._len(BA.NumberToString(_currentid));

        if (_currentlength < _maxlength) {
            _fnvalue = "";
            // The loop count is the shortfall, so it runs zero times when the lengths are equal.
            int limit4 = (int) (_maxlength - _currentlength);
            for (int _c = 1; _c <= limit4; _c++) {

                _fnvalue = _fnvalue + "0";
            }

            _retval = _fnvalue + BA.NumberToString(_currentid);
        } else {
            _retval = BA.NumberToString(_currentid);
        }
        return _retval;
    }

// Recalculates the fees and totals of the customer's active funeral-policy debit order
// from its debit order profile and writes them back to clcustomerdebitorders.
public String _dodebitcalcs(long _customerid,String _cnt) throws Exception{
SQL.ResultSetWrapper _rs2 = null;
long _mastergroup = 0L;
long _paymentplan = 0L;
long _debitorderprofile = 0L;
long _debitorderid = 0L;
List _params1 = null;
double _netpremium = 0;
long _numberofdebitorders = 0L;
String _dotype = "";
String _feetype_s1 = "";
String _feetype_s2 = "";
double _fee = 0;
double _fee_s1 = 0;
double _fee_s2 = 0;
double _basic_s1 = 0;
double _basic_s2 = 0;
double _threshold = 0;
double _feeperinstallment_s1 = 0;
double _feeperinstallment_s2 = 0;
double _totalforinstallment_s1 = 0;
double _totalforinstallment_s2 = 0;
double _basicpercontract_s1 = 0;
double _basicpercontract_s2 = 0;
double _feepercontract_s1 = 0;
double _feepercontract_s2 = 0;
double _totalforcontract_s1 = 0;
double _totalforcontract_s2 = 0;
double _basicperinstalment = 0;
double _feeperinstallment = 0;
double _totalforinstallment = 0;
double _basicpercontract = 0;
double _feepercontract = 0;
double _totalforcontract = 0;
List _params = null;
// The customer's group is read without a guard, so a missing customer throws to the caller.
_mastergroup = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_customerid))));
try {
// A group without a payment plan or debit order profile ends the method at once, without changes.
_paymentplan = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select PaymentPlan from clcustomercategory where id="+BA.NumberToString(_mastergroup))));
 } 
       catch (Exception e9) {
			ba.setLastException(e9);
			return "";
 };
try {
_debitorderprofile = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select DebitOrderProfile from clcustomercategory where id="+BA.NumberToString(_mastergroup))));
 } 
       catch (Exception e15) {
			ba.setLastException(e15);
			return "";
 };
try {
// Only the active debit order created by 'Funeral Policies' is updated. With none, the id is 0 and
// the block below is skipped.
_debitorderid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid))));
 } 
       catch (Exception e21) {
			ba.setLastException(e21);
			_debitorderid = (long) (0);
Common.LogImpl("717235999",BA.ObjectToString(Common.LastException(ba)),0);
 };
try {
if (_debitorderid>0) { 
// The debit order profile settings decide the fee rule. A missing profile row leaves the debit
// order unchanged.
_rs2 = main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="+BA.NumberToString(_debitorderprofile));
if (_rs2.NextRow()) { 
try {
_params1 = new List();
_params1.Initialize();
_params1.Add((Object)(_customerid));
// The net premium is the sum of admin fees and parlour premiums over all of the customer's
// in-progress policies. A failure counts as 0.
_netpremium = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",_params1));
 } 
       catch (Exception e43) {
			ba.setLastException(e43);
			_netpremium = 0;
Common.LogImpl("717236029",BA.ObjectToString(Common.LastException(ba)),0);
 };
// A profile with a single debit order puts the whole premium on split 1, and split 2 stays 0.
if (_rs2.GetLong("NumberOfDebitOrders").longValue() == 1L) {
// single debit order: the whole premium goes on the first split
_dotype = _rs2.GetString("DOType");
_feetype_s1 = "";
_feetype_s2 = "";
_fee_s1 = 0;
_fee_s2 = 0;
_basic_s2 = 0;
_basic_s1 = _netpremium;
// _cnt is the number of instalments. It multiplies every per-contract total, and a non-numeric
// value throws into the outer catch.
_numberofdebitorders = (long)(Double.parseDouble(_cnt));
// Fixed Cost uses FeeBasic as the fee, and Percentage takes FeeBasic percent of the premium.
// Example: a premium of 200 at 5 gives 10. Hybrid picks between the Below and Above settings by
// the threshold. A type outside these three leaves the fee 0 and the fee type empty.
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_feetype_s1 = _dotype;
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeBasic")));
 break; }
case 1: {
_feetype_s1 = _dotype;
_fee_s1 = _netpremium*(double)(Double.parseDouble(_rs2.GetString("FeeBasic")))/(double)100;
 break; }
case 2: {
// Below the threshold the DOType_Below rule and FeeBelow apply; at or above it, the Above pair
// applies. An unknown sub-type leaves that fee at 0.
if (_basic_s1<(double)(Double.parseDouble(_rs2.GetString("Threshold")))) { 
_feetype_s1 = _rs2.GetString("DOType_Below");
switch (BA.switchObjectToInt(_feetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeBelow")));
 break; }
case 1: {
_fee_s1 = _basic_s1*(double)(Double.parseDouble(_rs2.GetString("FeeBelow")))/(double)100;
 break; }
}
;
 }else {
_feetype_s1 = _rs2.GetString("DOType_Above");
switch (BA.switchObjectToInt(_feetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeAbove")));
 break; }
case 1: {
_fee_s1 = _basic_s1*(double)(Double.parseDouble(_rs2.GetString("FeeAbove")))/(double)100;
 break; }
}
;
 }
 break; }
}
;
 }else {
// split debit order: the premium is divided by Split_s1
_dotype = _rs2.GetString("DOType");
_feetype_s1 = "";
_feetype_s2 = "";
_fee_s1 = 0;
_fee_s2 = 0;
// Example: a premium of 200 with Split_s1 at 60 gives 120 on split 1 and 80 on split 2.
_basic_s1 = (_netpremium*(double)(Double.parseDouble(_rs2.GetString("Split_s1"))))/(double)100;
_basic_s2 = _netpremium-_basic_s1;
_numberofdebitorders = (long)(Double.parseDouble(_cnt));
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_feetype_s1 = _dotype;
_feetype_s2 = _dotype;
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeBasic")));
// A fixed cost is charged in full on each split, so the instalment fee is twice FeeBasic.
_fee_s2 = _fee_s1;
 break; }
case 1: {
_feetype_s1 = _dotype;
_feetype_s2 = _dotype;
// The percentage fee is taken on the whole premium and then shared by Split_s1 and Split_s2.
// Example: a fee of 10 with splits of 60 and 40 gives 6 and 4.
_fee = _netpremium*(double)(Double.parseDouble(_rs2.GetString("FeeBasic")))/(double)100;
_fee_s1 = (_fee*(double)(Double.parseDouble(_rs2.GetString("Split_s1"))))/(double)100;
_fee_s2 = (_fee*(double)(Double.parseDouble(_rs2.GetString("Split_s2"))))/(double)100;
 break; }
case 2: {
_threshold = (double)(Double.parseDouble(_rs2.GetString("Threshold")));
// Under Hybrid each split is compared with the same threshold on its own, so the two splits can
// use different fee rules.
if (_basic_s1<_threshold) { 
_feetype_s1 = _rs2.GetString("DOType_Below");
switch (BA.switchObjectToInt(_feetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeBelow")));
 break; }
case 1: {
_fee_s1 = _basic_s1*(double)(Double.parseDouble(_rs2.GetString("FeeBelow")))/(double)100;
 break; }
}
;
 }else {
_feetype_s1 = _rs2.GetString("DOType_Above");
switch (BA.switchObjectToInt(_feetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeAbove")));
 break; }
case 1: {
_fee_s1 = _basic_s1*(double)(Double.parseDouble(_rs2.GetString("FeeAbove")))/(double)100;
 break; }
}
;
 };
if (_basic_s2<_threshold) { 
_feetype_s2 = _rs2.GetString("DOType_Below");
switch (BA.switchObjectToInt(_feetype_s2,"Fixed Cost","Percentage")) {
case 0: {
_fee_s2 = (double)(Double.parseDouble(_rs2.GetString("FeeBelow")));
 break; }
case 1: {
_fee_s2 = _basic_s2*(double)(Double.parseDouble(_rs2.GetString("FeeBelow")))/(double)100;
 break; }
}
;
 }else {
_feetype_s2 = _rs2.GetString("DOType_Above");
switch (BA.switchObjectToInt(_feetype_s2,"Fixed Cost","Percentage")) {
case 0: {
_fee_s2 = (double)(Double.parseDouble(_rs2.GetString("FeeAbove")));
 break; }
case 1: {
_fee_s2 = _basic_s2*(double)(Double.parseDouble(_rs2.GetString("FeeAbove")))/(double)100;
 break; }
}
;
 };
 break; }
}
;
 }
// Example: one debit order, a premium of 200, a fee of 10 and 12 instalments give 210 per
// instalment, 2400 basic and 120 in fees per contract, and 2520 in total.
_basicpercontract_s1 = _basic_s1*_numberofdebitorders;
_basicpercontract_s2 = _basic_s2*_numberofdebitorders;
_feeperinstallment_s1 = _fee_s1;
_feeperinstallment_s2 = _fee_s2;
_totalforinstallment_s1 = _fee_s1+_basic_s1;
_totalforinstallment_s2 = _fee_s2+_basic_s2;
_feepercontract_s1 = _fee_s1*_numberofdebitorders;
_feepercontract_s2 = _fee_s2*_numberofdebitorders;
_totalforcontract_s1 = _totalforinstallment_s1*_numberofdebitorders;
_totalforcontract_s2 = _totalforinstallment_s2*_numberofdebitorders;
// The combined basic instalment is the whole net premium, whatever the split.
_basicperinstalment = _netpremium;
_basicpercontract = _basicperinstalment*_numberofdebitorders;
_feeperinstallment = _feeperinstallment_s1+_feeperinstallment_s2;
_totalforinstallment = _totalforinstallment_s1+_totalforinstallment_s2;
_feepercontract = _feeperinstallment*_numberofdebitorders;
_totalforcontract = _totalforinstallment*_numberofdebitorders;
_params = new List();
_params.Initialize();
// The parameters follow the SET placeholders in order, and the debit order id comes last for the
// WHERE clause.
_params.Add((Object)(main._cssystemuserid));
_params.Add((Object)(functions._gettodaysdate()));
_params.Add((Object)(_feetype_s1));
_params.Add((Object)(_feetype_s2));
_params.Add((Object)(_basic_s1));
_params.Add((Object)(_basic_s2));
_params.Add((Object)(_feeperinstallment_s1));
_params.Add((Object)(_feeperinstallment_s2));
_params.Add((Object)(_totalforinstallment_s1));
_params.Add((Object)(_totalforinstallment_s2));
_params.Add((Object)(_basicpercontract_s1));
_params.Add((Object)(_basicpercontract_s2));
_params.Add((Object)(_feepercontract_s1));
_params.Add((Object)(_feepercontract_s2));
_params.Add((Object)(_totalforcontract_s1));
_params.Add((Object)(_totalforcontract_s2));
_params.Add((Object)(_basicperinstalment));
_params.Add((Object)(_feeperinstallment));
_params.Add((Object)(_totalforinstallment));
_params.Add((Object)(_basicpercontract));
_params.Add((Object)(_feepercontract));
_params.Add((Object)(_totalforcontract));
_params.Add((Object)(_debitorderid));
main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET userid=?,F_Date=?, FeeType_s1 = ?, FeeType_s2 = ?, BasicPerInstalment_s1 = ?, BasicPerInstalment_s2 = ?, FeePerInstallment_s1 = ?, FeePerInstallment_s2 = ?, TotalForInstallment_s1 = ?, TotalForInstallment_s2 = ?, BasicPerContract_s1 = ?, BasicPerContract_s2 = ?, FeePerContract_s1 = ?, FeePerContract_s2 = ?, TotalForContract_s1 = ?, TotalForContract_s2 = ?, BasicPerInstalment = ?, FeePerInstallment = ?, TotalForInstallment = ?, BasicPerContract = ?, FeePerContract = ?, TotalForContract = ? WHERE (((id)=?));",_params);
 };
 };
 } 
       catch (Exception e205) {
			ba.setLastException(e205);
Common.LogImpl("717236209",BA.ObjectToString(Common.LastException(ba)),0);
 };
return "";
}


/**
 * Replaces the customer's funeral debit order and builds a signed mandate document. It deactivates
 * the old orders, inserts a new one from the customer's category and profile, and recalculates its
 * fees. It then fills the profile's mandate template with customer and debit order values and
 * stores it against the latest policy and among the customer files. It returns the new debit order
 * id, or 0 when that lookup fails.
 */
public long _domandate(String _signaturefile,long _mainid,long _customerid,String _adminprofile,long _clientid,String _documentref,String _totalinstallments) throws Exception{
String _timestamp = "";
anywheresoftware.b4a.objects.collections.List _params1 = null;
anywheresoftware.b4a.objects.collections.List _params2 = null;
anywheresoftware.b4a.objects.collections.List _params3 = null;
anywheresoftware.b4a.objects.collections.List _params4 = null;
anywheresoftware.b4a.objects.collections.List _insertparams = null;
long _numberofdo = 0L;
long _maxid = 0L;
long _adminprofileid = 0L;
long _mandatedocid = 0L;
String _html = "";
String _dodesc = "";
String _old = "";
String _colname = "";
int _i = 0;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _cust = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _do = null;
long _policyid = 0L;
String _datenow = "";
anywheresoftware.b4a.objects.collections.Map _filedata = null;
anywheresoftware.b4a.objects.collections.Map _filedata2 = null;
anywheresoftware.b4a.objects.collections.Map _con = null;
anywheresoftware.b4a.objects.collections.Map _valsupdate = null;
long _recid = 0L;
long _customerfileid = 0L;
String _upperfile = "";
byte[] _buffer = null;
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _instream = null;
// RTF picture header used for every signature placeholder
String _sigheader = "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip ";
// Removing the separators from today's date string gives a compact stamp that names the generated
// RTF files.
_timestamp = _functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
_params1 = new anywheresoftware.b4a.objects.collections.List();
_params1.Initialize();
_params1.Add(_mainid);
_params1.Add("Do Mandate");
// Earlier mandate files of the policy are removed first, so the policy keeps one current mandate.
_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _params1);
// All existing 'Funeral Policies' orders of the customer are deactivated, so the one inserted
// below is the only active order that _dodebitcalcs and the template query find.
_main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="
        + BA.NumberToString(_customerid));
try {
    // The count covers every debit order of the customer, active or not. It numbers the split
    // references: with 2 existing orders, Ref_s1 is DO5 and Ref_s2 is DO6.
    _numberofdo = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="
            + BA.NumberToString(_customerid))) + 1L - 1L;
} catch (Exception e) {
    ba.setLastException(e);
    _numberofdo = 0L;
    Common.LogImpl("717170470", BA.ObjectToString(Common.LastException(ba)), 0);
}
_params2 = new anywheresoftware.b4a.objects.collections.List();
_params2.Initialize();
_params3 = new anywheresoftware.b4a.objects.collections.List();
_params3.Initialize();
_params3.Add(_adminprofile);
_params2.Add(_adminprofile);
_params2.Add(_clientid);
_insertparams = new anywheresoftware.b4a.objects.collections.List();
_insertparams.Initialize();
_insertparams.Add(_totalinstallments);
_insertparams.Add(_adminprofile);
_insertparams.Add(_clientid);
// new debit order built from the customer's category and debit order profile
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, "
        + "?"
        + ", cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"
        + BA.NumberToString(_numberofdo * 2L + 1L) + "' AS Expr7, 'DO" + BA.NumberToString(_numberofdo * 2L + 2L)
        + "' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? ",
        _insertparams);
try {
    // The new order is found as the highest id for this admin profile and customer. A failure is
    // logged and leaves the result at 0.
    _maxid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",
            _params2));
} catch (Exception e) {
    ba.setLastException(e);
    Common.LogImpl("717170489", BA.ObjectToString(Common.LastException(ba)), 0);
}
// The fees and totals are recalculated now that the new order is the customer's only active one.
_dodebitcalcs(_customerid, _totalinstallments);
// The template comes from the admin profile of the customer's highest PaymentMethodID. Its
// DOMandate field names the cldocuments row holding the template.
_adminprofileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="
        + BA.NumberToString(_customerid)));
_mandatedocid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="
        + BA.NumberToString(_adminprofileid)));
_params4 = new anywheresoftware.b4a.objects.collections.List();
_params4.Initialize();
_params4.Add(_mandatedocid);
// DocData holds the template text with <<<Column>>> placeholders, and Description becomes the
// stored file's description.
_html = _main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?", _params4);
_dodesc = _main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?", _params4);
_cust = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_cust = _main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="
        + BA.NumberToString(_clientid));
// Without a customer row no document is built, although the new debit order has already been
// created.
if (_cust.NextRow()) {
    // replace <<<Column>>> placeholders with the customer's values
    for (_i = 0; _i <= _cust.getColumnCount() - 1; _i++) {
        _old = _html;
        _colname = _cust.GetColumnName(_i);
        try {
            // Example: a column Phone1 with value 123 replaces every <<<Phone1>>>, and a null
            // value clears the placeholder through _checknull.
            _html = _html.replace("<<<" + _colname + ">>>", _functions._checknull(_cust.GetString2(_i), ""));
        } catch (Exception e) {
            ba.setLastException(e);
            _html = _old;
            Common.LogImpl("717170527", BA.NumberToString(_i), 0);
            Common.LogImpl("717170528", _cust.GetColumnName(_i), 0);
        }
    }
    _do = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
    _do = _main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "
            + BA.NumberToString(_customerid) + " AND clcustomerdebitorders.DOStatus = 1");
    if (_do.NextRow()) {
        // replace placeholders with the active debit order's values
        for (_i = 0; _i <= _do.getColumnCount() - 1; _i++) {
            _old = _html;
            _colname = _do.GetColumnName(_i);
            // FirstInstalmentdate is passed through _onlydate after the date format is set. The
            // other columns are inserted as raw strings.
            if (!_colname.equals("FirstInstalmentdate")) {
                try {
                    _html = _html.replace("<<<" + _colname + ">>>", _functions._checknull(_do.GetString2(_i), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _html = _old;
                    Common.LogImpl("717170552", BA.NumberToString(_i), 0);
                    Common.LogImpl("717170553", _do.GetColumnName(_i), 0);
                }
            } else {
                try {
                    DateTime.setDateFormat("yyyy-MM-dd");
                    _html = _html.replace("<<<FirstInstalmentdate>>>",
                            _functions._onlydate(_functions._checknull(_do.GetString2(_i), "")));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _html = _old;
                    Common.LogImpl("717170562", BA.NumberToString(_i), 0);
                    Common.LogImpl("717170563", _do.GetColumnName(_i), 0);
                }
            }
        }
    }
    _old = _html;
    try {
        _html = _html.replace("<<<DateNow>>>", _functions._onlydate(_functions._gettodaysdate()));
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170578", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Shop>>>", _main._csshopname);
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170589", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        // The client signature comes from the uploaded image in the download folder. The other
        // signatures come from fixed image files, and if a file cannot be converted its
        // placeholder stays in the text.
        _html = _html.replace("<<<ClientSig>>>",
                _sigheader + _functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _signaturefile) + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170601", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<ClientSig1>>>",
                _sigheader + _functions._csconvertimagetohex("C:/signatures/", "c1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170609", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<RepSignature>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "R.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170617", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Wit1Sig>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "W1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170625", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Wit2Sig>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "W2.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170633", BA.NumberToString(_i), 0);
    }
    _old = _html;
    try {
        _html = _html.replace("<<<Wit3Sig>>>",
                _sigheader + _functions._csconvertimagetohex("C:/Signatures/", "W3.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _html = _old;
        Common.LogImpl("717170641", BA.NumberToString(_i), 0);
    }
    try {
        // The document is written to the temp folder, which the database copy below reads back,
        // and also to the client's Documents folder. A failure to create that folder or write
        // there is ignored.
        File.WriteString(File.getDirTemp(), _timestamp + ".rtf", _html);
        try {
            File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents");
        } catch (Exception e) {
            ba.setLastException(e);
        }
        try {
            File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents",
                    "Mandate" + _timestamp + ".rtf", _html);
        } catch (Exception e) {
            ba.setLastException(e);
        }
        // The file record is linked to the customer's highest policy id, which is not necessarily
        // _mainid.
        _policyid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="
                + BA.NumberToString(_customerid)));
        DateTime.setDateFormat("yyyy-MM-dd");
        _datenow = DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow());
        // store the generated mandate against the policy
        _filedata = new anywheresoftware.b4a.objects.collections.Map();
        _filedata.Initialize();
        _filedata.Put("mainid", _policyid);
        _filedata.Put("f_Date", _datenow);
        _filedata.Put("theTypeOfDocument", "DO Mandate");
        _filedata.Put("Description", _dodesc);
        _dbutils._insertsingle("clcustomerpolfiles", _filedata, true);
        // The record just inserted is found as the highest id for that policy.
        _recid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
                + BA.NumberToString(_policyid)));
        _filedata2 = new anywheresoftware.b4a.objects.collections.Map();
        _filedata2.Initialize();
        // The temp path is joined with a backslash, and the two helpers split it back into the
        // folder and file name used to read the file.
        _upperfile = File.getDirTemp() + "\\" + _timestamp + ".rtf";
        if (!_upperfile.equals("")) {
            _filedata2.Put("Tag", _functions._cspathincbackslash(_upperfile));
            new b4j.example.jstringfunctions();
            _filedata2.Put("Text", _functions._csreturnfilenamefromfullname(_upperfile));
            _con = new anywheresoftware.b4a.objects.collections.Map();
            _con.Initialize();
            _con.Put("id", _recid);
            _filedata = new anywheresoftware.b4a.objects.collections.Map();
            _filedata.Initialize();
            // The stored name is ApplicationForm_ followed by a space, _documentref and .rtf.
            _filedata.Put("ThefileName", "ApplicationForm_ " + _documentref + ".rtf");
            _dbutils._updaterecord2("clcustomerpolfiles", _filedata, _con);
            try {
                // The whole temp file is read into a buffer sized to the file and stored in
                // TheFile. A read failure leaves the record without its content.
                _buffer = new byte[(int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")),
                        BA.ObjectToString(_filedata2.Get("Text")))];
                _instream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
                _instream = File.OpenInput(BA.ObjectToString(_filedata2.Get("Tag")),
                        BA.ObjectToString(_filedata2.Get("Text")));
                _instream.ReadBytes(_buffer, 0,
                        (int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")), BA.ObjectToString(_filedata2.Get("Text"))));
                _instream.Close();
                _main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
                        + BA.NumberToString(_recid), Common.ArrayToList(new Object[]{_buffer}));
            } catch (Exception e) {
                ba.setLastException(e);
            }
        }
        // also keep a copy among the customer's files
        _filedata.Clear();
        _filedata.Put("mainid", _customerid);
        _filedata.Put("f_Date", _datenow);
        _filedata.Put("theTypeOfDocument", "System Document");
        _filedata.Put("Description", _dodesc);
        _dbutils._insertsingle("clcustomerfiles", _filedata, true);
        _customerfileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="
                + BA.NumberToString(_customerid)));
        // Initialize empties _con before it receives the new customer file id.
        _con.Initialize();
        _con.Put("id", _customerfileid);
        _valsupdate = new anywheresoftware.b4a.objects.collections.Map();
        _valsupdate.Initialize();
        _valsupdate.Put("ThefileName", _filedata2.Get("Text"));
        _dbutils._updaterecord2("clcustomerfiles", _valsupdate, _con);
        try {
            _buffer = new byte[(int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")),
                    BA.ObjectToString(_filedata2.Get("Text")))];
            _instream = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
            _instream = File.OpenInput(BA.ObjectToString(_filedata2.Get("Tag")),
                    BA.ObjectToString(_filedata2.Get("Text")));
            _instream.ReadBytes(_buffer, 0,
                    (int) File.Size(BA.ObjectToString(_filedata2.Get("Tag")), BA.ObjectToString(_filedata2.Get("Text"))));
            _instream.Close();
            _main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id=" + BA.NumberToString(_customerfileid),
                    Common.ArrayToList(new Object[]{_buffer}));
        } catch (Exception e) {
            ba.setLastException(e);
        }
    } catch (Exception e) {
        ba.setLastException(e);
        Common.LogImpl("717170738", BA.ObjectToString(Common.LastException(ba)), 0);
    }
}
return _maxid;
}

/**
 * Activates every in-progress policy that the given rep sold to a client found by ID number. It
 * decodes the two stored signatures to image files and builds an application form for each policy.
 * For standalone reps it also creates a debit order mandate. Each policy that passes the
 * underwriter check gets a policy number and the activated status.
 */
public String  _factivatepolicy(String _data,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _response) throws Exception{
String _auth = "";
String _clientidnumber = "";
JSONParser _parser = new JSONParser();
_parser.Initialize(_data);
BA.IterableList _table_list = _parser.NextArray();
final int _tablecount = _table_list.getSize();
// With an empty array no check runs, _auth stays empty, and the rep lookup below fails with a data
// error.
for (int _i = 0; _i < _tablecount; _i++) {
Map _t = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _table_list.Get(_i));
BA.IterableList _tvalues = _t.Values();
final int _valuecount = _tvalues.getSize();
// Both required keys are checked once per value in the request object
for (int _k = 0; _k < _valuecount; _k++) {
try {
_auth = BA.ObjectToString(_t.Get((Object)("auth")));
// An empty value gets the 401 missing-parameter reply and ends the request.
if (_auth.length()<1) {
_returnparamertermissingerror("ActivatePolicy","auth",_response);
return "";
}
} catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ActivatePolicy","auth",_response);
return "";
}
try {
_clientidnumber = BA.ObjectToString(_t.Get((Object)("ClientIdnumber")));
if (_clientidnumber.length()<1) {
_returnparamertermissingerror("ActivatePolicy","ClientIdnumber",_response);
return "";
}
} catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ActivatePolicy","ClientIdnumber",_response);
return "";
}
}
}
_response.setContentType("application/json; charset=UTF8");
try {
Map _salesrepdetails;
try {
// An empty map from the lookup means the credentials or session key were not recognised, and the
// reply is the 402 data error.
_salesrepdetails = _getagentdetails(_auth);
if (_salesrepdetails.getSize()<1) {
_returnparamerterdataerror("ActivatePolicy","Auth",_response);
return "";
}
} catch (Exception e) {
ba.setLastException(e);
_returnparamerterdataerror("ActivatePolicy","Auth",_response);
return "";
}
long _salesrepid = 0L;
try {
_salesrepid = BA.ObjectToLongNumber(_salesrepdetails.Get((Object)("csIDRep")));
} catch (Exception e) {
ba.setLastException(e);
_salesrepid = (long) (0);
}
List _customerargs = new List();
_customerargs.Initialize();
_customerargs.Add((Object)(_clientidnumber));
// A client ID number with no customer makes the parse throw, which ends in the Activation Failed
// reply.
long _customerid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber = ?",_customerargs)));
_salesrepid = BA.ObjectToLongNumber(_salesrepdetails.Get((Object)("csIDRep")));
new b4j.example.jstringfunctions();
String _datestamp = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
// Signature files are named with a for the agent and c for the client, followed by the rep id and
// the date stamp. Their content is decoded from the base64 text that the upload handlers collected
// in the rep's map.
String _firstsignaturefilename = "a"+BA.NumberToString(_salesrepid)+_datestamp+".jpg";
try {
StringUtils _base = new StringUtils();
byte[] _filebytes = _base.DecodeBase64(BA.ObjectToString(_salesrepdetails.Get((Object)("AgentSig"))));
File.OutputStreamWrapper _out = File.OpenOutput(File.getDirApp()+_downloadfolder,_firstsignaturefilename,Common.False);
_out.WriteBytes(_filebytes,(int) (0),_filebytes.length);
_out.Close();
} catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("718219083",BA.ObjectToString(Common.LastException(ba)),0);
}
String _secondsignaturefilename = "c"+BA.NumberToString(_salesrepid)+_datestamp+".jpg";
try {
StringUtils _base = new StringUtils();
byte[] _filebytes = _base.DecodeBase64(BA.ObjectToString(_salesrepdetails.Get((Object)("ClientSig"))));
File.OutputStreamWrapper _out = File.OpenOutput(File.getDirApp()+_downloadfolder,_secondsignaturefilename,Common.False);
_out.WriteBytes(_filebytes,(int) (0),_filebytes.length);
_out.Close();
} catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("718219095",BA.ObjectToString(Common.LastException(ba)),0);
}
_response.setContentType("application/json; charset=UTF8");
List _policyargs = new List();
_policyargs.Initialize();
_policyargs.Add((Object)(_salesrepid));
_policyargs.Add((Object)(_customerid));
// An application form is built for each in-progress policy, in inception date order. The policy id
// goes in both the first and fourth arguments.
SQL.ResultSetWrapper _rs_policies = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE \'In progress\'"+"AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.InceptionDate",_policyargs);
while (_rs_policies.NextRow()) {
_policysysdocumentcreate((long)(Double.parseDouble(_rs_policies.GetString("id"))),_secondsignaturefilename,_customerid,(long)(Double.parseDouble(_rs_policies.GetString("id"))),_clientidnumber);
}
// The rep's admin profile is needed for the mandate. A rep without one makes the parse throw and
// ends in the failure reply.
long _adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_salesrepdetails.Get((Object)("csIDRep")))+" limit 1")));
List _premiumargs = new List();
_premiumargs.Initialize();
_premiumargs.Add((Object)(_customerid));
// A customer without premium rows ends in the failure reply
Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n"+"  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\n"+"FROM clcustomerpolicies\n"+"  INNER JOIN tblpolicysub\n"+"  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\n"+"WHERE clcustomerpolicies.customerID = ?\n"+"AND  clcustomerpolicies.CurrentStatus = 'In progress'\n",_premiumargs));
new b4j.example.jstringfunctions();
// Only Standalone has a branch here. Bundled, the default value from _getagentdetails, matches
// case 0, which does nothing.
switch (BA.switchObjectToInt(_salesrepdetails.Get((Object)("voluntarystandaloneorbundled")),"Bundled","Standalone")) {
case 1: {
// Standalone: a mandate is created for the first policy in progress
List _mandateargs = new List();
_mandateargs.Initialize();
_mandateargs.Add((Object)(_salesrepid));
_mandateargs.Add((Object)(_customerid));
_rs_policies = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE \'In progress\'"+"AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",_mandateargs);
if (_rs_policies.NextRow()) {
// The customer id is passed as both customer and client, and the instalment count comes from the
// rep's map.
_domandate(_secondsignaturefilename,(long)(Double.parseDouble(_rs_policies.GetString("id"))),_customerid,BA.NumberToString(_adminprofileid),_customerid,_clientidnumber,BA.ObjectToString(_salesrepdetails.Get((Object)("TotalInstalments"))));
}
break; }
default:
break;
}
List _activateargs = new List();
_activateargs.Initialize();
_activateargs.Add((Object)(_customerid));
_activateargs.Add((Object)(_salesrepid));
_rs_policies = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.* FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE \'In progress\'"+"AND clcustomerpolicies.SalesRep = ?",_activateargs);
while (_rs_policies.NextRow()) {
// A policy whose admin profile does not wait for underwriter approval passes directly. Otherwise
// the journal rules run and must succeed.
if (_policyactionsactivatedbyunderwriter((long)(Double.parseDouble(_rs_policies.GetString("id"))))) {
String _policynumber = _functions._getnextpolref("NDL");
// An empty number leaves PolicyNumber unchanged, but the status update below still runs.
if (_policynumber.length()>0) {
Map _newquoteupdate = new Map();
_newquoteupdate.Initialize();
_newquoteupdate.Put((Object)("PolicyNumber"),(Object)(_policynumber));
Map _newquoteresult = new Map();
_newquoteresult.Initialize();
_newquoteresult.Put((Object)("id"),(Object)(_rs_policies.GetString("id")));
_dbutils._updaterecord2("clcustomerpolicies",_newquoteupdate,_newquoteresult);
}
// The status change also writes a new audit trail entry for the policy.
_policyactionsupdatestatusonpolicy("Policy activated by Underwriter",(long)(Double.parseDouble(_rs_policies.GetString("id"))));
}
}
// ResultCode 333 is the success code shared by every handler here.
Map _values = new Map();
_values.Initialize();
_values.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_values.Put((Object)("Result"),(Object)("Success"));
_values.Put((Object)("ResultCode"),(Object)("333"));
List _resultlist = new List();
_resultlist.Initialize();
_resultlist.Add(_values.getObject());
JSONParser.JSONGenerator _generator = new JSONParser.JSONGenerator();
_generator.Initialize2(_resultlist);
_response.Write(_generator.ToPrettyString((int) (2)));
return "";
} catch (Exception e) {
ba.setLastException(e);
Map _values = new Map();
_values.Initialize();
_values.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_values.Put((Object)("Result"),(Object)("Activation Failed"));
_values.Put((Object)("ResultCode"),(Object)("000"));
List _resultlist = new List();
_resultlist.Initialize();
_resultlist.Add(_values.getObject());
JSONParser.JSONGenerator _generator = new JSONParser.JSONGenerator();
_generator.Initialize2(_resultlist);
_response.Write(_generator.ToPrettyString((int) (2)));
return "";
}
}

    /**
     * Checks a rep's user id and password and returns the rep's description and whether it may
     * sell credit life and voluntary life. If _splitoutauth finds no credentials, nothing at all
     * is written to the response.
     */
    public String _fgetrules(String data, JServlet.ServletResponseWrapper resp) throws Exception {
        String auth = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(data);
        BA.IterableList records = parser.NextArray();
        int recordCount = records.getSize();
        for (int i = 0; i < recordCount; i++) {
            Map record = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) records.Get(i));
            BA.IterableList values = record.Values();
            int valueCount = values.getSize();
            for (int j = 0; j < valueCount; j++) {
                // The value is read and dropped. The loop only makes the auth check run once for
                // each value in the record.
                BA.ObjectToString(values.Get(j));
                try {
                    auth = BA.ObjectToString(record.Get("auth"));
                    // A present auth moves on to the next value. An empty one gets the
                    // missing-parameter reply.
                    if (auth.length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("GetRules", "auth", resp);
                    return "";
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("GetRules", "auth", resp);
                    return "";
                }
            }
        }
        resp.setContentType("application/json; charset=UTF8");
        // _splitoutauth is expected to return the userid and pwd keys used in the query.
        Map credentials = functions._splitoutauth(auth);
        if (credentials.getSize() > 0) {
            List args = new List();
            args.Initialize();
            args.Add(credentials.Get("userid"));
            args.Add(credentials.Get("pwd"));
            SQL.ResultSetWrapper rs = main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",
                    args);
            // The reply list holds the status map first and the rep details second.
            if (rs.NextRow()) {
                long repId = (long) Double.parseDouble(rs.GetString("id"));
                Map returnMsg = new Map();
                returnMsg.Initialize();
                returnMsg.Put("Description", rs.GetString("Description"));
                returnMsg.Put("cansellcreditlife", functions._checknull(rs.GetString("cansellcreditlife"), "No"));
                returnMsg.Put("cansellvoluntarylife", functions._checknull(rs.GetString("cansellvoluntarylife"), "No"));
                Map status = new Map();
                status.Initialize();
                status.Put("CallingFunction", "getRules");
                status.Put("Result", "Success");
                status.Put("ResultCode", "333");
                List retList = new List();
                retList.Initialize();
                retList.Add(status.getObject());
                retList.Add(returnMsg.getObject());
                JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                generator.Initialize2(retList);
                resp.Write(generator.ToPrettyString(2));
            } else {
                // no sales rep matches the supplied user id and password
                Map status = new Map();
                status.Initialize();
                status.Put("CallingFunction", "getRules");
                status.Put("Result", "Login Failed, User login details do not Agree");
                status.Put("ResultCode", "900");
                List retList = new List();
                retList.Initialize();
                retList.Add(status.getObject());
                JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                generator.Initialize2(retList);
                resp.Write(generator.ToPrettyString(2));
            }
        }
        return "";
    }

    /**
     * Receives one part of the agent's signature and appends it to AgentSig in the map from
     * _getagentdetails. When the rep was found in the live session cache, that map is the
     * session's own entry, so the parts build up across requests. A map from the database lookup
     * is new for each call and is not kept.
     */
    public String _fuploadagentsignature(String data, JServlet.ServletResponseWrapper resp) throws Exception {
        String auth = "";
        String signaturePart = "";
        String partNumber = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(data);
        BA.IterableList records = parser.NextArray();
        int recordCount = records.getSize();
        for (int i = 0; i < recordCount; i++) {
            Map record = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) records.Get(i));
            BA.IterableList values = record.Values();
            int valueCount = values.getSize();
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    auth = BA.ObjectToString(record.Get("auth"));
                    // Only auth is tested for length. The other keys are read without a length
                    // test, so an absent key does not stop the upload.
                    if (auth.length() < 1) {
                        _returnparamertermissingerror("UploadAgentSignature", "auth", resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "auth", resp);
                    return "";
                }
                try {
                    signaturePart = BA.ObjectToString(record.Get("AgentSignature"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "AgentSignature", resp);
                    return "";
                }
                try {
                    partNumber = BA.ObjectToString(record.Get("PartNumber"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "PartNumber", resp);
                    return "";
                }
                try {
                    BA.ObjectToString(record.Get("TotalParts"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadAgentSignature", "TotalParts", resp);
                    return "";
                }
            }
        }
        resp.setContentType("application/json; charset=UTF8");
        try {
            Map agent;
            try {
                agent = _getagentdetails(auth);
                if (agent.getSize() < 1) {
                    _returnparamerterdataerror("UploadAgentSignature", "Auth", resp);
                    return "";
                }
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamerterdataerror("UploadAgentSignature", "Auth", resp);
                return "";
            }
            try {
                BA.ObjectToLongNumber(agent.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            // append this part to the signature collected so far
            try {
                String storedSignature = BA.ObjectToString(agent.Get("AgentSig"));
                // An empty part leaves the stored text unchanged. Example: stored AB and part CD
                // give ABCD.
                if (new jstringfunctions()._len(signaturePart) > 0L) {
                    agent.Put("AgentSig", storedSignature + signaturePart);
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            resp.setContentType("application/json; charset=UTF8");
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadAgentSignature");
            status.Put("Result", "Success");
            status.Put("ResultCode", "333");
            // PartNumber is echoed so the client can match the reply to the part it sent.
            status.Put("PartNumber", partNumber);
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        } catch (Exception e) {
            ba.setLastException(e);
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadAgentSignature");
            status.Put("Result", "No Record");
            status.Put("ResultCode", "000");
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        }
    }

    /**
     * Receives one part of the client's signature and appends it to ClientSig in the rep's map, in
     * the same way as the agent upload. It also requires ClientIdnumber, which is checked and then
     * not used.
     */
    public String _fuploadclientsignature(String data, JServlet.ServletResponseWrapper resp) throws Exception {
        String auth = "";
        String signaturePart = "";
        String partNumber = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(data);
        BA.IterableList records = parser.NextArray();
        int recordCount = records.getSize();
        for (int i = 0; i < recordCount; i++) {
            Map record = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) records.Get(i));
            BA.IterableList values = record.Values();
            int valueCount = values.getSize();
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    auth = BA.ObjectToString(record.Get("auth"));
                    if (auth.length() < 1) {
                        _returnparamertermissingerror("UploadClientSignature", "auth", resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "auth", resp);
                    return "";
                }
                try {
                    signaturePart = BA.ObjectToString(record.Get("ClientSignaturePart"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "ClientSignaturePart", resp);
                    return "";
                }
                try {
                    partNumber = BA.ObjectToString(record.Get("PartNumber"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "PartNumber", resp);
                    return "";
                }
                try {
                    BA.ObjectToString(record.Get("TotalParts"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "TotalParts", resp);
                    return "";
                }
                try {
                    // A present ClientIdnumber moves on to the next value. An empty one gets the
                    // missing-parameter reply.
                    if (BA.ObjectToString(record.Get("ClientIdnumber")).length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("UploadClientSignature", "ClientIdnumber", resp);
                    return "";
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "ClientIdnumber", resp);
                    return "";
                }
            }
        }
        resp.setContentType("application/json; charset=UTF8");
        try {
            Map agent;
            try {
                agent = _getagentdetails(auth);
                if (agent.getSize() < 1) {
                    _returnparamerterdataerror("UploadClientSignature", "Auth", resp);
                    return "";
                }
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamerterdataerror("UploadClientSignature", "Auth", resp);
                return "";
            }
            try {
                BA.ObjectToLongNumber(agent.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            // append this part to the signature collected so far
            try {
                String storedSignature = BA.ObjectToString(agent.Get("ClientSig"));
                // Parts are joined in the order the requests arrive. PartNumber and TotalParts do
                // not reorder them.
                if (new jstringfunctions()._len(signaturePart) > 0L) {
                    agent.Put("ClientSig", storedSignature + signaturePart);
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            resp.setContentType("application/json; charset=UTF8");
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadClientSignature");
            status.Put("Result", "Success");
            status.Put("ResultCode", "333");
            status.Put("PartNumber", partNumber);
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        } catch (Exception e) {
            ba.setLastException(e);
            Map status = new Map();
            status.Initialize();
            status.Put("CallingFunction", "UploadClientSignature");
            status.Put("Result", "No Record");
            status.Put("ResultCode", "000");
            List retList = new List();
            retList.Initialize();
            retList.Add(status.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(retList);
            resp.Write(generator.ToPrettyString(2));
            return "";
        }
    }
/**
 * Records a client's due diligence answers. It stores a clduediligence row with one checklist row
 * per answer and links the client's in-progress policies to it. It then fills the admin profile's
 * due diligence template with the record, checklist, products, latest AVS check and agent
 * signature, and saves the resulting RTF in TheFile.
 */
public String  _fuploadduediligence(String _rawjsondata,JServlet.ServletResponseWrapper _resp) throws Exception{
String _clientidnumber = "";
String _auth = "";
List _duereponces = null;
String _dpip = "";
String _dpipsourceofwealth = "";
String _dueriskrating = "";
String _duefppoa = "";
Map _authresult = null;
long _duediligenceid = 0L;
String _timestamp = "";
long _salesrepid = 0L;
long _custid = 0L;
String _sigfilename = "";
jstringfunctions _jf = null;
String _rtfdoc = "";
SQL.ResultSetWrapper _r = null;
List _a1 = null;
List _b1 = null;
List _args = null;
String _savedata = "";
String _repldata = "";

 JSONParser _jp = new JSONParser();
 _jp.Initialize(_rawjsondata);
 Map _clslsmap = null;
 BA.IterableList _li = _jp.NextArray();
 BA.IterableList group1 = _li;
 int groupLen1 = group1.getSize();
 for (int index1 = 0;index1 < groupLen1 ;index1++){
  _clslsmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group1.Get(index1)));

  // the parameter checks run once for every value of the record
  BA.IterableList group4 = _clslsmap.Values();
  int groupLen4 = group4.getSize();
  for (int index4 = 0; index4 < groupLen4; index4++) {

   try{
    _clientidnumber = BA.ObjectToString(_clslsmap.Get((Object)("ClientIdnumber")));
    // The limit parses the literal 1, so a value passes when it has at least one character.
    if ((_clientidnumber).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","ClientIdnumber",_resp);
     return "";
    }
   }catch(Exception e6){
    ba.setLastException(e6);
    _returnparamertermissingerror("UploadDueDiligence","ClientIdnumber",_resp);
    return "";}

   try{
    _auth = BA.ObjectToString(_clslsmap.Get((Object)("auth")));
    if ((_auth).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","auth",_resp);
     return "";
    }
   }catch(Exception e18){
    ba.setLastException(e18);
    _returnparamertermissingerror("UploadDueDiligence","auth",_resp);
    return "";}

   try{
    // DueReponcesData must be a JSON list of objects, each with DueQuestionId and
    // DueQuestionScore. An empty list gets the missing-parameter reply.
    _duereponces = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_clslsmap.Get((Object)("DueReponcesData"))));
    if ((_duereponces.getSize())<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueReponcesListData",_resp);
     return "";
    }
   }catch(Exception e30){
    ba.setLastException(e30);
    _returnparamertermissingerror("UploadDueDiligence","DueReponcesListData",_resp);
    return "";}

   try{
    // DueDPIPANSWER is only checked for presence; its value is not stored.
    if ((BA.ObjectToString(_clslsmap.Get((Object)("DueDPIPANSWER")))).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueDPIPANSWER",_resp);
     return "";
    }
   }catch(Exception e41){
    ba.setLastException(e41);
    _returnparamertermissingerror("UploadDueDiligence","DueDPIPANSWER",_resp);
    return "";}

   try{
    _dpip = BA.ObjectToString(_clslsmap.Get((Object)("DueDPIPCategory")));
    if ((_dpip).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueDPIPCategory",_resp);
     return "";
    }
   }catch(Exception e54){
    ba.setLastException(e54);
    _returnparamertermissingerror("UploadDueDiligence","DueDPIPCategory",_resp);
    return "";}

   try{
    _dpipsourceofwealth = BA.ObjectToString(_clslsmap.Get((Object)("DueSourceofwealthifDPIP")));
    if ((_dpipsourceofwealth).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
     return "";
    }
   }catch(Exception e67){
    ba.setLastException(e67);
    _returnparamertermissingerror("UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
    return "";}

   try{
    _dueriskrating = BA.ObjectToString(_clslsmap.Get((Object)("DueRiskRating")));
    if ((_dueriskrating).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueRiskRating",_resp);
     return "";
    }
   }catch(Exception e79){
    ba.setLastException(e79);
    _returnparamertermissingerror("UploadDueDiligence","DueRiskRating",_resp);
    return "";}

   try{
    _duefppoa = BA.ObjectToString(_clslsmap.Get((Object)("DueFPPOANSWER")));
    if ((_duefppoa).length()<(long) (Double.parseDouble("1")))  {
     _returnparamertermissingerror("UploadDueDiligence","DueFPPOANSWER",_resp);
     return "";
    }
   }catch(Exception e92){
    ba.setLastException(e92);
    _returnparamertermissingerror("UploadDueDiligence","DueFPPOANSWER",_resp);
    return "";}

   String _fieldlist = "\n\t\n\t\n\t\n\tDueDPIPANSWER\n\tDueFPPOANSWER\nDueDPIPCategory\nDueSourceofwealthifDPIP \nDueQuestionId\nDueQuestionScore\nDueRiskRating\n\nDueReponcesData  (\tDueQuestionId\n\t\t\t\t\tDueQuestionScore)\n\t";
  }
 }

 _resp.setContentType("application/json; charset=UTF8");
 try{
  try{
   _authresult = _getagentdetails(_auth);
   if ((_authresult.getSize()) < (long) (Double.parseDouble("1")))  {
    _returnparamerterdataerror("UploadDueDiligence","Auth",_resp);
    return "";
   }
  }catch(Exception e104){
   ba.setLastException(e104);
   _returnparamerterdataerror("UploadDueDiligence","Auth",_resp);
   return "";}

  try{
   BA.ObjectToLongNumber((_authresult.Get((Object)("csIDRep"))));
  }catch (Exception e108) {
   ba.setLastException(e108);}

  try{
   List _idargs = new List();
   _idargs.Initialize();
   _idargs.Add((Object)(_clientidnumber));
   // If the customer lookup fails, a missing-parameter error is written and the request ends.
   _custid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idargs)));
  }catch(Exception e111){
   ba.setLastException(e111);
   // The error reply names the function and key exactly as written here.
   _returnparamertermissingerror("UploadLoanDetails","IDNumber",_resp);
   return "";}

  try{
   _salesrepid = (long) (BA.ObjectToLongNumber((_authresult.Get((Object)("csIDRep")))));
  }catch(Exception e114){
   ba.setLastException(e114);
   _salesrepid = (long) (0);}

  _jf = new jstringfunctions();
  _timestamp = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
  // The agent signature file gets the same a-prefixed name pattern as in _factivatepolicy, and it
  // fills <<<AgentSig>>> later.
  _sigfilename = ("a"+BA.NumberToString(_salesrepid)+_timestamp+".jpg");
  try{
   // The raw base64 text is also written beside the image as agentsig followed by the stamp and
   // .txt.
   File.WriteString(File.getDirApp()+_downloadfolder,"agentsig"+_timestamp+".txt",BA.ObjectToString((_authresult.Get((Object)("AgentSig")))));
   StringUtils jstu = new StringUtils();
   byte[] clb = jstu.DecodeBase64(BA.ObjectToString((_authresult.Get((Object)("AgentSig")))));
   File.OutputStreamWrapper out1 = File.OpenOutput(File.getDirApp()+_downloadfolder,_sigfilename,false);
   out1.WriteBytes(clb,(int) (0),clb.length);
   out1.Close();
  }catch(Exception e137){
   ba.setLastException(e137);
   Common.LogImpl("718153659",BA.ObjectToString(Common.LastException(ba)),(int) (0));}
  // Clearing ClientSig in a session-cached map resets the client signature collected so far for
  // this rep.
  _authresult.Put((Object)("ClientSig"),(Object)(""));

  Map _duemap = new Map();
  _duemap.Initialize();
  _duemap.Put((Object)("AdvisorUnderSupervision"),_authresult.Get((Object)("AdvisorUnderSupervision")));
  // ClientAgrees is fixed to Do, and AdvisorUnderSupervision is copied from the rep's settings.
  _duemap.Put((Object)("ClientAgrees"),(Object)("Do"));
  _duemap.Put((Object)("salesrepid"),(Object)(_salesrepid));
  _duemap.Put((Object)("customerid"),(Object)(_custid));
  _duemap.Put((Object)("F_Date"),(Object)(_functions._gettodaysdate()));
  _duemap.Put((Object)("DueDPIPCategory"),(Object)(_dpip));
  _duemap.Put((Object)("DueSourceofwealthifDPIP"),(Object)(_dpipsourceofwealth));
  _duemap.Put((Object)("DueRiskRating"),(Object)(_dueriskrating));
  _duemap.Put((Object)("DueFPPOANSWER"),(Object)(_duefppoa));
  this._dbutils._insertsingle("clduediligence",_duemap,true);

  // The id of the row just inserted is taken as the highest id for this sales rep and customer
  // pair. Despite its name, _duediligenceid holds that due diligence id, which all later rows and
  // the stored file hang on.
  _duediligenceid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clduediligence where salesrepid="+BA.NumberToString(_salesrepid)+" and customerid="+BA.NumberToString(_custid))));

  // One checklist row is written per response. Example: three responses give three rows under the
  // same due diligence id.
  int _lastresponce = _duereponces.getSize()-1;
  for (int i = 0 ;i <= _lastresponce;i++) {
   Map _checklistmap = new Map();
   _checklistmap.Initialize();
   Map _responce = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_duereponces.Get(i)));
   _checklistmap.Put((Object)("clduediligenceid"),(Object)(_duediligenceid));
   _checklistmap.Put((Object)("checklistid"),_responce.Get((Object)("DueQuestionId")));
   _checklistmap.Put((Object)("Responce"),_responce.Get((Object)("DueQuestionScore")));
   this._dbutils._insertsingle("clduediligencechecklists",_checklistmap,true);}

  _args = new List();
  _args.Initialize();
  _args.Add((Object)(_duediligenceid));
  _args.Add((Object)(_custid));
  _args.Add((Object)(_salesrepid));
  // Every in-progress policy of this customer and rep is linked to the new record.
  _main._sqdb.ExecNonQuery2("INSERT INTO clduediligenceattachedpolicies (diligenceid, customerpolicyid) SELECT ?, clcustomerpolicies.id "
    + "FROM clcustomerpolicies "
    + "WHERE clcustomerpolicies.customerID = ? "
    + "AND clcustomerpolicies.CurrentStatus LIKE 'In progress'"
    + "AND clcustomerpolicies.SalesRep = ?",_args);

  // the template of the policy admin profile is filled in below
  long _paymethodid2 = 0L;
  String _duetemplate = "";
  // The template comes from the admin profile of the customer's highest PaymentMethodID.
  _paymethodid2 = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="+BA.NumberToString(_custid))));
  _duetemplate = (_main._sqdb.ExecQuerySingleResult("select DueDiligenceTemplate from clfuneralpolicyadminprofiles where id="+BA.NumberToString(_paymethodid2)));
  _rtfdoc = _duetemplate;
  SQL.ResultSetWrapper _r3 = null;
  _args = new List();
  _args.Initialize();
  _args.Add((Object)(_duediligenceid));
  // The record joined with the rep and customer fills <<<Column>>> placeholders, and the Date
  // column goes through _onlydate. Without a joined row no document is built, but the reply still
  // reports success.
  _r3 = _main._sqdb.ExecQuery2("SELECT clsalesreps.Code, clsalesreps.Description AS agentDescription, clduediligence.F_Date AS 'Date',OnUNList,IsAFPPO,IsADPIP, clduediligence.TypeOfRelationShip, clduediligence.ClientAgrees, clduediligence.SOFSalary, clduediligence.SOFOwnBusiness, clduediligence.SOFGrantPension, clduediligence.SOFOther, clduediligence.MonthlyIncome, clduediligence.MonthlyExpenses, clduediligence.MonthyAvailable, clduediligence.ReplacingExistingPolicy, clduediligence.ReasonAffordable, clduediligence.ReasonSelfCover, clduediligence.ReasonChildCover, clduediligence.ReasonSpouseCover, clduediligence.ReasonExtendedFamilyCover, clduediligence.ReasonVAS, clduediligence.ReasonOther, clduediligence.AdvisorUnderSupervision, clcustomers.* FROM clduediligence INNER JOIN clsalesreps ON clduediligence.salesrepid = clsalesreps.id INNER JOIN clcustomers ON clduediligence.customerid = clcustomers.id WHERE clduediligence.id = ?",_args);
  if (_r3.NextRow()) {
   //Recordset Exists
   for (int i = 0; i <= _r3.getColumnCount() - 1; i++) {
    _savedata = _rtfdoc;
    _repldata = _r3.GetColumnName(i);
    if(!_repldata.equals("Date")){
     try{
      _rtfdoc = _rtfdoc.replace("<<<"+_repldata+">>>", _functions._checknull(_r3.GetString2(i),""));
     }catch(Exception e198){
      ba.setLastException(e198);
      _rtfdoc = _savedata;
      Common.LogImpl("718153725",BA.NumberToString(i),(int) (0));
      Common.LogImpl("718153726",_r3.GetColumnName(i),(int) (0));
     }
    }
    else{
     try{
      DateTime.setDateFormat("yyyy-MM-dd");
      _rtfdoc = _rtfdoc.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_r3.GetString2(i),"")));
     }catch(Exception e205){
      ba.setLastException(e205);
      _rtfdoc = _savedata;
      Common.LogImpl("718153735",BA.NumberToString(i),(int) (0));
      Common.LogImpl("718153736",_r3.GetColumnName(i),(int) (0));
     }
    }
   }

   // Checklist rows fill numbered placeholders such as <<<ChlstScore2>>> for the second row.
   _r = _main._sqdb.ExecQuery2("SELECT   clduediligencechecklists.id, clduediligencechecklists.ItemsDescription As ChlstItem,  clduediligencechecklists.Responce As ChlstScore FROM clduediligencechecklists where clduediligenceid=? order by id",_args);
   double _chlst_chlstscoretot = 0;
   _b1 = new List();
   _b1.Initialize();
   long _chlstscorecnt = 1;
   while (_r.NextRow()) {
    _b1.Clear();
    // A null score counts as 1. Example: scores 2, null and 3 give a total of 6.
    _chlst_chlstscoretot = _chlst_chlstscoretot + Double.parseDouble(_functions._checknull(_r.GetString("ChlstScore"),BA.NumberToString(1)));

    for (int i = 0; i <= _r.getColumnCount() - 1; i++) {
     _b1.Add((Object)(_r.GetColumnName(i)));
     _savedata = _rtfdoc;
     _repldata = _r.GetColumnName(i)+BA.NumberToString(_chlstscorecnt);
     if(!_repldata.equals("Date")){
      try{
       _rtfdoc = _rtfdoc.replace("<<<"+_repldata+">>>",_functions._checknull(_r.GetString2(i),""));
      }catch(Exception e247){
       ba.setLastException(e247);
       _rtfdoc = _savedata;
       Common.LogImpl("718153761",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153762",_r.GetColumnName(i),(int) (0));
      }
     }
     else{
      try{
       DateTime.setDateFormat("yyyy-MM-dd");
       _rtfdoc = _rtfdoc.replace("<<<Date>>>", _functions._onlydate(_functions._checknull(_r.GetString2(i),"")));
      }catch(Exception e254){
       ba.setLastException(e254);
       _rtfdoc = _savedata;
       Common.LogImpl("718153771",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153772",_r.GetColumnName(i),(int) (0));
      }
     }
    }
    _chlstscorecnt = _chlstscorecnt +1;
   }
   _savedata = _rtfdoc;

   // clear the numbered placeholders that had no row
   for (int u2 = 0; u2 <= 12; u2++){
    // _b1 holds the column names of the last checklist row. Numbered placeholders 0 to 12 of those
    // names are cleared. With no checklist rows, _b1 is empty and nothing is cleared.
    for (int u1 = 0; u1 <= _b1.getSize()-1; u1++){
     try{
      _repldata = BA.ObjectToString(_b1.Get(u1))+BA.NumberToString(u2);
      _rtfdoc = _rtfdoc.replace("<<<"+_repldata+">>>", "");
     }catch(Exception e270){
      ba.setLastException(e270);
      Common.LogImpl("718153789",BA.ObjectToString(Common.LastException(ba)),(int) (0));
     }
    }
   }
   _savedata = _rtfdoc;

   try{
    // The total is written with NumberToString, so 6 is written as 6.
    _rtfdoc = _rtfdoc.replace("<<<ChlstScoretot>>>", BA.NumberToString(_chlst_chlstscoretot));
   }catch(Exception e277){
    ba.setLastException(e277);
    _rtfdoc = _savedata;
   }

   _a1 = new List();
   _a1.Initialize();
   _args = new List();
   _args.Initialize();
   _args.Add((Object)(_custid));
   _args.Add((Object)(_salesrepid));
   // Each in-progress policy of this client and rep gives a row whose columns fill numbered
   // placeholders such as <<<premium1>>> and <<<cover1>>>.
   _r = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.groupProductDescription AS 'product', SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'premium', clcustomerpolicies.PolicyNumber, tblpolicysub.TCover as 'cover', clcustomerpolicies.id FROM clcustomerpolicies "
     + "LEFT OUTER JOIN tblpolicysub ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID "
     + "WHERE clcustomerpolicies.customerID = ? "
     + "AND clcustomerpolicies.CurrentStatus LIKE 'In progress'"
     + "AND clcustomerpolicies.SalesRep = ? "
     + "GROUP BY clcustomerpolicies.groupProductDescription, clcustomerpolicies.PolicyNumber, clcustomerpolicies.id "
     + "ORDER BY clcustomerpolicies.id",_args);
   long _instscorecnt = 1;
   while  (_r.NextRow()) {
    _a1.Clear();
    for (int i = 0; i <= _r.getColumnCount() - 1; i++) {
     _a1.Add((Object)(_r.GetColumnName(i)));
     _savedata = _rtfdoc;
     _repldata = _r.GetColumnName(i)+BA.NumberToString(_instscorecnt);
     if(!_repldata.equals("Date")){
      try{
       _rtfdoc = _rtfdoc.replace("<<<"+_repldata+">>>", _functions._checknull(_r.GetString2(i),""));
      }catch(Exception e320){
       ba.setLastException(e320);
       _rtfdoc = _savedata;
       Common.LogImpl("718153834",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153835",_r.GetColumnName(i),(int) (0));
      }
     }
     else{
      try{
       DateTime.setDateFormat("yyyy-MM-dd");
       _rtfdoc = _rtfdoc.replace("<<<Date>>>", _functions._onlydate(_functions._checknull(_r.GetString2(i),"")));
      }catch(Exception e327){
       ba.setLastException(e327);
       _rtfdoc = _savedata;
       Common.LogImpl("718153844",BA.NumberToString(i),(int) (0));
       Common.LogImpl("718153845",_r.GetColumnName(i),(int) (0));
      }
     }
    }
    _instscorecnt = _instscorecnt+1;
   }

   int u1;
   // The same clean-up as for the checklist: suffixes 0 to 12 of the last product row's column
   // names are cleared.
   for (u1 = 0; u1 <= 12; u1++){
    for (int u2 = 0; u2 <= _a1.getSize()-1; u2++){
     try{
      _repldata = BA.ObjectToString(_a1.Get(u2))+BA.NumberToString(u1);
      _rtfdoc = _rtfdoc.replace("<<<"+_repldata+">>>", "");
     }catch(Exception e344){
      ba.setLastException(e344);
      Common.LogImpl("718153865",BA.ObjectToString(Common.LastException(ba)),(int) (0));
     }
    }
   }

   _args.Clear();
   _args.Add((Object)(_custid));
   try{
    // The latest AVS check fills <<<avsColumn>>> placeholders. When there is none, the parse
    // throws, and the catch uses any one row's column names to blank them. If the table is empty,
    // they stay in the text.
    long _clcustavs_id = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",_args)));
    _r = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="+BA.NumberToString(_clcustavs_id));
    if (_r.NextRow()) {
     //Recordset Exists
     int _lastcolumn = _r.getColumnCount() - 1;
     for (u1 = 0; u1 <= _lastcolumn; u1++) {
      _savedata = _rtfdoc;
      String _valuedata = _r.GetColumnName(u1);
      try{
       _repldata = _valuedata;
       _rtfdoc = _rtfdoc.replace("<<<avs"+_repldata+">>>", _functions._checknull(_r.GetString2(u1),""));
      }catch(Exception e305){
       ba.setLastException(e305);
       _rtfdoc = _savedata;
       Common.LogImpl("718153888",BA.NumberToString(u1),(int) (0));
       Common.LogImpl("718153889",_r.GetColumnName(u1),(int) (0));
      }
     }
    }
    else{
     int _lastcolumn = _r.getColumnCount() - 1;
     for (u1 = 0; u1 <= _lastcolumn; u1++) {
      _savedata = _rtfdoc;
      String _valuedata = _r.GetColumnName(u1);
      try{
       _repldata = _valuedata;
       _rtfdoc = _rtfdoc.replace("<<<avs"+_repldata+">>>", "");
      }catch(Exception e374){
       ba.setLastException(e374);
       _rtfdoc = _savedata;
       Common.LogImpl("718153902",BA.NumberToString(u1),(int) (0));
       Common.LogImpl("718153903",_r.GetColumnName(u1),(int) (0));
      }
     }
    }
   }catch(Exception e387){
    ba.setLastException(e387);
    _r = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
    if (_r.NextRow()) {
     //Recordset Exists
     int _lastcolumn = _r.getColumnCount() - 1;
     for (u1 = 0; u1 <= _lastcolumn; u1++) {
      _savedata = _rtfdoc;
      String _valuedata = _r.GetColumnName(u1);
      try{
       _repldata = _valuedata;
       _rtfdoc = _rtfdoc.replace("<<<avs"+_repldata+">>>", "");
      }catch(Exception e395){
       ba.setLastException(e395);
       _rtfdoc = _savedata;
       Common.LogImpl("718153920",BA.NumberToString(u1),(int) (0));
       Common.LogImpl("718153921",_r.GetColumnName(u1),(int) (0));
      }
     }
    }
   }

   _savedata = _rtfdoc;
   try{
    _rtfdoc = _rtfdoc.replace("<<<DateNow>>>", _functions._onlydate(_functions._gettodaysdate()));
   }catch(Exception e406){
    ba.setLastException(e406);
    _rtfdoc = _savedata;
    Common.LogImpl("718153941",BA.NumberToString(u1),(int) (0));
   }

   _savedata = _rtfdoc;
   try{
    _rtfdoc = _rtfdoc.replace("<<<Shop>>>", _main._csshopname);
   }catch(Exception e412){
    ba.setLastException(e412);
    _rtfdoc = _savedata;
    Common.LogImpl("718153952",BA.NumberToString(u1),(int) (0));
   }

   _savedata = _rtfdoc;
   try{
    // The agent signature is embedded as a nested RTF picture group. If the image conversion
    // throws, the placeholder stays.
    _rtfdoc = _rtfdoc.replace("<<<AgentSig>>>", "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_sigfilename)+"}}");
   }catch(Exception e420){
    ba.setLastException(e420);
    _rtfdoc = _savedata;
    Common.LogImpl("718153969",BA.NumberToString(u1),(int) (0));
   }

   // the filled template is stored with the due diligence record
   try{
    // The document is written to the temp folder as the stamp, an underscore and the due diligence
    // id, then read back whole into TheFile. A read failure leaves the record without its content.
    File.WriteString(File.getDirTemp(), _timestamp+"_"+BA.NumberToString(_duediligenceid)+".rtf",_rtfdoc);
    _savedata = "";
    DateTime.setDateFormat("yyyy-MM-dd");

    Map _rtffile = new Map();
    _rtffile.Initialize();
    String _rtfpath = File.getDirTemp()+"\\"+_timestamp+"_"+BA.NumberToString(_duediligenceid)+".rtf";
    if (!_rtfpath.equals("")){
     _rtffile.Put((Object)("Tag"),(Object)(_functions._cspathincbackslash(_rtfpath)));
     _jf = new jstringfunctions();
     _rtffile.Put((Object)("Text"),(Object)(_functions._csreturnfilenamefromfullname(_rtfpath)));
     try{
      byte[] byteData = new byte[(int) (File.Size(BA.ObjectToString(_rtffile.Get((Object)("Tag"))),BA.ObjectToString(_rtffile.Get((Object)("Text")))))];
      File.InputStreamWrapper in = File.OpenInput(BA.ObjectToString(_rtffile.Get((Object)("Tag"))),BA.ObjectToString(_rtffile.Get((Object)("Text"))));
      in.ReadBytes(byteData,(int) (0),(int) (File.Size(BA.ObjectToString(_rtffile.Get((Object)("Tag"))),BA.ObjectToString(_rtffile.Get((Object)("Text"))))));
      in.Close();
      _main._sqdb.ExecNonQuery2("update clduediligence set TheFile=? where id="+BA.NumberToString(_duediligenceid), Common.ArrayToList(new Object[]{byteData}));
     }catch(Exception e453){
      ba.setLastException(e453);
     }
    }
   }catch(Exception e457){
    ba.setLastException(e457);
    Common.LogImpl("718154001",BA.ObjectToString(Common.LastException(ba)),(int) (0));
   }
  }

  // Reaching this point gives the success reply, even if the document steps above failed and were
  // only logged.
  _resp.setContentType("application/json; charset=UTF8");
  Map obj3 = new Map();obj3.Initialize();obj3.Put("CallingFunction", "UploadDueDiligence");
  obj3.Put("Result","Success");
  obj3.Put("ResultCode", "333");
  List returndata2 = new List();returndata2.Initialize();
  returndata2.Add(obj3.getObject());

  JSONParser.JSONGenerator jsngn = new JSONParser.JSONGenerator();jsngn.Initialize2(returndata2);String savedData = "";
  savedData = (jsngn.ToPrettyString(2));
  _resp.Write(savedData);
  return "";
 }
 catch(Exception e505){
  // An unguarded failure, such as a missing template profile, gets the No Record reply with code
  // 000.
  ba.setLastException(e505);

  Map obj = new Map();obj.Initialize();obj.Put("CallingFunction", "UploadDueDiligence");
  obj.Put("Result","No Record");
  obj.Put("ResultCode", "000");

  List returndata = new List();returndata.Initialize();
  returndata.Add(obj.getObject());

  JSONParser.JSONGenerator jsngn = new JSONParser.JSONGenerator();jsngn.Initialize2(returndata);String savedData = "";
  savedData = (jsngn.ToPrettyString(2));
  _resp.Write(savedData);
  return "";
 }
}


/**
 * Resolves a session key or auth string to the rep's settings. A key found in
 * _main._thelivesessions returns that session's own map. Otherwise the credentials split from the
 * key are checked against clsalesreps and the rep's settings are added. No match, or any failure,
 * returns an empty map, which the handlers treat as an auth error.
 */
public anywheresoftware.b4a.objects.collections.Map  _getagentdetails(String _sessionkey) throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _searchqry = null;
boolean _foundinsess = false;
int _i = 0;
anywheresoftware.b4a.objects.collections.List _qryparams = null;
_result = new anywheresoftware.b4a.objects.collections.Map();
try {
_foundinsess = __c.False;
// agents with a live session are served from the session cache
{
final int step183 = 1;
final int limit183 = (int) (_main._thelivesessions.getSize()-1);
// The loop does not stop at a match. It only sets the flag and reads the entry for that key.
for (_i = (int) (0) ; (step183 > 0 && _i <= limit183) || (step183 < 0 && _i >= limit183); _i = ((int)(0 + _i + step183)) ) {
if ((_main._thelivesessions.GetKeyAt(_i)).equals(_sessionkey)) { 
_foundinsess = __c.True;
_result = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_main._thelivesessions.Get((Object)(_sessionkey))));
 };
 }
};
if (_foundinsess==__c.False) { 
// otherwise the credentials in the key are looked up and the details added to the same map
_result = _functions._splitoutauth(_sessionkey);
_qryparams = new anywheresoftware.b4a.objects.collections.List();
_qryparams.Initialize();
_qryparams.Add(_result.Get((Object)("userid")));
_qryparams.Add(_result.Get((Object)("pwd")));
_searchqry = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_searchqry.setObject((java.sql.ResultSet)(_main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",_qryparams).getObject()));
if (_searchqry.NextRow()) { 
_result.Put((Object)("Code"),(Object)(_searchqry.GetString("Code")));
_result.Put((Object)("Description"),(Object)(_searchqry.GetString("Description")));
_result.Put((Object)("csIDRep"),(Object)(_searchqry.GetString("id")));
_result.Put((Object)("cansellcreditlife"),(Object)(_functions._checknull(_searchqry.GetString("cansellcreditlife"),"No")));
_result.Put((Object)("cansellvoluntarylife"),(Object)(_functions._checknull(_searchqry.GetString("cansellvoluntarylife"),"No")));
_result.Put((Object)("cansellstandalone"),(Object)(_functions._checknull(_searchqry.GetString("cansellstandalone"),"No")));
_result.Put((Object)("voluntarystandaloneorbundled"),(Object)(_functions._checknull(_searchqry.GetString("voluntarystandaloneorbundled"),"Bundled")));
_result.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(_functions._checknull(_searchqry.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_result.Put((Object)("LoanFixedOrReducing"),(Object)(_functions._checknull(_searchqry.GetString("LoanFixedOrReducing"),"")));
_result.Put((Object)("loanamountmethod"),(Object)(_functions._checknull(_searchqry.GetString("loanamountmethod"),"")));
// Numeric settings go through functions._checkdouble with a default of 0, so blank values read as
// 0.
_result.Put((Object)("costperinstalmentstandalone"),(Object)(_functions._checkdouble(_searchqry.GetString("costperinstalmentstandalone"),0)));
_result.Put((Object)("standaloncostfirstinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncostfirstinst"),0)));
_result.Put((Object)("standaloncostsecondinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncostsecondinst"),0)));
_result.Put((Object)("standaloncoverfirstinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncoverfirstinst"),0)));
_result.Put((Object)("standaloncoversecondinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncoversecondinst"),0)));
_result.Put((Object)("canaddemployers"),(Object)(_functions._checknull(_searchqry.GetString("canaddemployers"),"Yes")));
_result.Put((Object)("allpsuserinternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsuserinternal"),"")));
_result.Put((Object)("allpspwdinternal"),(Object)(_functions._checknull(_searchqry.GetString("allpspwdinternal"),"")));
_result.Put((Object)("allpsmachineinternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsmachineinternal"),"")));
// These keys hold fixed constants added to every result built from the database.
_result.Put((Object)("user_if"),(Object)("allps-ws"));
_result.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_result.Put((Object)("product"),(Object)("ExampleProduct"));
_result.Put((Object)("version"),(Object)("0.9.28"));
_result.Put((Object)("org_cd"),(Object)("ORG_CD_PLACEHOLDER"));
_result.Put((Object)("branch_cd"),(Object)("BRANCH_CD_PLACEHOLDER"));
_result.Put((Object)("allpsorg_cdexternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsorg_cdexternal"),"")));
_result.Put((Object)("allpsBranch_cdexternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsBranch_cdexternal"),"")));
_result.Put((Object)("allpsuserexternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsuserexternal"),"")));
_result.Put((Object)("allpspwdexternal"),(Object)(_functions._checknull(_searchqry.GetString("allpspwdexternal"),"")));
_result.Put((Object)("assignedclientcategory"),(Object)(_functions._checknull(_searchqry.GetString("assignedclientcategory"),"0")));
_result.Put((Object)("allpsmachineexternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsmachineexternal"),"")));
_result.Put((Object)("AdvisorUnderSupervision"),(Object)(_functions._checknull(_searchqry.GetString("UnderSupervision"),"")));
_result.Put((Object)("IncludeMandateManagement"),(Object)(_functions._checknull(_searchqry.GetString("IncludeMandateManagement"),"")));
_result.Put((Object)("DefaultTrackingDays"),(Object)(_functions._checknull(_searchqry.GetString("DefaultTrackingDays"),"")));
_result.Put((Object)("DefaultWeekendTracking"),(Object)(_functions._checknull(_searchqry.GetString("DefaultWeekendTracking"),"")));
_result.Put((Object)("IsInitiationFeeUsed"),(Object)(_functions._checknull(_searchqry.GetString("IsInitiationFeeUsed"),"")));
_result.Put((Object)("FeeAgregationPercent"),(Object)(_functions._checknull(_searchqry.GetString("FeeAgregationPercent"),"")));
_result.Put((Object)("IncomeAndExpenceRequired"),(Object)(_functions._checknull(_searchqry.GetString("IncomeAndExpenceRequired"),"")));
// Both mandate counts default to 1 when the column is null.
_result.Put((Object)("DefaultMandateCount"),(Object)(_functions._checknull(_searchqry.GetString("DefaultMandateCount"),"1")));
_result.Put((Object)("MaxMandateCount"),(Object)(_functions._checknull(_searchqry.GetString("MaxMandateCount"),"1")));
 }else {
// Unknown credentials give an empty map, including no userid or pwd.
_result.Clear();
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize(); };
return _result;
}
/**
 * Returns the next free reference for a table: prefix, a six-digit number, a space, then the shop
 * and user prefixes. The counter lives in clnumbers under the key prefix_shop_user. Example:
 * prefix CB, shop prefix ABC, user prefix XYZ and curnum 41 give candidate 42 and, if unused,
 * CB000042 ABCXYZ.
 */
public String  _getnextref(String _ftab,String _fref) throws Exception{
String _userprefix = "";
String _shopprefix = "";
long _currid = 0L;
long _reflength = 0L;
anywheresoftware.b4a.objects.collections.List _qryparams = null;
anywheresoftware.b4a.objects.collections.List _likeparams = null;
anywheresoftware.b4a.objects.collections.List _testparams = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _searchqry = null;
long _droplengths = 0L;
String _qry = "";
boolean _checkexisting = false;
String _testref = "";
_qryparams = new anywheresoftware.b4a.objects.collections.List();
_qryparams.Initialize();
_userprefix = _ffs._left(_main._csusername,(long) (3));
_shopprefix = _ffs._left(_main._csshopname,(long) (3));
try {
_qryparams.Add((Object)(_fref+"_"+_shopprefix+"_"+_userprefix));
// A missing counter row returns null, and the parse throws into the catch, which starts the
// counter from the table itself.
_currid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",_qryparams)))+1L;
 } 
       catch (Exception e) {
			ba.setLastException(e);
// no counter row yet: continue from the last reference in the table
_droplengths = _ffs._len(_userprefix)+_ffs._len(_shopprefix);
// The table's latest matching reference is taken. Its number is cut out after dropping the prefix
// and the two name prefixes, and 1 is added.
_qry = " select Reference as ref from "+_ftab+" where reference like ? order by id desc limit 1";
_likeparams = new anywheresoftware.b4a.objects.collections.List();
_likeparams.Initialize();
_likeparams.Add((Object)(_fref+"%"+_shopprefix+_userprefix));
_searchqry = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_searchqry.setObject((java.sql.ResultSet)(_main._sqdb.ExecQuery2(_qry,_likeparams).getObject()));
try {
if (_searchqry.NextRow()) { 
_reflength = _ffs._len(_searchqry.GetString("ref"));
_currid = (long)(Double.parseDouble(_ffs._mid(_searchqry.GetString("ref"),(int) (3),(int) (_reflength-_droplengths-3L))))+1L;
 }else {
_currid = 1L;
 };
// The counter row is created with the candidate number. If this or the parse fails, counting
// starts at 1.
_main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values ("+BA.NumberToString(_currid)+",?)",_qryparams);
 } 
       catch (Exception e1) {
			ba.setLastException(e1);
_currid = 1L;
 };
 };
// step past references that are already in use
_checkexisting = __c.True;
// Candidates already used in the table are skipped by adding 1, so the counter moves past gaps
// left by other writers.
while (_checkexisting==__c.True) {
_testref = _fref+_csleadzero(_currid,(long) (6))+" "+_shopprefix+_userprefix;
_testparams = new anywheresoftware.b4a.objects.collections.List();
_testparams.Initialize();
_testparams.Add((Object)(_testref));
try {
if ((long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select count(id) from "+_ftab+" where Reference like ?",_testparams)))>0L) { 
_currid = _currid+1L;
 }else {
_checkexisting = __c.False;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_checkexisting = __c.False;
 };
// The log line repeats the last recorded exception on each pass, even when the pass raised none.
__c.LogImpl("717629249",BA.ObjectToString(__c.LastException(ba)),0);
 }
;
// The stored counter equals the returned number, so the next call starts one above it.
_main._sqdb.ExecNonQuery2("update clnumbers set curnum="+BA.NumberToString(_currid)+" where numchk like ?",_qryparams);
return _fref+_csleadzero(_currid,(long) (6))+" "+_shopprefix+_userprefix;
}
public anywheresoftware.b4a.objects.collections.Map  _getthecustomerdetails(String _sessionkey) throws Exception{
return null;
}
/**
 * Runs a regular expression test. The JSON body gives pattern, text, case_sensitive and multiline,
 * and the reply is JSON with success plus either log, holding each match on its own line, or
 * error. Example: pattern a. on text abac logs ab and ac.
 */
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _authheaderreduced = "";
b4j.example.jstringfunctions _sf = null;
String _jsondata = "";
byte[] _bodybytes = null;
anywheresoftware.b4a.objects.collections.Map _response = null;
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _m = null;
int _flags = 0;
anywheresoftware.b4a.keywords.StringBuilderWrapper _sb = null;
anywheresoftware.b4a.objects.collections.Map _json = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongenerator = null;
// The Authorization header is read outside the try, so a request without it throws out of the
// method.
_authheaderreduced = BA.ObjectToString(_req.GetHeaders("Authorization").Get((int) (0)));
_sf = new b4j.example.jstringfunctions();
// drop the auth scheme prefix from the header value
_authheaderreduced = _sf._mid(_authheaderreduced,(int) (7),(int) (_sf._len(_authheaderreduced)-6));
// The credentials split from the header are computed and then not used.
_functions._splitoutauth(_authheaderreduced);
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_bodybytes = __c.Bit.InputStreamToBytes(_req.getInputStream().getObject());
_jsondata = __c.BytesToString(_bodybytes,(int) (0),_bodybytes.length,"UTF8");
_parser.Initialize(_jsondata);
_response = new anywheresoftware.b4a.objects.collections.Map();
_response.Initialize();
try {
_json = new anywheresoftware.b4a.objects.collections.Map();
_json.setObject((java.util.Map)(_parser.NextObject().getObject()));
_flags = (int) (0);
// If case_sensitive is absent, Get returns null and equals throws. The catch then replies with
// success false and the error message.
if ((_json.Get((Object)("case_sensitive"))).equals((Object)(__c.False))) { 
// case-insensitive
_flags = (int) (2);
 };
if ((_json.Get((Object)("multiline"))).equals((Object)(__c.True))) { 
// multi-line
_flags = __c.Bit.Or(_flags,(int) (8));
 };
_m = __c.Regex.Matcher2(BA.ObjectToString(_json.Get((Object)("pattern"))),_flags,BA.ObjectToString(_json.Get((Object)("text"))));
_sb = new anywheresoftware.b4a.keywords.StringBuilderWrapper();
_sb.Initialize();
// records each match, one a line
while (_m.Find()) {
_sb.Append(_m.Group((int) (0))).Append(__c.CRLF);
 }
;
// An empty log is replaced with a fixed sentence, so success with no matches still explains
// itself.
if (_sb.getLength()==0) { 
_sb.Append("No matches were found.");};
_response.Put((Object)("success"),(Object)(__c.True));
_response.Put((Object)("log"),(Object)(_sb.ToString()));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_response.Put((Object)("success"),(Object)(__c.False));
_response.Put((Object)("error"),(Object)(__c.LastException(ba).getMessage()));
 };
_jsongenerator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongenerator.Initialize(_response);
_resp.setContentType("application/json");
_resp.setCharacterEncoding("UTF8");
// This reply uses the compact ToString form, unlike the pretty-printed replies of the other
// handlers.
_resp.Write(_jsongenerator.ToString());
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Returns the content of the first <return ...> element after newlines are removed, or an empty
 * string. Example: <return x="1">abc</return> gives abc. The pattern needs a space after return,
 * so <return>abc</return> gives an empty string.
 */
public String  _parsestring(String _openingvalue) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _regex = null;
_regex = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
try {
// content of the first <return> element, line breaks removed first
_regex = __c.Regex.Matcher("<return [^>]*>([\\s\\S]*?)<\\/return>",_openingvalue.replace("\n",""));
if (_regex.Find()==__c.True) { 
if (_regex.getGroupCount()>0) { 
return _regex.Group((int) (1));
 }else {
return "";
 }
 }else {
return "";
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
return "";
 }
}
/**
 * Decides whether a policy may be activated. If its admin profile's WhenPolAccepted is Approved By
 * Underwriter, the accounting rules must run and succeed. Any other value passes at once. A
 * missing row or a failure returns false.
 */
public boolean  _policyactionsactivatedbyunderwriter(long _fpolid) throws Exception{
boolean _ret = false;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _searchqry = null;
_ret = __c.False;
_searchqry = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_searchqry.setObject((java.sql.ResultSet)(_main._sqdb.ExecQuery("SELECT clfuneralpolicyadminprofiles.WhenPolAccepted,clcustomers.id, clcustomers.Description FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = "+BA.NumberToString(_fpolid)).getObject()));
try {
if (_searchqry.NextRow()) { 
if ((_searchqry.GetString("WhenPolAccepted")).equals("Approved By Underwriter")) { 
_ret = _policyrunactivatedrules(_fpolid,(long)(Double.parseDouble(_searchqry.GetString("id"))),_searchqry.GetString("Description"));
 }else {
_ret = __c.True;
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717301518",BA.ObjectToString(__c.LastException(ba)),0);
 };
return _ret;
}
/**
 * Writes a status to a customer policy and records it in the audit trail. Example: Policy
 * Reinstated stores CurrentStatus Policy activated by Underwriter with PolicyActive Yes and
 * policyreinstated Yes. Cancelled and Lapsed set PolicyActive No, Policy not taken Up also sets
 * policynottakenup Yes, and any other text is stored without changing PolicyActive.
 */
public String  _policyactionsupdatestatusonpolicy(String _fstat,long _fpolid) throws Exception{
anywheresoftware.b4a.objects.collections.Map _insertrec = null;
anywheresoftware.b4a.objects.collections.Map _whererec = null;
long _mynumlong = 0L;
anywheresoftware.b4a.objects.collections.List _qryparams = null;
_insertrec = new anywheresoftware.b4a.objects.collections.Map();
_insertrec.Initialize();
switch (BA.switchObjectToInt(_fstat,"Policy Reinstated","Policy activated by Underwriter","Policy Cancelled","Policy Lapsed","Policy not taken Up")) {
case 0: 
case 1: {
_insertrec.Put((Object)("CurrentStatus"),(Object)("Policy activated by Underwriter"));
_insertrec.Put((Object)("PolicyActive"),(Object)("Yes"));
if ((_fstat).equals("Policy Reinstated")) { 
_insertrec.Put((Object)("policyreinstated"),(Object)("Yes"));
 };
 break; }
case 2: 
case 3: {
_insertrec.Put((Object)("CurrentStatus"),(Object)(_fstat));
_insertrec.Put((Object)("PolicyActive"),(Object)("No"));
 break; }
case 4: {
_insertrec.Put((Object)("CurrentStatus"),(Object)(_fstat));
_insertrec.Put((Object)("PolicyActive"),(Object)("No"));
_insertrec.Put((Object)("policynottakenup"),(Object)("Yes"));
 break; }
default: {
_insertrec.Put((Object)("CurrentStatus"),(Object)(_fstat));
 break; }
}
;
_whererec = new anywheresoftware.b4a.objects.collections.Map();
_whererec.Initialize();
_whererec.Put((Object)("id"),(Object)(_fpolid));
_dbutils._updaterecord2("clcustomerpolicies",_insertrec,_whererec);
try {
// close the active audit trail entry and open a new one for the new status
_mynumlong = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_fpolid))));
try {
_qryparams = new anywheresoftware.b4a.objects.collections.List();
_qryparams.Initialize();
_qryparams.Add((Object)(_fstat));
_qryparams.Add((Object)(_main._cssystemuserid));
_qryparams.Add((Object)(_main._csusername));
_qryparams.Add((Object)(_mynumlong));
// The new entry is inserted from the active one before that one is closed, keeping its id as
// PreviousStateID and its status as PreviousStatus.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",_qryparams);
_qryparams.Clear();
_qryparams.Add((Object)(_mynumlong));
_main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",_qryparams);
 } 
       catch (Exception e1) {
			ba.setLastException(e1);
__c.LogImpl("717367088",BA.ObjectToString(__c.LastException(ba)),0);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// no active audit trail entry yet: start the trail
_qryparams = new anywheresoftware.b4a.objects.collections.List();
_qryparams.Initialize();
_qryparams.Add((Object)(_fpolid));
_qryparams.Add((Object)(_fstat));
_qryparams.Add((Object)(_main._cssystemuserid));
_qryparams.Add((Object)("System User"));
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",_qryparams);
 };
return "";
}

/**
 * Raises the accounting for a newly accepted policy. Depending on the admin profile it opens one
 * cash book journal with expense, repatriation, income and admin fee lines, and moves the premium
 * between the client's accounts. It then allocates and posts the journal lines to the ledgers. The
 * policy is marked active only if every balance check passed; a missing profile row returns false.
 */
public boolean _policyrunactivatedrules(long _policyid,long _customerid,String _customername) throws Exception{
String _strbatch = "";
double _dblrepatamount = 0;
String _dt = "";
String _ref = "";
Map _map1 = new Map();
Map _map2 = new Map();
double _amt = 0;
double _premiumtotal = 0;
long _journalid = 0L;
boolean _result = __c.True;
// set once the cash book journal for this policy has been created
boolean _bjrnopen = __c.False;
try {
_strbatch = _main._sqdb.ExecQuerySingleResult("select PolicyApplicationBatchId from clcustomerpolicies where id="+BA.NumberToString(_policyid));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_strbatch = "";
 };
try {
_dblrepatamount = _checkdouble(_main._sqdb.ExecQuerySingleResult("select repatAmount from tblversion"),(double) (0));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_dblrepatamount = 0;
Common.LogImpl("717432599",BA.ObjectToString(Common.LastException(ba)),0);
 };
SQL.ResultSetWrapper _rs = new SQL.ResultSetWrapper();
List _param = new List();
_param.Initialize();
_param.Add((Object)(_policyid));
_rs = _main._sqdb.ExecQuery2("SELECT clfuneralpolicyadminprofiles.AccRaiseRiskPremium,clfuneralpolicyadminprofiles.AccRaisePremium,clfuneralpolicyadminprofiles.AccRunInterAccount FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id WHERE clcustomerpolicies.id=?",_param);
if (_rs.NextRow()) { 
_param = new List();
_param.Initialize();
// Expense lines for the risk premium: the supplier line carries the policy type's
// PreAdministrator, and the repatriation line is added only for types with repatYesNo Yes.
if ((_rs.GetString("AccRaiseRiskPremium")).equals("Yes")) { 
if (_bjrnopen==__c.False) { 
DateTime.setDateFormat("yyyy-MM-dd");
_ref = "";
_dt = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
// The journal is created once, and later sections reuse it through _bjrnopen, so all lines share
// one journal and reference.
_ref = _getnextref("tblgeneraljournal","CB");
_map1.Initialize();
_map1.Put((Object)("ShopId"),(Object)(_main._csshopid));
_map1.Put((Object)("Processed"),(Object)(0));
_map1.Put((Object)("JournalType"),(Object)("CashBook"));
_map1.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_map1.Put((Object)("Reference"),(Object)(_ref));
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_map1.Put((Object)("contradrcr"),(Object)("Debit"));
_map1.Put((Object)("Allocate"),(Object)("Shop"));
_map1.Put((Object)("contraaccountid"),(Object)(0));
_map1.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_map1,__c.True);
// The journal just inserted is found as the highest id for the system user.
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_bjrnopen = __c.True;
 };
_param.Add((Object)("Expence raised for Policy. Client "+_customername));
_param.Add((Object)(_policyid));
_param.Add((Object)(_journalid));
// The parameters are the line description, the policy id and the journal id, in that order. One
// line is written per sub-policy row of the policy.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines ( AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype ) \tSelect tblversion.FuneralPolSupplierID, tblgeneraljournal.id, tblversion.FuneralPolSupplierName,?, 0 AS dd, clpolicytypes.PreAdministrator, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.ExpenceAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty \tFROM tblgeneraljournal, ((tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id) INNER JOIN claccounts ON clpolicytypes.ExpenceAccountID = claccounts.id, (tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id) INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id \tWHERE (((clcustomerpolicies.id)=?) And ((tblgeneraljournal.id)=?)); \t",_param);
_param.Clear();
_param.Add((Object)("Repatriation premium paid to underwriter. Client "+_customername));
_param.Add((Object)(_policyid));
_param.Add((Object)(_journalid));
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT tblversion.repatSupplierId, tblgeneraljournal.id, tblversion.repatSupplier, ?, 0 AS dd, tblversion.repatAmount, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty FROM tblgeneraljournal, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.repatSupplierId = clsuppliers.id INNER JOIN claccounts ON tblversion.repatExpenseAccount = claccounts.Code WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ? AND clpolicytypes.repatYesNo LIKE 'Yes'\t",_param);
 };
if ((_rs.GetString("AccRaisePremium")).equals("Yes")) { 
if (_bjrnopen==__c.False) { 
DateTime.setDateFormat("yyyy-MM-dd");
_ref = "";
_dt = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_ref = _getnextref("tblgeneraljournal","CB");
_map1.Initialize();
_map1.Put((Object)("ShopId"),(Object)(_main._csshopid));
_map1.Put((Object)("Processed"),(Object)(0));
_map1.Put((Object)("JournalType"),(Object)("CashBook"));
_map1.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_map1.Put((Object)("Reference"),(Object)(_ref));
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_map1.Put((Object)("contradrcr"),(Object)("Debit"));
_map1.Put((Object)("Allocate"),(Object)("Shop"));
_map1.Put((Object)("contraaccountid"),(Object)(0));
_map1.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_map1,__c.True);
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_bjrnopen = __c.True;
 };
_param.Clear();
_param.Add((Object)("Income raised for Policy. Client "+_customername));
_param.Add((Object)(_policyid));
_param.Add((Object)(_journalid));
// The column list names Credit before Debit, so 0 goes to Credit and PreParlour to Debit on the
// customer's line.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.PreParlour, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.IncomeAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id INNER JOIN claccounts ON clpolicytypes.IncomeAccountID = claccounts.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_param);
_param.Clear();
_param.Add((Object)("Policy Admin fee raised for Policy. Client "+_customername));
_param.Add((Object)(_policyid));
_param.Add((Object)(_journalid));
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.AdminFee, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.AdminFeeVatAccount = clvattpes.id INNER JOIN claccounts ON tblversion.AdminFeeAccount = claccounts.Code, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_param);
_param.Clear();
_param.Add((Object)(_journalid));
_param.Add((Object)(_policyid));
try {
// The premium total is computed only when the premium section runs. Without it, _premiumtotal
// stays 0 and the transfer below is skipped.
_premiumtotal = (double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT Sum(clpolicytypes.PreParlour) AS tot FROM tblgeneraljournal, (tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id     WHERE (((tblgeneraljournal.id)=?) And ((clcustomerpolicies.id)=?));     ",_param)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_premiumtotal = 0;
 };
 };
if ((_rs.GetString("AccRunInterAccount")).equals("Yes")) { 
boolean _transferopen = false;
try {
// Cash policies get no transfer between the client's accounts.
if ((_main._sqdb.ExecQuerySingleResult("select PaymentMethod from clcustomerpolicies where id="+BA.NumberToString(_policyid))).equals("Cash Policy") == false) { 
if (_premiumtotal>0) { 
_param.Clear();
// The transfer runs in a transaction on the shared connection, so a rollback also undoes the
// clnumbers counter written by _getnextref inside it.
_main._sqdb.BeginTransaction();
_transferopen = true;
String _transferref = _getnextref("tblcustomerinteraccounttransfers","CT");
_map1 = new Map();
_map1.Initialize();
_map1.Put((Object)("ShopId"),(Object)(_main._csshopid));
_map1.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_map1.Put((Object)("Reference"),(Object)(_transferref));
DateTime.setDateFormat("yyyy-MM-dd");
// _dt is set at this point, because a positive premium total means a journal was opened in this
// call.
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_map1.Put((Object)("CustomerID"),(Object)(_customerid));
_map1.Put((Object)("CustomerName"),(Object)(_customername));
_map1.Put((Object)("Description"),(Object)("Policy charged to Client"));
_map1.Put((Object)("processed"),(Object)(0));
_map1.Put((Object)("AccountFrom"),(Object)("Transactional Account"));
_map1.Put((Object)("AccountTo"),(Object)("Funeral Policy Account"));
_amt = _premiumtotal;
_amt = _checkdouble(BA.NumberToString(_amt),(double) (0));
_map1.Put((Object)("Amount"),(Object)(_amt));
_map2 = new Map();
_map2 = _trimmapofnulls(_map1);
_dbutils._insertsingle("tblcustomerinteraccounttransfers",_map2,__c.False);
long _transferid = 0L;
_transferid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblcustomerinteraccounttransfers where shopid="+BA.NumberToString(_main._csshopid)+" and userid="+BA.NumberToString(_main._cssystemuserid)+" and Processed=0")));
_param.Clear();
_param.Add((Object)(_transferid));
// The first row puts the amount in DRAmount on AccountFrom, and the second puts it in CRAmount on
// AccountTo. Example: 150 gives 150 on each side, so the check below balances.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountFrom, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, cRAmount, dRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountTo, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_param);
_map1 = new Map();
_map2 = new Map();
_map1.Initialize();
_map1.Put((Object)("Processed"),(Object)(1));
_map2.Initialize();
_map2.Put((Object)("id"),(Object)(_transferid));
_dbutils._updaterecord2("tblcustomerinteraccounttransfers",_map1,_map2);
double _del = 0;
try {
_del = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(dramount) as debit from clcustomertransactions where AccountCode>0 and SourceDocRef='"+_transferref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_del = 0;
 };
double _crd = 0;
try {
_crd = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(cramount) as credit from clcustomertransactions where AccountCode>0 and  SourceDocRef='"+_transferref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_crd = 0;
 };
// only keep the transfer when its customer transactions balance
if (_crd==_del) { 
_map1.Clear();
DateTime.setDateFormat("yyyy-MM-dd");
_map1.Put((Object)("F_Date"),(Object)(_dt));
_map1.Put((Object)("policyid"),(Object)(_policyid));
_map1.Put((Object)("JournalRef"),(Object)(_ref));
_map1.Put((Object)("Amount"),(Object)(_checkdouble(BA.NumberToString(_premiumtotal),(double) (0))));
_map1.Put((Object)("Paid"),(Object)("No"));
_map1.Put((Object)("CashBackDone"),(Object)("No"));
_map1.Put((Object)("AgentCommPaid"),(Object)("No"));
_map1.Put((Object)("Reversed"),(Object)("No"));
_map1.Put((Object)("UnpaidCycleActive"),(Object)("No"));
_dbutils._insertsingle("clcustomerpoliciesjournalpayments",_map1,__c.False);
_main._sqdb.TransactionSuccessful();
_transferopen = false;
 }else {
_main._sqdb.Rollback();
_transferopen = false;
_result = __c.False;
 };
 };
 };
 } 
       catch (Exception e) {
			// Exceptions here, including a failed PaymentMethod lookup, are logged and undo an open
			// transfer, and _result keeps its value.
			ba.setLastException(e);
Common.LogImpl("717432854",BA.ObjectToString(Common.LastException(ba)),0);
if (_transferopen) _main._sqdb.Rollback();
 };
 };
if (_bjrnopen==__c.True) { 
long _jrnid = 0L;
// The journal is looked up again as the newest one for this user. It equals _journalid only while no
// other journal for the same userid has been inserted since it was created.
_jrnid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_rs = _main._sqdb.ExecQuery("select * from \ttblgeneraljournallines where JournalID="+BA.NumberToString(_jrnid));
while (_rs.NextRow()) {
// False and Shop are passed, so each line is allocated wholly to the current shop whatever its
// type.
_changeallocations((long)(Double.parseDouble(_rs.GetString("id"))),__c.False,"Shop",Double.parseDouble(_rs.GetString("Debit")),Double.parseDouble(_rs.GetString("Credit")),(long)(Double.parseDouble(_rs.GetString("AccountID"))),_rs.GetString("jrnType"));
 }
;
try {
_main._sqdb.BeginTransaction();
_param.Clear();
_param.Add((Object)(_jrnid));
// G lines post the full amount, sides swapped, to the contra account, the net amount to the line's
// account, and the VAT part to each account in the Vat category. Net is amount minus amount times
// rate over rate plus 100. Example: 115 at 15 percent gives 100 net and 15 VAT.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G' ;  ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='G'; ",_param);
// S lines post full amounts to each Suppliers control account and to the supplier ledger, and net
// and VAT amounts, sides swapped, to the contra and Vat accounts.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Suppliers' and tblgeneraljournallines.jrntype='S'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO clsuppliertransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='S'; ",_param);
// C lines post full amounts to each Customers control account and to the client's Funeral Policy
// Account ledger, and net and VAT amounts, sides swapped, to the contra and Vat accounts. Example:
// a debit of 115 at 15 percent gives control DR 115, contra CR 100 and Vat CR 15.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Customers' and tblgeneraljournallines.jrntype='C'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending,subaccount, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn,'Funeral Policy Account', tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_param);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='C'; ",_param);
_map1 = new Map();
_map2 = new Map();
_map1.Initialize();
_map1.Put((Object)("Processed"),(Object)(1));
_map2.Initialize();
_map2.Put((Object)("id"),(Object)(_jrnid));
double _del = 0;
try {
// Debits and credits are summed over every account posting that carries this call's journal
// reference.
_del = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(dramount) as debit from claccountstransactions where AccountCode>0 and SourceDocRef='"+_ref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_del = 0;
 };
double _crd = 0;
try {
_crd = Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select sum(cramount) as credit from claccountstransactions where AccountCode>0 and  SourceDocRef='"+_ref+"'"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_crd = 0;
 };
// only mark the journal processed when its account transactions balance
if (_crd==_del) { 
// The journal is marked processed inside the same transaction, so an imbalance leaves it
// unprocessed. Its lines and allocations were written before the transaction and stay in place.
_dbutils._updaterecord2("tblgeneraljournal",_map1,_map2);
_main._sqdb.TransactionSuccessful();
 }else {
_main._sqdb.Rollback();
_result = __c.False;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.Rollback();
_result = __c.False;
 };
 };
if (_result==__c.True) { 
// The policy is marked active only when no transfer or posting check failed. If no journal was
// opened, no posting happens and the result stays true.
_main._sqdb.ExecNonQuery("update clcustomerpolicies set PolicyActive='Yes' where ID="+BA.NumberToString(_policyid));
 };
 }else {
_result = __c.False;
 };
return _result;
}


	// Builds the policy application form from its RTF template and stores it as a System Document of the policy
	public String _policysysdocumentcreate(long _userid, String _signaturefile, long _clientid, long _mainid, String _clientidnumber) throws Exception {
		// Timestamp used to name the generated document
		String _timestamp = functions._gettodaysdate().replace("-",
				"").replace(".","").replace(" ","").replace(":","");

		// Remove the previous System Document of this policy
		List _delparams = new List();
		_delparams.Initialize();
		_delparams.Add(_mainid);
		_delparams.Add("System Document");
		main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _delparams);
		new jstringfunctions();
		long _policyid = 0L;
		double _totalclientpremium = 0.0;
		String _paymentmethodid = main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="
				+ BA.NumberToString(_mainid));
		// Without a payment method nothing is generated, although the old System Document was
		// already deleted.
		if (_paymentmethodid != null && !_paymentmethodid.equals("")) {
			long _profileid = (long) Double.parseDouble(_paymentmethodid);
			List _params = new List();
			_params.Initialize();
			_params.Add(_paymentmethodid);
			// ApplicationFormTemplate holds the RTF text whose <<<...>>> placeholders are filled
			// below.
			String _doc = main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",
					_params);
			String _description = "ProFormaApplicationForm";
			_params.Clear();
			_params.Add(_clientid);
			SQL.ResultSetWrapper _clientrs = main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",
					_params);
			// Without a client row no document is built or stored.
			if (_clientrs.NextRow()) {
				// Client fields: <<<Column>>>
				int _col;
				int _lastcol = _clientrs.getColumnCount() - 1;
				for (_col = 0; _col <= _lastcol; _col++) {
					String _prevdoc = _doc;
					String _colname = _clientrs.GetColumnName(_col);
					try {
						_doc = _doc.replace("<<<" + _colname + ">>>", functions._checknull(_clientrs.GetString2(_col), ""));
					} catch (Exception e) {
						ba.setLastException(e);
						_doc = _prevdoc;
						Common.LogImpl("717104944", BA.NumberToString(_col), 0);
						Common.LogImpl("717104945", _clientrs.GetColumnName(_col), 0);
					}
				}
				// Policy fields: <<<Column>>>
				_params.Clear();
				_params.Add(_mainid);
				// This row joins the stage-2 sub-policy with the stage-1 member. Its
				// MasterPolicyID drives every later query; without the row it stays 0 and those
				// queries find nothing.
				SQL.ResultSetWrapper _policyrs = main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",
						_params);
				if (_policyrs.NextRow()) {
					_policyid = (long) Double.parseDouble(_policyrs.GetString("MasterPolicyID"));
					_lastcol = _policyrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _policyrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									_doc = _doc.replace("<<<" + _colname + ">>>",
											functions._onlydate(functions._checknull(_policyrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									_doc = _doc.replace("<<<" + _colname + ">>>", functions._checknull(_policyrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717104976", BA.NumberToString(_col), 0);
									Common.LogImpl("717104977", _policyrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					// This premium is discarded by the reset before the product loop, so
					// <<<TotalPremium>>> is the sum over product rows.
					_totalclientpremium = _totalclientpremium + functions._checkdouble(_policyrs.GetString("Premium"), 0.0);
				}
				// Member fields by stage: <<<ColumnStage>>>
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _membersrs = main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				while (_membersrs.NextRow()) {
					// Member placeholders carry the stage. Example: the surname of stage 31 fills
					// <<<Surname31>>>.
					String _stage = _membersrs.GetString("Stage");
					_lastcol = _membersrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _membersrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									_doc = _doc.replace("<<<" + _colname + _stage + ">>>",
											functions._onlydate(functions._checknull(_membersrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								{
									String _tag = _colname + _stage;
									try {
										// A NULL column makes this equals call throw, and the
										// catch keeps the placeholder. The clean-up below blanks
										// it for stages 30 to 160.
										if (!_membersrs.GetString2(_col).equals("null")) {
											_doc = _doc.replace("<<<" + _tag + ">>>", functions._checknull(_membersrs.GetString2(_col), ""));
										}
										break;
									} catch (Exception e) {
										ba.setLastException(e);
										_doc = _prevdoc;
										Common.LogImpl("717105015", BA.NumberToString(_col), 0);
										Common.LogImpl("717105016", _membersrs.GetColumnName(_col), 0);
										break;
									}
								}
						}
					}
				}
				// Clear the member placeholders of stages 30 to 160 that were not filled
				SQL.ResultSetWrapper _memberscleanrs = main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				if (_memberscleanrs.NextRow()) {
					// The sweep runs only when the policy has at least one member. It takes its
					// placeholder names from this query's columns.
					for (int _stagenr = 30; _stagenr <= 160; _stagenr++) {
						String _stage = BA.NumberToString(_stagenr);
						_lastcol = _memberscleanrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _tag = _memberscleanrs.GetColumnName(_col) + _stage;
							try {
								_doc = _doc.replace("<<<" + _tag + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								_doc = _prevdoc;
								Common.LogImpl("717105038", BA.NumberToString(_col), 0);
								Common.LogImpl("717105039", _memberscleanrs.GetColumnName(_col), 0);
							}
						}
					}
				}
				// Product fields: <<<ppColumnN>>>
				_totalclientpremium = 0.0;
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _productsrs = main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",
						_params);
				// Product placeholders are numbered from 1. Example: the second product's Code
				// fills <<<ppCode2>>>.
				long _productindex = 1L;
				while (_productsrs.NextRow()) {
					_lastcol = _productsrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _productsrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									String _tag = "<<<pp" + _colname + BA.NumberToString(_productindex) + ">>>";
									_doc = _doc.replace(_tag,
											functions._onlydate(functions._checknull(_productsrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									String _tag = "<<<pp" + _colname + BA.NumberToString(_productindex) + ">>>";
									_doc = _doc.replace(_tag, functions._checknull(_productsrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717105075", BA.NumberToString(_col), 0);
									Common.LogImpl("717105076", _productsrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_productindex += 1L;
					_totalclientpremium += functions._checkdouble(_productsrs.GetString("Premium"), 0.0);
				}
				// Clear the product placeholders that were not filled
				for (int _extra = 0; _extra <= 10; _extra++) {
					_lastcol = _productsrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _productsrs.GetColumnName(_col);
						try {
							_doc = _doc.replace("<<<pp" + _colname + BA.NumberToString(_productindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							_doc = _prevdoc;
							Common.LogImpl("717105094", BA.NumberToString(_col), 0);
							Common.LogImpl("717105095", _productsrs.GetColumnName(_col), 0);
						}
					}
					_productindex += 1L;
				}
				// Cover fields: <<<pcColumnN>>> and <<<PcColumnN>>>
				_params.Clear();
				_params.Add(_policyid);
				// Only members with a surname are listed. Each cover row fills both the pc and the
				// Pc spelling of its numbered placeholders.
				SQL.ResultSetWrapper _coversrs = main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",
						_params);
				long _coverindex = 1L;
				while (_coversrs.NextRow()) {
					_lastcol = _coversrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _coversrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									String _tag = "<<<pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									String _partdoc = _doc.replace(_tag,
											functions._onlydate(functions._checknull(_coversrs.GetString2(_col), "")));
									String _tag2 = "<<<Pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									_doc = _partdoc.replace(_tag2,
											functions._onlydate(functions._checknull(_coversrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									String _tag = "<<<pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									String _partdoc = _doc.replace(_tag, functions._checknull(_coversrs.GetString2(_col), ""));
									String _tag2 = "<<<Pc" + _colname + BA.NumberToString(_coverindex) + ">>>";
									_doc = _partdoc.replace(_tag2, functions._checknull(_coversrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717105128", BA.NumberToString(_col), 0);
									Common.LogImpl("717105129", _coversrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_coverindex += 1L;
				}
				// Clear the cover placeholders that were not filled
				for (int _extra = 0; _extra <= 13; _extra++) {
					_lastcol = _coversrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _coversrs.GetColumnName(_col);
						try {
							_doc = _doc.replace("<<<pc" + _colname + BA.NumberToString(_coverindex) + ">>>", "")
									.replace("<<<Pc" + _colname + BA.NumberToString(_coverindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							_doc = _prevdoc;
							Common.LogImpl("717105146", BA.NumberToString(_col), 0);
							Common.LogImpl("717105147", _coversrs.GetColumnName(_col), 0);
						}
					}
					_coverindex += 1L;
				}
				// Beneficiary fields (stages 140 to 149): <<<pbColumnN>>>
				_params.Clear();
				_params.Add(_policyid);
				// Beneficiaries are the members in stages 140 to 149, numbered from 1 in result
				// order.
				SQL.ResultSetWrapper _beneficiariesrs = main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",
						_params);
				long _beneficiaryindex = 1L;
				while (_beneficiariesrs.NextRow()) {
					_lastcol = _beneficiariesrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _beneficiariesrs.GetColumnName(_col);
						switch (BA.switchObjectToInt(_colname, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
							case 0:
							case 1:
							case 2:
								try {
									DateTime.setDateFormat("yyyy-MM-dd");
									String _tag = "<<<pb" + _colname + BA.NumberToString(_beneficiaryindex) + ">>>";
									_doc = _doc.replace(_tag,
											functions._onlydate(functions._checknull(_beneficiariesrs.GetString2(_col), "")));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									break;
								}
							default:
								try {
									String _tag = "<<<pb" + _colname + BA.NumberToString(_beneficiaryindex) + ">>>";
									_doc = _doc.replace(_tag, functions._checknull(_beneficiariesrs.GetString2(_col), ""));
									break;
								} catch (Exception e) {
									ba.setLastException(e);
									_doc = _prevdoc;
									Common.LogImpl("717105179", BA.NumberToString(_col), 0);
									Common.LogImpl("717105180", _beneficiariesrs.GetColumnName(_col), 0);
									break;
								}
						}
					}
					_beneficiaryindex += 1L;
				}
				// Clear the beneficiary placeholders that were not filled
				for (int _extra = 0; _extra <= 10; _extra++) {
					_lastcol = _beneficiariesrs.getColumnCount() - 1;
					for (_col = 0; _col <= _lastcol; _col++) {
						String _prevdoc = _doc;
						String _colname = _beneficiariesrs.GetColumnName(_col);
						try {
							_doc = _doc.replace("<<<pb" + _colname + BA.NumberToString(_beneficiaryindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							_doc = _prevdoc;
							Common.LogImpl("717105197", BA.NumberToString(_col), 0);
							Common.LogImpl("717105198", _beneficiariesrs.GetColumnName(_col), 0);
						}
					}
					_beneficiaryindex += 1L;
				}
				// Latest AVS check of the client: <<<avsColumn>>>
				_params.Clear();
				_params.Add(_clientid);
				try {
					// A client without AVS checks makes the parse throw, and the catch blanks the
					// AVS placeholders using any one row's column names.
					long _avsid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",
							_params));
					SQL.ResultSetWrapper _avsrs = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="
							+ BA.NumberToString(_avsid));
					if (_avsrs.NextRow()) {
						_lastcol = _avsrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _colname = _avsrs.GetColumnName(_col);
							try {
								_doc = _doc.replace("<<<avs" + _colname + ">>>", functions._checknull(_avsrs.GetString2(_col), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								_doc = _prevdoc;
								Common.LogImpl("717105221", BA.NumberToString(_col), 0);
								Common.LogImpl("717105222", _avsrs.GetColumnName(_col), 0);
							}
						}
					} else {
						_lastcol = _avsrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _colname = _avsrs.GetColumnName(_col);
							try {
								_doc = _doc.replace("<<<avs" + _colname + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								_doc = _prevdoc;
								Common.LogImpl("717105235", BA.NumberToString(_col), 0);
								Common.LogImpl("717105236", _avsrs.GetColumnName(_col), 0);
							}
						}
					}
				} catch (Exception e) {
					ba.setLastException(e);
					// No AVS check found: clear the AVS placeholders
					SQL.ResultSetWrapper _avsrs = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
					if (_avsrs.NextRow()) {
						_lastcol = _avsrs.getColumnCount() - 1;
						for (_col = 0; _col <= _lastcol; _col++) {
							String _prevdoc = _doc;
							String _colname = _avsrs.GetColumnName(_col);
							try {
								_doc = _doc.replace("<<<avs" + _colname + ">>>", "");
							} catch (Exception e1) {
								ba.setLastException(e1);
								_doc = _prevdoc;
								Common.LogImpl("717105253", BA.NumberToString(_col), 0);
								Common.LogImpl("717105254", _avsrs.GetColumnName(_col), 0);
							}
						}
					}
				}
				String _prevdoc = _doc;
				try {
					// The premium total is written with NumberToString.
					_doc = _doc.replace("<<<TotalPremium>>>", BA.NumberToString(_totalclientpremium));
				} catch (Exception e) {
					ba.setLastException(e);
					_doc = _prevdoc;
				}
				_prevdoc = _doc;
				try {
					_doc = _doc.replace("<<<DateNow>>>", functions._onlydate(functions._gettodaysdate()));
				} catch (Exception e) {
					ba.setLastException(e);
					_doc = _prevdoc;
					Common.LogImpl("717105282", BA.NumberToString(_col), 0);
				}
				_prevdoc = _doc;
				try {
					_doc = _doc.replace("<<<Shop>>>", main._csshopname);
				} catch (Exception e) {
					ba.setLastException(e);
					_doc = _prevdoc;
					Common.LogImpl("717105293", BA.NumberToString(_col), 0);
				}
				// Client signature embedded as an RTF picture
				String _rtf_final_doc;
				try {
					// The signature is inserted as a nested RTF picture group holding the hex
					// image produced from the file named after _signaturefile in the download folder.
					// If conversion throws, the undecorated document is used and <<<ClientSig>>>
					// stays in the text.
					_rtf_final_doc = _doc.replace("<<<ClientSig>>>",
							"{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
							+ functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _signaturefile) + "}}");
				} catch (Exception e) {
					ba.setLastException(e);
					_rtf_final_doc = _doc;
					Common.LogImpl("717105305", BA.NumberToString(_col), 0);
				}
				Common.LogImpl("717105354", "Just before file upload", 0);
				try {
					// The temp copy is what the database copy below reads back. The client folder
					// copy is named Policy Application plus the stamp.
					File.WriteString(File.getDirTemp(), _timestamp + ".rtf", _rtf_final_doc);
					Common.LogImpl("717105359", "Wrote file to disk", 0);
					DateTime.setDateFormat("yyyy-MM-dd");
					String _datenow = DateTime.Date(DateTime.getNow()) + " " + DateTime.Time(DateTime.getNow());
					try {
						File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents");
					} catch (Exception e) {
						ba.setLastException(e);
					}
					try {
						File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_clientid) + "/Documents",
								"Policy Application" + _timestamp + ".rtf", _rtf_final_doc);
					} catch (Exception e) {
						ba.setLastException(e);
					}
					// Create clcustomerpolfiles record
					Map _clncpf_mapfiledata = new Map();
					_clncpf_mapfiledata.Initialize();
					_clncpf_mapfiledata.Put("mainid", _mainid);
					_clncpf_mapfiledata.Put("f_Date", _datenow);
					_clncpf_mapfiledata.Put("theTypeOfDocument", "System Document");
					_clncpf_mapfiledata.Put("Description", _description);
					dbutils._insertsingle("clcustomerpolfiles", _clncpf_mapfiledata, true);
					// Main ID from the just added System document record
					long _slastid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
							+ BA.NumberToString(_mainid)));
					Common.LogImpl("717105384", "Just added record", 0);
					Map _filedata = new Map();
					_filedata.Initialize();
					String _fullname = File.getDirTemp() + "\\" + _timestamp + ".rtf";
					if (!_fullname.equals("")) {
						_filedata.Put("Tag", functions._cspathincbackslash(_fullname));
						new jstringfunctions();
						_filedata.Put("Text", functions._csreturnfilenamefromfullname(_fullname));
						Map _where = new Map();
						_where.Initialize();
						_where.Put("id", _slastid);
						// Filename to be saved against this System Document
						Map _fields = new Map();
						_fields.Initialize();
						// The stored name is "ApplicationForm_ " plus _clientidnumber plus ".rtf", with
						// the space kept. For example, "X1" gives "ApplicationForm_ X1.rtf".
						_fields.Put("ThefileName", "ApplicationForm_ " + _clientidnumber + ".rtf");
						dbutils._updaterecord2("clcustomerpolfiles", _fields, _where);
						try {
							// The whole temp file is read into a buffer sized to the file and
							// stored in TheFile. A read failure leaves the record without content.
							byte[] _bys = new byte[(int) File.Size(BA.ObjectToString(_filedata.Get("Tag")),
									BA.ObjectToString(_filedata.Get("Text")))];
							File.InputStreamWrapper _cis = File.OpenInput(BA.ObjectToString(_filedata.Get("Tag")),
									BA.ObjectToString(_filedata.Get("Text")));
							_cis.ReadBytes(_bys, 0,
									(int) File.Size(BA.ObjectToString(_filedata.Get("Tag")),
									BA.ObjectToString(_filedata.Get("Text"))));
							_cis.Close();
							main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
									+ BA.NumberToString(_slastid), Common.ArrayToList(new Object[]{_bys}));
						} catch (Exception e) {
							ba.setLastException(e);
						}
					}
				} catch (Exception e) {
					ba.setLastException(e);
					Common.LogImpl("717105416", BA.ObjectToString(Common.LastException(ba)), 0);
				}
			}
		}
		return "";
	}

/**
 * Reads whatever bytes the stream reports as available and deserializes them with B4XSerializator.
 * Bytes that have not arrived yet are not read. A failure is logged and returns null.
 */
public Object _readobject(anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _ins) throws Exception{
anywheresoftware.b4a.randomaccessfile.B4XSerializator _b4xs = null;
byte[] _data = null;
Object _res = null;
_b4xs = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
try {
// read everything that is currently available on the stream
_data = new byte[_ins.BytesAvailable()];
_ins.ReadBytes(_data,(int) (0),_data.length);
_res = new Object();
_res = _b4xs.ConvertBytesToObject(_data);
__c.LogImpl("716515080",BA.ObjectToString(_res),0);
return _res;
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("716515083",BA.ObjectToString(__c.LastException(ba)),0);
return null;
 }
}
/**
 * Writes the 402 reply saying a parameter value was not found in the database. Example: the
 * function ActivatePolicy with the key Auth gives Parameter Auth not found in database!.
 */
public String  _returnparamerterdataerror(String _functionname,String _colname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _addiparam = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
String _s = "";
_addiparam = new anywheresoftware.b4a.objects.collections.Map();
_lst = new anywheresoftware.b4a.objects.collections.List();
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_addiparam.Initialize();
_addiparam.Put((Object)("CallingFunction"),(Object)(_functionname));
_addiparam.Put((Object)("Result"),(Object)("Parameter "+_colname+" not found in database!"));
_addiparam.Put((Object)("ResultCode"),(Object)("402"));
_lst.Initialize();
_lst.Add(_addiparam.getObject());
_jsong.Initialize2(_lst);
_s = "";
_resp.Write(_jsong.ToPrettyString(2));
return "";
}
/**
 * Writes the 402 reply for a wrongly formatted parameter, with the same layout as the not-found
 * reply.
 */
public String  _returnparamerterformaterror(String _functionname,String _colname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _addiparam = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
String _s = "";
_addiparam = new anywheresoftware.b4a.objects.collections.Map();
_lst = new anywheresoftware.b4a.objects.collections.List();
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_addiparam.Initialize();
_addiparam.Put((Object)("CallingFunction"),(Object)(_functionname));
_addiparam.Put((Object)("Result"),(Object)("Parameter "+_colname+" format is incorrect!"));
_addiparam.Put((Object)("ResultCode"),(Object)("402"));
_lst.Initialize();
_lst.Add(_addiparam.getObject());
_jsong.Initialize2(_lst);
_s = "";
_resp.Write(_jsong.ToPrettyString(2));
return "";
}
/**
 * Writes the 401 reply for a missing parameter. Example: GetRules with auth gives Parameter auth
 * is missing!. Callers return straight after it, so it is the whole reply.
 */
public String  _returnparamertermissingerror(String _functionname,String _colname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _addiparam = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
String _s = "";
_addiparam = new anywheresoftware.b4a.objects.collections.Map();
_lst = new anywheresoftware.b4a.objects.collections.List();
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_addiparam.Initialize();
_addiparam.Put((Object)("CallingFunction"),(Object)(_functionname));
_addiparam.Put((Object)("Result"),(Object)("Parameter "+_colname+" is missing!"));
_addiparam.Put((Object)("ResultCode"),(Object)("401"));
_lst.Initialize();
_lst.Add(_addiparam.getObject());
_jsong.Initialize2(_lst);
_s = "";
_resp.Write(_jsong.ToPrettyString(2));
return "";
}
/**
 * Serializes the object and writes its bytes to the stream. The stream is neither flushed nor
 * closed here, so the caller must do that.
 */
public String  _sendobject(Object _ob,anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _outs) throws Exception{
anywheresoftware.b4a.randomaccessfile.B4XSerializator _b4xs = null;
byte[] _data = null;
byte[] _b = null;
_b4xs = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
_data = new byte[(int)(0)];
_b = _b4xs.ConvertObjectToBytes(_ob);
_outs.WriteBytes(_b,(int) (0),(int) (_b.length));
return "";
}
/**
 * Copies a map, leaving out values that equal the text null and values that are null. A null value
 * makes the equals call throw, so it is dropped through the catch and its key is logged. Example:
 * a=1, b="null", c=null gives a map with only a.
 */
public anywheresoftware.b4a.objects.collections.Map  _trimmapofnulls(anywheresoftware.b4a.objects.collections.Map _inputmap) throws Exception{
anywheresoftware.b4a.objects.collections.Map _outputmap = null;
int _c = 0;
_outputmap = new anywheresoftware.b4a.objects.collections.Map();
_outputmap.Initialize();
{
final int step2 = 1;
final int limit2 = (int) (_inputmap.getSize()-1);
_c = (int) (0) ;
for (;(step2 > 0 && _c <= limit2) || (step2 < 0 && _c >= limit2) ;_c = ((int)(0 + _c + step2)) ) {
try {
// values that are null or the text "null" are left out
if (__c.Not(_inputmap.GetValueAt(_c).equals((Object)("null"))) && _inputmap.GetValueAt(_c)!= null) { 
_outputmap.Put(_inputmap.GetKeyAt(_c),_inputmap.GetValueAt(_c));
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);__c.LogImpl("717760268","Key that fails id "+BA.ObjectToString(_inputmap.GetKeyAt(_c)),0);
 };
 }
};
return _outputmap;
}
/**
 * Rebuilds the cover rows of one sub-policy from clpolicytypescovers and links each cover to the
 * member with the same stage. Life products take the cover amount from the caller, and other
 * products take it from the type. Stage 2 copies every cover row of the type, and other stages
 * copy only their own stage.
 */
public String  _updatepeoplecovered(long _policysubid,String _effectivedate,String _waitingperiodwaived,String _covertype,String _coveramount) throws Exception{
anywheresoftware.b4a.objects.collections.List _params = null;
String _query = "";
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _policysubrec = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _earlyrec = null;
long _cnt = 0L;
_policysubrec = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_policysubrec = _main._sqdb.ExecQuery("select * from tblpolicysub where id="+BA.NumberToString(_policysubid));
if (_policysubrec.NextRow()==__c.True) { 
// existing covers of this policy sub are replaced
_main._sqdb.ExecNonQuery("delete from tblpolicysubcovers where id>0 and policysubid="+BA.NumberToString(_policysubid));
switch (BA.switchObjectToInt(_covertype,"Voluntary Life","Credit Life")) {
case 0:
case 1:
// the cover amount is passed in
switch (BA.switchObjectToInt(_policysubrec.GetString("Stage"),BA.NumberToString(2))) {
case 0:
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_coveramount));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
try {
try {
// A waived waiting period dates the cover from WaitingPeriodIfWaived months after the given date,
// otherwise from waitingperiodmonth months. If the waived insert fails, the standard one is tried.
if ((_waitingperiodwaived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.WaitingPeriodIfWaived\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039434",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
default:
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_coveramount));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
_params.Add((Object)(_policysubrec.GetString("Stage")));
try {
try {
if ((_waitingperiodwaived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("\n\t\t\t\t\t\t\tINSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.WaitingPeriodIfWaived,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039501",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
}
;
 break;
default:
// the cover amount comes from the policy type
switch (BA.switchObjectToInt(_policysubrec.GetString("Stage"),BA.NumberToString(2))) {
case 0:
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
try {
try {
if ((_waitingperiodwaived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.WaitingPeriodIfWaived\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039568",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
default:
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
_params.Add((Object)(_policysubrec.GetString("Stage")));
try {
try {
if ((_waitingperiodwaived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("\n\t\t\t\t\t\t\tINSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.WaitingPeriodIfWaived,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039634",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
}
;
 break;
}
;
 }
;
// link the new covers to the members of the master policy with the same stage
try {
// If no sub row was found, _params is still null here. Clear then throws, and the catch ends the
// method without linking.
_params.Clear();
_params.Add((Object)(_policysubid));
_query = "SELECT\n  tblpolicysubcovers.id,\n  tblpolicymembers.id AS memid\nFROM tblpolicysubcovers\n  INNER JOIN tblpolicysub\n    ON tblpolicysubcovers.policysubid = tblpolicysub.id\n  INNER JOIN tblpolicymembers\n    ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID\n    AND tblpolicysubcovers.stage = tblpolicymembers.Stage\nWHERE tblpolicysubcovers.memberid IS NULL\nAND tblpolicysub.id = ?";
_earlyrec = _main._sqdb.ExecQuery2(_query,_params);
_params.Clear();
_cnt = (long) (0);
// Each cover without a member gets the member of its stage. If several members share a stage, the
// last update wins.
while (_earlyrec.NextRow()) {
_params.Add((Object)(_earlyrec.GetString("memid")));
_params.Add((Object)(_earlyrec.GetString("id")));
_main._sqdb.ExecNonQuery2("update tblpolicysubcovers set memberid=? where id=?",_params);
_params.Clear();
 }
 } 
       catch (Exception e86) {
			ba.setLastException(e86);
 };
return "";
}
/**
 * This delegator never runs a sub by name: it records the sender for the framework and reports
 * SubNotFound.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

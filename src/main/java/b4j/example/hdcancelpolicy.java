/*
 * Handles an HTTP request that cancels a customer's policy and holds the policy bookkeeping
 * routines behind it, all using the shared connection main._sqdb. _handle checks the Authorization
 * header through _getagentdetails, logs and validates the JSON body, finds the customer and
 * policy, and passes the policy id to _policyactionsupdatestatusonpolicy, which rewrites the
 * status columns and extends the audit trail. _policyrunactivatedrules raises journal lines,
 * allocates them with _changeallocations and posts ledger rows that commit only when debits equal
 * credits. _domandate and _policysysdocumentcreate fill RTF templates and store the results as
 * files and blobs. _initialize must run first, since it creates _ffs.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.List;
import java.lang.reflect.Method;
import java.util.HashMap;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.collections.JSONParser;

/**
 * The BA object, the shared sub table and the field values set in _class_globals all come from
 * innerInitialize. A method called on an instance that has not been through _initialize finds _ffs
 * null and the table names empty.
 */
public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by every instance. The first instance fills it by reflection and
     * later instances reuse it, so it is built once per class load.
     */
    public static HashMap<String, Method> htSubs;
	/**
	 * Creates this instance's BA only the first time, then sets the field values through
	 * class_globals. This must happen before any method that uses _ffs.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hdcancelpolicy", this);
            if (htSubs == null) {
			    ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            // Later instances skip loadHtSubs and are pointed at the table the first instance
            // built.
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", hdcancelpolicy.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
/**
 * String helper created in _class_globals. _csleadzero and _getnextref call its _len, _left and
 * _mid, so those methods need _initialize to have run.
 */
public b4j.example.jstringfunctions _ffs = null;
public String _cspoliciessalestable = "";
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public b4j.example.dateutils _dateutils = null;
/**
 * _main is never assigned here. The members reached through it, _sqdb and _csshopname, are the
 * same ones this file reads through the class name main, which makes them static, so the null
 * reference is not dereferenced.
 */
public b4j.example.main _main = null;
/**
 * _dbutils stays null like _main. Its _insertsingle and _updaterecord2 are also called through the
 * class name dbutils, so those calls resolve statically.
 */
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
/**
 * Rebuilds the shop allocation rows in tbljournallinesallocations for one journal line. The larger
 * of _dramount and _cramount picks the side. The allocation mode then picks how that side's amount
 * is spread: one row for main._csshopname, an equal share per shop, or shares in proportion to
 * each shop's balance on account _acctcode in the ledger chosen by _acctype. Errors are caught and
 * logged rather than thrown.
 */
public String  _changeallocations(long _jlineid,boolean _debitcredit,String _allocation,double _dramount,double _cramount,long _acctcode,String _acctype) throws Exception{
String _sqlstring = "";
String _side = "";
Object _colm = null;
double _dramt = 0;
long _incomingacc = 0L;
double _balance = 0;
BA.ObjectToString(_debitcredit);
String _debitcredittext;
// The side comes only from comparing the amounts. A 100 debit against a 0 credit gives True and
// the Debit side. Equal amounts, such as 0 and 0, give the Credit side.
if (_dramount>_cramount) { 
_debitcredittext = BA.ObjectToString(__c.True);
 }else {
_debitcredittext = BA.ObjectToString(__c.False);
 };
 // accept short allocation codes
switch (BA.switchObjectToInt(_allocation,"e","E","Equal","s","S","Shop","P","p","Pro Rata")) {
case 0: case 1: case 2:
_allocation = "Equal";
 break;
case 3: case 4: case 5:
_allocation = "Shop";
 break;
case 6: case 7: case 8:
_allocation = "Pro Rata";
 break;
}
;
// The inner handler logs 'problem with allocations' and the outer one logs the last exception, so
// failures here do not reach the caller.
try { try { _side = "";
if ((_debitcredittext).equals(BA.ObjectToString(__c.True))) { 
_side = "Debit";
 }else {
_side = "Credit";
 };
List _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
// Existing rows for the line are removed first, so calling this again for the same line replaces
// its allocations instead of adding to them. The delete runs even when no case below inserts
// anything.
main._sqdb.ExecNonQuery2("delete from tbljournallinesallocations WHERE JournalLineID=? ",_args);
if ((_side).equals("Debit")) { 
// Pro Rata, Equal and Shop each build a fresh _args. Any other allocation text inserts nothing.
switch (BA.switchObjectToInt(_allocation,"Pro Rata","Equal","Shop")) {
case 0:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
_balance = 0;
try { try { // credit balance of the account across all shops
// Short and long type names map to the same ledger. General, G and CashBook read
// claccountstransactions, Inventory reads clinventorytransactions, Debtors and C read
// clcustomertransactions, and Creditors and S read clsuppliertransactions. Any other type leaves
// _balance at 0.
switch (BA.switchObjectToInt(_acctype,"General","G","CashBook","Inventory","Debtors","C","Creditors","S")) {
case 0: case 1: {
// The balance is credits minus debits over all shops. The inner join to clshops drops transactions
// whose StoreCode matches no shop id.
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 2: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 3: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 4: case 5: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 6: case 7: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
}
;
 } 
       catch (Exception e) {
			// A query error, or a result that does not parse, falls back to a zero balance and so
			// to the equal split. With no matching rows the SUM is NULL, which does not parse.
			ba.setLastException(e);
_balance = 0;
 };
if (_balance==0) { 
 // no balance: split the amount equally between the shops
_args.InsertAt((int) (0),(Object)(_dramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
// The arguments are the per-shop amount and then the line id, in the order of the two
// placeholders. One row is written per shop with Credit 0, so 90 over 3 shops gives each shop 30.
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops",_args);
 }else {
 // share the amount by each shop's balance on the account
_args.InsertAt((int) (0),(Object)(_dramount/(double)_balance));
// _args now holds the ratio, the line id and the account code. These fill the multiplier,
// JournalLineID and AccountCode placeholders in that order.
_args.Add((Object)(_acctcode));
// Worked example: a 100 debit against a total credit balance of 400 gives a ratio of 0.25. A shop
// holding 300 of that balance gets 75 and one holding 100 gets 25, so the shares add back to 100.
// Shops with no transactions on the account get no row.
switch (BA.switchObjectToInt(_acctype,"General","CashBook","Inventory","Debtors","Creditors","G","C","S")) {
case 0: case 5: {
// Grouping by shop code makes one row per shop. Each row stores that shop's credit balance in
// CrBalance and its share, the balance times the ratio, in Debit.
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 1: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 2: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 3: case 6: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 4: case 7: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
}
;
 };
 } 
       catch (Exception e) {
			// If the balance lookup or the per-shop insert throws, the line falls back to an equal
			// split built from a rebuilt _args. If that also fails, the outer handler logs it.
			ba.setLastException(e);
_args.Initialize();
_args.Add((Object)(_jlineid));
_args.InsertAt((int) (0),(Object)(_dramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n\t\t\t\t\t\t  SELECT\n\t\t\t\t\t\t    clshops.Code,\n\t\t\t\t\t\t    ?,\n\t\t\t\t\t\t    0,\n\t\t\t\t\t\t    ? AS jid\n\t\t\t\t\t\t  FROM clshops",_args);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714128",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
// Equal: the debit amount divided by the shop count goes to every shop, so 100 over 4 shops writes
// 25 four times. With no shops the select from clshops yields no rows.
case 1:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
_args.InsertAt((int) (0),(Object)(_dramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n\t\t\t\t\t\t  SELECT\n\t\t\t\t\t\t    clshops.Code,\n\t\t\t\t\t\t    ?,\n\t\t\t\t\t\t    0,\n\t\t\t\t\t\t    ? AS jid\n\t\t\t\t\t\t  FROM clshops",_args);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714148",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
// Shop: the whole debit goes into a single row for main._csshopname, with Credit 0.
case 2:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(main._csshopname));
_args.Add((Object)(_dramount));
_args.Add((Object)(_jlineid));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,?, 0 , ?);",_args);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714160",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
}
;
 };
// The Credit side mirrors the Debit side. It uses _cramount and debit-minus-credit balances and
// writes into the Credit column.
if ((_side).equals("Credit")) { 
switch (BA.switchObjectToInt(_allocation,"Pro Rata","Equal","Shop")) {
case 0:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
_balance = 0;
try { try { // debit balance of the account across all shops
// Only the full type names are matched on this side. A short code such as G, C or S leaves
// _balance at 0 and takes the equal split.
switch (BA.switchObjectToInt(_acctype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 1: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 2: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 3: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
case 4: {
_balance = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_acctcode)));
 break; }
}
;
 } 
       catch (Exception e) {
			ba.setLastException(e);
_balance = 0;
 };
if (_balance==0) { 
 // no balance: split the amount equally between the shops
_args.InsertAt((int) (0),(Object)(_cramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_args);
 }else {
 // share the amount by each shop's balance on the account
_args.InsertAt((int) (0),(Object)(_cramount/(double)_balance));
_args.Add((Object)(_acctcode));
// These are the same five full names as in the balance lookup above, so a non-zero balance always
// has a matching insert here.
switch (BA.switchObjectToInt(_acctype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
// One row per shop. Credit is the shop's debit balance times the ratio of _cramount to the total,
// the balance goes into DrBalance, and Debit is 0.
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_args);
 break; }
case 1: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_args);
 break; }
case 2: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_args);
 break; }
case 3: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_args);
 break; }
case 4: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code; ",_args);
 break; }
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_args.Initialize();
_args.Add((Object)(_jlineid));
// Fallback equal split of the credit amount, built the same way as on the Debit side.
_args.InsertAt((int) (0),(Object)(_cramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_args);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714228",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 1:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
_args.InsertAt((int) (0),(Object)(_cramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_args);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714240",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 2:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(main._csshopname));
_args.Add((Object)(_cramount));
_args.Add((Object)(_jlineid));
// Shop on the Credit side: the whole credit goes into one row for main._csshopname.
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,0,? , ?);",_args);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714251",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714256","problem with allocations",0);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714260",BA.ObjectToString(__c.LastException(ba)),0);
 };
// Every path returns an empty string. The outcome shows only in tbljournallinesallocations and the
// log.
return "";
}

/**
 * Returns the parsed number when _value is numeric text and _defaultvalue otherwise. For example,
 * "12.5" gives 12.5, while "abc", an empty string or null give the default.
 */
public double  _checkdouble(String _value,double _defaultvalue) throws Exception{
try {
// parsing doubles as a check that the text is numeric
double _check = Double.parseDouble(_value)*4.0;
return Double.parseDouble(_value);
 } 
       catch (Exception e) {
			ba.setLastException(e);
return _defaultvalue;
 }
}
/**
 * Sets the instance fields to their starting values. innerInitialize runs it, and calling it again
 * resets _ffs and the content type map.
 */
public String  _class_globals() throws Exception{
_repo = "";
// _downloadfolder is appended to File.getDirApp() to find the client signature image: the app
// directory, then /uploads/, then the signature file name.
_downloadfolder = "/uploads/";
_contenttypes = new Map();
_contenttypes = Common.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new b4j.example.jstringfunctions();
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
 * Left-pads the decimal text of _x with zeros up to _length characters, so 42 with 6 gives 000042.
 * Text already at or over the length is returned unchanged, so 1234567 with 6 stays 1234567.
 */
public String  _csleadzero(long _x,long _length) throws Exception{
long _y = 0L;
String _zerotext = "";
int _g = 0;
long _a = 0L;
String _stringtoreturn = "";
long _currentlength = _ffs._len(BA.NumberToString(_x));
if (_currentlength<_length) { 
_zerotext = "";
{
final int step9 = 1;
final int limit9 = (int) (_length-_currentlength);
// Runs once per missing character, adding one zero each pass. For 42 and 6 that is four passes.
for (_g = (int) (1) ; (step9 > 0 && _g <= limit9) || (step9 < 0 && _g >= limit9); _g = ((int)(0 + _g + step9)) ) {
_zerotext = _zerotext+"0";
 }
};
_stringtoreturn = _zerotext+BA.NumberToString(_x);
 }else {
_stringtoreturn = BA.NumberToString(_x);
 };
return _stringtoreturn;
}
/**
 * Works out the instalment and contract amounts for the customer's active 'Funeral Policies' debit
 * order and writes them onto that order. The premium is admin fee plus PreParlour over the
 * customer's in-progress policies. The debit order profile decides the fees and whether the
 * premium is carried by one order or split over two. _numberofperiods is numeric text giving the
 * instalment count.
 */
public String  _dodebitcalcs(long _customerid,String _numberofperiods) throws Exception{
long _doid = 0L;
long _mastergroup = 0L;
double _premium = 0;
SQL.ResultSetWrapper _rsprofile = null;
double _ldtloctotalforcontract_s1 = 0;
double _ldtloctotalforcontract_s2 = 0;
double _totalfeeforcontract = 0;
double _totalfeeforcontract_s1 = 0;
double _totalfeeforcontract_s2 = 0;
double _totalbasicpercontract_s1 = 0;
double _totalbasicpercontract_s2 = 0;
double _loclocaltotalforinstalment_s1 = 0;
double _loclocaltotalforinstalment_s2 = 0;
double _locbasicpermonth = 0;
double _locfeeperinstalment = 0;
double _loctotalforinstalment = 0;
double _loctotalforcontract = 0;
long _locdebitorderprofile = 0L;
double _loc_basic_1 = 0;
double _loc_basic_2 = 0;
double _loc_fee_1 = 0;
double _loc_fee_2 = 0;
String _loc_fttype_1 = "";
String _loc_fttype_2 = "";
long _locperiods = 0L;
double _loc_threshold = 0;
double _loctotalbasicpercontract = 0;
double _shares_split = 0;
double _shares_split_2 = 0;
List _xparam = null;
// This lookup is not inside a try. A customer id with no parseable MasterGroup makes the method
// throw to its caller.
_mastergroup = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_customerid))));
try {
// The PaymentPlan value is replaced at once by the next query. This lookup only makes the method
// return early when it fails.
_locdebitorderprofile = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult("select PaymentPlan from clcustomercategory where id="+BA.NumberToString(_mastergroup))));
 } 
       catch (Exception e42) {
			ba.setLastException(e42);
return "";
 };
try {
// The profile id comes from DebitOrderProfile of the customer's category. A missing or unparseable
// value returns without writing anything.
_locdebitorderprofile = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult("select DebitOrderProfile from clcustomercategory where id="+BA.NumberToString(_mastergroup))));
 } 
       catch (Exception e49) {
			ba.setLastException(e49);
return "";
 };
try {
// Only an order with DOStatus 1 created by 'Funeral Policies' is picked. When none exists _doid is
// 0 and the update below is skipped. _domandate deactivates older orders before inserting its new
// one, so the new order is the one found here.
_doid = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult(("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid)))));
 } 
       catch (Exception e54) {
			ba.setLastException(e54);_doid = (long) (0);
Common.LogImpl("712189727",BA.ObjectToString(Common.LastException(ba)),0);
 };
try {
// only update when a debit order exists
if (_doid>0) { 
// The profile row supplies NumberOfDebitOrders, DOType, the fee values, Threshold and the split
// percentages. With no row nothing is calculated or written.
_rsprofile = b4j.example.main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="+BA.NumberToString(_locdebitorderprofile));
if (_rsprofile.NextRow()) {
try {
_xparam = new List();
_xparam.Initialize();
_xparam.Add((Object)(_customerid));
// The premium is AdminFee plus PreParlour summed over the sub-policies of every 'In progress'
// policy of the customer. A failure, including the NULL sum when there are no such policies, sets
// it to 0.
_premium = Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",_xparam));
 } 
       catch (Exception e70) {
			ba.setLastException(e70);_premium = 0.0;
Common.LogImpl("712189757",BA.ObjectToString(Common.LastException(ba)),0);
 };
// A NumberOfDebitOrders of exactly 1 puts everything on share 1. Any other count, including 0,
// goes to the two-share branch.
if (_rsprofile.GetLong("NumberOfDebitOrders").longValue()==1L) { 
// single debit order: the whole premium goes on the first share
_loc_fttype_1 = "";
_loc_fee_1 = 0;
_locperiods = (long)(Double.parseDouble(_numberofperiods));
_loc_basic_1 = _premium;
_loc_basic_2 = 0;
_loc_fttype_2 = "";
_loc_fee_2 = 0;
// Fixed Cost takes FeeBasic as the fee, and Percentage takes FeeBasic percent of the premium. With
// a premium of 200 and FeeBasic 5, the fee is 5 or 10. Any other DOType leaves the fee at 0 and
// the fee type empty.
switch (BA.switchObjectToInt(_rsprofile.GetString("DOType"),"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_loc_fttype_1 = _rsprofile.GetString("DOType");
_loc_fee_1 = Double.parseDouble(_rsprofile.GetString("FeeBasic"));
 break; }
case 1: {
_loc_fttype_1 = _rsprofile.GetString("DOType");
_loc_fee_1 = _premium*Double.parseDouble(_rsprofile.GetString("FeeBasic"))/100.0;
 break; }
// Hybrid compares the premium with Threshold. Below it, the DOType_Below rule and FeeBelow apply;
// at or above it, DOType_Above and FeeAbove apply. With Threshold 150, a premium of 200 uses the
// Above pair, and a percentage FeeAbove of 4 gives a fee of 8.
case 2: {
_loc_threshold = Double.parseDouble(_rsprofile.GetString("Threshold"));
if (_premium<_loc_threshold) { 
_loc_fttype_1 = _rsprofile.GetString("DOType_Below");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rsprofile.GetString("FeeBelow"));
 break; }
case 1: {
_loc_fee_1 = _premium*Double.parseDouble(_rsprofile.GetString("FeeBelow"))/100.0;
 break; }
}
;
 }else {
_loc_fttype_1 = _rsprofile.GetString("DOType_Above");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rsprofile.GetString("FeeAbove"));
 break; }
case 1: {
_loc_fee_1 = _premium*Double.parseDouble(_rsprofile.GetString("FeeAbove"))/100.0;
 break; }
}
;
 };
 break; }
}
;
// Worked example for one share: premium 200, fee 10 and 12 periods give 2400 basic per contract,
// 210 per instalment, 120 fee per contract and 2520 per contract. Share 2 stays at 0 throughout.
_totalbasicpercontract_s1 = _loc_basic_1*_locperiods;
_totalbasicpercontract_s2 = _loc_basic_2*_locperiods;
_loclocaltotalforinstalment_s1 = _loc_fee_1+_loc_basic_1;
_loclocaltotalforinstalment_s2 = _loc_fee_2+_loc_basic_2;
_totalfeeforcontract_s1 = _loc_fee_1*_locperiods;
_totalfeeforcontract_s2 = _loc_fee_2*_locperiods;
_ldtloctotalforcontract_s1 = _loclocaltotalforinstalment_s1*_locperiods;
_ldtloctotalforcontract_s2 = _loclocaltotalforinstalment_s2*_locperiods;
// The combined columns add both shares. Basic per month is the whole premium in both branches.
_locbasicpermonth = _premium;
_loctotalbasicpercontract = _locbasicpermonth*_locperiods;
_locfeeperinstalment = _loc_fee_1+_loc_fee_2;
_loctotalforinstalment = _loclocaltotalforinstalment_s1+_loclocaltotalforinstalment_s2;
_totalfeeforcontract = _locfeeperinstalment*_locperiods;
_loctotalforcontract = _loctotalforinstalment*_locperiods;
 }else {
// premium split over two debit orders
_loc_fttype_1 = "";
_loc_fttype_2 = "";
_loc_fee_1 = 0;
_loc_fee_2 = 0;
// Split_s1 is the percentage carried by share 1, and share 2 takes the rest. A premium of 200 with
// Split_s1 60 gives 120 and 80.
_shares_split = _premium*Double.parseDouble(_rsprofile.GetString("Split_s1"))/100.0;
_shares_split_2 = _premium-_shares_split;
_locperiods = (long)(Double.parseDouble(_numberofperiods));
_loc_basic_1 = _shares_split;
_loc_basic_2 = _shares_split_2;
switch (BA.switchObjectToInt(_rsprofile.GetString("DOType"),"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_loc_fttype_1 = _rsprofile.GetString("DOType");
_loc_fttype_2 = _loc_fttype_1;
// Fixed Cost charges FeeBasic on each of the two orders, so a FeeBasic of 5 costs 10 per
// instalment in total.
_loc_fee_1 = Double.parseDouble(_rsprofile.GetString("FeeBasic"));
_loc_fee_2 = _loc_fee_1;
 break; }
case 1: {
_loc_fttype_1 = _rsprofile.GetString("DOType");
_loc_fttype_2 = _loc_fttype_1;
// Percentage fees are taken on the whole premium and scaled by each share's percentage from the
// profile. Premium 200, FeeBasic 5, Split_s1 60 and Split_s2 40 give fees of 6 and 4. Share 2 uses
// Split_s2 as read from the profile, not the remainder computed above.
_loc_fee_1 = _premium*Double.parseDouble(_rsprofile.GetString("FeeBasic"))/100.0*Double.parseDouble(_rsprofile.GetString("Split_s1"))/100.0;
_loc_fee_2 = _premium*Double.parseDouble(_rsprofile.GetString("FeeBasic"))/100.0*Double.parseDouble(_rsprofile.GetString("Split_s2"))/100.0;
 break; }
case 2: {
_loc_threshold = Double.parseDouble(_rsprofile.GetString("Threshold"));
// Hybrid tests each share against Threshold on its own, so one order can fall under the Below rule
// and the other under Above. Percentage fees here are taken on the share, not on the whole
// premium.
if (_shares_split<_loc_threshold) { 
_loc_fttype_1 = _rsprofile.GetString("DOType_Below");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rsprofile.GetString("FeeBelow"));
 break; }
case 1: {
_loc_fee_1 = _shares_split*Double.parseDouble(_rsprofile.GetString("FeeBelow"))/100.0;
 break; }
}
;
 }else {
_loc_fttype_1 = _rsprofile.GetString("DOType_Above");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rsprofile.GetString("FeeAbove"));
 break; }
case 1: {
_loc_fee_1 = _shares_split*Double.parseDouble(_rsprofile.GetString("FeeAbove"))/100.0;
 break; }
}
;
 };
if (_shares_split_2<_loc_threshold) { 
_loc_fttype_2 = _rsprofile.GetString("DOType_Below");
switch (BA.switchObjectToInt(_loc_fttype_2,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_2 = Double.parseDouble(_rsprofile.GetString("FeeBelow"));
 break; }
case 1: {
_loc_fee_2 = _shares_split_2*Double.parseDouble(_rsprofile.GetString("FeeBelow"))/100.0;
 break; }
}
;
 }else {
_loc_fttype_2 = _rsprofile.GetString("DOType_Above");
switch (BA.switchObjectToInt(_loc_fttype_2,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_2 = Double.parseDouble(_rsprofile.GetString("FeeAbove"));
 break; }
case 1: {
_loc_fee_2 = _shares_split_2*Double.parseDouble(_rsprofile.GetString("FeeAbove"))/100.0;
 break; }
}
;
 };
 break; }
}
;
// The same totals as in the single-order branch, now with both shares filled.
_totalbasicpercontract_s1 = _loc_basic_1*_locperiods;
_totalbasicpercontract_s2 = _loc_basic_2*_locperiods;
_loclocaltotalforinstalment_s1 = _loc_fee_1+_loc_basic_1;
_loclocaltotalforinstalment_s2 = _loc_fee_2+_loc_basic_2;
_totalfeeforcontract_s1 = _loc_fee_1*_locperiods;
_totalfeeforcontract_s2 = _loc_fee_2*_locperiods;
_ldtloctotalforcontract_s1 = _loclocaltotalforinstalment_s1*_locperiods;
_ldtloctotalforcontract_s2 = _loclocaltotalforinstalment_s2*_locperiods;
_locbasicpermonth = _premium;
_loctotalbasicpercontract = _locbasicpermonth*_locperiods;
_locfeeperinstalment = _loc_fee_1+_loc_fee_2;
_loctotalforinstalment = _loclocaltotalforinstalment_s1+_loclocaltotalforinstalment_s2;
_totalfeeforcontract = _locfeeperinstalment*_locperiods;
_loctotalforcontract = _loctotalforinstalment*_locperiods;
 };
// The parameters must follow the SET list: system user, today's date, the 20 computed values in
// column order, then _doid for the WHERE clause, 23 in all.
_xparam = new List();
_xparam.Initialize();
_xparam.Add((Object)(b4j.example.main._cssystemuserid));
_xparam.Add((Object)(b4j.example.functions._gettodaysdate()));
_xparam.Add((Object)(_loc_fttype_1));
_xparam.Add((Object)(_loc_fttype_2));
_xparam.Add((Object)(_loc_basic_1));
_xparam.Add((Object)(_loc_basic_2));
_xparam.Add((Object)(_loc_fee_1));
_xparam.Add((Object)(_loc_fee_2));
_xparam.Add((Object)(_loclocaltotalforinstalment_s1));
_xparam.Add((Object)(_loclocaltotalforinstalment_s2));
_xparam.Add((Object)(_totalbasicpercontract_s1));
_xparam.Add((Object)(_totalbasicpercontract_s2));
_xparam.Add((Object)(_totalfeeforcontract_s1));
_xparam.Add((Object)(_totalfeeforcontract_s2));
_xparam.Add((Object)(_ldtloctotalforcontract_s1));
_xparam.Add((Object)(_ldtloctotalforcontract_s2));
_xparam.Add((Object)(_locbasicpermonth));
_xparam.Add((Object)(_locfeeperinstalment));
_xparam.Add((Object)(_loctotalforinstalment));
_xparam.Add((Object)(_loctotalbasicpercontract));
_xparam.Add((Object)(_totalfeeforcontract));
_xparam.Add((Object)(_loctotalforcontract));
_xparam.Add((Object)(_doid));
b4j.example.main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET userid=?,F_Date=?, FeeType_s1 = ?, FeeType_s2 = ?, BasicPerInstalment_s1 = ?, BasicPerInstalment_s2 = ?, FeePerInstallment_s1 = ?, FeePerInstallment_s2 = ?, TotalForInstallment_s1 = ?, TotalForInstallment_s2 = ?, BasicPerContract_s1 = ?, BasicPerContract_s2 = ?, FeePerContract_s1 = ?, FeePerContract_s2 = ?, TotalForContract_s1 = ?, TotalForContract_s2 = ?, BasicPerInstalment = ?, FeePerInstallment = ?, TotalForInstallment = ?, BasicPerContract = ?, FeePerContract = ?, TotalForContract = ? WHERE (((id)=?));",_xparam);
 };
 };
 } 
       catch (Exception e435) {
			ba.setLastException(e435);
Common.LogImpl("712189937",BA.ObjectToString(Common.LastException(ba)),0);
 }
       finally {
// The profile cursor is closed even when a calculation or the update throws. _rsprofile is still
// null when no order exists.
if (_rsprofile != null) _rsprofile.Close();
 };
return "";
}
    /**
     * Folder under the app directory that holds uploaded signature images. _class_globals sets it.
     */
    public String _downloadfolder = "";


// Builds the debit order mandate document for a customer from its template, stores it as a policy file
// and a customer file, and returns the id of the newly created debit order.
public long _domandate(String _signaturefile,long _mainid,long _customerid,String _adminprofile,long _clientid,String _policyno,String _totalinstallments) throws Exception{
long _doid = 0L;
Map _vl2 = null;
// Today's date text with '-', '.', ' ' and ':' removed. It is the base of both RTF file names
// written below.
String _settodaysdate = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
List _thel = new List();
_thel.Initialize();
_thel.Add((Object)(_mainid));
_thel.Add((Object)("Do Mandate"));
// Existing policy files of type 'Do Mandate' for _mainid are removed first. The document stored
// later is typed 'DO Mandate' and linked to the customer's newest policy id.
_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?",_thel);
// Deactivating the customer's older 'Funeral Policies' orders before the insert leaves the new one
// as the only order with DOStatus 1. _dodebitcalcs and the debit order placeholders both pick up
// that row.
_main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid));
long _docountfordo;
try {
// The customer's existing order count (the +1 and -1 cancel out). A failed count falls back to 0.
_docountfordo = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="+BA.NumberToString(_customerid)))+1L-1L;
 } 
       catch (Exception e) {
			ba.setLastException(e);
_docountfordo = 0L;
anywheresoftware.b4a.keywords.Common.LogImpl("712124198",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
_thel.Initialize();
List _msglist = new List();
_msglist.Initialize();
_msglist.Add((Object)(_adminprofile));
_thel.Add((Object)(_adminprofile));
_thel.Add((Object)(_clientid));
// Total installments, admin profile and customer id, in the order of the placeholders
List _insertargs = new List();
_insertargs.Initialize();
_insertargs.Add((Object)(_totalinstallments));
_insertargs.Add((Object)(_adminprofile));
_insertargs.Add((Object)(_clientid));
// References are numbered from that count. With 3 earlier orders Ref_s1 is DO7 and Ref_s2 is DO8;
// with none they are DO1 and DO2. The other columns come from the customer's category, its debit
// order profile and its payment plan. If any join finds nothing, no row is inserted.
_main._sqdb.ExecNonQuery2(("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, ?, cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"+BA.NumberToString(_docountfordo*2L+1L)+"' AS Expr7, 'DO"+BA.NumberToString(_docountfordo*2L+2L)+"' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? "),_insertargs);
try {
// The new row is found again by the highest id for the admin profile and customer held in _thel
// (_adminprofile, then _clientid). If the insert selected no row, the parse fails and is logged, and the
// method goes on and returns 0.
_doid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",_thel));
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("712124217",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// Runs after the deactivation and the insert, so the new order receives the calculated amounts.
_dodebitcalcs(_customerid,_totalinstallments);
// The mandate template is found through the admin profile of the policy with the highest
// PaymentMethodID, then that profile's DOMandate document id. These lookups are outside any try,
// so a missing value throws out of the method.
long _adminprofileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="+BA.NumberToString(_customerid)));
long _mandatedocid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="+BA.NumberToString(_adminprofileid)));
_thel.Initialize();
_thel.Add((Object)(_mandatedocid));
String _documenttemplate = _main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?",_thel);
String _documentdescription = _main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?",_thel);
// Customer fields are read by _clientid, while the debit order query and the stored files below
// use _customerid.
SQL.ResultSetWrapper _readcursor = _main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="+BA.NumberToString(_clientid));
// Everything below runs only when the customer row for _clientid exists. That includes the debit
// order placeholders, the file writes and both stored copies. Without that row the method only
// returns the debit order id.
if (_readcursor.NextRow()) { 
String _previous;
int _i;
// Replace every <<<Column>>> placeholder with the customer's value
final int limitCustomer = _readcursor.getColumnCount()-1;
for (_i = 0 ; _i <= limitCustomer; _i++) {
// _previous holds the text before each replacement. A failure while reading or converting a value
// puts it back, so the template is left as it was.
_previous = _documenttemplate;
String _columnname = _readcursor.GetColumnName(_i);
try {
// Customer columns are replaced before the debit order columns. A placeholder that both queries
// supply, such as <<<id>>>, therefore gets the customer's value.
_documenttemplate = _documenttemplate.replace("<<<"+_columnname+">>>",_functions._checknull(_readcursor.GetString2(_i),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124255",BA.NumberToString(_i),0);
anywheresoftware.b4a.keywords.Common.LogImpl("712124256",_readcursor.GetColumnName(_i),0);
 };
 }
SQL.ResultSetWrapper _dda = _main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "+BA.NumberToString(_customerid)+" AND clcustomerdebitorders.DOStatus = 1");
if (_dda.NextRow()) { 
// Replace the debit order placeholders; the first instalment date is reduced to the date part
final int limitDebitOrder = _dda.getColumnCount()-1;
for (_i = 0 ; _i <= limitDebitOrder; _i++) {
_previous = _documenttemplate;
String _columnname = _dda.GetColumnName(_i);
// Only FirstInstalmentdate goes through _onlydate. Every other column is inserted as text, with
// _checknull supplying an empty string for missing values.
if ((_columnname).equals("FirstInstalmentdate") == false) { 
try {
_documenttemplate = _documenttemplate.replace("<<<"+_columnname+">>>",_functions._checknull(_dda.GetString2(_i),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124280",BA.NumberToString(_i),0);
anywheresoftware.b4a.keywords.Common.LogImpl("712124281",_dda.GetColumnName(_i),0);
 };
 }else {
try {
// The date format is a process-wide DateTime setting and stays yyyy-MM-dd after this method.
DateTime.setDateFormat("yyyy-MM-dd");
_documenttemplate = _documenttemplate.replace("<<<FirstInstalmentdate>>>",_functions._onlydate(_functions._checknull(_dda.GetString2(_i),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124290",BA.NumberToString(_i),0);
anywheresoftware.b4a.keywords.Common.LogImpl("712124291",_dda.GetColumnName(_i),0);
 };
 };
 }
 };
// The fixed placeholders are replaced after the row loops. Each replacement keeps the earlier text
// if its value cannot be produced.
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<DateNow>>>",_functions._onlydate(_functions._gettodaysdate()));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124306",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Shop>>>",main._csshopname);
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124317",BA.NumberToString(_i),0);
 };
// Signature placeholders are replaced with embedded RTF jpeg pictures
_previous = _documenttemplate;
try {
// The client signature is read from the download folder under the name in _signaturefile, and the
// others from fixed folders. An image that cannot be read leaves its placeholder in the text. The
// closing >>> stops <<<ClientSig>>> from matching inside <<<ClientSig1>>>.
_documenttemplate = _documenttemplate.replace("<<<ClientSig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_signaturefile)+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124329",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
// The second client signature and the representative and witness signatures come from fixed files:
// c1.jpg under C:/signatures/, and R.jpg, W1.jpg, W2.jpg and W3.jpg under C:/Signatures/.
_documenttemplate = _documenttemplate.replace("<<<ClientSig1>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/signatures/","c1.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124337",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<RepSignature>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","R.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124345",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Wit1Sig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","W1.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124353",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Wit2Sig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","W2.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124361",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Wit3Sig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","W3.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124369",BA.NumberToString(_i),0);
 };
try {
// The filled document goes to the temp folder first. That temp file is what gets read back into
// both database blobs.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirTemp(),_settodaysdate+".rtf",_documenttemplate);
try {
// A failure to create the client folder is swallowed so the copy below is still tried. A failed
// copy is swallowed too.
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"ClientDownloads/"+BA.NumberToString(_clientid)+"/Documents");
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/ClientDownloads/"+BA.NumberToString(_clientid)+"/Documents","Mandate"+_settodaysdate+".rtf",_documenttemplate);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
// The policy file is linked to the customer's highest policy id, found here.
long _lastpolicyid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="+BA.NumberToString(_customerid)));
DateTime.setDateFormat("yyyy-MM-dd");
String _stime = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
Map _vals = new Map();
_vals.Initialize();
_vals.Put((Object)("mainid"),(Object)(_lastpolicyid));
_vals.Put((Object)("f_Date"),(Object)(_stime));
_vals.Put((Object)("theTypeOfDocument"),(Object)("DO Mandate"));
_vals.Put((Object)("Description"),(Object)(_documentdescription));
// The new row's id is then taken as the highest id among the files for that policy.
_dbutils._insertsingle("clcustomerpolfiles",_vals,anywheresoftware.b4a.keywords.Common.True);
long _tempid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="+BA.NumberToString(_lastpolicyid)));
Map _mm = new Map();
_mm.Initialize();
String _newfilename2 = anywheresoftware.b4a.keywords.Common.File.getDirTemp()+"\\"+_settodaysdate+".rtf";
// _newfilename2 always contains a backslash, so this test always passes.
if ((_newfilename2).equals("") == false) { 
_mm.Put((Object)("Tag"),(Object)(_functions._cspathincbackslash(_newfilename2)));
new jstringfunctions();
_mm.Put((Object)("Text"),(Object)(_functions._csreturnfilenamefromfullname(_newfilename2)));
_vl2 = new Map();
_vl2.Initialize();
_vl2.Put((Object)("id"),(Object)(_tempid));
_vals = new Map();
_vals.Initialize();
_vals.Put((Object)("ThefileName"),(Object)("ApplicationForm_ "+_policyno+".rtf"));
_dbutils._updaterecord2("clcustomerpolfiles",_vals,_vl2);
try {
// The whole temp file is read into a byte array sized by File.Size and stored in TheFile. A read
// failure leaves the row with a name but no blob.
byte[] _ar = new byte[(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text")))))];
File.InputStreamWrapper _in = anywheresoftware.b4a.keywords.Common.File.OpenInput(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))));
_in.ReadBytes(_ar,(int) (0),(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))))));
_in.Close();
_main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="+BA.NumberToString(_tempid),anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_ar)}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 };
_vals.Clear();
// The customer-level copy is linked to _customerid and keeps the temp file name, unlike the policy
// file, which is named after the policy number.
_vals.Put((Object)("mainid"),(Object)(_customerid));
_vals.Put((Object)("f_Date"),(Object)(_stime));
_vals.Put((Object)("theTypeOfDocument"),(Object)("System Document"));
_vals.Put((Object)("Description"),(Object)(_documentdescription));
_dbutils._insertsingle("clcustomerfiles",_vals,anywheresoftware.b4a.keywords.Common.True);
// The customer copy is found again as the highest id for _customerid in clcustomerfiles, the same
// way as the policy copy.
_tempid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="+BA.NumberToString(_customerid)));
_vl2.Initialize();
_vl2.Put((Object)("id"),(Object)(_tempid));
Map _filevals = new Map();
_filevals.Initialize();
_filevals.Put((Object)("ThefileName"),_mm.Get((Object)("Text")));
_dbutils._updaterecord2("clcustomerfiles",_filevals,_vl2);
try {
byte[] _ar = new byte[(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text")))))];
File.InputStreamWrapper _in = anywheresoftware.b4a.keywords.Common.File.OpenInput(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))));
_in.ReadBytes(_ar,(int) (0),(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))))));
_in.Close();
_main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id="+BA.NumberToString(_tempid),anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_ar)}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("712124466",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 };
// _doid is 0 when the new order could not be found again.
return _doid;
}


/**
 * Resolves an auth key to a map of the agent's settings. A key that is a live session returns that
 * session's map. Otherwise _splitoutauth turns the key into userid and pwd, and the sales rep with
 * those credentials fills the map. An empty map means no agent was found or an error occurred.
 */
public Map _getagentdetails(String _authkey) throws Exception{
Map _agent = new Map();
try {
boolean _keyfound = false;
// look for the key among the live sessions first
final int limit4 = main._thelivesessions.getSize()-1;
for (int _i = 0; _i <= limit4; _i++) {
// Each session key is compared with the header value using equals. A match takes that session's
// map as the agent.
if (main._thelivesessions.GetKeyAt(_i).equals(_authkey)) {
_keyfound = true;
_agent = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) main._thelivesessions.Get(_authkey));
}
}
// not a live session: check the credentials against the sales reps table
if (!_keyfound) {
// The map returned here must carry userid and pwd for the query below. Those entries stay in the
// returned map beside the rep's fields.
_agent = functions._splitoutauth(_authkey);
List _param = new List();
_param.Initialize();
_param.Add(_agent.Get("userid"));
_param.Add(_agent.Get("pwd"));
// The credentials are bound as parameters, in the order UserID then UserPswd.
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",_param);
if (_rsobject.NextRow()) {
_agent.Put("Code",_rsobject.GetString("Code"));
_agent.Put("Description",_rsobject.GetString("Description"));
_agent.Put("csIDRep",_rsobject.GetString("id"));
// Missing flags get defaults through _checknull: No for the can-sell flags, Bundled, Fixed Term,
// Yes for canaddemployers, 0 for assignedclientcategory and 1 for both mandate counts.
_agent.Put("cansellcreditlife",functions._checknull(_rsobject.GetString("cansellcreditlife"),"No"));
_agent.Put("cansellvoluntarylife",functions._checknull(_rsobject.GetString("cansellvoluntarylife"),"No"));
_agent.Put("cansellstandalone",functions._checknull(_rsobject.GetString("cansellstandalone"),"No"));
_agent.Put("voluntarystandaloneorbundled",functions._checknull(_rsobject.GetString("voluntarystandaloneorbundled"),"Bundled"));
_agent.Put("voluntaryfixedtermorcontinous",functions._checknull(_rsobject.GetString("voluntaryfixedtermorcontinous"),"Fixed Term"));
_agent.Put("LoanFixedOrReducing",functions._checknull(_rsobject.GetString("LoanFixedOrReducing"),""));
_agent.Put("loanamountmethod",functions._checknull(_rsobject.GetString("loanamountmethod"),""));
// Cost and cover values are stored as numbers, with 0.0 when the column is not numeric.
_agent.Put("costperinstalmentstandalone",functions._checkdouble(_rsobject.GetString("costperinstalmentstandalone"),0.0));
_agent.Put("standaloncostfirstinst",functions._checkdouble(_rsobject.GetString("standaloncostfirstinst"),0.0));
_agent.Put("standaloncostsecondinst",functions._checkdouble(_rsobject.GetString("standaloncostsecondinst"),0.0));
_agent.Put("standaloncoverfirstinst",functions._checkdouble(_rsobject.GetString("standaloncoverfirstinst"),0.0));
_agent.Put("standaloncoversecondinst",functions._checkdouble(_rsobject.GetString("standaloncoversecondinst"),0.0));
_agent.Put("canaddemployers",functions._checknull(_rsobject.GetString("canaddemployers"),"Yes"));
_agent.Put("allpsuserinternal",functions._checknull(_rsobject.GetString("allpsuserinternal"),""));
_agent.Put("allpspwdinternal",functions._checknull(_rsobject.GetString("allpspwdinternal"),""));
_agent.Put("allpsmachineinternal",functions._checknull(_rsobject.GetString("allpsmachineinternal"),""));
_agent.Put("user_if","allps-ws");
_agent.Put("integrator","SampleIntegrator");
_agent.Put("product","SampleProduct");
_agent.Put("version","0.9.28");
_agent.Put("org_cd","YOUR_ORG_CD");
_agent.Put("branch_cd","YOUR_BRANCH_CD");
_agent.Put("allpsorg_cdexternal",functions._checknull(_rsobject.GetString("allpsorg_cdexternal"),""));
_agent.Put("allpsBranch_cdexternal",functions._checknull(_rsobject.GetString("allpsBranch_cdexternal"),""));
_agent.Put("allpsuserexternal",functions._checknull(_rsobject.GetString("allpsuserexternal"),""));
_agent.Put("allpspwdexternal",functions._checknull(_rsobject.GetString("allpspwdexternal"),""));
_agent.Put("assignedclientcategory",functions._checknull(_rsobject.GetString("assignedclientcategory"),"0"));
_agent.Put("allpsmachineexternal",functions._checknull(_rsobject.GetString("allpsmachineexternal"),""));
_agent.Put("AdvisorUnderSupervision",functions._checknull(_rsobject.GetString("UnderSupervision"),""));
_agent.Put("IncludeMandateManagement",functions._checknull(_rsobject.GetString("IncludeMandateManagement"),""));
_agent.Put("DefaultTrackingDays",functions._checknull(_rsobject.GetString("DefaultTrackingDays"),""));
_agent.Put("DefaultWeekendTracking",functions._checknull(_rsobject.GetString("DefaultWeekendTracking"),""));
_agent.Put("IsInitiationFeeUsed",functions._checknull(_rsobject.GetString("IsInitiationFeeUsed"),""));
_agent.Put("FeeAgregationPercent",functions._checknull(_rsobject.GetString("FeeAgregationPercent"),""));
_agent.Put("IncomeAndExpenceRequired",functions._checknull(_rsobject.GetString("IncomeAndExpenceRequired"),""));
_agent.Put("DefaultMandateCount",functions._checknull(_rsobject.GetString("DefaultMandateCount"),"1"));
_agent.Put("MaxMandateCount",functions._checknull(_rsobject.GetString("MaxMandateCount"),"1"));
}else {
// An empty map is the failure signal; _handle answers with the login error.
_agent.Clear();
}
// Closed only on the credential path; the session path opens no cursor.
_rsobject.Close();
}
}
catch (Exception e) {
// Any failure replaces whatever was gathered with a new empty map, which _handle treats as a
// failed login.
ba.setLastException(e);
_agent = new Map();
_agent.Initialize();
}
return _agent;
}
/**
 * Returns the next free reference: the prefix, a six-digit number, a space, then the first three
 * letters of the shop name and of the user name. Prefix CB, shop Main and user Admin give CB000042
 * MaiAdm. The counter is kept in clnumbers under a key such as CB_Mai_Adm and is set to the number
 * returned.
 */
public String _getnextref(String _tablename,String _formreferenceid) throws Exception{
List _param = new List();
_param.Initialize();
// Only the first three characters of the user and shop names enter the key and the reference, so
// names sharing those letters share one counter.
String _username = _ffs._left(main._csusername,3L);
String _usershop = _ffs._left(main._csshopname,3L);
long _nextnumber;
try {
_param.Add(_formreferenceid+"_"+_usershop+"_"+_username);
// With a counter row, the next number is curnum plus one. A missing row makes the parse fail and
// moves to the fallback.
_nextnumber = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",_param))+1L;
}
catch (Exception e) {
ba.setLastException(e);
// no counter yet: derive the next number from the last reference used in the table
long _suffixlen = _ffs._len(_username)+_ffs._len(_usershop);
List _likeparam = new List();
_likeparam.Initialize();
_likeparam.Add(_formreferenceid+"%"+_usershop+_username);
// The pattern is the prefix, a %, then the shop and user letters. The newest matching row by id is
// taken.
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery2(" select Reference as ref from "+_tablename+" where reference like ? order by id desc limit 1",_likeparam);
try {
if (_rsobject.NextRow()) {
long _reflen = _ffs._len(_rsobject.GetString("ref"));
// The number is cut out of the last reference. For CB000042 MaiAdm, 15 characters minus the 6
// suffix letters minus 3 leaves 6 characters from position 3, giving 42 and a next number of 43.
// With no matching reference the count starts at 1.
_nextnumber = (long) Double.parseDouble(_ffs._mid(_rsobject.GetString("ref"),3,(int) (_reflen-_suffixlen-3L)))+1L;
}else {
_nextnumber = 1L;
}
// The counter row is created here with the derived number, so later calls take the counter path.
main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values ("+BA.NumberToString(_nextnumber)+",?)",_param);
}
catch (Exception e1) {
ba.setLastException(e1);
// If the fallback itself fails, the number restarts at 1. The probe loop below still steps past
// references already in use.
_nextnumber = 1L;
}
}
// step the number until the reference is not yet used in the table
boolean _keepgoing = true;
while (_keepgoing) {
// Each pass tries one candidate, and an existing reference moves the number on by one. With
// CB000042 and CB000043 taken, a start of 42 ends at 44.
String _possibleref = _formreferenceid+_csleadzero(_nextnumber,6L)+" "+_usershop+_username;
List _data = new List();
_data.Initialize();
_data.Add(_possibleref);
try {
if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select count(id) from "+_tablename+" where Reference like ?",_data))>0L) {
_nextnumber += 1L;
}else {
_keepgoing = false;
}
}
catch (Exception e) {
ba.setLastException(e);
// A failed count stops the loop, and the current candidate is used as it is.
_keepgoing = false;
}
// This logs the last stored exception on every pass, whether or not this pass raised one.
Common.LogImpl("712517441",BA.ObjectToString(Common.LastException(ba)),0);
}
// The counter is set to the number actually returned, so the next call starts one above it.
main._sqdb.ExecNonQuery2("update clnumbers set curnum="+BA.NumberToString(_nextnumber)+" where numchk like ?",_param);
return _formreferenceid+_csleadzero(_nextnumber,6L)+" "+_usershop+_username;
}
/**
 * Entry point of the cancellation request. It authenticates the caller, reads and logs the JSON
 * body, checks ClientIdnumber and PolicyRefNumber, and marks the matching policy 'Policy
 * Cancelled'. Each handled outcome writes a JSON reply, and the method returns an empty string.
 */
public String _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
String _authkey;
try {
// Only the first Authorization header is used. A missing header throws and is answered with the
// login error, code 307.
String _authheader = BA.ObjectToString(_req.GetHeaders("Authorization").Get(0));
jstringfunctions _sf = new jstringfunctions();
// strip the scheme prefix from the header value
_authkey = _sf._mid(_authheader,7,(int) (_sf._len(_authheader)-6L));
}
catch (Exception e) {
ba.setLastException(e);
_returnloginerror("CancelPolicy","Auth",_resp);
return "";
}
Map _reply = new Map();
_reply.Initialize();
Map _agentdetails;
try {
_agentdetails = _getagentdetails(_authkey);
// An empty agent map gets the same login error as a thrown exception.
if (_agentdetails.getSize()<1) {
_returnloginerror("CancelPolicy","Auth",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnloginerror("CancelPolicy","Auth",_resp);
return "";
}
JSONParser _jsp = new JSONParser();
// The whole body is read as UTF-8 text. NextObject expects a single JSON object; anything else is
// answered with 'Json Body Missing' and reply_cd 400.
byte[] _body = Bit.InputStreamToBytes(_req.getInputStream().getObject());
_jsp.Initialize(Common.BytesToString(_body,0,_body.length,"UTF8"));
Map _json;
try {
_json = _jsp.NextObject();
Common.LogImpl("711796510",BA.ObjectToString(_json),0);
}
catch (Exception e) {
ba.setLastException(e);
_returnerror(_reply,"CancelPolicy","Json Body Missing",_resp);
return "";
}
String _folder = "/logs/CancelPolicies";
// The log name is the database's now() with '-', '.', ' ' and ':' removed. The log is written
// before the parameters are checked, so rejected requests are recorded too.
String _sdate = main._sqdb.ExecQuerySingleResult("select now()").replace("-","").replace(".","").replace(" ","").replace(":","");
File.MakeDir(File.getDirApp(),_folder);
// Creating the folder and writing the file are not inside a try. A failure here ends the request
// without a reply from this method.
File.WriteMap(File.getDirApp()+_folder,_sdate+".txt",_json);
String _clientidnumber;
try {
// A missing key, an empty value or an error reading it all give the same 'Parameter ClientIdnumber
// is missing!' reply with code 400.
if (!_json.ContainsKey("ClientIdnumber")) {
_returnparamertermissingerror(_reply,"CancelPolicy","ClientIdnumber",_resp);
return "";
}
_clientidnumber = BA.ObjectToString(_json.Get("ClientIdnumber"));
if (_clientidnumber.length()<1) {
_returnparamertermissingerror(_reply,"CancelPolicy","ClientIdnumber",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror(_reply,"CancelPolicy","ClientIdnumber",_resp);
return "";
}
String _policynumber;
try {
// PolicyRefNumber is checked the same way, with its own missing-parameter reply.
if (!_json.ContainsKey("PolicyRefNumber")) {
_returnparamertermissingerror(_reply,"CancelPolicy","PolicyRefNumber",_resp);
return "";
}
_policynumber = BA.ObjectToString(_json.Get("PolicyRefNumber"));
if (_policynumber.length()<1) {
_returnparamertermissingerror(_reply,"CancelPolicy","PolicyRefNumber",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror(_reply,"CancelPolicy","PolicyRefNumber",_resp);
return "";
}
// The JSON content type is set only from here on; the error replies above are written before it.
_resp.setContentType("application/json; charset=UTF8");
try {
try {
BA.ObjectToLongNumber(_agentdetails.Get("csIDRep"));
}
catch (Exception e) {
ba.setLastException(e);
}
_resp.setContentType("application/json; charset=UTF8");
List _idparam = new List();
_idparam.Initialize();
_idparam.Add(_clientidnumber);
// The customer is found by ID number. No match makes the parse fail, and the request is answered
// 'Activation Failed'.
long _customerid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idparam));
BA.ObjectToLongNumber(_agentdetails.Get("csIDRep"));
List _param = new List();
_param.Initialize();
_param.Add(_customerid);
_param.Add(_policynumber);
// The policy must belong to that customer and carry the given PolicyNumber. Only the first
// matching row is cancelled.
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.* FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.PolicyNumber = ?",_param);
if (_rsobject.NextRow()) {
// Cancelling sets CurrentStatus to 'Policy Cancelled' and PolicyActive to No, and adds an
// audit-trail entry.
_policyactionsupdatestatusonpolicy("Policy Cancelled",(long) Double.parseDouble(_rsobject.GetString("id")));
_reply.Put("reply_str","Success");
// Success carries reply_cd 207. The not-found and failure replies carry ResultCode 000 instead of
// reply_cd.
_reply.Put("reply_cd","207");
List _mykeys = new List();
_mykeys.Initialize();
_mykeys.Add(_reply.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString(2));
}else {
_reply.Put("reply_str","Policy not Found");
_reply.Put("ResultCode","000");
List _mykeys = new List();
_mykeys.Initialize();
_mykeys.Add(_reply.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString(2));
}
_rsobject.Close();
}
catch (Exception e) {
ba.setLastException(e);
_reply.Put("reply_str","Activation Failed");
_reply.Put("ResultCode","000");
List _mykeys = new List();
_mykeys.Initialize();
_mykeys.Add(_reply.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString(2));
}
return "";
}
/**
 * Must be called once before the other methods. It builds the BA and sets the field values.
 */
public String _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Returns whether the policy may count as activated. If its admin profile's WhenPolAccepted is
 * 'Approved By Underwriter', the accounting rules run and decide. Any other value gives true. No
 * row, or an exception from the lookup or the rules, gives false.
 */
public boolean _policyactionsactivatedbyunderwriter(long _customerpolicyid) throws Exception{
boolean _pa = false;
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery("SELECT clfuneralpolicyadminprofiles.WhenPolAccepted,clcustomers.id, clcustomers.Description FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = "+BA.NumberToString(_customerpolicyid));
try {
if (_rsobject.NextRow()) {
if (_rsobject.GetString("WhenPolAccepted").equals("Approved By Underwriter")) {
_pa = _policyrunactivatedrules(_customerpolicyid,(long) Double.parseDouble(_rsobject.GetString("id")),_rsobject.GetString("Description"));
}else {
_pa = true;
}
}
}
catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("712255246",BA.ObjectToString(Common.LastException(ba)),0);
}
return _pa;
}
/**
 * Translates a status request into policy columns, writes them to clcustomerpolicies by id, and
 * appends an audit-trail entry that records the requested text.
 */
public String _policyactionsupdatestatusonpolicy(String _statustoupdateto,long _customerpolicyid) throws Exception{
Map _mp = new Map();
_mp.Initialize();
switch (BA.switchObjectToInt(_statustoupdateto,"Policy Reinstated","Policy activated by Underwriter","Policy Cancelled","Policy Lapsed","Policy not taken Up")) {
case 0:
// Reinstatement is recorded as an underwriter activation plus policyreinstated Yes. CurrentStatus
// therefore reads 'Policy activated by Underwriter' while the audit trail records 'Policy
// Reinstated'.
_mp.Put("CurrentStatus","Policy activated by Underwriter");
_mp.Put("PolicyActive","Yes");
_mp.Put("policyreinstated","Yes");
break;
case 1:
_mp.Put("CurrentStatus","Policy activated by Underwriter");
_mp.Put("PolicyActive","Yes");
break;
// Cancelled and Lapsed keep their own text as CurrentStatus and set PolicyActive to No.
case 2:
case 3:
_mp.Put("CurrentStatus",_statustoupdateto);
_mp.Put("PolicyActive","No");
break;
case 4:
_mp.Put("CurrentStatus",_statustoupdateto);
_mp.Put("PolicyActive","No");
_mp.Put("policynottakenup","Yes");
break;
// Any other text becomes CurrentStatus as given and leaves PolicyActive untouched.
default:
_mp.Put("CurrentStatus",_statustoupdateto);
break;
}
Map _pkeys = new Map();
_pkeys.Initialize();
_pkeys.Put("id",_customerpolicyid);
dbutils._updaterecord2("clcustomerpolicies",_mp,_pkeys);
try {
// Only the active audit row is read. With none, the parse fails and the outer catch starts a new
// trail.
long _customerpolicyaudittrailid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_customerpolicyid)));
try {
// add the new audit state and close the previous one
List _param = new List();
_param.Initialize();
_param.Add(_statustoupdateto);
_param.Add(main._cssystemuserid);
_param.Add(main._csusername);
_param.Add(_customerpolicyaudittrailid);
// The new row copies the policy id, links back through PreviousStateID, takes the old row's Status
// as PreviousStatus and uses now() as its entry time. The parameters are, in order, the new
// status, the user id, the user name and the old row id.
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",_param);
_param.Clear();
_param.Add(_customerpolicyaudittrailid);
// The old row is closed after the new one is written, so its Status has already been copied. Its
// exit time is set to now().
main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",_param);
}
catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("712320816",BA.ObjectToString(Common.LastException(ba)),0);
}
}
catch (Exception e) {
ba.setLastException(e);
// no active audit entry yet: start the trail
List _param = new List();
_param.Initialize();
_param.Add(_customerpolicyid);
_param.Add(_statustoupdateto);
_param.Add(main._cssystemuserid);
_param.Add("System User");
// A first entry records PreviousStateID 0, PreviousStatus 'Nothing' and the user name 'System
// User'.
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",_param);
}
return "";
}
    
   
	
/**
 * Posts the accounting for an activated policy according to three Yes/No flags on its admin
 * profile, and marks the policy active if every posting check passes. Journal lines are built
 * under one tblgeneraljournal header and allocated to main._csshopname. They are then expanded
 * into ledger rows inside a transaction that commits only when debits equal credits. Returns false
 * when no profile row is found or a balance check or posting fails.
 */
public boolean  _policyrunactivatedrules(long _policyid,long _customerid,String _customername) throws Exception{
boolean _succ = true;
boolean _journalcreated = false;
long _journalid = 0L;
double _premiumtotal = 0;
String _nowvalue = "";
String _refnobatch = "";
List _params = null;
SQL.ResultSetWrapper _rs = null;
try {
    main._sqdb.ExecQuerySingleResult("select PolicyApplicationBatchId from clcustomerpolicies where id="+BA.NumberToString(_policyid));
} catch (Exception ex) {
    ba.setLastException(ex);
}
try {
    _checkdouble(main._sqdb.ExecQuerySingleResult("select repatAmount from tblversion"),0.0);
} catch (Exception e7) {
    ba.setLastException(e7);
    Common.LogImpl("712386327",BA.ObjectToString(Common.LastException(ba)),0);
}
_params = new List();
_params.Initialize();
_params.Add(_policyid);
// The policy's admin profile decides which of the three rules below run. Their order matters: the
// inter-account transfer reads the premium total and time stamp that the premium rule leaves
// behind.
_rs = main._sqdb.ExecQuery2("SELECT clfuneralpolicyadminprofiles.AccRaiseRiskPremium,clfuneralpolicyadminprofiles.AccRaisePremium,clfuneralpolicyadminprofiles.AccRunInterAccount FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id WHERE clcustomerpolicies.id=?"
,_params);
if (_rs.NextRow()) {
_params = new List();
_params.Initialize();
if ((_rs.GetString("AccRaiseRiskPremium")).equals("Yes")) {
 // the journal header is created only once, by the first rule that needs it
 if (!_journalcreated) {
 DateTime.setDateFormat("yyyy-MM-dd");
 String _datevalue = DateTime.Date(DateTime.getNow());
 _nowvalue = _datevalue + " " + DateTime.Time(DateTime.getNow());
 // The CB reference also becomes the SourceDocRef of every ledger row, which is how the final
 // balance check finds them.
 _refnobatch = _getnextref("tblgeneraljournal","CB");
 Map _mp = new Map();
 _mp.Initialize();
 _mp.Put("ShopId",main._csshopid);
 _mp.Put("Processed",0);
 _mp.Put("JournalType","CashBook");
 _mp.Put("userid",main._cssystemuserid);
 _mp.Put("Reference",_refnobatch);
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("DPeriod",main._cscurrentperiod);
 _mp.Put("contradrcr","Debit");
 _mp.Put("Allocate","Shop");
 _mp.Put("contraaccountid",0);
 _mp.Put("contraaccount","");
 dbutils._insertsingle("tblgeneraljournal",_mp,true);
 // The header id is read back as the highest id for the system user. The posting step later reads
 // it the same way.
 _journalid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(main._cssystemuserid))));
 _journalcreated = true;
 }
 _params.Add("Expence raised for Policy. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // Expense line for the funeral policy supplier: Debit 0 and Credit PreAdministrator per
 // sub-policy, with the policy type's expense account as contra and jrntype S. The parameters are
 // the description, the policy id and the journal id.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines ( AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype ) \tSelect tblversion.FuneralPolSupplierID, tblgeneraljournal.id, tblversion.FuneralPolSupplierName,?, 0 AS dd, clpolicytypes.PreAdministrator, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.ExpenceAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty \tFROM tblgeneraljournal, ((tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id) INNER JOIN claccounts ON clpolicytypes.ExpenceAccountID = claccounts.id, (tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id) INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id \tWHERE (((clcustomerpolicies.id)=?) And ((tblgeneraljournal.id)=?)); \t"
 ,_params);
 _params.Clear();
 _params.Add("Repatriation premium paid to underwriter. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // Repatriation line, credited with tblversion.repatAmount, for each sub-policy whose type has
 // repatYesNo Yes. The contra is the account whose Code equals repatExpenseAccount.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT tblversion.repatSupplierId, tblgeneraljournal.id, tblversion.repatSupplier, ?, 0 AS dd, tblversion.repatAmount, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty FROM tblgeneraljournal, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.repatSupplierId = clsuppliers.id INNER JOIN claccounts ON tblversion.repatExpenseAccount = claccounts.Code WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ? AND clpolicytypes.repatYesNo LIKE 'Yes'\t"
 ,_params);
}
if ((_rs.GetString("AccRaisePremium")).equals("Yes")) {
 if (!_journalcreated) {
 DateTime.setDateFormat("yyyy-MM-dd");
 String _datevalue = DateTime.Date(DateTime.getNow());
 _nowvalue = _datevalue + " " + DateTime.Time(DateTime.getNow());
 _refnobatch = _getnextref("tblgeneraljournal","CB");
 Map _mp = new Map();
 _mp.Initialize();
 _mp.Put("ShopId",main._csshopid);
 _mp.Put("Processed",0);
 _mp.Put("JournalType","CashBook");
 _mp.Put("userid",main._cssystemuserid);
 _mp.Put("Reference",_refnobatch);
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("DPeriod",main._cscurrentperiod);
 _mp.Put("contradrcr","Debit");
 _mp.Put("Allocate","Shop");
 _mp.Put("contraaccountid",0);
 _mp.Put("contraaccount","");
 dbutils._insertsingle("tblgeneraljournal",_mp,true);
 _journalid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(main._cssystemuserid))));
 _journalcreated = true;
 }
 _params.Clear();
 _params.Add("Income raised for Policy. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // Income line on the customer account. The column list names Credit before Debit, so Credit gets
 // 0 and Debit gets PreParlour. The line has jrntype C and uses the policy type's income account
 // as contra.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.PreParlour, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.IncomeAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id INNER JOIN claccounts ON clpolicytypes.IncomeAccountID = claccounts.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?"
 ,_params);
 _params.Clear();
 _params.Add("Policy Admin fee raised for Policy. Client "+_customername);
 _params.Add(_policyid);
 _params.Add(_journalid);
 // Admin fee line, also a customer debit, using AdminFee. Its VAT type and contra account come
 // from tblversion's admin fee settings.
 main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.AdminFee, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.AdminFeeVatAccount = clvattpes.id INNER JOIN claccounts ON tblversion.AdminFeeAccount = claccounts.Code, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?"
 ,_params);
 _params.Clear();
 _params.Add(_journalid);
 _params.Add(_policyid);
 try {
 // The premium total sums clpolicytypes.PreParlour over the policy's sub-policies. A failed sum
 // leaves 0, which later skips the inter-account transfer. The parameters go journal id first,
 // then policy id.
 _premiumtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT Sum(clpolicytypes.PreParlour) AS tot FROM tblgeneraljournal, (tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id     WHERE (((tblgeneraljournal.id)=?) And ((clcustomerpolicies.id)=?));     "
 ,_params));
 } catch (Exception e203) {
 ba.setLastException(e203);
 _premiumtotal = 0;
 }
}
if ((_rs.GetString("AccRunInterAccount")).equals("Yes")) {
 boolean _transferopen = false;
 try {
 // The transfer needs a non-cash policy and a positive premium total, and only the AccRaisePremium
 // rule sets that total. When it is set, _nowvalue, used as the transfer date, is already filled
 // too.
 if (!main._sqdb.ExecQuerySingleResult("select PaymentMethod from clcustomerpolicies where id="+BA.NumberToString(_policyid)).equals("Cash Policy") && _premiumtotal>0) {
 _params.Clear();
 // Everything from drawing the reference to the payment record runs inside this transaction.
 // _transferopen tells the catch whether a rollback is still owed.
 main._sqdb.BeginTransaction();
 _transferopen = true;
 // The CT reference is drawn inside the transaction, so its counter update is rolled back together
 // with the transfer.
 String _ref = _getnextref("tblcustomerinteraccounttransfers","CT");
 Map _mp = new Map();
 _mp.Initialize();
 _mp.Put("ShopId",main._csshopid);
 _mp.Put("userid",main._cssystemuserid);
 _mp.Put("Reference",_ref);
 DateTime.setDateFormat("yyyy-MM-dd");
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("DPeriod",main._cscurrentperiod);
 _mp.Put("CustomerID",_customerid);
 _mp.Put("CustomerName",_customername);
 _mp.Put("Description","Policy charged to Client");
 _mp.Put("processed",0);
 _mp.Put("AccountFrom","Transactional Account");
 _mp.Put("AccountTo","Funeral Policy Account");
 // The amount is the premium total passed through text and _checkdouble.
 _mp.Put("Amount",_checkdouble(BA.NumberToString(_premiumtotal),0.0));
 // Null or "null" values are left out of the insert.
 Map _mptrimmed = _trimmapofnulls(_mp);
 dbutils._insertsingle("tblcustomerinteraccounttransfers",_mptrimmed,false);
 String _shopid = BA.NumberToString(main._csshopid);
 // The transfer id is the highest unprocessed id for this shop and user, read right after the
 // insert.
 long _transid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from tblcustomerinteraccounttransfers where shopid="+_shopid+" and userid="+BA.NumberToString(main._cssystemuserid)+" and Processed=0")));
 _params.Add(_transid);
 // The first leg debits the customer's AccountFrom sub-account with the amount, and the second leg
 // credits AccountTo. Both legs carry DRCR 'CR' and the CT reference.
 main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountFrom, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 "
 ,_params);
 main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, cRAmount, dRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountTo, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 "
 ,_params);
 Map _mpprocessed = new Map();
 _mpprocessed.Initialize();
 _mpprocessed.Put("Processed",1);
 Map _lo = new Map();
 _lo.Initialize();
 _lo.Put("id",_transid);
 // The transfer is flagged processed before the balance check, and a rollback reverts that flag
 // with the rest.
 dbutils._updaterecord2("tblcustomerinteraccounttransfers",_mpprocessed,_lo);
 double _drtotal;
 try {
 // Sums over clcustomertransactions for this reference. Both legs carry the same amount on
 // opposite sides, such as 250 against 250. A failed sum counts as 0.
 _drtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from clcustomertransactions where AccountCode>0 and SourceDocRef=?",Common.ArrayToList(new Object[]{_ref})));
 } catch (Exception e194) {
 ba.setLastException(e194);
 _drtotal = 0;
 }
 double _crtotal;
 try {
 _crtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from clcustomertransactions where AccountCode>0 and  SourceDocRef=?",Common.ArrayToList(new Object[]{_ref})));
 } catch (Exception e199) {
 ba.setLastException(e199);
 _crtotal = 0;
 }
 // the transfer is only committed when its debits and credits balance
 if (_drtotal==_crtotal) {
 _mp.Clear();
 DateTime.setDateFormat("yyyy-MM-dd");
 _mp.Put("F_Date",_nowvalue);
 _mp.Put("policyid",_policyid);
 _mp.Put("JournalRef",_refnobatch);
 _mp.Put("Amount",_checkdouble(BA.NumberToString(_premiumtotal),0.0));
 _mp.Put("Paid","No");
 _mp.Put("CashBackDone","No");
 _mp.Put("AgentCommPaid","No");
 _mp.Put("Reversed","No");
 _mp.Put("UnpaidCycleActive","No");
 // A journal payment row records the premium against the policy with the CB journal reference, and
 // every status flag is set to No.
 dbutils._insertsingle("clcustomerpoliciesjournalpayments",_mp,false);
 main._sqdb.TransactionSuccessful();
 _transferopen = false;
 } else {
 // An unbalanced transfer is rolled back and makes the method return false.
 main._sqdb.Rollback();
 _transferopen = false;
 _succ = false;
 }
 }
 } catch (Exception e227) {
 ba.setLastException(e227);
 Common.LogImpl("712386582",BA.ObjectToString(Common.LastException(ba)),0);
 // An exception rolls back only if the transaction was begun. It does not change _succ.
 if (_transferopen) main._sqdb.Rollback();
 }
}
// Posting runs only when one of the two raise rules created a journal.
if (_journalcreated) {
 long _lastjournalid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(main._cssystemuserid))));
 SQL.ResultSetWrapper _rs1 = main._sqdb.ExecQuery("select * from \ttblgeneraljournallines where JournalID="+BA.NumberToString(_lastjournalid));
 while (_rs1.NextRow()) {
 long _journallineid = (long)(Double.parseDouble(_rs1.GetString("id")));
 // Every line of the journal is allocated entirely to main._csshopname through the Shop mode. The
 // side follows from which of Debit and Credit is larger.
 _changeallocations(_journallineid,false,"Shop",Double.parseDouble(_rs1.GetString("Debit")),
 Double.parseDouble(_rs1.GetString("Credit")),
 (long)(Double.parseDouble(_rs1.GetString("AccountID"))),_rs1.GetString("jrnType"));
 }
 try {
 // Ledger rows are written by journal type: G lines post to general accounts, S lines to the
 // supplier ledger and accounts, and C lines to the customer ledger and accounts. Each statement
 // takes the journal id as its only parameter.
 main._sqdb.BeginTransaction();
 _params.Clear();
 _params.Add(_lastjournalid);
 // G, contra account: the column list puts CRAmount before DRAmount, so the line's debit lands as
 // a credit on the contra account, gross of VAT.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G' ;  "
 ,_params);
 // G, line account: the amount net of VAT. The VAT share of a gross amount is amount × rate /
 // (rate + 100), so 115 at rate 15 gives 15 VAT and 100 net.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G'; "
 ,_params);
 // G, VAT: the VAT share is posted, on the same side as the line, to every account whose
 // FinancialCat is Vat.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='G'; "
 ,_params);
 // S: the gross amounts go, on the line's own side, to every account with FinancialCat Suppliers,
 // as well as to the supplier ledger below.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Suppliers' and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 // S, supplier ledger: the supplier named by AccountID gets the gross amounts.
 main._sqdb.ExecNonQuery2("INSERT INTO clsuppliertransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 // S, contra: net amounts with the sides swapped. Together with the VAT rows below, a gross 115
 // credit on the supplier side is matched by 100 on the contra and 15 on VAT.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 // S, VAT: the VAT share with the sides swapped, so it opposes the supplier control posting.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='S'; "
 ,_params);
 // C: the gross amounts go, on the line's side, to every account with FinancialCat Customers.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Customers' and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 // C, customer ledger: gross amounts under the sub-account 'Funeral Policy Account', the same name
 // the transfer uses as AccountTo.
 main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending,subaccount, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn,'Funeral Policy Account', tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 // C, contra: the income or fee account takes the net amount on the opposite side.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 // C, VAT: the VAT share on the opposite side. A premium debit of 115 at 15 percent thus posts a
 // 115 debit to Customers against credits of 100 and 15.
 main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='C'; "
 ,_params);
 Map _map = new Map();
 _map.Initialize();
 _map.Put("ID",_lastjournalid);
 double _drtotal;
 try {
 // Both totals cover only claccountstransactions rows with this journal's reference and
 // AccountCode above 0. Supplier and customer ledger rows are not counted.
 _drtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from claccountstransactions where AccountCode>0 and SourceDocRef=?",Common.ArrayToList(new Object[]{_refnobatch})));
 } catch (Exception e260) {
 ba.setLastException(e260);
 _drtotal = 0;
 }
 double _crtotal;
 try {
 _crtotal = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from claccountstransactions where AccountCode>0 and  SourceDocRef=?",Common.ArrayToList(new Object[]{_refnobatch})));
 } catch (Exception e265) {
 ba.setLastException(e265);
 _crtotal = 0;
 }
 // the journal is only marked processed when its debits and credits balance
 if (_drtotal==_crtotal) {
 Map _map1 = new Map();
 _map1.Initialize();
 _map1.Put("Processed",1);
 Map _map2 = new Map();
 _map2.Initialize();
 _map2.Put("id",_lastjournalid);
 // A balanced posting marks the journal Processed and commits; an unbalanced one rolls back the
 // ledger rows and returns false. The header, lines and allocations were written before
 // BeginTransaction, so they stay either way, with Processed still 0 after a rollback.
 dbutils._updaterecord2("tblgeneraljournal",_map1,_map2);
 main._sqdb.TransactionSuccessful();
 } else {
 main._sqdb.Rollback();
 _succ = false;
 }
 } catch (Exception e246) {
 ba.setLastException(e246);
 // Any exception during posting rolls back the ledger rows and fails the activation.
 main._sqdb.Rollback();
 _succ = false;
 }
}
// The policy is activated only when no balance check failed and posting raised no exception. An
// exception caught by the inter-account rule undoes the transfer but does not block activation.
if (_succ) {
 main._sqdb.ExecNonQuery("update clcustomerpolicies set PolicyActive='Yes' where ID="+BA.NumberToString(_policyid));
}
} else {
// With no admin profile row for the policy, nothing is posted and false is returned.
_succ = false;
}
return _succ;
}

/**
 * Fills the admin profile's application form template for a policy and stores it as the policy's
 * 'System Document'. Placeholders are replaced section by section, with unused numbered slots
 * blanked: customer, main policy, members by stage, policies (pp), covers (pc/Pc), beneficiaries
 * (pb) and the latest AVS check (avs). Totals, date, shop and signature follow. The result is
 * written to the temp and client folders and read back into a blob.
 */
public String  _policysysdocumentcreate(long _documentcartegory,String _signaturefile,long _customerid,long _policyid,String _clientidnumber) throws Exception{
String _rtfwithinsert = "";
Map _updatefields = null;
Map _wherefields = null;
double _thecommtobepaid = 0;
long _callclid = 0L;
String _filelength = "";
String _templatesdir = "";
String _shortfilename = "";
String _contractnumber = "";
SQL.ResultSetWrapper _rstable = null;
String _catname = "";
int _index = 0;
String _cc = "";
int _i = 0;
long _polfileid = 0L;
int _x = 0;
long _movealong = 0L;
long _placeholderid = 0L;
String _strinsertstatement = "";
Object _trw = null;
Object _tsw = null;
String _remark = "";
String _thecategory = "";
Object _alist = null;
Object _aentity = null;
long _thepayid = 0L;
Object _ent = null;
Object _processes = null;
String _origfilename = "";
_shortfilename = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
List _pars = new List();
_pars.Initialize();
_pars.Add(_policyid);
_pars.Add("System Document");
// Earlier system documents of this policy are removed, so repeated calls do not pile up forms for
// it.
_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?",_pars);
new b4j.example.jstringfunctions();
long _masterpolicyid = 0L;
double _totalpremium = 0;
long _thepolicyvalues = 0L;
String _paymethodid = "";
String _notes = "";
String _paymentmethodid = _main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="+BA.NumberToString(_policyid));
// With no PaymentMethodID nothing is generated or stored, though the delete above has already run.
if (_paymentmethodid != null && (_paymentmethodid).equals("") == false) { 
long _paymentmethodidid = (long) (Double.parseDouble(_paymentmethodid));
String _rtf = "";
List _queryargs = new List();
_queryargs.Initialize();
_queryargs.Add(_paymentmethodid);
// the template holds <<<placeholder>>> fields that are filled from the queries below
_rtfwithinsert = _main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",_queryargs);
String _descriptiontext = "ProFormaApplicationForm";
String _originaltemplate = _rtfwithinsert;
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_customerid);
SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",_queryargs);
if (_rs.NextRow()) {
String _fix = "";
final int limit1 = _rs.getColumnCount()-1;
// Customer columns are replaced first. A replacement removes its placeholder, so a name that a
// later query also returns, such as Description, keeps the customer's value.
for (_index = 0;_index <= limit1 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>",_functions._checknull(_rs.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058672",BA.NumberToString(_index),0);
Common.LogImpl("712058673",_rs.GetColumnName(_index),0);
 };
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_policyid);
// Main policy row: sub-policy stage 2 joined with member stage 1 and the sales rep. Only its first
// row fills placeholders and supplies the master policy id for the queries below. With no row the
// master id stays 0, and those queries find nothing.
_rstable = _main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",_queryargs);
if (_rstable.NextRow()) {
String _astage = "";
_masterpolicyid = (long) (Double.parseDouble(_rstable.GetString("MasterPolicyID")));
final int limit2 = _rstable.getColumnCount()-1;
for (_index = 0;_index <= limit2 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rstable.GetColumnName(_index);
// InceptionDate, EffectiveDate and DateOfBirth are reduced to the date part by _onlydate; other
// columns go in as text.
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>",_functions._onlydate(_functions._checknull(_rstable.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>",_functions._checknull(_rstable.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058704",BA.NumberToString(_index),0);
Common.LogImpl("712058705",_rstable.GetColumnName(_index),0);
 };
       break;
}
 }
double _mainpremium = _totalpremium+_functions._checkdouble(_rstable.GetString("Premium"),0.0);
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
// All members of the master policy, with their stage's cover and premium. The left joins keep
// members whose stage has no sub-policy.
SQL.ResultSetWrapper _rsmembers = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",_queryargs);
// member fields are keyed by column name followed by the member's stage
while (_rsmembers.NextRow()) {
String _blank = "";
// Member placeholders take the stage as a suffix, such as <<<Surname3>>> for stage 3. The closing
// >>> keeps <<<Surname3>>> from matching <<<Surname30>>>.
String _astage = _rsmembers.GetString("Stage");
final int limit3 = _rsmembers.getColumnCount()-1;
for (_index = 0;_index <= limit3 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsmembers.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+_astage+">>>",_functions._onlydate(_functions._checknull(_rsmembers.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
{
String _keytosearch = _ky+_astage;
try {
// Values read as the text "null" are skipped, leaving that placeholder for the blanking pass
// below.
if ((_rsmembers.GetString2(_index)).equals("null") == false) { 
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_keytosearch+">>>",_functions._checknull(_rsmembers.GetString2(_index),""));
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058743",BA.NumberToString(_index),0);
Common.LogImpl("712058744",_rsmembers.GetColumnName(_index),0);
 };
}
       break;
}
 }
 }
// Second member query whose column names drive the blanking pass; its values are not placed in the
// text.
SQL.ResultSetWrapper _rsclear = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",_queryargs);
// remove the placeholders of stages 30 to 160 that were not filled
if (_rsclear.NextRow()) {
String _blank = "";
// Blanks every column-plus-stage placeholder for stages 30 to 160 that is still in the text;
// stages below 30 are not blanked. This runs only when the query finds at least one row.
for (_i = 30;_i <= 160 ;_i++) {
String _inttostring = BA.NumberToString(_i);
final int limit4 = _rsclear.getColumnCount()-1;
for (_index = 0;_index <= limit4 ;_index++) {
String _temprtf = _rtfwithinsert;
String _ky = _rsclear.GetColumnName(_index)+_inttostring;
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
Common.LogImpl("712058766",BA.NumberToString(_index),0);
Common.LogImpl("712058767",_rsclear.GetColumnName(_index),0);
 };
 }
 }
 }
double _policiespremium = 0;
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
SQL.ResultSetWrapper _rstableonlypolicies = _main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",_queryargs);
// Policy rows are numbered from 1, so the first row fills <<<ppCode1>>>, <<<ppPremium1>>> and so
// on.
long _ppindex = 1L;
while (_rstableonlypolicies.NextRow()) {
String _blank = "";
final int limit5 = _rstableonlypolicies.getColumnCount()-1;
for (_index = 0;_index <= limit5 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rstableonlypolicies.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<pp"+_ky+BA.NumberToString(_ppindex)+">>>",_functions._onlydate(_functions._checknull(_rstableonlypolicies.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pp"+_ky+BA.NumberToString(_ppindex)+">>>",_functions._checknull(_rstableonlypolicies.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058803",BA.NumberToString(_index),0);
Common.LogImpl("712058804",_rstableonlypolicies.GetColumnName(_index),0);
 };
       break;
}
 }
_ppindex = _ppindex+1;
// The premiums of all rows are summed for <<<TotalPremium>>>, and a non-numeric premium adds 0.
_policiespremium = _policiespremium+_functions._checkdouble(_rstableonlypolicies.GetString("Premium"),0.0);
 }
// remove the placeholders of the following policy numbers that were not filled
for (_i = 0;_i <= 10 ;_i++) {
String _blank = "";
// The eleven slots after the last filled one are blanked. With 2 policies, slots 3 to 13 are
// cleared, and slots beyond that stay in the text.
final int limit6 = _rstableonlypolicies.getColumnCount()-1;
for (_index = 0;_index <= limit6 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = "pp"+_rstableonlypolicies.GetColumnName(_index)+BA.NumberToString(_ppindex);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058822",BA.NumberToString(_index),0);
Common.LogImpl("712058823",_rstableonlypolicies.GetColumnName(_index),0);
 };
 }
_ppindex = _ppindex+1;
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
// Covers per member and sub-cover; rows without a surname are excluded.
SQL.ResultSetWrapper _rscovers = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",_queryargs);
long _pcindex = 1L;
// cover fields are written both as <<<pc...>>> and <<<Pc...>>>
while (_rscovers.NextRow()) {
String _blank = "";
final int limit7 = _rscovers.getColumnCount()-1;
for (_index = 0;_index <= limit7 ;_index++) {
String _temprtf = _rtfwithinsert;
String _ky = _rscovers.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
String _rtfpcfilled = _rtfwithinsert.replace("<<<pc"+_ky+BA.NumberToString(_pcindex)+">>>",_functions._onlydate(_functions._checknull(_rscovers.GetString2(_index),"")));
// Each value fills both spellings of the placeholder, such as <<<pcCoverAmount1>>> and
// <<<PcCoverAmount1>>>.
_rtfwithinsert = _rtfpcfilled.replace("<<<Pc"+_ky+BA.NumberToString(_pcindex)+">>>",_functions._onlydate(_functions._checknull(_rscovers.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
 } 
       break;
default:
try {
String _rtfpcfilled = _rtfwithinsert.replace("<<<pc"+_ky+BA.NumberToString(_pcindex)+">>>",_functions._checknull(_rscovers.GetString2(_index),""));
_rtfwithinsert = _rtfpcfilled.replace("<<<Pc"+_ky+BA.NumberToString(_pcindex)+">>>",_functions._checknull(_rscovers.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
Common.LogImpl("712058856",BA.NumberToString(_index),0);
Common.LogImpl("712058857",_rscovers.GetColumnName(_index),0);
 };
       break;
}
 }
_pcindex = _pcindex+1;
 }
// Fourteen cover slots after the last filled one are blanked, in both spellings.
for (_i = 0;_i <= 13 ;_i++) {
String _blank = "";
final int limit8 = _rscovers.getColumnCount()-1;
for (_index = 0;_index <= limit8 ;_index++) {
String _temprtf = _rtfwithinsert;
String _ky = _rscovers.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pc"+_ky+BA.NumberToString(_pcindex)+">>>","").replace("<<<Pc"+_ky+BA.NumberToString(_pcindex)+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
Common.LogImpl("712058874",BA.NumberToString(_index),0);
Common.LogImpl("712058875",_rscovers.GetColumnName(_index),0);
 };
 }
_pcindex = _pcindex+1;
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
// Beneficiaries are the members with a stage from 140 to 149 and a surname. They are numbered from
// 1 as pb slots, and the eleven slots after the last are blanked.
SQL.ResultSetWrapper _rsbeneficiaries = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",_queryargs);
long _pbindex = 1L;
while (_rsbeneficiaries.NextRow()) {
String _blank = "";
final int limit9 = _rsbeneficiaries.getColumnCount()-1;
for (_index = 0;_index <= limit9 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsbeneficiaries.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<pb"+_ky+BA.NumberToString(_pbindex)+">>>",_functions._onlydate(_functions._checknull(_rsbeneficiaries.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pb"+_ky+BA.NumberToString(_pbindex)+">>>",_functions._checknull(_rsbeneficiaries.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058907",BA.NumberToString(_index),0);
Common.LogImpl("712058908",_rsbeneficiaries.GetColumnName(_index),0);
 };
       break;
}
 }
_pbindex = _pbindex+1;
 }
for (_i = 0;_i <= 10 ;_i++) {
String _blank = "";
final int limit10 = _rsbeneficiaries.getColumnCount()-1;
for (_index = 0;_index <= limit10 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsbeneficiaries.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pb"+_ky+BA.NumberToString(_pbindex)+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058925",BA.NumberToString(_index),0);
Common.LogImpl("712058926",_rsbeneficiaries.GetColumnName(_index),0);
 };
 }
_pbindex = _pbindex+1;
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_customerid);
try {
// The customer's newest AVS check fills the <<<avs...>>> placeholders, including DateOfAVS taken
// from F_Date.
long _lastavsid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",_queryargs)));
SQL.ResultSetWrapper _rsavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="+BA.NumberToString(_lastavsid));
if (_rsavs.NextRow()) { 
String _blank = "";
final int limit11 = _rsavs.getColumnCount()-1;
for (_index = 0;_index <= limit11 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsavs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<avs"+_ky+">>>",_functions._checknull(_rsavs.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058949",BA.NumberToString(_index),0);
Common.LogImpl("712058950",_rsavs.GetColumnName(_index),0);
 };
 }
 }else {
// If that id has no row, the same column names are used to blank the placeholders instead.
String _blank = "";
final int limit12 = _rsavs.getColumnCount()-1;
for (_index = 0;_index <= limit12 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsavs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<avs"+_ky+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058963",BA.NumberToString(_index),0);
Common.LogImpl("712058964",_rsavs.GetColumnName(_index),0);
 };
 }
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// no AVS check for this customer: blank out the AVS placeholders
SQL.ResultSetWrapper _rsavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
// Any one row of the table is read only for its column names. If the table is empty, the avs
// placeholders stay in the text.
if (_rsavs.NextRow()) {
String _blank = "";
final int limit13 = _rsavs.getColumnCount()-1;
for (_index = 0;_index <= limit13 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsavs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<avs"+_ky+">>>","");
 } 
       catch (Exception e2) {
			ba.setLastException(e2);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058981",BA.NumberToString(_index),0);
Common.LogImpl("712058982",_rsavs.GetColumnName(_index),0);
 };
 }
 }
 };
String _beforereplace = _rtfwithinsert;
try {
// The total is the sum from the policy loop written with BA.NumberToString, so premiums of 100 and
// 50.5 give 150.5.
_rtfwithinsert = _rtfwithinsert.replace("<<<TotalPremium>>>",BA.NumberToString(_policiespremium));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
 };
_beforereplace = _rtfwithinsert;
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<DateNow>>>",_functions._onlydate(_functions._gettodaysdate()));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
Common.LogImpl("712059010",BA.NumberToString(_index),0);
 };
_beforereplace = _rtfwithinsert;
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<Shop>>>",_main._csshopname);
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
Common.LogImpl("712059021",BA.NumberToString(_index),0);
 };
_beforereplace = _rtfwithinsert;
try {
// the client signature image is embedded as a hex encoded jpeg picture
_rtfwithinsert = _rtfwithinsert.replace("<<<ClientSig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_signaturefile)+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
Common.LogImpl("712059033",BA.NumberToString(_index),0);
 };
Common.LogImpl("712059082","Just before file upload",0);
try {
// The temp file is the source for the stored blob. The client folder copy is written separately,
// and its failure is ignored.
File.WriteString(File.getDirTemp(),_shortfilename+".rtf",_rtfwithinsert);
Common.LogImpl("712059087","Wrote file to disk",0);
long _placeid = 0L;
String _remarktext = "";
DateTime.setDateFormat("yyyy-MM-dd");
String _f_date = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
try {
File.MakeDir(File.getDirApp(),"ClientDownloads/"+BA.NumberToString(_customerid)+"/Documents");
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
File.WriteString(File.getDirApp()+"/ClientDownloads/"+BA.NumberToString(_customerid)+"/Documents","Policy Application"+_shortfilename+".rtf",_rtfwithinsert);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
Map _tmap = new Map();
_tmap.Initialize();
_tmap.Put("mainid",_policyid);
_tmap.Put("f_Date",_f_date);
_tmap.Put("theTypeOfDocument","System Document");
_tmap.Put("Description",_descriptiontext);
_dbutils._insertsingle("clcustomerpolfiles",_tmap,Common.True);
// The new file row is found again as the highest id for the policy.
_polfileid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="+BA.NumberToString(_policyid))));
Common.LogImpl("712059112","Just added record",0);
Map _mtmap = new Map();
_mtmap.Initialize();
String _thefilepath = File.getDirTemp()+"\\"+_shortfilename+".rtf";
// _thefilepath always contains a backslash, so this branch always runs.
if ((_thefilepath).equals("") == false) { 
String _fileblank = "";
_mtmap.Put("Tag",_functions._cspathincbackslash(_thefilepath));
new b4j.example.jstringfunctions();
_mtmap.Put("Text",_functions._csreturnfilenamefromfullname(_thefilepath));
_wherefields = new Map();
_wherefields.Initialize();
_wherefields.Put("id",_polfileid);
_updatefields = new Map();
_updatefields.Initialize();
// The stored name is ApplicationForm_, a space, then the client ID number and .rtf.
_updatefields.Put("ThefileName","ApplicationForm_ "+_clientidnumber+".rtf");
_dbutils._updaterecord2("clcustomerpolfiles",_updatefields,_wherefields);
try {
// store the generated document in the record as a blob
byte[] _filebytes = new byte[(int) (File.Size(BA.ObjectToString(_mtmap.Get("Tag")),BA.ObjectToString(_mtmap.Get("Text"))))];
new File.InputStreamWrapper();
File.InputStreamWrapper _ins = File.OpenInput(BA.ObjectToString(_mtmap.Get("Tag")),BA.ObjectToString(_mtmap.Get("Text")));
_ins.ReadBytes(_filebytes,0,(int) (File.Size(BA.ObjectToString(_mtmap.Get("Tag")),BA.ObjectToString(_mtmap.Get("Text")))));
_ins.Close();
// The blob holds the bytes of the temp file. A read or update failure leaves the row with only its
// name.
_main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="+BA.NumberToString(_polfileid),Common.ArrayToList(new Object[]{_filebytes}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 };
 } 
       catch (Exception e) {
			// Failures from writing the temp file onward are logged, and the method still returns
			// normally.
			ba.setLastException(e);
Common.LogImpl("712059144",BA.ObjectToString(Common.LastException(ba)),0);
 };
 }
 };
return "";
}
    

/**
 * Adds reply_cd 400 and _error as reply_str to the caller's map, then writes it as JSON indented
 * by two spaces. The map is changed in place, so keys the caller added earlier are included in the
 * reply.
 */
public String  _returnerror(anywheresoftware.b4a.objects.collections.Map _request,String _body,String _error,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_request.Put((Object)("reply_cd"),(Object)(("400")));
_request.Put((Object)("reply_str"),(Object)(_error));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_request.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_request);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
/**
 * Writes a fixed login failure reply with reply_cd 307. _request is not read, and _body only
 * carries the generated text.
 */
public String  _returnloginerror(String _request,String _body,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _parent = null;
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_parent = new anywheresoftware.b4a.objects.collections.Map();
_parent.Initialize();
_parent.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_parent.Put((Object)("reply_cd"),(Object)(("307")));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_parent.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_parent);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
/**
 * Like _returnerror with code 400, but the message reads 'Parameter <name> format is incorrect!'.
 */
public String  _returnparamerterformaterror(anywheresoftware.b4a.objects.collections.Map _request,String _body,String _parameter,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_request.Put((Object)("reply_cd"),(Object)(("400")));
_request.Put((Object)("reply_str"),(Object)("Parameter "+_parameter+" format is incorrect!"));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_request.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_request);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
/**
 * The same again, with the message 'Parameter <name> is missing!'. _handle uses it for
 * ClientIdnumber and PolicyRefNumber.
 */
public String  _returnparamertermissingerror(anywheresoftware.b4a.objects.collections.Map _request,String _body,String _parameter,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_request.Put((Object)("reply_cd"),(Object)(("400")));
_request.Put((Object)("reply_str"),(Object)("Parameter "+_parameter+" is missing!"));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_request.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_request);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
/**
 * Copies the map without entries whose value is null or the text "null", so {a:1, b:null,
 * c:"null"} becomes {a:1}. _policyrunactivatedrules uses it before inserting the transfer row.
 */
public anywheresoftware.b4a.objects.collections.Map  _trimmapofnulls(anywheresoftware.b4a.objects.collections.Map _inputmap) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _outputmap = null;
_outputmap = new anywheresoftware.b4a.objects.collections.Map();
_outputmap.Initialize();
{
final int step3 = 1;
final int limit3 = (int) (_inputmap.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))) {
try {
// keep only entries whose value is neither null nor the text "null"
if (_inputmap.GetValueAt(_i) != null && !_inputmap.GetValueAt(_i).equals("null")) {
_outputmap.Put(_inputmap.GetKeyAt(_i),_inputmap.GetValueAt(_i));
 };
 } 
       catch (Exception e) {
			// An entry that throws while being read is logged by its key and skipped, and the
			// remaining entries are still copied.
			ba.setLastException(e);Common.LogImpl("712648460","Key that fails id " + BA.ObjectToString(_inputmap.GetKeyAt(_i)),0);
 };
 }
};
return _outputmap;
}
/**
 * Records the sender and then reports every sub as not found, so no sub is dispatched through this
 * delegate.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

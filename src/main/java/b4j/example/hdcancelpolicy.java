package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.List;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
	/**
	 * Creates this instance's BA only once, then runs the class globals initializer on every call.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hdcancelpolicy", this);
            // The sub table is loaded by reflection for the first instance only and then shared by
            // every instance through the static field.
            if (htSubs == null) {
			    ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals initializer is called directly by reflection; otherwise it is
        // raised as the class_globals event.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", hdcancelpolicy.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
	}

public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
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
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
/**
 * Rebuilds the per-shop allocation rows of one journal line. The amount goes to the shop in
 * main._csshopname, is split equally across all shops, or is shared in proportion to each shop's
 * balance on the account. Errors are logged and never rethrown.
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
// The side comes only from comparing the two amounts. When they are equal the line is treated as a
// credit and _cramount is allocated.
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
try { try { _side = "";
if ((_debitcredittext).equals(BA.ObjectToString(__c.True))) { 
_side = "Debit";
 }else {
_side = "Credit";
 };
List _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
// Existing allocations are removed first so a rerun replaces them rather than duplicating them. If
// nothing is inserted afterwards, the line keeps no allocations.
main._sqdb.ExecNonQuery2("delete from tbljournallinesallocations WHERE JournalLineID=? ",_args);
// An allocation value that the short-code mapping did not turn into Equal, Shop or Pro Rata
// matches no case below, so only the delete takes effect.
if ((_side).equals("Debit")) { 
switch (BA.switchObjectToInt(_allocation,"Pro Rata","Equal","Shop")) {
case 0:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
_balance = 0;
try { try { // credit balance of the account across all shops
// The total here and the per-shop sums in the insert use the same join on clshops. Transactions
// whose StoreCode has no shop are left out of both, so the shares still add up to the amount.
switch (BA.switchObjectToInt(_acctype,"General","G","CashBook","Inventory","Debtors","C","Creditors","S")) {
case 0: case 1: {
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
			ba.setLastException(e);
_balance = 0;
 };
// Zero covers a true zero balance, a failed or unparseable lookup, and an account type matching no
// case above. Dividing by it would give a factor that is not finite.
if (_balance==0) { 
 // no balance: split the amount equally between the shops
_args.InsertAt((int) (0),(Object)(_dramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
// Parameters bind in list order: the per-shop share inserted at index 0, then the journal line id.
// With no shops the share is not finite, but the SELECT returns no rows, so nothing is inserted.
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops",_args);
 }else {
 // share the amount by each shop's balance on the account
_args.InsertAt((int) (0),(Object)(_dramount/(double)_balance));
// Parameters are now the factor, the line id, then the account code, matching the three
// placeholders in order. For example, a debit of 300 against a credit balance of 1200 gives a
// factor of 0.25, so shops holding 800 and 400 receive 200 and 100.
_args.Add((Object)(_acctcode));
switch (BA.switchObjectToInt(_acctype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 1: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 2: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 3: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
case 4: {
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_args);
 break; }
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// If the pro-rata path throws, the amount falls back to an equal split across all shops.
_args.InsertAt((int) (0),(Object)(_dramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n\t\t\t\t\t\t  SELECT\n\t\t\t\t\t\t    clshops.Code,\n\t\t\t\t\t\t    ?,\n\t\t\t\t\t\t    0,\n\t\t\t\t\t\t    ? AS jid\n\t\t\t\t\t\t  FROM clshops",_args);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714128",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 1:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
// Equal split: each shop gets the amount divided by the shop count, so 90 over 3 shops gives 30
// each. The share sits at index 0, ahead of the line id, to match the placeholder order.
_args.InsertAt((int) (0),(Object)(_dramount/(double)(long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n\t\t\t\t\t\t  SELECT\n\t\t\t\t\t\t    clshops.Code,\n\t\t\t\t\t\t    ?,\n\t\t\t\t\t\t    0,\n\t\t\t\t\t\t    ? AS jid\n\t\t\t\t\t\t  FROM clshops",_args);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("712714148",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 2:
try { _args = new List();
_args.Initialize();
// Shop allocation puts the whole amount on the current shop from main._csshopname as a single row.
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
// The credit side mirrors the debit side, using the debit balance (debits minus credits) and
// writing to the Credit column. Its balance lookup accepts only the full account type names.
if ((_side).equals("Credit")) { 
switch (BA.switchObjectToInt(_allocation,"Pro Rata","Equal","Shop")) {
case 0:
try { _args = new List();
_args.Initialize();
_args.Add((Object)(_jlineid));
_balance = 0;
try { try { // debit balance of the account across all shops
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
// A credit of 50 against a debit balance of 200 gives a factor of 0.25, so shops with debit
// balances of 120 and 80 receive 30 and 20.
_args.Add((Object)(_acctcode));
switch (BA.switchObjectToInt(_acctype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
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
// Callers cannot detect failure from the result, because problems only reach the log.
return "";
}
}

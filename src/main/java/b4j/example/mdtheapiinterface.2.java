package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

/**
 * Per-shop allocation of journal lines, written through the database connection held by main.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

 public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.main _main = null;

/**
 * Rebuilds the shop allocations of one journal line: the old rows are removed, then rows are added
 * on the debit or the credit side by the chosen method. Failures are only logged, and the method
 * always returns an empty string.
 */
public String  _changeallocations(long _updateid,boolean _updaterelateditems,String _automated,double _drbalance,double _crbalance,long _accountid,String _updatesource) throws Exception{
String _updateside = "";
String _entryside = "";
List _parameters = null;
double _amount = 0;
String _qq = "";
// the debit side is updated when the debit balance is the larger one
if (_drbalance>_crbalance) { 
_updateside = BA.ObjectToString(__c.True);}
else {
_updateside = BA.ObjectToString(__c.False);};
// accept short forms of the allocation method
switch (BA.switchObjectToInt(_automated,"e","E","Equal","s","S","Shop","P","p","Pro Rata")) {
case 0: 
case 1: 
case 2: {
_automated = "Equal";
 break; }
case 3: 
case 4: 
case 5: {
_automated = "Shop";
 break; }
case 6: 
case 7: 
case 8: {
_automated = "Pro Rata";
 break; }
}
;
try {
try {
if ((_updateside).equals(BA.ObjectToString(__c.True))) { 
_entryside = "Debit";
 }else {
_entryside = "Credit";
 };
// remove the existing allocations of the journal line
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
// This delete stays done if a later insert fails, so a failed call can leave the line with no
// allocations.
main._sqdb.ExecNonQuery2("delete from tbljournallinesallocations WHERE JournalLineID=? ",_parameters);
if ((_entryside).equals("Debit")) { 
switch (BA.switchObjectToInt(_automated,"Pro Rata","Equal","Shop")) {
case 0: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = 0;
_qq = "";
try {
// balance of the account over all shops; pro rata split by each shop's share of it
try {
// "G" counts as General, "C" as Debtors and "S" as Creditors.
switch (BA.switchObjectToInt(_updatesource,"General","G","CashBook","Inventory","Debtors","C","Creditors","S")) {
case 0: 
case 1: {
// This total uses the same join and filter as the grouped insert below, so the per-shop shares add
// up to the debit balance.
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 2: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 3: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 4: 
case 5: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 6: 
case 7: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
}
;
 } 
       catch (Exception e51) {
			// A sum over no rows comes back null and fails to parse, which lands here and leads to
			// the equal split.
			ba.setLastException(e51);
_amount = 0;
 };
// The test is exact, so a balance that nets to exactly zero counts as no balance.
if (_amount==0) { 
// no balance to share by: split equally over all shops
_amount = _drbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
// The amount is put first so the values follow the placeholders in order: Debit, then the journal
// line id.
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 }else {
// This is a ratio, not an amount: each shop's own balance is multiplied by it in the insert.
// Example: a debit of 300 against a total of 600 gives 0.5, so shops holding 400 and 200 get 200
// and 100.
_amount = _drbalance/(double)_amount;
// The values go in the order ratio, journal line id, account id, which is the order of the three
// placeholders in the insert.
_parameters.InsertAt((int) (0),(Object)(_amount));
_parameters.Add((Object)(_accountid));
_qq = "";
switch (BA.switchObjectToInt(_updatesource,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
// One row per shop that has transactions on the account; shops without any get no row. The shop's
// own balance is kept in CrBalance.
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 1: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 2: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 3: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 4: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
}
;
 };
 } 
       catch (Exception e193) {
			ba.setLastException(e193);
_amount = _drbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"
+"\t\t\t\t\t\t  SELECT\n"
+"\t\t\t\t\t\t    clshops.Code,\n"
+"\t\t\t\t\t\t    ?,\n"
+"\t\t\t\t\t\t    0,\n"
+"\t\t\t\t\t\t    ? AS jid\n"
+"\t\t\t\t\t\t  FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 };
 } 
       catch (Exception e203) {
			ba.setLastException(e203);
anywheresoftware.b4a.keywords.Common.LogImpl("723003280",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 1: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = _drbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"
+"\t\t\t\t\t\t  SELECT\n"
+"\t\t\t\t\t\t    clshops.Code,\n"
+"\t\t\t\t\t\t    ?,\n"
+"\t\t\t\t\t\t    0,\n"
+"\t\t\t\t\t\t    ? AS jid\n"
+"\t\t\t\t\t\t  FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e220) {
			ba.setLastException(e220);
anywheresoftware.b4a.keywords.Common.LogImpl("723003300",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 2: {
try {
_parameters = new List();
_parameters.Initialize();
// Only the current shop gets a row, and it carries the whole debit balance.
_parameters.Add((Object)(main._csshopname));
_parameters.Add((Object)(_drbalance));
_parameters.Add((Object)(_updateid));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,?, 0 , ?);";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e237) {
			ba.setLastException(e237);
anywheresoftware.b4a.keywords.Common.LogImpl("723003312",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
}
;
 };
if ((_entryside).equals("Credit")) { 
switch (BA.switchObjectToInt(_automated,"Pro Rata","Equal","Shop")) {
case 0: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = 0;
_qq = "";
try {
try {
switch (BA.switchObjectToInt(_updatesource,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
// Mirror of the debit side: the balance is taken as debits less credits, and the share goes to the
// Credit column.
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 1: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 2: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 3: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 4: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
}
;
 } 
       catch (Exception e61) {
			ba.setLastException(e61);
_amount = 0;
 };
if (_amount==0) { 
_amount = _crbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 }else {
// Same ratio as on the debit side, applied to the credit balance.
_amount = _crbalance/(double)_amount;
_parameters.InsertAt((int) (0),(Object)(_amount));
_parameters.Add((Object)(_accountid));
_qq = "";
switch (BA.switchObjectToInt(_updatesource,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
// Here the shop's own balance is kept in DrBalance.
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 1: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 2: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 3: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 4: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
}
;
 };
 } 
       catch (Exception e277) {
			ba.setLastException(e277);
_amount = _crbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 };
 } 
       catch (Exception e286) {
			ba.setLastException(e286);
anywheresoftware.b4a.keywords.Common.LogImpl("723003380",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 1: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = _crbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e303) {
			ba.setLastException(e303);
anywheresoftware.b4a.keywords.Common.LogImpl("723003392",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 2: {
try {
_parameters = new List();
_parameters.Initialize();
// Only the current shop gets a row, and it carries the whole credit balance.
_parameters.Add((Object)(main._csshopname));
_parameters.Add((Object)(_crbalance));
_parameters.Add((Object)(_updateid));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,0,? , ?);";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e326) {
			ba.setLastException(e326);
anywheresoftware.b4a.keywords.Common.LogImpl("723003403",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
}
;
 };
 } 
       catch (Exception e330) {
			ba.setLastException(e330);
anywheresoftware.b4a.keywords.Common.LogImpl("723003408","problem with allocations",0);
 };
 } 
       catch (Exception e334) {
			ba.setLastException(e334);
anywheresoftware.b4a.keywords.Common.LogImpl("723003412",BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
public double  _checkdouble(String _s,double _v) throws Exception{
// returns _s as a number, or _v when it isn't one
try {
// Null or blank text fails to parse and yields _v; text such as "NaN" parses and is returned as it
// is.
if (true) return Double.parseDouble(_s);
 } 
       catch (Exception e4) {
			ba.setLastException(e4);
if (true) return _v;
 };
return 0;
}
}

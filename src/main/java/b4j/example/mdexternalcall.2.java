package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{
	
	public Common __c = null;
	public main _main = null;
	
	/**
	 * Rebuilds the per-shop allocation rows of one journal line using the Equal, Shop or Pro Rata
	 * method. Every failure is logged or absorbed here, and the caller always gets an empty
	 * string.
	 */
	public String  _changeallocations(long _journallineid,boolean _debitorcredit,String _allocationmethod,double _debit,double _credit,long _accountcode,String _accounttype) throws Exception{
String _firstshopcode = "";
String _lastshopcode = "";
String _drorcr = "";
double _balancerolling = 0;
long _rowcounter = 0;
_drorcr = BA.ObjectToString(_debitorcredit);
// The side is decided by the amounts, not by the DebitOrCredit flag
if (_debit>_credit) { 
_drorcr = BA.ObjectToString(__c.True);}
else {
_drorcr = BA.ObjectToString(__c.False);};
// Short forms map to the three names the later switches test. Any other value keeps its text,
// matches no allocation case, and only the delete takes effect.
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
// The side is compared through the string form of the boolean set above.
if (_drorcr.equals(BA.ObjectToString(__c.True))) { 
_drcr = "Debit";}
else {
_drcr = "Credit";};
List _deleteparams = new List();
_deleteparams.Initialize();
_deleteparams.Add((Object)(_journallineid));
// Existing allocations for the line are removed before any insert, so rerunning replaces rather
// than duplicates. If no branch inserts, the line is left with no allocations.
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
switch (BA.switchObjectToInt(_accounttype,"General","G","CashBook","Inventory","Debtors","C","Creditors","S")) {
case 0: case 1:
// The account code is a long, so only digits are joined into the query text.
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
// A lookup that throws, including an unparsable or empty sum, counts as a zero balance and falls
// through to the equal split.
_totalcr = 0;
 };
// No balance to spread by: split equally across all shops
if (_totalcr==0) { 
// The amount is inserted at index 0 so it binds to the first placeholder, ahead of the journal
// line id. With a debit of 100 and 4 shops, each shop gets 25. With no shops the division gives
// Infinity rather than throwing, and the insert then adds no rows.
_params.InsertAt((int) (0),(Object)(_debit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops",_params);
 }else {
// Pro rata: each shop gets its own balance times debit/total, so the shares add up to the debit.
// With a debit of 100, a total of 400 and shop balances of 300 and 100, the shops get 75 and 25. A
// shop with a negative balance gets a negative share.
_params.InsertAt((int) (0),(Object)(_debit/(double)_totalcr));
_params.Add((Object)(_accountcode));
switch (BA.switchObjectToInt(_accounttype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0:
// The three placeholders take the ratio, the journal line id and the account code, in that order.
// The join and filter match the total query, so the per-shop sums add up to the total.
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 1:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 2:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 3:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
case 4:
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ",_params);
 break;
}
;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Fall back to an equal split across all shops
_params.InsertAt((int) (0),(Object)(_debit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"+"\t\t\t\t\t\t  SELECT\n"+"\t\t\t\t\t\t    clshops.Code,\n"+"\t\t\t\t\t\t    ?,\n"+"\t\t\t\t\t\t    0,\n"+"\t\t\t\t\t\t    ? AS jid\n"+"\t\t\t\t\t\t  FROM clshops",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498256",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 1:
try {
List _params = new List();
_params.Initialize();
_params.Add((Object)(_journallineid));
_params.InsertAt((int) (0),(Object)(_debit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"+"\t\t\t\t\t\t  SELECT\n"+"\t\t\t\t\t\t    clshops.Code,\n"+"\t\t\t\t\t\t    ?,\n"+"\t\t\t\t\t\t    0,\n"+"\t\t\t\t\t\t    ? AS jid\n"+"\t\t\t\t\t\t  FROM clshops",_params);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498276",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break;
case 2:
try {
List _params = new List();
_params.Initialize();
// The Shop method puts the whole amount on the single shop held in _main._csshopname. The
// parameters follow the placeholder order: shop, amount, journal line id.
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
// On the credit side the balance is debits minus credits, the opposite sign of the debit branch.
switch (BA.switchObjectToInt(_accounttype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0:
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
_totaldr = 0;
 };
// No balance to spread by: split equally across all shops
if (_totaldr==0) { 
_params.InsertAt((int) (0),(Object)(_credit/(long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clshops")))));
_main._sqdb.ExecNonQuery2("INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops",_params);
 }else {
// Mirrors the debit side. A credit of 50 against a total debit balance of 200 gives a ratio of
// 0.25 of each shop's balance.
_params.InsertAt((int) (0),(Object)(_credit/(double)_totaldr));
_params.Add((Object)(_accountcode));
switch (BA.switchObjectToInt(_accounttype,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0:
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
List _params = new List();
_params.Initialize();
_params.Add((Object)(_main._csshopname));
_params.Add((Object)(_credit));
_params.Add((Object)(_journallineid));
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
// The outer handlers log rather than rethrow, so a failed delete or insert is visible only in the
// log.
__c.LogImpl("717498384","problem with allocations",0);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717498388",BA.ObjectToString(__c.LastException(ba)),0);
 };
// The method always returns an empty string, whether it succeeded or failed.
return "";
}
}

package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public main _main = null;
public functions _functions = null;

/**
 * Recalculates the fees on the customer's active 'Funeral Policies' debit order and writes them
 * back to that row. The instalment count arrives as a numeric string. The result is always an
 * empty string.
 */
public String  _dodebitcalcs(long _customerid,String _loinstallments) throws Exception{
long _custmastergroup = 0L;
long _custpaymentplan = 0L;
long _dbprofileid = 0L;
long _dodebitorderid = 0L;
String _dodfeetype_s1 = "";
String _dodfeetype_s2 = "";
double _dodbasicperinstalment_s1 = 0;
double _dodbasicperinstalment_s2 = 0;
double _dodfeeperinstallment_s1 = 0;
double _dodfeeperinstallment_s2 = 0;
double _dodtotalperinstallment_s1 = 0;
double _dodtotalperinstallment_s2 = 0;
double _dodforinstallment = 0;
double _dodfeeperinstallmentsum = 0;
double _dodtotalperinstallmentsum = 0;
double _dodbasicperifcontract_s1 = 0;
double _dodbasicperifcontract_s2 = 0;
double _dodfeeperifcontract_s1 = 0;
double _dodfeeperifcontract_s2 = 0;
double _dodtotalperifcontract_s1 = 0;
double _dodtotalperifcontract_s2 = 0;
double _dodforcontract = 0;
double _dodfeeperifcontractsum = 0;
double _dodtotalperifcontractsum = 0;
long _totalpremiuminstallments = 0L;
SQL.ResultSetWrapper _rslt = null;
double _prem = 0;
String _sql = "";
List _arqs = null;
String _dotype = "";
double _s1 = 0;
double _s2 = 0;
double _threshold1 = 0;
List _qs = null;
// This lookup is outside any try block, so a missing customer or a non-numeric MasterGroup throws
// to the caller.
_custmastergroup = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_customerid))));
// a failed lookup of the payment plan or the profile ends the calculation
try {
_custpaymentplan = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select PaymentPlan from clcustomercategory where id="+BA.NumberToString(_custmastergroup))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
if (true) return "";
 };
try {
_dbprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select DebitOrderProfile from clcustomercategory where id="+BA.NumberToString(_custmastergroup))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
if (true) return "";
 };
try {
// If no active debit order matches, the id stays 0 and nothing is written.
_dodebitorderid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid))));
 } 
       catch (Exception e) {
			ba.setLastException(e);_dodebitorderid = (long) (0);
__c.LogImpl("722741023",BA.ObjectToString(__c.LastException(ba)),0);
 };
try {
if (_dodebitorderid>0) { 
_rslt = new SQL.ResultSetWrapper();
_rslt = _main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="+BA.NumberToString(_dbprofileid));
// only the first profile row is used
if (_rslt.NextRow()){
try {
_sql = "SELECT"+__c.CRLF+"  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'"+__c.CRLF+"FROM clcustomerpolicies"+__c.CRLF+"  INNER JOIN tblpolicysub"+__c.CRLF+"  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID"+__c.CRLF+"WHERE clcustomerpolicies.customerID = ?"+__c.CRLF+"AND  clcustomerpolicies.CurrentStatus = 'In progress'"+__c.CRLF+"";
_arqs = new List();
_arqs.Initialize();
_arqs.Add((Object)(_customerid));
// SUM over no rows yields NULL, which fails to parse. The premium then falls back to 0 and the
// update still runs with zero amounts.
_prem = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2(_sql,_arqs));
 } 
       catch (Exception e) {
			ba.setLastException(e);_prem = (double) (0);
__c.LogImpl("722741053",BA.ObjectToString(__c.LastException(ba)),0);
 };
if ((_rslt.GetLong("NumberOfDebitOrders").longValue())==1L) { 
// single debit order: the whole premium goes to the first side
_dotype = _rslt.GetString("DOType");
_dodfeetype_s1 = "";
_dodfeetype_s2 = "";
_dodbasicperinstalment_s1 = _prem;
_dodbasicperinstalment_s2 = 0;
_dodfeeperinstallment_s1 = 0;
_dodfeeperinstallment_s2 = 0;
// The count is parsed as a double and then truncated, so "12.7" becomes 12. Text that is not a
// number throws to the outer catch, and no update is made.
_totalpremiuminstallments = (long)(Double.parseDouble(_loinstallments));
// A DOType outside these three values matches no case, which leaves the fee at 0 and the fee type
// empty.
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_dodfeetype_s1 = _dotype;
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBasic")));
break; }
case 1: {
_dodfeetype_s1 = _dotype;
_dodfeeperinstallment_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("FeeBasic")))/(double)100;
break; }
case 2: {
// In single mode the whole premium is compared to the threshold. A premium equal to the threshold
// uses the Above settings.
if (_prem<Double.parseDouble(_rslt.GetString("Threshold"))) { 
_dodfeetype_s1 = _rslt.GetString("DOType_Below");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBelow")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("FeeBelow")))/(double)100;
break; }
}
;
 }else {
_dodfeetype_s1 = _rslt.GetString("DOType_Above");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeAbove")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("FeeAbove")))/(double)100;
break; }
}
;
 };
break; }
}
;
 }else {
// split debit order: the premium is shared between two sides
_dotype = _rslt.GetString("DOType");
_dodfeetype_s1 = "";
_dodfeetype_s2 = "";
_dodfeeperinstallment_s1 = 0;
_dodfeeperinstallment_s2 = 0;
// Split_s1 is a percentage, and side 2 gets the remainder, so s1 + s2 always equals the premium.
// For example, a premium of 300 with Split_s1 = 40 gives s1 = 120 and s2 = 180.
_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("Split_s1")))/(double)100;
_s2 = _prem-_s1;
_totalpremiuminstallments = (long)(Double.parseDouble(_loinstallments));
_dodbasicperinstalment_s1 = _s1;
_dodbasicperinstalment_s2 = _s2;
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_dodfeetype_s1 = _dotype;
_dodfeetype_s2 = _dotype;
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBasic")));
// A fixed fee is charged on each side, so the fee sum is twice FeeBasic.
_dodfeeperinstallment_s2 = _dodfeeperinstallment_s1;
break; }
case 1: {
_dodfeetype_s1 = _dotype;
_dodfeetype_s2 = _dotype;
_dodfeeperinstallment_s1 = (_prem*(double)(Double.parseDouble(_rslt.GetString("FeeBasic")))/(double)100)*(double)(Double.parseDouble(_rslt.GetString("Split_s1")))/(double)100;
// The percentage fee is split by both Split_s1 and Split_s2. With a premium of 300, FeeBasic = 5
// and a 40/60 split, the fees are 6 and 9. They add up to the whole-premium fee of 15 only when
// Split_s1 + Split_s2 = 100.
_dodfeeperinstallment_s2 = (_prem*(double)(Double.parseDouble(_rslt.GetString("FeeBasic")))/(double)100)*(double)(Double.parseDouble(_rslt.GetString("Split_s2")))/(double)100;
break; }
case 2: {
// In split mode each side is compared to the threshold on its own, and a percentage fee is taken
// from that side's amount. A side equal to the threshold uses the Above settings.
_threshold1 = (double)(Double.parseDouble(_rslt.GetString("Threshold")));
if (_s1<_threshold1) { 
_dodfeetype_s1 = _rslt.GetString("DOType_Below");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBelow")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _s1*(double)(Double.parseDouble(_rslt.GetString("FeeBelow")))/(double)100;
break; }
}
;
 }else {
_dodfeetype_s1 = _rslt.GetString("DOType_Above");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeAbove")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _s1*(double)(Double.parseDouble(_rslt.GetString("FeeAbove")))/(double)100;
break; }
}
;
 };
if (_s2<_threshold1) { 
_dodfeetype_s2 = _rslt.GetString("DOType_Below");
switch (BA.switchObjectToInt(_dodfeetype_s2,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s2 = (double)(Double.parseDouble(_rslt.GetString("FeeBelow")));
break; }
case 1: {
_dodfeeperinstallment_s2 = _s2*(double)(Double.parseDouble(_rslt.GetString("FeeBelow")))/(double)100;
break; }
}
;
 }else {
_dodfeetype_s2 = _rslt.GetString("DOType_Above");
switch (BA.switchObjectToInt(_dodfeetype_s2,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s2 = (double)(Double.parseDouble(_rslt.GetString("FeeAbove")));
break; }
case 1: {
_dodfeeperinstallment_s2 = _s2*(double)(Double.parseDouble(_rslt.GetString("FeeAbove")))/(double)100;
break; }
}
;
 };
break; }
}
;
 };
// per-instalment totals, then the same amounts over all instalments of the contract
_dodbasicperifcontract_s1 = _dodbasicperinstalment_s1*_totalpremiuminstallments;
_dodbasicperifcontract_s2 = _dodbasicperinstalment_s2*_totalpremiuminstallments;
_dodtotalperinstallment_s1 = _dodfeeperinstallment_s1+_dodbasicperinstalment_s1;
_dodtotalperinstallment_s2 = _dodfeeperinstallment_s2+_dodbasicperinstalment_s2;
_dodfeeperifcontract_s1 = _dodfeeperinstallment_s1*_totalpremiuminstallments;
_dodfeeperifcontract_s2 = _dodfeeperinstallment_s2*_totalpremiuminstallments;
_dodtotalperifcontract_s1 = _dodtotalperinstallment_s1*_totalpremiuminstallments;
_dodtotalperifcontract_s2 = _dodtotalperinstallment_s2*_totalpremiuminstallments;
// The unsuffixed columns hold the whole premium and the sums of both sides. A premium of 300 over
// 12 instalments gives 3600 per contract.
_dodforinstallment = _prem;
_dodforcontract = _dodforinstallment*_totalpremiuminstallments;
_dodfeeperinstallmentsum = _dodfeeperinstallment_s1+_dodfeeperinstallment_s2;
_dodtotalperinstallmentsum = _dodtotalperinstallment_s1+_dodtotalperinstallment_s2;
_dodfeeperifcontractsum = _dodfeeperinstallmentsum*_totalpremiuminstallments;
_dodtotalperifcontractsum = _dodtotalperinstallmentsum*_totalpremiuminstallments;
// The order of these values must match the placeholders in the UPDATE below, with the debit order
// id last.
_qs = new List();
_qs.Initialize();
_qs.Add(_main._cssystemuserid);
_qs.Add(_functions._gettodaysdate());
_qs.Add(_dodfeetype_s1);
_qs.Add(_dodfeetype_s2);
_qs.Add(_dodbasicperinstalment_s1);
_qs.Add(_dodbasicperinstalment_s2);
_qs.Add(_dodfeeperinstallment_s1);
_qs.Add(_dodfeeperinstallment_s2);
_qs.Add(_dodtotalperinstallment_s1);
_qs.Add(_dodtotalperinstallment_s2);
_qs.Add(_dodbasicperifcontract_s1);
_qs.Add(_dodbasicperifcontract_s2);
_qs.Add(_dodfeeperifcontract_s1);
_qs.Add(_dodfeeperifcontract_s2);
_qs.Add(_dodtotalperifcontract_s1);
_qs.Add(_dodtotalperifcontract_s2);
_qs.Add(_dodforinstallment);
_qs.Add(_dodfeeperinstallmentsum);
_qs.Add(_dodtotalperinstallmentsum);
_qs.Add(_dodforcontract);
_qs.Add(_dodfeeperifcontractsum);
_qs.Add(_dodtotalperifcontractsum);
_qs.Add(_dodebitorderid);
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET userid=?,F_Date=?, FeeType_s1 = ?, FeeType_s2 = ?, BasicPerInstalment_s1 = ?, BasicPerInstalment_s2 = ?, FeePerInstallment_s1 = ?, FeePerInstallment_s2 = ?, TotalForInstallment_s1 = ?, TotalForInstallment_s2 = ?, BasicPerContract_s1 = ?, BasicPerContract_s2 = ?, FeePerContract_s1 = ?, FeePerContract_s2 = ?, TotalForContract_s1 = ?, TotalForContract_s2 = ?, BasicPerInstalment = ?, FeePerInstallment = ?, TotalForInstallment = ?, BasicPerContract = ?, FeePerContract = ?, TotalForContract = ? WHERE (((id)=?));",_qs);
 };
 };
 } 
       catch (Exception e) {
			// A missing or non-numeric profile field ends up here, before the UPDATE runs.
			ba.setLastException(e);
__c.LogImpl("722741233",BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
}

package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.SQL;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public main _main = null;
public functions _functions = null;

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
// This lookup has no guard of its own, so a failure here is thrown to the caller instead of being
// logged like the lookups below.
_mastergroup = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_customerid))));
try {
// If the payment plan or profile lookup fails, the method returns "" and writes nothing.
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
// Only an active debit order created by 'Funeral Policies' is updated; if the lookup fails, the id
// becomes 0 and the whole calculation below is skipped.
_debitorderid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid))));
 } 
       catch (Exception e21) {
			ba.setLastException(e21);
			_debitorderid = (long) (0);
Common.LogImpl("717235999",BA.ObjectToString(Common.LastException(ba)),0);
 };
try {
if (_debitorderid>0) { 
_rs2 = main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="+BA.NumberToString(_debitorderprofile));
if (_rs2.NextRow()) { 
try {
_params1 = new List();
_params1.Initialize();
_params1.Add((Object)(_customerid));
// If the premium query fails, the premium becomes 0 and the update still runs, so only fixed fees
// remain.
_netpremium = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",_params1));
 } 
       catch (Exception e43) {
			ba.setLastException(e43);
			_netpremium = 0;
Common.LogImpl("717236029",BA.ObjectToString(Common.LastException(ba)),0);
 };
// Only a value of exactly 1 takes the single path; every other value, including 0, splits the
// premium.
if (_rs2.GetLong("NumberOfDebitOrders").longValue() == 1L) {
// single debit order: the whole premium goes on the first split
_dotype = _rs2.GetString("DOType");
_feetype_s1 = "";
_feetype_s2 = "";
_fee_s1 = 0;
_fee_s2 = 0;
_basic_s2 = 0;
_basic_s1 = _netpremium;
// The multiplier comes from _cnt, not from NumberOfDebitOrders, and is cut to a whole number: "12"
// gives 12, "2.7" gives 2. Text that is not a number ends in the outer catch with nothing written.
_numberofdebitorders = (long)(Double.parseDouble(_cnt));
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
// A basic amount equal to the threshold uses the Above fee.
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
// Example: premium 300 with Split_s1 40 gives basic_s1 120 and basic_s2 180.
_basic_s1 = (_netpremium*(double)(Double.parseDouble(_rs2.GetString("Split_s1"))))/(double)100;
_basic_s2 = _netpremium-_basic_s1;
_numberofdebitorders = (long)(Double.parseDouble(_cnt));
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_feetype_s1 = _dotype;
_feetype_s2 = _dotype;
_fee_s1 = (double)(Double.parseDouble(_rs2.GetString("FeeBasic")));
// A fixed fee is charged on each split, so the instalment carries twice FeeBasic.
_fee_s2 = _fee_s1;
 break; }
case 1: {
_feetype_s1 = _dotype;
_feetype_s2 = _dotype;
// Example: premium 300 with FeeBasic 5 gives a fee of 15; splits of 40 and 60 give 6 and 9.
// Split_s2 is read from the profile, not derived from Split_s1.
_fee = _netpremium*(double)(Double.parseDouble(_rs2.GetString("FeeBasic")))/(double)100;
_fee_s1 = (_fee*(double)(Double.parseDouble(_rs2.GetString("Split_s1"))))/(double)100;
_fee_s2 = (_fee*(double)(Double.parseDouble(_rs2.GetString("Split_s2"))))/(double)100;
 break; }
case 2: {
// Each split is checked against the threshold on its own, so the two splits can fall on different
// sides and get different fee types.
_threshold = (double)(Double.parseDouble(_rs2.GetString("Threshold")));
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
// A DOType matching no case leaves both fees at 0 and both fee types empty. Example: basic_s1 120
// over 12 debit orders gives 1440 per contract.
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
// The whole premium, which equals basic_s1 plus basic_s2.
_basicperinstalment = _netpremium;
_basicpercontract = _basicperinstalment*_numberofdebitorders;
_feeperinstallment = _feeperinstallment_s1+_feeperinstallment_s2;
_totalforinstallment = _totalforinstallment_s1+_totalforinstallment_s2;
_feepercontract = _feeperinstallment*_numberofdebitorders;
_totalforcontract = _totalforinstallment*_numberofdebitorders;
// The values must be added in the same order as the placeholders in the UPDATE, with the debit
// order id last.
_params = new List();
_params.Initialize();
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
			// Any failure after the debit order lookup skips the update and is only logged.
			ba.setLastException(e205);
Common.LogImpl("717236209",BA.ObjectToString(Common.LastException(ba)),0);
 };
// The method returns "" in every path that ends normally.
return "";
}
}

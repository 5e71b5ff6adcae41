package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public Common __c = null;
public String _repo = "";
public String _downloadfolder = "";
public Map _contenttypes = null;
public jstringfunctions _ffs = null;
public String _cspoliciessalestable = "";
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public b4j.example.main _main = null;
public b4j.example.functions _functions = null;
/**
 * Any parse failure, including null, is recorded and gives the default. The first parse acts as
 * the check and the second yields the value.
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
public String  _class_globals() throws Exception{
_repo = "";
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
 * Pads x on the left with zeros up to length characters, so 42 with length 5 gives "00042". A
 * number already that long or longer is returned unchanged.
 */
public String  _csleadzero(long _x,long _length) throws Exception{
long _y = 0L;
String _zerotext = "";
int _g = 0;
long _a = 0L;
String _stringtoreturn = "";
// The length is counted on the number's text, so a minus sign counts as one character.
long _currentlength = _ffs._len(BA.NumberToString(_x));
if (_currentlength<_length) { 
_zerotext = "";
{
final int step9 = 1;
final int limit9 = (int) (_length-_currentlength);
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
 * Works out the basic amount, fee and totals for the customer's active debit order and writes them
 * back. Figures are given per share and combined.
 */
public String  _dodebitcalcs(long _customerid,String _numberofperiods) throws Exception{
long _doid = 0L;
long _mastergroup = 0L;
double _premium = 0;
SQL.ResultSetWrapper _rswrapperinprocesslocalrepeat_1 = null;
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
// This lookup is outside any handler, so a missing customer or a non-numeric MasterGroup throws to
// the caller.
_mastergroup = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_customerid))));
try {
// Both profile lookups must succeed or the method returns "" without updating anything. Only the
// DebitOrderProfile value read next is kept.
_locdebitorderprofile = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult("select PaymentPlan from clcustomercategory where id="+BA.NumberToString(_mastergroup))));
 } 
       catch (Exception e42) {
			ba.setLastException(e42);
return "";
 };
try {
_locdebitorderprofile = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult("select DebitOrderProfile from clcustomercategory where id="+BA.NumberToString(_mastergroup))));
 } 
       catch (Exception e49) {
			ba.setLastException(e49);
return "";
 };
try {
// If the lookup fails, the id stays 0 and the update below is skipped.
_doid = (long)(Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult(("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid)))));
 } 
       catch (Exception e54) {
			ba.setLastException(e54);_doid = (long) (0);
Common.LogImpl("712189727",BA.ObjectToString(Common.LastException(ba)),0);
 };
try {
// only update when a debit order exists
if (_doid>0) { 
_rswrapperinprocesslocalrepeat_1 = b4j.example.main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="+BA.NumberToString(_locdebitorderprofile));
// Only the first profile row is used. With no matching row, nothing is updated.
if (_rswrapperinprocesslocalrepeat_1.NextRow()) {
try {
_xparam = new List();
_xparam.Initialize();
_xparam.Add((Object)(_customerid));
_premium = Double.parseDouble(b4j.example.main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",_xparam));
 } 
       catch (Exception e70) {
			// If the premium query fails, the premium counts as 0 and the fees are still written
			// from that value.
			ba.setLastException(e70);_premium = 0.0;
Common.LogImpl("712189757",BA.ObjectToString(Common.LastException(ba)),0);
 };
// Any count other than 1, including 0, takes the split branch.
if (_rswrapperinprocesslocalrepeat_1.GetLong("NumberOfDebitOrders").longValue()==1L) { 
// single debit order: the whole premium goes on the first share
_loc_fttype_1 = "";
_loc_fee_1 = 0;
// The period text is parsed as a double and truncated, so "12.9" gives 12 periods. Text that does
// not parse is caught by the outer handler and nothing is written.
_locperiods = (long)(Double.parseDouble(_numberofperiods));
_loc_basic_1 = _premium;
_loc_basic_2 = 0;
_loc_fttype_2 = "";
_loc_fee_2 = 0;
// A DOType outside these three leaves both fee types empty and both fees at 0, so only the basic
// amounts are charged.
switch (BA.switchObjectToInt(_rswrapperinprocesslocalrepeat_1.GetString("DOType"),"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType");
_loc_fee_1 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBasic"));
 break; }
case 1: {
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType");
// The percentage is taken of the whole premium, so premium 200 with FeeBasic 5 gives a fee of 10.
_loc_fee_1 = _premium*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBasic"))/100.0;
 break; }
case 2: {
_loc_threshold = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("Threshold"));
// Strictly below the threshold picks the Below fee. A premium equal to the threshold takes the
// Above fee.
if (_premium<_loc_threshold) { 
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType_Below");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBelow"));
 break; }
case 1: {
_loc_fee_1 = _premium*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBelow"))/100.0;
 break; }
}
;
 }else {
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType_Above");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeAbove"));
 break; }
case 1: {
_loc_fee_1 = _premium*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeAbove"))/100.0;
 break; }
}
;
 };
 break; }
}
;
// Every per-contract figure is the per-instalment figure times the period count. A fee of 10 over
// 12 periods gives 120.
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
 }else {
// premium split over two debit orders
_loc_fttype_1 = "";
_loc_fttype_2 = "";
_loc_fee_1 = 0;
_loc_fee_2 = 0;
// The first share is Split_s1 percent of the premium and the second is the remainder, so premium
// 300 with Split_s1 40 gives 120 and 180.
_shares_split = _premium*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("Split_s1"))/100.0;
_shares_split_2 = _premium-_shares_split;
_locperiods = (long)(Double.parseDouble(_numberofperiods));
_loc_basic_1 = _shares_split;
_loc_basic_2 = _shares_split_2;
switch (BA.switchObjectToInt(_rswrapperinprocesslocalrepeat_1.GetString("DOType"),"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType");
_loc_fttype_2 = _loc_fttype_1;
// A fixed cost is charged in full on each of the two debit orders, not divided between them.
_loc_fee_1 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBasic"));
_loc_fee_2 = _loc_fee_1;
 break; }
case 1: {
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType");
_loc_fttype_2 = _loc_fttype_1;
_loc_fee_1 = _premium*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBasic"))/100.0*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("Split_s1"))/100.0;
// The second share's percentage fee reads the Split_s2 column rather than the remainder, so with
// premium 300, FeeBasic 5, Split_s1 40 and Split_s2 60 the fees are 6 and 9.
_loc_fee_2 = _premium*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBasic"))/100.0*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("Split_s2"))/100.0;
 break; }
case 2: {
_loc_threshold = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("Threshold"));
// Each share is tested against the threshold on its own, so the two orders can end up with
// different fee types.
if (_shares_split<_loc_threshold) { 
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType_Below");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBelow"));
 break; }
case 1: {
_loc_fee_1 = _shares_split*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBelow"))/100.0;
 break; }
}
;
 }else {
_loc_fttype_1 = _rswrapperinprocesslocalrepeat_1.GetString("DOType_Above");
switch (BA.switchObjectToInt(_loc_fttype_1,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_1 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeAbove"));
 break; }
case 1: {
_loc_fee_1 = _shares_split*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeAbove"))/100.0;
 break; }
}
;
 };
if (_shares_split_2<_loc_threshold) { 
_loc_fttype_2 = _rswrapperinprocesslocalrepeat_1.GetString("DOType_Below");
switch (BA.switchObjectToInt(_loc_fttype_2,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_2 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBelow"));
 break; }
case 1: {
_loc_fee_2 = _shares_split_2*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeBelow"))/100.0;
 break; }
}
;
 }else {
_loc_fttype_2 = _rswrapperinprocesslocalrepeat_1.GetString("DOType_Above");
switch (BA.switchObjectToInt(_loc_fttype_2,"Fixed Cost","Percentage")) {
case 0: {
_loc_fee_2 = Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeAbove"));
 break; }
case 1: {
_loc_fee_2 = _shares_split_2*Double.parseDouble(_rswrapperinprocesslocalrepeat_1.GetString("FeeAbove"))/100.0;
 break; }
}
;
 };
 break; }
}
;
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
// The values must stay in the same order as the placeholders in the UPDATE, with the debit order
// id last.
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
			// Any failure in the calculation or the update is logged and swallowed. The method
			// always returns "".
			ba.setLastException(e435);
Common.LogImpl("712189937",BA.ObjectToString(Common.LastException(ba)),0);
 };
return "";
}
}

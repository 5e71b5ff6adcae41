package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public Common __c = null;
/**
 * Must be filled before _fuploadloandetails runs. It supplies csIDRep, Code and the rep's product
 * settings.
 */
public Map _therepdetails = null;
/**
 * Held as a field, so each request item overwrites it.
 */
public String _guidg = "";
public main _main = null;
public functions _functions = null;

// Reads the posted loan details, works out the credit life and voluntary life premiums and covers,
// stores the sales and writes an encrypted JSON response.
public String  _fuploadloandetails(String _therequestbody,final JServlet.ServletResponseWrapper _response) throws Exception{
BA.IterableList _infolist = null;
Map _loaninfo = null;
long _customerreturnedid = 0L;
double _rateperonethousand = 0;
double _loaninstallmentcalculated = 0;
double _cyclefactor = 0;
double _firstmontcostsgd00 = 0;
double _finalrateonesgdoo = 0;
double _cansellcovfirstinstallsgdoo = 0;
double _cansellcovsecondinstallsgdoo = 0;
SQL.ResultSetWrapper _rs2 = null;
List _sqlparams = new List();
double _totalamounttobeinsured = 0;
List _deletionparams = new List();
double _capitalamountg = 0;
double _ratev = 0;
String _policyproductidr = "";
double _firstmontcostonesgd = 0;
double _secondmontcostonesgd = 0;
double _cansellcovfirsttermonesgd = 0;
double _cansellcovsecondmontonesgd = 0;
long _adminprofileid = 0L;
double _coverfactormultiple = 0;
double _premiumforonesgd = 0;
double _coverforonesgd = 0;
double _premiumforonesgdcont = 0;
double _coverforonesgdcont = 0;
double _airtimecover = 0;
double _grocerycover = 0;
double _tombstonecov = 0;
double _admincov = 0;
String _squery = "";

JSONParser _json = new JSONParser();
_json.Initialize(_therequestbody);
_infolist = _json.NextArray();
{
final BA.IterableList _requestitems = _infolist;
final int _requestitemcount = _requestitems.getSize();
// Each request item overwrites the customer, guid and loan info, so the last item in the array is
// the one used. The inner loop repeats the same checks once per value in the item.
for (int _itemindex = 0; _itemindex < _requestitemcount; _itemindex++){
Map _k = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_requestitems.Get(_itemindex))));
final BA.IterableList _itemvalues = _k.Values();
final int _itemvaluecount = _itemvalues.getSize();
for (int _valueindex = 0; _valueindex < _itemvaluecount; _valueindex++){
BA.ObjectToString(_itemvalues.Get(_valueindex));
String _customerid;
try {
_customerid = BA.ObjectToString(_k.Get((Object)("IDNumber")));
if (_customerid.length()<1) { 
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
// The error helper has already written the response, so only an empty string is returned.
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
if (true) return "";
 };
try {
_guidg = BA.ObjectToString(_k.Get((Object)("guid")));
if (_guidg.length()<1) { 
_returnparamertermissingerror("UploadLoanDetails","guid",_response);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","guid",_response);
if (true) return "";
 };
try {
_loaninfo = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_k.Get((Object)("LoanInfo")))));
if (_loaninfo.getSize()<1) { 
_returnparamertermissingerror("UploadLoanDetails","loaninfo",_response);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","CustomerInfo",_response);
if (true) return "";
 };
_customerreturnedid = 0L;
try {
List _customeridparams = new List();
_customeridparams.Initialize();
_customeridparams.Add((Object)(_customerid));
_customerreturnedid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_customeridparams)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
 };
 }
 }
}

_response.setContentType("application/json; charset=UTF8");
// These defaults keep all four keys in the response even when no product applies.
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(0));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(0));
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(0));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(0));
// Numeric fields are normalised to doubles, with 0 as the fallback, before any arithmetic reads
// them.
_loaninfo.Put((Object)("Capital"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("Capital"))),0)));
_loaninfo.Put((Object)("Initiation"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("Initiation"))),0)));
_loaninfo.Put((Object)("TotalInstalments"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("TotalInstalments"))),0)));
_loaninfo.Put((Object)("TotalRepaymentAmount"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("TotalRepaymentAmount"))),0)));
_loaninfo.Put((Object)("ServiceFee"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("ServiceFee"))),0)));
_deletionparams.Initialize();
_deletionparams.Add((Object)(_customerreturnedid));
_deletionparams.Add(_therepdetails.Get((Object)("csIDRep")));
// In-progress policies for this customer and rep are removed before new sales are created, so a
// repeated upload does not add a second set.
_main._sqdb.ExecNonQuery2("DELETE FROM clcustomerpolicies \tWHERE clcustomerpolicies.customerID = ? \tAnd clcustomerpolicies.SalesRep = ? \tAnd clcustomerpolicies.CurrentStatus = 'In progress' ",_deletionparams);
if ((_therepdetails.Get((Object)("cansellcreditlife"))).equals((Object)("Yes"))) { 
// Repayment cycle expressed in months
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("RepaymentCycle")),"Weekly","Monthly","Monthly by Rule","Once Off","Fortnightly","Two-Weekly","Every 3 months","Every 6 months","Every 12 months")) {
case 0:
_cyclefactor = 0.25;
 break;
case 1:
case 2:
case 3:
_cyclefactor = 1.0;
 break;
case 4:
case 5:
_cyclefactor = 0.5;
 break;
case 6:
_cyclefactor = 3.0;
 break;
case 7:
_cyclefactor = 6.0;
 break;
case 8:
_cyclefactor = 12.0;
 break;
}
;
// Credit life rate per thousand depends on the employment status
try {
// Any value other than "Yes" or "No" leaves the rate at 0, giving a zero premium. Only an
// exception falls back to 4.5.
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("Employed")),"Yes","No")) {
case 0:
_ratev = 5.5;
 break;
case 1:
_ratev = 4.5;
 break;
default:
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_ratev = 4.5;
 };
_capitalamountg = (double)(BA.ObjectToNumber(_loaninfo.Get((Object)("Capital")))+BA.ObjectToNumber(_loaninfo.Get((Object)("Initiation"))));
_loaninstallmentcalculated = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalInstalments")));
_totalamounttobeinsured = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalRepaymentAmount")));
// Fixed premium: per-thousand charge on capital plus initiation, times months per instalment,
// times instalment count. Example: 1200 * 5.5 / 1000 * 1.0 * 12 = 79.2.
_firstmontcostsgd00 = (double)((_capitalamountg*_ratev/(double)1000)*_cyclefactor*_loaninstallmentcalculated);
// Reducing premium: (n+1)/2/n*n is just (n+1)/2, the average remaining term. Example: Capital 1000
// plus Initiation 200 is 1200, rate 5.5, cycle 1.0 and 12 instalments give 6.6 * 6.5 = 42.9,
// against 79.2 for the fixed premium.
_finalrateonesgdoo = (double)((_capitalamountg*_ratev/(double)1000)*_cyclefactor*((_loaninstallmentcalculated+1)/(double)2)/_loaninstallmentcalculated*_loaninstallmentcalculated);
_cansellcovfirstinstallsgdoo = (double)(_totalamounttobeinsured+_firstmontcostsgd00);
_cansellcovsecondinstallsgdoo = (double)(_totalamounttobeinsured+_finalrateonesgdoo);
if ((_therepdetails.Get((Object)("LoanFixedOrReducing"))).equals((Object)("Fixed"))) { 
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(_firstmontcostsgd00));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(_cansellcovfirstinstallsgdoo));
 }else {
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(_finalrateonesgdoo));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(_cansellcovsecondinstallsgdoo));
 };
_sqlparams.Initialize();
// Values are rounded to two decimals before they are stored with the sale and returned.
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifePremium"))),(int)(2))));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifeCover"))),(int)(2))));
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium"))),(int)(2))));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifeCover"))),(int)(2))));
_sqlparams.Add(_therepdetails.Get((Object)("csIDRep")));
_squery = "\n"+
"SELECT\n"+
"  clsalesrepspolicyproducts.*\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clsalesrepspolicyproducts.salesrepid = ?\n"+
"AND clpolicytypes.PolicyCategorytype = 'Credit Life'\n";
_rs2 = _main._sqdb.ExecQuery2(_squery,_sqlparams);
if (_rs2.NextRow()==Common.True) { 
_policyproductidr = _rs2.GetString("policyproductid");
_adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_therepdetails.Get((Object)("csIDRep")))+" limit 1")));
// The stored sale gets the premium per instalment, taken from the rounded total. Example: 42.9 /
// 12 = 3.575. With zero instalments the double division gives NaN or Infinity rather than
// throwing.
_createthesale(BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_policyproductidr,BA.NumberToString(_adminprofileid),BA.NumberToString(_customerreturnedid),BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.ObjectToString(_therepdetails.Get((Object)("Code"))),BA.NumberToString((BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium"))))/(double)_loaninstallmentcalculated),BA.ObjectToString(_loaninfo.Get((Object)("CreditLifeCover"))),_loaninfo);
 };
 };
// Only a JSON boolean true matches here. A string "true" does not.
if ((_loaninfo.Get((Object)("SelectVoluntaryLife"))).equals((Object)(Common.True))) { 
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("loanamountmethod")),"Capital","Capital+initiation","Total Repayment Amount")) {
case 0:
_capitalamountg = (double)(BA.ObjectToNumber(_loaninfo.Get((Object)("Capital"))));
 break;
case 1:
_capitalamountg = (double)((BA.ObjectToNumber(_loaninfo.Get((Object)("Capital")))+BA.ObjectToNumber(_loaninfo.Get((Object)("Initiation")))));
 break;
case 2:
// This reads the credit life premium set above, so the credit life block must run first. When the
// rep cannot sell credit life it is still 0 here.
_capitalamountg = (double)((BA.ObjectToNumber(_loaninfo.Get((Object)("TotalRepaymentAmount")))+BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium")))));
 break;
}
;
_sqlparams.Initialize();
// The amount is bound twice so the product band is matched inclusively at both ends, startamount
// <= amount <= endamount.
_sqlparams.Add((Object)(_capitalamountg));
_sqlparams.Add((Object)(_capitalamountg));
_sqlparams.Add(_therepdetails.Get((Object)("csIDRep")));
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("Employed")),"Yes","No")) {
case 0:
_sqlparams.Add((Object)("Employed"));
 break;
case 1:
_sqlparams.Add((Object)("Not Employed"));
 break;
default:
_sqlparams.Add((Object)("Employed"));
 break;
}
;
_squery = "\n"+
"SELECT\n"+
"  clsalesrepspolicyproducts.*\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clsalesrepspolicyproducts.startamount <= ?\n"+
"AND clsalesrepspolicyproducts.endamount >= ?\n"+
"AND clsalesrepspolicyproducts.salesrepid = ?\n"+
"AND clpolicytypes.PolicyCategorytype = 'Voluntary Life'\n"+
"and clsalesrepspolicyproducts.EmploymentStatus = ?\n"+
"";
_rs2 = _main._sqdb.ExecQuery2(_squery,_sqlparams);
if (_rs2.NextRow()==Common.True) { 
_policyproductidr = _rs2.GetString("policyproductid");
_adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_therepdetails.Get((Object)("csIDRep")))+" limit 1")));
// 10 is the fallback rate handed to _checkdouble when the column is not numeric.
_rateperonethousand = _functions._checkdouble(_rs2.GetString("rateperonethousand"),10);
// Repayment cycle expressed in months
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("RepaymentCycle")),"Weekly","Monthly","Monthly by Rule","Once Off","Fortnightly","Two-Weekly","Every 3 months","Every 6 months","Every 12 months")) {
case 0:
_cyclefactor = 0.25;
 break;
case 1:
case 2:
case 3:
_cyclefactor = 1.0;
 break;
case 4:
case 5:
_cyclefactor = 0.5;
 break;
case 6:
_cyclefactor = 3.0;
 break;
case 7:
_cyclefactor = 6.0;
 break;
case 8:
_cyclefactor = 12.0;
 break;
}
;
_loaninstallmentcalculated = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalInstalments")));
BA.ObjectToNumber(_therepdetails.Get((Object)("costperinstalmentstandalone")));
_firstmontcostonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncostfirstinst")));
_secondmontcostonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncostsecondinst")));
_cansellcovfirsttermonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncoverfirstinst")));
_cansellcovsecondmontonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncoversecondinst")));
_totalamounttobeinsured = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalRepaymentAmount")));
_coverfactormultiple = _functions._checkdouble(_rs2.GetString("CoverFactorMultiple"),1);
// Case order here is Reducing, Fixed, the reverse of the later switches. Any other value leaves
// the four extras at 0.
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("LoanFixedOrReducing")),"Reducing","Fixed")) {
case 0:
_airtimecover = _functions._checkdouble(_rs2.GetString("AirtimeReducing"),0);
_grocerycover = _functions._checkdouble(_rs2.GetString("GroceryReducing"),0);
_tombstonecov = _functions._checkdouble(_rs2.GetString("TombStoneReducing"),0);
_admincov = _functions._checkdouble(_rs2.GetString("AdminReducing"),0);
 break;
case 1:
_airtimecover = _functions._checkdouble(_rs2.GetString("AirtimeFixed"),0);
_grocerycover = _functions._checkdouble(_rs2.GetString("GroceryFixed"),0);
_tombstonecov = _functions._checkdouble(_rs2.GetString("TombStoneFixed"),0);
_admincov = _functions._checkdouble(_rs2.GetString("AdminFixed"),0);
 break;
}
;
_therepdetails.Get((Object)("voluntaryfixedtermorcontinous"));
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("voluntarystandaloneorbundled")),"Standalone","Bundled")) {
case 0:
// Any other LoanFixedOrReducing value computes nothing, so VoluntaryLifePremium and
// VoluntaryLifeCover keep the zeros put in earlier.
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("LoanFixedOrReducing")),"Fixed","Reducing")) {
case 0:
// Standalone fixed premium equals rate part * n + first cost + (n-1) * second cost. Example:
// capital 1000, rate 10, cycle 1, 12 instalments, costs 5 and 2 give 120 + 5 + 22 = 147.
_premiumforonesgd = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
// Cover is the insured repayment times the product multiple, plus first and later instalment
// covers, plus the four extra benefit amounts.
_coverforonesgd = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgd));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgd));
 break;
case 1:
// Standalone reducing premium uses the (n+1)/2 average term for the rate part. With the numbers
// above it is 10 * 6.5 + 27 = 92.
_premiumforonesgdcont = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor*((_loaninstallmentcalculated+1)/(double)2)/_loaninstallmentcalculated+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
_coverforonesgdcont = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgdcont));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgdcont));
 break;
}
;
 break;
case 1:
// Bundled products carry no standalone instalment costs or covers
_firstmontcostonesgd = 0;
_secondmontcostonesgd = 0;
_cansellcovfirsttermonesgd = 0;
_cansellcovsecondmontonesgd = 0;
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("LoanFixedOrReducing")),"Fixed","Reducing")) {
case 0:
_premiumforonesgd = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
_coverforonesgd = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgd));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgd));
 break;
case 1:
_premiumforonesgdcont = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor*((_loaninstallmentcalculated+1)/(double)2)/_loaninstallmentcalculated+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
_coverforonesgdcont = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgdcont));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgdcont));
 break;
}
;
 break;
}
;
 };
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifePremium"))),(int)(2))));
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium"))),(int)(2))));
_createthesale(BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_policyproductidr,BA.NumberToString(_adminprofileid),BA.NumberToString(_customerreturnedid),BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.ObjectToString(_therepdetails.Get((Object)("Code"))),BA.NumberToString((BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifePremium"))))/(double)_loaninstallmentcalculated),BA.ObjectToString(_loaninfo.Get((Object)("VoluntaryLifeCover"))),_loaninfo);
 }else {
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(0));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(0));
 };
List _listtowritetofile = new List();
Map _themaploandetails = new Map();
_themaploandetails.Initialize();
// The loan details are attached to the shared rep details map, where later readers of that field
// see them.
_therepdetails.Put((Object)("loandetails"),_loaninfo.getObject());
try {
Map _thejsonstring = new Map();
_thejsonstring.Initialize();
_thejsonstring.Put((Object)("CallingFunction"),(Object)("UploadLoanDetails"));
_thejsonstring.Put((Object)("Result"),(Object)("Successfully Uploaded Loan Details"));
_thejsonstring.Put((Object)("ResultCode"),(Object)("333"));
_listtowritetofile.Initialize();
_listtowritetofile.Add(_thejsonstring.getObject());
_listtowritetofile.Add(_loaninfo.getObject());
JSONParser.JSONGenerator _myjsongen = new JSONParser.JSONGenerator();
_myjsongen.Initialize2(_listtowritetofile);
String _clientreturnstring = _myjsongen.ToPrettyString((int)(2));
// The body is a two-element JSON array, status then loan info, encrypted and then base64 encoded.
// ResultCode 333 marks success and 999 marks failure.
_response.Write(_base64encode(_functions._encryptmessage(_clientreturnstring)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _thejsonstring = new Map();
_thejsonstring.Initialize();
_thejsonstring.Put((Object)("CallingFunction"),(Object)("UploadLoanDetails"));
_thejsonstring.Put((Object)("Result"),(Object)("Internal Server Error"));
_thejsonstring.Put((Object)("ResultCode"),(Object)("999"));
_listtowritetofile = new List();
_listtowritetofile.Initialize();
_listtowritetofile.Add(_thejsonstring.getObject());
JSONParser.JSONGenerator _myjsongen = new JSONParser.JSONGenerator();
_myjsongen.Initialize2(_listtowritetofile);
String _clientreturnstring = _myjsongen.ToPrettyString((int)(2));
_response.Write(_base64encode(_functions._encryptmessage(_clientreturnstring)));
 };
return "";
}
}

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
public b4j.example.main _main = null;
public b4j.example.functions _functions = null;

public String  _flogin(String _js,JServlet.ServletResponseWrapper _resp) throws Exception{
Map _tp1 = null;
anywheresoftware.b4a.BA.IterableList group1;
int index1;
int groupLen1;
String _s = "";
JSONParser _jsp = null;
JSONParser.JSONGenerator _j = null;
String _uid = "";
String _pwd = "";
String _dop = "";
long _ids = 0L;
String _guid = "";
Map _tsession = null;
Map _sessionmap = null;
Map _result = null;
Map _row = null;
List _res = null;
List _list = null;
List _branchargs = null;
List _employers = null;
List _relationships = null;
List _policytypes = null;
SQL.ResultSetWrapper _rsec = null;
SQL.ResultSetWrapper _rs = null;
int _i = 0;
_jsp = new JSONParser();
_jsp.Initialize(_js);
// the request body is a JSON array of maps holding uid, pwd and dop
group1 = _jsp.NextArray();
index1 = 0;
groupLen1 = group1.getSize();
for (; index1 < groupLen1;index1++){
_tp1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group1.Get(index1));
{
final anywheresoftware.b4a.BA.IterableList group4 = _tp1.Values();
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
// the required fields are checked once for every value in the map
for (; index4 < groupLen4;index4++){
try {
_uid = BA.ObjectToString(_tp1.Get((Object)("uid")));
if (_uid.length()<1) { 
_returnparamertermissingerror("Login","UserName",_resp);
return "";};
 } 
       catch (Exception e14) {
			ba.setLastException(e14);
_returnparamertermissingerror("Login","UserName",_resp);
return "";
 };
try {
_pwd = BA.ObjectToString(_tp1.Get((Object)("pwd")));
if (_pwd.length()<1) { 
_returnparamertermissingerror("Login","Password",_resp);
return "";};
 } 
       catch (Exception e21) {
			ba.setLastException(e21);
_returnparamertermissingerror("Login","Password",_resp);
return "";
 };
try {
_dop = BA.ObjectToString(_tp1.Get((Object)("dop")));
if (_dop.length()<1) { 
_returnparamertermissingerror("Login","Debit Order Provider",_resp);
return "";};
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
_returnparamertermissingerror("Login","Debit Order Provider",_resp);
return "";
 };
 }
};
 }
;
_resp.setContentType("application/json; charset=UTF8");
_list = new List();
_list.Initialize();
_list.Add((Object)(_uid));
_list.Add((Object)(_pwd));
_rs = _main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",_list);
if (_rs.NextRow()) { 
_ids = (long) Double.parseDouble(_rs.GetString("id"));
_guid = _uuidv4();
// settings kept on the server for this session
_tsession = new Map();
_tsession.Initialize();
_tsession.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_tsession.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_tsession.Put((Object)("csIDRep"),(Object)(_ids));
_tsession.Put((Object)("cansellcreditlife"),(Object)(functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_tsession.Put((Object)("cansellvoluntarylife"),(Object)(functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_tsession.Put((Object)("cansellstandalone"),(Object)(functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_tsession.Put((Object)("voluntarystandaloneorbundled"),(Object)(functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_tsession.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_tsession.Put((Object)("LoanFixedOrReducing"),(Object)(functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_tsession.Put((Object)("loanamountmethod"),(Object)(functions._checknull(_rs.GetString("loanamountmethod"),"")));
_tsession.Put((Object)("costperinstalmentstandalone"),(Object)(functions._checkdouble(_rs.GetString("costperinstalmentstandalone"),0.0)));
_tsession.Put((Object)("standaloncostfirstinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncostfirstinst"),0.0)));
_tsession.Put((Object)("standaloncostsecondinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncostsecondinst"),0.0)));
_tsession.Put((Object)("standaloncoverfirstinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncoverfirstinst"),0.0)));
_tsession.Put((Object)("standaloncoversecondinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncoversecondinst"),0.0)));
_tsession.Put((Object)("canaddemployers"),(Object)(functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_tsession.Put((Object)("allpsuserinternal"),(Object)(functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_tsession.Put((Object)("allpspwdinternal"),(Object)(functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_tsession.Put((Object)("allpsmachineinternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
_tsession.Put((Object)("user_if"),(Object)("allps-ws"));
_tsession.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_tsession.Put((Object)("product"),(Object)("ExampleProduct"));
_tsession.Put((Object)("version"),(Object)("0.9.28"));
_tsession.Put((Object)("org_cd"),(Object)("YOUR_ORG_CD"));
_tsession.Put((Object)("branch_cd"),(Object)("YOUR_BRANCH_CD"));
_tsession.Put((Object)("allpsorg_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_tsession.Put((Object)("allpsBranch_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_tsession.Put((Object)("allpsuserexternal"),(Object)(functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_tsession.Put((Object)("allpspwdexternal"),(Object)(functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_tsession.Put((Object)("assignedclientcategory"),(Object)(functions._checknull(_rs.GetString("assignedclientcategory"),"0")));
_tsession.Put((Object)("allpsmachineexternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
_tsession.Put((Object)("AdvisorUnderSupervision"),(Object)(functions._checknull(_rs.GetString("UnderSupervision"),"")));
_tsession.Put((Object)("DebitOrderProvider"),(Object)(_dop));
_tsession.Put((Object)("IncludeMandateManagement"),(Object)(functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_tsession.Put((Object)("DefaultTrackingDays"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_tsession.Put((Object)("DefaultWeekendTracking"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_tsession.Put((Object)("IsInitiationFeeUsed"),(Object)(functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_tsession.Put((Object)("FeeAgregationPercent"),(Object)(functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_tsession.Put((Object)("IncomeAndExpenceRequired"),(Object)(functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_tsession.Put((Object)("DefaultMandateCount"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_tsession.Put((Object)("MaxMandateCount"),(Object)(functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
_tsession.Put((Object)("useavs"),(Object)(functions._checknull(_rs.GetString("useavs"),"")));
_tsession.Put((Object)("isCapitalUsed"),(Object)(functions._checknull(_rs.GetString("isCapitalUsed"),"1")));
_tsession.Put((Object)("defaultAuthentication"),(Object)(functions._checknull(_rs.GetString("defaultAuthentication"),"1")));
_tsession.Put((Object)("mandatestatus"),(Object)(functions._checknull(_rs.GetString("mandatestatus"),"1")));
_tsession.Put((Object)("activationmethod"),(Object)(functions._checknull(_rs.GetString("activationmethod"),"1")));
_tsession.Put((Object)("DefaultTrackingDayslocked"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDayslocked"),"No")));
_tsession.Put((Object)("DefaultWeekendTrackinglocked"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTrackinglocked"),"No")));
_tsession.Put((Object)("mandatestatuslocked"),(Object)(functions._checknull(_rs.GetString("mandatestatuslocked"),"No")));
_tsession.Put((Object)("defaultAuthenticationlocked"),(Object)(functions._checknull(_rs.GetString("defaultAuthenticationlocked"),"No")));
_tsession.Put((Object)("DefaultMandateCountlocked"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCountlocked"),"No")));
_tsession.Put((Object)("MandateOptions"),(Object)(functions._checknull(_rs.GetString("MandateOptions"),"Bundled not split \u2013 no separate allowed")));
_tsession.Put((Object)("LMSSystemProvider"),(Object)(functions._checknull(_rs.GetString("LMSSystemProvider"),"Max Money")));
_tsession.Put((Object)("PaycardProvider"),(Object)(functions._checknull(_rs.GetString("PaycardProvider"),"ALLPS")));
_tsession.Put((Object)("CollectionsProvider"),(Object)(functions._checknull(_rs.GetString("CollectionsProvider"),"ALLPS")));
_tsession.Put((Object)("IncludeMandateCreation"),(Object)(functions._checknull(_rs.GetString("IncludeMandateCreation"),"No")));
_tsession.Put((Object)("AllowTT1"),(Object)(functions._checknull(_rs.GetString("AllowTT1"),"Yes")));
_tsession.Put((Object)("AllowTT1Delayed"),(Object)(functions._checknull(_rs.GetString("AllowTT1Delayed"),"Yes")));
_tsession.Put((Object)("AllowSEFT"),(Object)(functions._checknull(_rs.GetString("AllowSEFT"),"Yes")));
_tsession.Put((Object)("AllowEFT"),(Object)(functions._checknull(_rs.GetString("AllowEFT"),"Yes")));
_tsession.Put((Object)("AllowTT3"),(Object)(functions._checknull(_rs.GetString("AllowTT3"),"Yes")));
_tsession.Put((Object)("AllowPaycard"),(Object)(functions._checknull(_rs.GetString("AllowPaycard"),"Yes")));
_tsession.Put((Object)("EWAlletProvider"),(Object)(functions._checknull(_rs.GetString("EWAlletProvider"),"ALLPS")));
_tsession.Put((Object)("AllowEWallet"),(Object)(functions._checknull(_rs.GetString("AllowEWallet"),"Yes")));
_tsession.Put((Object)("AllowSEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowSEFTWithPresence"),"Yes")));
_tsession.Put((Object)("AllowEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowEFTWithPresence"),"Yes")));
_main._thelivesessions.Put((Object)(_guid),(Object)(_tsession.getObject()));
// session data returned to the client
_sessionmap = new Map();
_sessionmap.Initialize();
_sessionmap.Put((Object)("guid"),(Object)(_guid));
_sessionmap.Put((Object)("csIDRep"),(Object)(_ids));
_sessionmap.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_sessionmap.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_sessionmap.Put((Object)("cansellcreditlife"),(Object)(functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_sessionmap.Put((Object)("cansellvoluntarylife"),(Object)(functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_sessionmap.Put((Object)("cansellstandalone"),(Object)(functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_sessionmap.Put((Object)("voluntarystandaloneorbundled"),(Object)(functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_sessionmap.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_sessionmap.Put((Object)("LoanFixedOrReducing"),(Object)(functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_sessionmap.Put((Object)("loanamountmethod"),(Object)(functions._checknull(_rs.GetString("loanamountmethod"),"")));
_sessionmap.Put((Object)("allpsuserinternal"),(Object)(functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_sessionmap.Put((Object)("allpspwdinternal"),(Object)(functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_sessionmap.Put((Object)("allpsmachineinternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
_sessionmap.Put((Object)("user_if"),(Object)("allps-ws"));
_sessionmap.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_sessionmap.Put((Object)("product"),(Object)("ExampleProduct"));
_sessionmap.Put((Object)("version"),(Object)("0.9.28"));
_sessionmap.Put((Object)("org_cd"),(Object)("YOUR_ORG_CD"));
_sessionmap.Put((Object)("branch_cd"),(Object)("YOUR_BRANCH_CD"));
_sessionmap.Put((Object)("allpsorg_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_sessionmap.Put((Object)("allpsBranch_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_sessionmap.Put((Object)("allpsuserexternal"),(Object)(functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_sessionmap.Put((Object)("allpspwdexternal"),(Object)(functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_sessionmap.Put((Object)("allpsmachineexternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
_sessionmap.Put((Object)("canaddemployers"),(Object)(functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_sessionmap.Put((Object)("IncludeMandateManagement"),(Object)(functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_sessionmap.Put((Object)("DefaultTrackingDays"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_sessionmap.Put((Object)("DefaultWeekendTracking"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_sessionmap.Put((Object)("IsInitiationFeeUsed"),(Object)(functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_sessionmap.Put((Object)("FeeAgregationPercent"),(Object)(functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_sessionmap.Put((Object)("IncomeAndExpenceRequired"),(Object)(functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_sessionmap.Put((Object)("DefaultMandateCount"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_sessionmap.Put((Object)("MaxMandateCount"),(Object)(functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
_sessionmap.Put((Object)("useavs"),(Object)(functions._checknull(_rs.GetString("useavs"),"")));
_sessionmap.Put((Object)("isCapitalUsed"),(Object)(functions._checknull(_rs.GetString("isCapitalUsed"),"1")));
_sessionmap.Put((Object)("defaultAuthentication"),(Object)(functions._checknull(_rs.GetString("defaultAuthentication"),"1")));
_sessionmap.Put((Object)("mandatestatus"),(Object)(functions._checknull(_rs.GetString("mandatestatus"),"1")));
_sessionmap.Put((Object)("activationmethod"),(Object)(functions._checknull(_rs.GetString("activationmethod"),"1")));
_sessionmap.Put((Object)("user"),(Object)(_uid));
_sessionmap.Put((Object)("pw"),(Object)(_pwd));
_sessionmap.Put((Object)("DefaultTrackingDayslocked"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDayslocked"),"No")));
_sessionmap.Put((Object)("DefaultWeekendTrackinglocked"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTrackinglocked"),"No")));
_sessionmap.Put((Object)("mandatestatuslocked"),(Object)(functions._checknull(_rs.GetString("mandatestatuslocked"),"No")));
_sessionmap.Put((Object)("defaultAuthenticationlocked"),(Object)(functions._checknull(_rs.GetString("defaultAuthenticationlocked"),"No")));
_sessionmap.Put((Object)("DefaultMandateCountlocked"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCountlocked"),"No")));
_sessionmap.Put((Object)("MandateOptions"),(Object)(functions._checknull(_rs.GetString("MandateOptions"),"Bundled not split \u2013 no separate allowed")));
_sessionmap.Put((Object)("LMSSystemProvider"),(Object)(functions._checknull(_rs.GetString("LMSSystemProvider"),"Max Money")));
_sessionmap.Put((Object)("PaycardProvider"),(Object)(functions._checknull(_rs.GetString("PaycardProvider"),"ALLPS")));
_sessionmap.Put((Object)("CollectionsProvider"),(Object)(functions._checknull(_rs.GetString("CollectionsProvider"),"ALLPS")));
_sessionmap.Put((Object)("IncludeMandateCreation"),(Object)(functions._checknull(_rs.GetString("IncludeMandateCreation"),"No")));
_sessionmap.Put((Object)("AllowTT1"),(Object)(functions._checknull(_rs.GetString("AllowTT1"),"Yes")));
_sessionmap.Put((Object)("AllowTT1Delayed"),(Object)(functions._checknull(_rs.GetString("AllowTT1Delayed"),"Yes")));
_sessionmap.Put((Object)("AllowSEFT"),(Object)(functions._checknull(_rs.GetString("AllowSEFT"),"Yes")));
_sessionmap.Put((Object)("AllowEFT"),(Object)(functions._checknull(_rs.GetString("AllowEFT"),"Yes")));
_sessionmap.Put((Object)("AllowTT3"),(Object)(functions._checknull(_rs.GetString("AllowTT3"),"Yes")));
_sessionmap.Put((Object)("AllowPaycard"),(Object)(functions._checknull(_rs.GetString("AllowPaycard"),"Yes")));
_sessionmap.Put((Object)("EWAlletProvider"),(Object)(functions._checknull(_rs.GetString("EWAlletProvider"),"ALLPS")));
_sessionmap.Put((Object)("AllowEWallet"),(Object)(functions._checknull(_rs.GetString("AllowEWallet"),"Yes")));
_sessionmap.Put((Object)("UseSignaturePad"),(Object)(functions._checknull(_rs.GetString("UseSignaturePad"),"Yes")));
_sessionmap.Put((Object)("AllowSEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowSEFTWithPresence"),"Yes")));
_sessionmap.Put((Object)("AllowEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowEFTWithPresence"),"Yes")));
// employers of the rep's branch
try {
_employers = new List();
_employers.Initialize();
_branchargs = new List();
_branchargs.Initialize();
_branchargs.Add((Object)(BA.ObjectToString(_sessionmap.Get((Object)("allpsBranch_cdexternal")))));
_rsec = _main._sqdb.ExecQuery2("select employercode from clinterconemployers where branch=?",_branchargs);
while (_rsec.NextRow()) {
_employers.Add((Object)(_rsec.GetString("employercode")));
 }
;
 } 
       catch (Exception e1095) {
			ba.setLastException(e1095);
Common.LogImpl("720447431",BA.ObjectToString(Common.LastException(ba)),0);
 };
// relationship types
try {
_relationships = new List();
_relationships.Initialize();
_rs = _main._sqdb.ExecQuery("SELECT Description frOM clpolicytypesofrelationships order by Description;");
while (_rs.NextRow()) {
_relationships.Add((Object)(_rs.GetString("Description")));
 }
;
 } 
       catch (Exception e1116) {
			ba.setLastException(e1116);
Common.LogImpl("720447445",BA.ObjectToString(Common.LastException(ba)),0);
 };
// traditional policy types assigned to the rep; the list first carries the query parameter
try {
_policytypes = new List();
_policytypes.Initialize();
_policytypes.Add((Object)(_ids));
_rs = _main._sqdb.ExecQuery2("SELECT\n"+
"  clpolicytypes.id,\n"+
"  clpolicytypes.Code,\n"+
"  clpolicytypes.Description,\n"+
"  clpolicytypes.TCover,\n"+
"  clpolicytypes.PolicyType,\n"+
"  clpolicytypes.Script,\n"+
"  clpolicytypes.PolicyCategorytype\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clpolicytypes.PolicyCategorytype = 'Traditional'\n"+
"AND clsalesrepspolicyproducts.salesrepid = ?\n"+
"ORDER BY clpolicytypes.Description",_policytypes);
_policytypes.Clear();
while (_rs.NextRow()) {
_row = new Map();
_row.Initialize();
{
final int limit1408 = (int) (_rs.getColumnCount()-1);
_i = 0;
for (;_i <= limit1408 ;_i++ ) {
_s = _rs.GetColumnName(_i);
_row.Put((Object)(_s),(Object)(functions._checknull(_rs.GetString2(_i),"")));
 }
};
_policytypes.Add((Object)(_row.getObject()));
 }
;
 } 
       catch (Exception e1130) {
			ba.setLastException(e1130);
Common.LogImpl("720447479",BA.ObjectToString(Common.LastException(ba)),0);
 };
_result = new Map();
_result.Initialize();
_result.Put((Object)("CallingFunction"),(Object)("Login"));
_result.Put((Object)("Result"),(Object)("Success"));
_result.Put((Object)("ResultCode"),(Object)("333"));
_res = new List();
_res.Initialize();
_res.Add((Object)(_result.getObject()));
_res.Add((Object)(_sessionmap.getObject()));
_res.Add((Object)(_employers.getObject()));
_res.Add((Object)(_main._cscustomers.getObject()));
_res.Add((Object)(_main._csinventory.getObject()));
_res.Add((Object)(_relationships.getObject()));
_res.Add((Object)(_policytypes.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize2(_res);
_resp.Write(_base64encode(_j.ToPrettyString(2)));
 }else {
_result = new Map();
_result.Initialize();
_result.Put((Object)("CallingFunction"),(Object)("Login"));
_result.Put((Object)("Result"),(Object)("Login Failed, User login details do not Agree"));
_result.Put((Object)("ResultCode"),(Object)("900"));
_res = new List();
_res.Initialize();
_res.Add((Object)(_result.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize2(_res);
_s = _j.ToPrettyString(2);
// the failure reply is encrypted before encoding
_resp.Write(_base64encode(functions._encryptmessage(_s)));
 };
return "";
}
}

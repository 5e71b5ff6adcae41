package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{

 public anywheresoftware.b4a.keywords.Common __c = null;
 public jstringfunctions _ffs = null;
 public main _main = null;
 public dbutils _dbutils = null;
 public functions _functions = null;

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
_result.Put((Object)("costperinstalmentstandalone"),(Object)(_functions._checkdouble(_searchqry.GetString("costperinstalmentstandalone"),0)));
_result.Put((Object)("standaloncostfirstinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncostfirstinst"),0)));
_result.Put((Object)("standaloncostsecondinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncostsecondinst"),0)));
_result.Put((Object)("standaloncoverfirstinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncoverfirstinst"),0)));
_result.Put((Object)("standaloncoversecondinst"),(Object)(_functions._checkdouble(_searchqry.GetString("standaloncoversecondinst"),0)));
_result.Put((Object)("canaddemployers"),(Object)(_functions._checknull(_searchqry.GetString("canaddemployers"),"Yes")));
_result.Put((Object)("allpsuserinternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsuserinternal"),"")));
_result.Put((Object)("allpspwdinternal"),(Object)(_functions._checknull(_searchqry.GetString("allpspwdinternal"),"")));
_result.Put((Object)("allpsmachineinternal"),(Object)(_functions._checknull(_searchqry.GetString("allpsmachineinternal"),"")));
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
_result.Put((Object)("DefaultMandateCount"),(Object)(_functions._checknull(_searchqry.GetString("DefaultMandateCount"),"1")));
_result.Put((Object)("MaxMandateCount"),(Object)(_functions._checknull(_searchqry.GetString("MaxMandateCount"),"1")));
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e); };
return _result;
}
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
_currid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",_qryparams)))+1L;
 } 
       catch (Exception e) {
			ba.setLastException(e);
// no counter row yet: continue from the last reference in the table
_droplengths = _ffs._len(_userprefix)+_ffs._len(_shopprefix);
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
_main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values ("+BA.NumberToString(_currid)+",?)",_qryparams);
 } 
       catch (Exception e1) {
			ba.setLastException(e1);
_currid = 1L;
 };
 };
// step past references that are already in use
_checkexisting = __c.True;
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
 };
__c.LogImpl("717629249",BA.ObjectToString(__c.LastException(ba)),0);
 }
;
_main._sqdb.ExecNonQuery2("update clnumbers set curnum="+BA.NumberToString(_currid)+" where numchk like ?",_qryparams);
return _fref+_csleadzero(_currid,(long) (6))+" "+_shopprefix+_userprefix;
}
public anywheresoftware.b4a.objects.collections.Map  _getthecustomerdetails(String _sessionkey) throws Exception{
return null;
}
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
_authheaderreduced = BA.ObjectToString(_req.GetHeaders("Authorization").Get((int) (0)));
_sf = new b4j.example.jstringfunctions();
// drop the auth scheme prefix from the header value
_authheaderreduced = _sf._mid(_authheaderreduced,(int) (7),(int) (_sf._len(_authheaderreduced)-6));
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
// runs through the matches without recording them
while (_m.Find()) {
 }
;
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
_resp.Write(_jsongenerator.ToString());
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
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
}

/*
 * Handles one HTTP request that uploads an agent's report. It takes a key from the Authorization
 * header and resolves the agent with getagentdetails, from the live sessions or from the
 * clsalesreps table. It then parses the JSON body, requires ReportData and total_count, and
 * base64-decodes ReportData into a CSV file under the app's MonthlyReports folder. Each parsed
 * request is also saved under logs/UploadReport. Every outcome goes back as pretty-printed JSON,
 * written either by handle itself or by one of the return*error helpers. _initialize must run
 * before handle, because it creates ba and sets the globals.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Request handler whose state lives in public fields assigned by _class_globals; handle only reads
 * the shared main and functions modules and never writes to them.
 */
public class hduploadreport extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Method table shared by every instance; the first instance to initialize fills it, and later
     * instances reuse it instead of scanning the class again.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the StandardBA only when ba is still null, so calling this twice keeps the first one,
     * then runs class_globals to reset every field to its default.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hduploadreport", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode _class_globals is called through reflection; otherwise it is raised as the
        // class_globals event through ba.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", hduploadreport.class).invoke(this, new Object[] {null});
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
 * Sets each global to its starting value; it runs on every initialize, so any value stored in
 * these fields earlier is overwritten.
 */
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new anywheresoftware.b4a.objects.collections.Map();
// Maps the file extensions txt and png to content-type strings; the Map built on the line before
// is replaced at once by this one.
_contenttypes = anywheresoftware.b4a.keywords.Common.createMap(new Object[]{(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new b4j.example.jstringfunctions();
_cspoliciessalestable = "tblpoliciessales";
_cspolicymemberstable = "tblpolicymembers";
_cssubpoliciestable = "tblpolicysub";
// XML Schema type names, all assigned here.
_type_string = "xsd:string";
_type_integer = "xsd:int";
_type_float = "xsd:float";
_type_date = "xsd:date";
_type_double = "xsd:double";
_type_binary = "xsd:base64Binary";
return "";
}
/**
 * Returns the agent's settings for an auth key: a matching live-session map if there is one,
 * otherwise a row looked up by the credentials in the key, otherwise an empty map, which handle
 * treats as a failed login.
 */
public anywheresoftware.b4a.objects.collections.Map  _getagentdetails(String _authkey) throws Exception{
anywheresoftware.b4a.objects.collections.Map _agentdetails = null;
boolean _haddetails = false;
int _sessionidx = 0;
anywheresoftware.b4a.objects.collections.List _params = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
_agentdetails = new anywheresoftware.b4a.objects.collections.Map();
_haddetails = anywheresoftware.b4a.keywords.Common.False;
try { 
// look for the key among the live sessions first
{
final int step3 = 1;
// With no live sessions the limit is -1, so the loop body never runs and the database path is
// taken.
final int limit3 = (int) (_main._thelivesessions.getSize()-1);
_sessionidx = (int) (0) ;
// The step is fixed at 1, so only the ascending half of this condition ever applies.
for (;(step3 > 0 && _sessionidx <= limit3) || (step3 < 0 && _sessionidx >= limit3) ;_sessionidx = ((int)(0 + _sessionidx + step3))  ) {
// Map keys are unique, so at most one index can match; the loop still runs to the end after a
// match.
if ((_main._thelivesessions.GetKeyAt(_sessionidx)).equals(_authkey)) { 
_haddetails = anywheresoftware.b4a.keywords.Common.True;
_agentdetails = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_main._thelivesessions.Get((Object)(_authkey))));
 };
 }
};
// otherwise look the agent up by the credentials in the key
if (_haddetails==anywheresoftware.b4a.keywords.Common.False) { 
// The map from _splitoutauth must hold userid and pwd, because the next lines read both as query
// parameters.
_agentdetails = _functions._splitoutauth(_authkey);
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add(_agentdetails.Get((Object)("userid")));
_params.Add(_agentdetails.Get((Object)("pwd")));
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// The credentials are bound as ? parameters, so the key's text is never spliced into the SQL.
_rs = _main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",_params);
// Only the first matching row is used; any further rows are ignored.
if (_rs.NextRow()==anywheresoftware.b4a.keywords.Common.True) { 
_agentdetails.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_agentdetails.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_agentdetails.Put((Object)("csIDRep"),(Object)(_rs.GetString("id")));
// _checknull swaps a null column for the given default, so a rep with no cansellcreditlife value
// reads as "No".
_agentdetails.Put((Object)("cansellcreditlife"),(Object)(_functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_agentdetails.Put((Object)("cansellvoluntarylife"),(Object)(_functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_agentdetails.Put((Object)("cansellstandalone"),(Object)(_functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_agentdetails.Put((Object)("voluntarystandaloneorbundled"),(Object)(_functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_agentdetails.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(_functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_agentdetails.Put((Object)("LoanFixedOrReducing"),(Object)(_functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_agentdetails.Put((Object)("loanamountmethod"),(Object)(_functions._checknull(_rs.GetString("loanamountmethod"),"")));
// Cost and cover columns pass through _checkdouble with a default of 0, so they hold numbers, not
// strings.
_agentdetails.Put((Object)("costperinstalmentstandalone"),(Object)(_functions._checkdouble(_rs.GetString("costperinstalmentstandalone"),0)));
_agentdetails.Put((Object)("standaloncostfirstinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncostfirstinst"),0)));
_agentdetails.Put((Object)("standaloncostsecondinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncostsecondinst"),0)));
_agentdetails.Put((Object)("standaloncoverfirstinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncoverfirstinst"),0)));
_agentdetails.Put((Object)("standaloncoversecondinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncoversecondinst"),0)));
_agentdetails.Put((Object)("canaddemployers"),(Object)(_functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_agentdetails.Put((Object)("allpsuserinternal"),(Object)(_functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_agentdetails.Put((Object)("allpspwdinternal"),(Object)(_functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_agentdetails.Put((Object)("allpsmachineinternal"),(Object)(_functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
// These entries are fixed for every agent and do not come from the row.
_agentdetails.Put((Object)("user_if"),(Object)("allps-ws"));
_agentdetails.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_agentdetails.Put((Object)("product"),(Object)("ExampleProduct"));
_agentdetails.Put((Object)("version"),(Object)("0.9.28"));
_agentdetails.Put((Object)("org_cd"),(Object)("ORG_CD_PLACEHOLDER"));
_agentdetails.Put((Object)("branch_cd"),(Object)("BRANCH_CD_PLACEHOLDER"));
_agentdetails.Put((Object)("allpsorg_cdexternal"),(Object)(_functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_agentdetails.Put((Object)("allpsBranch_cdexternal"),(Object)(_functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_agentdetails.Put((Object)("allpsuserexternal"),(Object)(_functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_agentdetails.Put((Object)("allpspwdexternal"),(Object)(_functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_agentdetails.Put((Object)("assignedclientcategory"),(Object)(_functions._checknull(_rs.GetString("assignedclientcategory"),"0")));
_agentdetails.Put((Object)("allpsmachineexternal"),(Object)(_functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
// The map key differs from the column name: the UnderSupervision column is stored as
// AdvisorUnderSupervision.
_agentdetails.Put((Object)("AdvisorUnderSupervision"),(Object)(_functions._checknull(_rs.GetString("UnderSupervision"),"")));
_agentdetails.Put((Object)("IncludeMandateManagement"),(Object)(_functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_agentdetails.Put((Object)("DefaultTrackingDays"),(Object)(_functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_agentdetails.Put((Object)("DefaultWeekendTracking"),(Object)(_functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_agentdetails.Put((Object)("IsInitiationFeeUsed"),(Object)(_functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_agentdetails.Put((Object)("FeeAgregationPercent"),(Object)(_functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_agentdetails.Put((Object)("IncomeAndExpenceRequired"),(Object)(_functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_agentdetails.Put((Object)("DefaultMandateCount"),(Object)(_functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_agentdetails.Put((Object)("MaxMandateCount"),(Object)(_functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
 }else {
// With no matching row the map is cleared, which also drops the userid and pwd from _splitoutauth,
// so its size of 0 signals failure to handle.
_agentdetails.Clear();
 };
// The result set is closed only on the database path; the live-session path never opens one.
_rs.Close();
 };
 } 
       catch (Exception e38) {
			// Any failure during lookup, such as a bad key format or a database error, gives an
			// empty initialized map instead of an exception.
			ba.setLastException(e38);
_agentdetails = new anywheresoftware.b4a.objects.collections.Map();
_agentdetails.Initialize(); };
return _agentdetails;
}
/**
 * Runs its steps in a fixed order, and each failure writes its JSON reply and returns at once:
 * read the auth key, resolve the agent, parse the body, save a log copy, check the parameters,
 * then store the file.
 */
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _auth = "";
anywheresoftware.b4a.objects.collections.List _myheaders = null;
b4j.example.jstringfunctions _ffs = null;
String _responsestr = "";
anywheresoftware.b4a.objects.collections.Map _replyr = null;
anywheresoftware.b4a.objects.collections.Map _agentdetails = null;
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
byte[] _body = null;
anywheresoftware.b4a.objects.collections.Map _requestdetails = null;
String _logfolder = "";
String _datee = "";
String _totalcount = "";
String _reportdata = "";
long _aid = 0L;
String _mydate = "";
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _outappend = null;
String _thepath = "";
byte[] _reportbytes = null;
anywheresoftware.b4a.objects.collections.List _thedata = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongeneratorerr = null;
anywheresoftware.b4a.objects.collections.List _thedata2 = null;
_auth = "";
try { 
_myheaders = new anywheresoftware.b4a.objects.collections.List();
// Only the first Authorization header is used; with none, Get(0) throws and the caller gets the
// login error.
_myheaders = _req.GetHeaders("Authorization");
_auth = BA.ObjectToString(_myheaders.Get((int) (0)));
// drop the auth scheme prefix and keep the key
_ffs = new b4j.example.jstringfunctions();
// The start of 7 and the length of len-6 are fixed, so the prefix is removed by position whatever
// the header actually contains.
_auth = _ffs._mid(_auth,(int) (7),(int) (_ffs._len(_auth)-6));
 } 
       catch (Exception e8) {
			ba.setLastException(e8); 
// The login error builds its own reply map, so _replyr is not needed yet.
_returnloginerror("UploadPolicyReport","Auth",_resp);
return "";
 };
_responsestr = "";
_replyr = new anywheresoftware.b4a.objects.collections.Map();
_replyr.Initialize();
try { 
_agentdetails = new anywheresoftware.b4a.objects.collections.Map();
_agentdetails = _getagentdetails(_auth);
// A size below 1 means neither a live session nor the database matched the key.
if (_agentdetails.getSize()<1) { 
_returnloginerror("UploadPolicyReport","Auth",_resp);
return "";
 };
 } 
       catch (Exception e15) {
			ba.setLastException(e15); 
_returnloginerror("UploadPolicyReport","Auth",_resp);
return "";
 };
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
// The whole body is read into memory and decoded as UTF8 before parsing.
_body = anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes((java.io.InputStream)(_req.getInputStream().getObject()));
_jp.Initialize(anywheresoftware.b4a.keywords.Common.BytesToString(_body,(int) (0),_body.length,"UTF8"));
_requestdetails = new anywheresoftware.b4a.objects.collections.Map();
try { 
// NextObject throws on an empty body or on JSON whose top level is not an object, and both cases
// end in the "Json Body Missing" reply.
_requestdetails = _jp.NextObject();
anywheresoftware.b4a.keywords.Common.LogImpl("715663134",BA.ObjectToString(_requestdetails),0);
 } 
       catch (Exception e27) {
			ba.setLastException(e27); 
_returnerror(_replyr,"UploadPolicyReport","Json Body Missing",_resp);
return "";
 };
// keep a copy of each request, named by the database timestamp
_logfolder = "/logs/UploadReport";
// The log file name is the database's now() with the separators "-", "." , " " and ":" removed,
// leaving only digits.
_datee = _main._sqdb.ExecQuerySingleResult("select now()");
_datee = _datee.replace("-","");
_datee = _datee.replace(".","");
_datee = _datee.replace(" ","");
_datee = _datee.replace(":","");
// Creates the folder if it is absent, so WriteMap below does not fail on a fresh install.
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirApp(),_logfolder);
// The log is written before any parameter check, so requests missing ReportData are saved too;
// requests that get the same timestamp write to the same file name.
anywheresoftware.b4a.keywords.Common.File.WriteMap(anywheresoftware.b4a.keywords.Common.File.getDirApp()+_logfolder,_datee+".txt",_requestdetails);
_totalcount = "";
_reportdata = "";
try { 
// An absent key and an empty string both give the same "Parameter ReportData is missing!" reply.
if (_requestdetails.ContainsKey((Object)("ReportData"))==anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_replyr,"UploadPolicyReport","ReportData",_resp);
return "";
 };
_reportdata = BA.ObjectToString(_requestdetails.Get((Object)("ReportData")));
if (_reportdata.length()<1) { 
_returnparamertermissingerror(_replyr,"UploadPolicyReport","ReportData",_resp);
return "";
 };
 } 
       catch (Exception e59) {
			ba.setLastException(e59); 
_returnparamertermissingerror(_replyr,"UploadPolicyReport","ReportData",_resp);
return "";
 };
try { 
// total_count is checked for presence and non-empty text only; its value is not checked as a
// number.
if (_requestdetails.ContainsKey((Object)("total_count"))==anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_replyr,"UploadPolicyReport","total_count",_resp);
return "";
 };
_totalcount = BA.ObjectToString(_requestdetails.Get((Object)("total_count")));
if (_totalcount.length()<1) { 
_returnparamertermissingerror(_replyr,"UploadPolicyReport","total_count",_resp);
return "";
 };
 } 
       catch (Exception e77) {
			ba.setLastException(e77); 
_returnparamertermissingerror(_replyr,"UploadPolicyReport","total_count",_resp);
return "";
 };
_resp.setContentType("application/json; charset=UTF8");
_aid = (long) (0);
try { 
// If csIDRep is absent or not numeric, the error is swallowed and _aid stays 0.
_aid = BA.ObjectToLongNumber(_agentdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e90) {
			ba.setLastException(e90); };
try { 
// Adds the raw encoded report to the agent map returned by getagentdetails.
_agentdetails.Put((Object)("ReportData"),(Object)(_reportdata));
 } 
       catch (Exception e93) {
			ba.setLastException(e93); };
try { 
_ffs = new b4j.example.jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
// Today's date from _gettodaysdate with its separators removed becomes the file-name suffix.
_mydate = _functions._gettodaysdate();
_mydate = _mydate.replace("-","").replace(".","").replace(" ","").replace(":","");
try { 
// the report arrives base64-encoded and is stored decoded
_outappend = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
// The file name is Report, then the agent's Code, then the date digits, then .csv; append is
// False, so a second upload by the same agent with the same suffix replaces the first.
_outappend = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/MonthlyReports","Report"+BA.ObjectToString(_agentdetails.Get((Object)("Code")))+_mydate+".csv",anywheresoftware.b4a.keywords.Common.False);
_thepath = "";
// _base64decodetobyte turns ReportData into raw bytes, and those bytes are written unchanged.
_reportbytes = _functions._base64decodetobyte(_reportdata);
_outappend.WriteBytes(_reportbytes,(int) (0),_reportbytes.length);
_outappend.Close();
 } 
       catch (Exception e115) {
			ba.setLastException(e115);
// Closes the stream if it was opened, then rethrows so the outer catch sends the failure reply.
if (_outappend != null && _outappend.IsInitialized()) { _outappend.Close(); };
throw e115; };
_replyr.Put((Object)("reply_str"),(Object)("Success"));
// Success is reported as reply_cd 207 in the JSON body, not as an HTTP status.
_replyr.Put((Object)("reply_cd"),(Object)("207"));
_thedata = new anywheresoftware.b4a.objects.collections.List();
_thedata.Initialize();
_thedata.Add((Object)(_replyr.getObject()));
_jsongeneratorerr = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongeneratorerr.Initialize(_replyr);
_responsestr = "";
// Only _replyr is serialized, pretty-printed with an indent of 2.
_resp.Write(_jsongeneratorerr.ToPrettyString((int) (2)));
 } 
       catch (Exception e120) {
			ba.setLastException(e120); 
// The failure reply uses the key ResultCode "000"; if the failure came after the success keys were
// set, reply_cd 207 stays and reply_str is overwritten.
_replyr.Put((Object)("reply_str"),(Object)("Something is wrong with the file"));
_replyr.Put((Object)("ResultCode"),(Object)("000"));
_thedata2 = new anywheresoftware.b4a.objects.collections.List();
_thedata2.Initialize();
_thedata2.Add((Object)(_replyr.getObject()));
// The list also gathers main's customers and inventory, but only _replyr is written to the
// response.
_thedata2.Add((Object)(_main._cscustomers.getObject()));
_thedata2.Add((Object)(_main._csinventory.getObject()));
_jsongeneratorerr = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongeneratorerr.Initialize(_replyr);
_responsestr = "";
_resp.Write(_jsongeneratorerr.ToPrettyString((int) (2)));
 };
return "";
}
/**
 * Must be called once before handle, so that ba and the fields exist.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Puts reply_cd 400 and the given reason into the caller's map and writes that map, so any keys
 * the caller set earlier are sent as well.
 */
public String  _returnerror(anywheresoftware.b4a.objects.collections.Map _replyr,String _do,String _myreason,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _thedata = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongenerator = null;
String _responsestr = "";
_replyr.Put((Object)("reply_cd"),(Object)("400"));
_replyr.Put((Object)("reply_str"),(Object)(_myreason));
_thedata = new anywheresoftware.b4a.objects.collections.List();
_thedata.Initialize();
_thedata.Add((Object)(_replyr.getObject()));
_jsongenerator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongenerator.Initialize(_replyr);
_responsestr = "";
_resp.Write(_jsongenerator.ToPrettyString((int) (2)));
return "";
}
/**
 * Always sends the same fixed reply with reply_cd 307, built in a new map, so the reason passed in
 * does not appear in it.
 */
public String  _returnloginerror(String _do,String _myreason,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _replyr = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongenerator = null;
String _responsestr = "";
_replyr = new anywheresoftware.b4a.objects.collections.Map();
_replyr.Initialize();
_replyr.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_replyr.Put((Object)("reply_cd"),(Object)("307"));
_jsongenerator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongenerator.Initialize(_replyr);
_responsestr = "";
_resp.Write(_jsongenerator.ToPrettyString((int) (2)));
return "";
}
/**
 * For a parameter named total_count the reply_str reads "Parameter total_count format is
 * incorrect!", with reply_cd 400.
 */
public String  _returnparamerterformaterror(anywheresoftware.b4a.objects.collections.Map _replyrr,String _do,String _paramertname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _thedata = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongenerator = null;
String _responsestr = "";
_replyrr.Put((Object)("reply_cd"),(Object)("400"));
_replyrr.Put((Object)("reply_str"),(Object)("Parameter "+_paramertname+" format is incorrect!"));
_thedata = new anywheresoftware.b4a.objects.collections.List();
_thedata.Initialize();
_thedata.Add((Object)(_replyrr.getObject()));
_jsongenerator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongenerator.Initialize(_replyrr);
_responsestr = "";
_resp.Write(_jsongenerator.ToPrettyString((int) (2)));
return "";
}
/**
 * For a parameter named ReportData the reply_str reads "Parameter ReportData is missing!", with
 * reply_cd 400, written into the caller's map.
 */
public String  _returnparamertermissingerror(anywheresoftware.b4a.objects.collections.Map _replyrr,String _do,String _paramertname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _thedata = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongenerator = null;
String _responsestr = "";
_replyrr.Put((Object)("reply_cd"),(Object)("400"));
_replyrr.Put((Object)("reply_str"),(Object)("Parameter "+_paramertname+" is missing!"));
_thedata = new anywheresoftware.b4a.objects.collections.List();
_thedata.Initialize();
_thedata.Add((Object)(_replyrr.getObject()));
_jsongenerator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongenerator.Initialize(_replyrr);
_responsestr = "";
_resp.Write(_jsongenerator.ToPrettyString((int) (2)));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender, then returns SubNotFound, so no sub is dispatched from here.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

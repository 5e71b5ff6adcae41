/*
 * Serves an HTTP endpoint that records a client due diligence submission for an authenticated
 * agent. _handle reads the Authorization token and the JSON body, logs the body to a timestamped
 * file, and checks each required field, writing a JSON error reply and returning on the first
 * failure. It resolves the agent through _getagentdetails, which checks the live sessions held by
 * _main before falling back to a database credential lookup. It then inserts a clduediligence row,
 * its checklist answers and its attached in-progress policies, fills an RTF template's <<<name>>>
 * placeholders from several queries, and stores the finished document on that row. Replies are
 * pretty-printed JSON written by the _return... helpers, and _initialize must run first because it
 * builds the BA context and resets the fields through _class_globals.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Each instance holds its own BA context, created in innerInitialize; _handle relies on it through
 * ba.setLastException, so _initialize has to run before any request is handled.
 */
public class hduploadduediligence extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * The first instance fills this table by scanning its own class. Later instances reuse it, so
     * the scan runs only once.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * The BA context is created only while ba is still null, so repeat calls keep the same
     * context. Every call still reruns the globals and resets all fields.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("b4j.example", "b4j.example.hduploadduediligence", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(this.getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        // In shell mode _class_globals is invoked by reflection with a null argument. Otherwise it
        // is raised through the class_globals event mechanism.
        if (BA.isShellModeRuntimeCheck(this.ba))
            this.getClass().getMethod("_class_globals", hduploadduediligence.class).invoke(this, new Object[] {null});
        else
            this.ba.raiseEvent2(null, true, "class_globals", false);
    }

public Common __c = null;
public String _repo = "";
/**
 * Folder under the application directory where the agent signature text and image are written. The
 * slashes on both ends let it sit between getDirApp() and a file name.
 */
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
public dateutils _dateutils = null;
/**
 * _main supplies the database handle _sqdb, the live session map, the shop name and the lists that
 * the failure reply refers to.
 */
public main _main = null;
public dbutils _dbutils = null;
public functions _functions = null;
public httputils2service _httputils2service = null;

/**
 * Resets every field to its default. Because this runs on each _initialize, any values changed
 * between calls are lost.
 */
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new Map();
// createMap takes alternating key and value entries, so this maps two file extensions to content
// types.
_contenttypes = Common.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new jstringfunctions();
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
 * Returns the agent's detail map. The map is empty when the token matches no live session and no
 * sales rep, and _handle treats a size below 1 as a failed login.
 */
public Map  _getagentdetails(String _authtoken,String _branchcode) throws Exception{
Map _m1 = null;
List _params = null;
SQL.ResultSetWrapper _rs = null;
int _sessionidx = 0;
boolean _sessionfound = false;
_m1 = new Map();
try {
_sessionfound = Common.False;
// The limit is the size minus one, so an empty session map runs the loop zero times and goes
// straight to the database path.
final int limit9 = (int) (_main._thelivesessions.getSize()-1);
for (_sessionidx = 0; _sessionidx <= limit9; _sessionidx++) {
// On a match, the stored session value (itself a map) becomes the result and the database lookup
// below is skipped. The loop does not stop early, but a map key can match only once.
if ((_main._thelivesessions.GetKeyAt(_sessionidx)).equals((Object)(_authtoken))) { 
_sessionfound = Common.True;
_m1 = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_main._thelivesessions.Get((Object)(_authtoken)))));
 };
 }
// not a live session: look the agent up by the credentials in the token
if (_sessionfound==Common.False) { 
// _splitoutauth must return a map with userid and pwd keys. The agent's fields are then added onto
// that same map, so those keys stay in the result.
_m1 = _functions._splitoutauth(_authtoken);
_params = new List();
_params.Initialize();
_params.Add(_m1.Get((Object)("userid")));
_params.Add(_m1.Get((Object)("pwd")));
_params.Add((Object)(_branchcode));
// All three values must match one clsalesreps row, and only the first matching row is used.
_rs = _main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?  and LMSBranchCode=?",_params);
if (_rs.NextRow()) { 
_m1.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_m1.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_m1.Put((Object)("csIDRep"),(Object)(_rs.GetString("id")));
// Each column passes through _checknull or _checkdouble, with a fallback value such as "No",
// "Bundled" or 0 given as the second argument.
_m1.Put((Object)("cansellcreditlife"),(Object)(_functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_m1.Put((Object)("cansellvoluntarylife"),(Object)(_functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_m1.Put((Object)("cansellstandalone"),(Object)(_functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_m1.Put((Object)("voluntarystandaloneorbundled"),(Object)(_functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_m1.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(_functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_m1.Put((Object)("LoanFixedOrReducing"),(Object)(_functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_m1.Put((Object)("loanamountmethod"),(Object)(_functions._checknull(_rs.GetString("loanamountmethod"),"")));
_m1.Put((Object)("costperinstalmentstandalone"),(Object)(_functions._checkdouble(_rs.GetString("costperinstalmentstandalone"),0)));
_m1.Put((Object)("standaloncostfirstinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncostfirstinst"),0)));
_m1.Put((Object)("standaloncostsecondinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncostsecondinst"),0)));
_m1.Put((Object)("standaloncoverfirstinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncoverfirstinst"),0)));
_m1.Put((Object)("standaloncoversecondinst"),(Object)(_functions._checkdouble(_rs.GetString("standaloncoversecondinst"),0)));
_m1.Put((Object)("canaddemployers"),(Object)(_functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_m1.Put((Object)("allpsuserinternal"),(Object)(_functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_m1.Put((Object)("allpspwdinternal"),(Object)(_functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_m1.Put((Object)("allpsmachineinternal"),(Object)(_functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
// These keys are constants, not values read from the row, so they are the same for every agent.
_m1.Put((Object)("user_if"),(Object)("allps-ws"));
_m1.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_m1.Put((Object)("product"),(Object)("ExampleProduct"));
_m1.Put((Object)("version"),(Object)("0.9.28"));
_m1.Put((Object)("org_cd"),(Object)("YOUR_ORG_CD"));
_m1.Put((Object)("branch_cd"),(Object)("YOUR_BRANCH_CD"));
_m1.Put((Object)("allpsorg_cdexternal"),(Object)(_functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_m1.Put((Object)("allpsBranch_cdexternal"),(Object)(_functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_m1.Put((Object)("allpsuserexternal"),(Object)(_functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_m1.Put((Object)("allpspwdexternal"),(Object)(_functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_m1.Put((Object)("assignedclientcategory"),(Object)(_functions._checknull(_rs.GetString("assignedclientcategory"),"0")));
_m1.Put((Object)("allpsmachineexternal"),(Object)(_functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
// The key AdvisorUnderSupervision is filled from the UnderSupervision column. _handle later copies
// it into the due diligence row.
_m1.Put((Object)("AdvisorUnderSupervision"),(Object)(_functions._checknull(_rs.GetString("UnderSupervision"),"")));
_m1.Put((Object)("IncludeMandateManagement"),(Object)(_functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_m1.Put((Object)("DefaultTrackingDays"),(Object)(_functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_m1.Put((Object)("DefaultWeekendTracking"),(Object)(_functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_m1.Put((Object)("IsInitiationFeeUsed"),(Object)(_functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_m1.Put((Object)("FeeAgregationPercent"),(Object)(_functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_m1.Put((Object)("IncomeAndExpenceRequired"),(Object)(_functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_m1.Put((Object)("DefaultMandateCount"),(Object)(_functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_m1.Put((Object)("MaxMandateCount"),(Object)(_functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
 }else {
// Clearing leaves the size at 0, which _handle reports as a login failure.
_m1.Clear();
 };
// This runs only on the database path, whether or not a row was found.
_rs.Close();
 };
 } 
       catch (Exception e) {
			// Any exception, for example in _splitoutauth or in the query, yields a fresh empty
			// map. The caller then sees a failed login rather than an error.
			ba.setLastException(e);
_m1 = new Map();
_m1.Initialize();
 };
return _m1;
}
/**
 * Processes one upload and always returns "". The outcome exists only in the JSON written to
 * _resp, and every early return follows a written error reply.
 */
public String  _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
List _authorisationheader = null;
String _authtoken = "";
jstringfunctions _sf = null;
Map _replymap = null;
JSONParser _parser = null;
byte[] _body = null;
Map _m2 = null;
String _content = "";
String _logfolder = "";
String _timestamp = "";
String _branchcode = "";
Map _dbsalesrep = null;
String _clientidnumber = "";
List _duereponceslistdata = null;
String _dpipanswer = "";
String _duedpipcategory = "";
String _duesourceofwealthifdpip = "";
String _dueriskrating = "";
String _duefppoanswer = "";
String _notesonjson = "";
long _csidrep = 0L;
long _customerid = 0L;
long _salesrepiduploadduediligence = 0L;
String _stemp = "";
String _filename = "";
byte[] _theimage = null;
File.OutputStreamWrapper _out = null;
Map _cldueddiligence = null;
long _lastduediligenceidrow = 0L;
int _responseidx = 0;
List _questionparams = null;
Map _duemaps = null;
SQL.ResultSetWrapper _rs = null;
Map _clduedilegencechecklist = null;
List _params = null;
long _adminprofileid = 0L;
String _template = "";
String _rtftext = "";
List _diligenceparams = null;
int _n = 0;
int _m = 0;
String _colname = "";
String _fieldname = "";
SQL.ResultSetWrapper _checklistrs = null;
long _c = 0L;
List _columnnames = null;
double _chlstscoretot = 0;
List _policyparams = null;
SQL.ResultSetWrapper _rtfrows = null;
long _rowno = 0L;
List _policycolumns = null;
long _avsid = 0L;
SQL.ResultSetWrapper _avsrec = null;
String _combined = "";
Map _mp = null;
String _strthefile = "";
byte[] _filebytes = null;
File.InputStreamWrapper _in = null;
List _flist = null;
JSONParser.JSONGenerator _j = null;
try {
_authorisationheader = new List();
// A missing Authorization header, or any failure while stripping the prefix, is caught below and
// reported as a login failure with reply_cd 307.
_authorisationheader = _req.GetHeaders("Authorization");
_authtoken = BA.ObjectToString(_authorisationheader.Get((int) (0)));
// strip the "Bearer " prefix
_sf = new jstringfunctions();
_authtoken = _sf._mid(_authtoken,(int) (7),(int) (_sf._len(_authtoken)-6));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnloginerror("GetPremiumQuote","Auth",_resp);
if (true) return "";
 };
_replymap = new Map();
_replymap.Initialize();
_parser = new JSONParser();
// The whole body is read into memory and decoded as UTF-8 before parsing. NextObject expects a
// top-level JSON object.
_body = Bit.InputStreamToBytes(_req.getInputStream().getObject());
_parser.Initialize(Common.BytesToString(_body,(int) (0),_body.length,"UTF8"));
try {
_m2 = _parser.NextObject();
Common.LogImpl("715138836",BA.ObjectToString(_m2),0);
 } 
       catch (Exception e) {
			ba.setLastException(e);
// A parse failure replies with a 400 and the message below. No database work has happened at this
// point.
_returnerror(_replymap,"UploadAgentSignature","Json Body Missing or badly Formed",_resp);
if (true) return "";
 };
_content = "";
_logfolder = "/logs/UploadDueDiligence";
// The database clock names the log file after '-', '.', ' ' and ':' are removed. For example, a
// value shaped yyyy-MM-dd hh:mm:ss becomes yyyyMMddhhmmss.
_timestamp = _main._sqdb.ExecQuerySingleResult("select now()").replace("-","").replace(".","").replace(" ","").replace(":","");
// The request body is written to disk before any field checks, so rejected requests are logged
// too.
File.MakeDir(File.getDirApp(),_logfolder);
File.WriteMap(File.getDirApp()+_logfolder,_timestamp+".txt",_m2);
_branchcode = "";
try {
// Every required field follows the same pattern. If it is absent, empty, or fails to read, the
// client gets a 400 "Parameter X is missing!" reply and the method returns at once.
if (_m2.ContainsKey((Object)("BranchCode"))) { 
_branchcode = BA.ObjectToString(_m2.Get((Object)("BranchCode")));
if (_branchcode.length()<1) { 
_returnparamertermissingerror(_replymap,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
try {
// The agent is resolved only after BranchCode is known, because the database fallback filters on
// it.
_dbsalesrep = _getagentdetails(_authtoken,_branchcode);
if (_dbsalesrep.getSize()<1) { 
_returnloginerror("GetPremiumQuote","Auth",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnloginerror("GetPremiumQuote","Auth",_resp);
if (true) return "";
 };
_clientidnumber = "";
try {
if (_m2.ContainsKey((Object)("ClientIdnumber"))) { 
_clientidnumber = BA.ObjectToString(_m2.Get((Object)("ClientIdnumber")));
if (_clientidnumber.length()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","ClientIdnumber",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","ClientIdnumber",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","ClientIdnumber",_resp);
if (true) return "";
 };
_duereponceslistdata = new List();
try {
if (_m2.ContainsKey((Object)("DueReponcesData"))) { 
// DueReponcesData must be a JSON array. Any other value makes the conversion throw, and it is
// reported as missing.
_duereponceslistdata = (List)(AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List)(_m2.Get((Object)("DueReponcesData")))));
if (_duereponceslistdata.getSize()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueReponcesListData",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueReponcesListData",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueReponcesListData",_resp);
if (true) return "";
 };
_dpipanswer = "";
try {
if (_m2.ContainsKey((Object)("DueDPIPANSWER"))) { 
_dpipanswer = BA.ObjectToString(_m2.Get((Object)("DueDPIPANSWER")));
if (_dpipanswer.length()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueDPIPANSWER",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueDPIPANSWER",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueDPIPANSWER",_resp);
if (true) return "";
 };
_duedpipcategory = "";
_duesourceofwealthifdpip = "";
// The comparison is exact and case-sensitive. Only "Yes" makes DueDPIPCategory and
// DueSourceofwealthifDPIP required; any other answer leaves both empty.
if (_dpipanswer.equals("Yes")) { 
try {
if (_m2.ContainsKey((Object)("DueDPIPCategory"))) { 
_duedpipcategory = BA.ObjectToString(_m2.Get((Object)("DueDPIPCategory")));
if (_duedpipcategory.length()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueDPIPCategory",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueDPIPCategory",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueDPIPCategory",_resp);
if (true) return "";
 };
try {
if (_m2.ContainsKey((Object)("DueSourceofwealthifDPIP"))) { 
_duesourceofwealthifdpip = BA.ObjectToString(_m2.Get((Object)("DueSourceofwealthifDPIP")));
if (_duesourceofwealthifdpip.length()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueSourceofwealthifDPIP",_resp);
if (true) return "";
 };
// map the category code to its description
switch (BA.switchObjectToInt(_duedpipcategory,(Object)("0"),(Object)("1"),(Object)("2"),(Object)("3"),(Object)("4"),(Object)("5"),(Object)("6"),(Object)("7"),(Object)("8"),(Object)("9"),(Object)("10"),(Object)("11"),(Object)("12"),(Object)("13"))) {
case 0: {
_duedpipcategory = "The President Or Deputy President";
 break; }
case 1: {
_duedpipcategory = "A Government Minister Or Deputy Minister";
 break; }
case 2: {
_duedpipcategory = "The Premier of a Province";
 break; }
case 3: {
_duedpipcategory = "A member of the Executive Council of a Province";
 break; }
case 4: {
_duedpipcategory = "An executive mayor of a municipality elected In terms of the Local Government: Municipal Structures Act, 1998";
 break; }
case 5: {
_duedpipcategory = "A leader of a political party registered In terms of the Electoral Commission Act, 1996";
 break; }
case 6: {
_duedpipcategory = "A member of a royal family Or senior traditional leader As defined in the Traditional Leadership And Governance Framework Act, 2003";
 break; }
case 7: {
_duedpipcategory = "The head, accounting officer Or chief financial officer of a national Or provincial department Or government component, As defined in section 1 of the Public Service Act, 1994";
 break; }
case 8: {
_duedpipcategory = "The municipal manager of a municipality appointed In terms of section 54A of the Local Government: Municipal Systems Act, 2000, Or a chief financial officer designated In terms of section 80(2) of the Municipal Finance Management Act, 2003";
 break; }
case 9: {
_duedpipcategory = "The chairperson of the controlling body, the chief executive officer, Or a natural person who Is the accounting authority, the chief financial officer Or the chief investment officer of a Public entity listed In Schedule 2 Or 3 To the Public Finance Management Act,1999";
 break; }
case 10: {
_duedpipcategory = "The chairperson of the controlling body, chief executive officer, chief financial officer Or chief investment officer of a municipal entity As defined in section 1 of the Local Government: Municipal Systems Act, 2000";
 break; }
case 11: {
_duedpipcategory = "A constitutional court judge Or any other judge As defined in section 1 of the Judges\u2019 Remuneration And Conditions of Employment Act, 2001";
 break; }
case 12: {
_duedpipcategory = "An ambassador Or high commissioner Or other senior representative of a foreign government based In the Republic";
 break; }
case 13: {
_duedpipcategory = "An officer of the South African National Defence Force above the rank of major-general";
 break; }
default: {
_duedpipcategory = "";
 break; }
}
;
 };
_dueriskrating = "";
try {
if (_m2.ContainsKey((Object)("DueRiskRating"))) { 
_dueriskrating = BA.ObjectToString(_m2.Get((Object)("DueRiskRating")));
if (_dueriskrating.length()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueRiskRating",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueRiskRating",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueRiskRating",_resp);
if (true) return "";
 };
_duefppoanswer = "";
try {
if (_m2.ContainsKey((Object)("DueFPPOANSWER"))) { 
_duefppoanswer = BA.ObjectToString(_m2.Get((Object)("DueFPPOANSWER")));
if (_duefppoanswer.length()<1) { 
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueFPPOANSWER",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueFPPOANSWER",_resp);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadDueDiligence","DueFPPOANSWER",_resp);
if (true) return "";
 };
_notesonjson = "\n" +
"\t\n" +
"\t\n" +
"\t\n" +
"\tDueDPIPANSWER\n" +
"\tDueFPPOANSWER\n" +
"DueDPIPCategory\n" +
"DueSourceofwealthifDPIP \n" +
"DueQuestionId\n" +
"DueQuestionScore\n" +
"DueRiskRating\n" +
"\n" +
"DueReponcesData  (\tDueQuestionId\n" +
"\t\t\t\t\tDueQuestionScore)\n" +
"\t";
// This is set before the main block so that error replies written from here on carry the JSON
// content type as well.
_resp.setContentType("application/json; charset=UTF8");
try {
_csidrep = 0L;
try {
_csidrep = BA.ObjectToLongNumber(_dbsalesrep.Get((Object)("csIDRep")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_csidrep = (long) (0);
 };
_customerid = 0L;
try {
// The id comes back as text and goes through parseDouble before the cast, so "17" gives 17. No
// matching customer, or a non-numeric result, is reported as a missing IDNumber.
_customerid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",Common.ArrayToList(new Object[] {(Object)(_clientidnumber)}))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror(_replymap,"UploadLoanDetails","IDNumber",_resp);
if (true) return "";
 };
_salesrepiduploadduediligence = 0L;
try {
// A missing or non-numeric csIDRep leaves the rep id at 0. The row is still written, with
// salesrepid 0.
_salesrepiduploadduediligence = BA.ObjectToLongNumber(_dbsalesrep.Get((Object)("csIDRep")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_salesrepiduploadduediligence = (long) (0);
 };
_stemp = "";
_filename = "";
// _stemp is the value from _gettodaysdate with '-', '.', ' ' and ':' stripped. It names the
// signature files here and the RTF file later.
_stemp = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
// For example, rep id 42 gives "a42" + _stemp + ".jpg". The same name is read back later when the
// signature is embedded in the RTF.
_filename = "a"+BA.NumberToString(_salesrepiduploadduediligence)+_stemp+".jpg";
// save the agent signature, both as received and decoded to an image
try {
// AgentSig is expected as Base64 text in the agent map; it is saved as text and then decoded into
// the .jpg. The database path of _getagentdetails adds no AgentSig key, so only a live-session map
// can supply one. Any failure here is only logged and the request carries on.
File.WriteString(File.getDirApp()+_downloadfolder,"agentsig"+_stemp+".txt",BA.ObjectToString(_dbsalesrep.Get((Object)("AgentSig"))));
_theimage = new StringUtils().DecodeBase64(BA.ObjectToString(_dbsalesrep.Get((Object)("AgentSig"))));
// Passing false means an existing file with this name is overwritten rather than appended to.
_out = File.OpenOutput(File.getDirApp()+_downloadfolder,_filename,Common.False);
_out.WriteBytes(_theimage,(int) (0),_theimage.length);
_out.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139123",BA.ObjectToString(Common.LastException(ba)),0);
 };
_dbsalesrep.Put((Object)("ClientSig"),(Object)(""));
_cldueddiligence = new Map();
_cldueddiligence.Initialize();
_cldueddiligence.Put((Object)("AdvisorUnderSupervision"),_dbsalesrep.Get((Object)("AdvisorUnderSupervision")));
_cldueddiligence.Put((Object)("ClientAgrees"),(Object)("Do"));
_cldueddiligence.Put((Object)("salesrepid"),(Object)(_salesrepiduploadduediligence));
_cldueddiligence.Put((Object)("customerid"),(Object)(_customerid));
_cldueddiligence.Put((Object)("F_Date"),(Object)(_functions._gettodaysdate()));
_cldueddiligence.Put((Object)("DueDPIPCategory"),(Object)(_duedpipcategory));
_cldueddiligence.Put((Object)("DueSourceofwealthifDPIP"),(Object)(_duesourceofwealthifdpip));
_cldueddiligence.Put((Object)("DueRiskRating"),(Object)(_dueriskrating));
_cldueddiligence.Put((Object)("DueFPPOANSWER"),(Object)(_duefppoanswer));
_cldueddiligence.Put((Object)("IsADPIP"),(Object)(_dpipanswer));
_cldueddiligence.Put((Object)("IsAFPPO"),(Object)(_duefppoanswer));
// The row's id is fetched separately by the next query, which therefore has to run after this
// insert.
_dbutils._insertsingle("clduediligence",_cldueddiligence,Common.True);
_lastduediligenceidrow = 0L;
// Takes the highest id for this rep and customer pair as the new record's id, parsing it through
// double like the customer id.
_lastduediligenceidrow = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clduediligence where salesrepid="+BA.NumberToString(_salesrepiduploadduediligence)+" and customerid="+BA.NumberToString(_customerid))));
_questionparams = new List();
_questionparams.Initialize();
// store each answered question against its checklist item
final int limit417 = (int) (_duereponceslistdata.getSize()-1);
for (_responseidx = 0; _responseidx <= limit417; _responseidx++) {
// Each array element must be a JSON object carrying DueQuestionId and DueQuestionScore. An element
// that is not an object throws into the outer catch, which sends the No Record reply.
_duemaps = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_duereponceslistdata.Get(_responseidx))));
_questionparams.Clear();
_questionparams.Add(_duemaps.Get((Object)("DueQuestionId")));
// Finds the checklist item whose QuestionNumber equals the submitted DueQuestionId, within the
// checklist named by tblversion.duediligencechecklist.
_rs = _main._sqdb.ExecQuery2("\n"+
"\tSELECT\n"+
"  clchecklistssubitems.id,\n"+
"  clchecklistssubitems.listid,\n"+
"  clchecklistssubitems.ItemsDescription,clchecklistssubitems.QuestionNumber,\n"+
"  clchecklistssubitems.MinResponce,\n"+
"  clchecklistssubitems.MaxResponce\n"+
"FROM tblversion\n"+
"  INNER JOIN clchecklistssubitems\n"+
"    ON tblversion.duediligencechecklist = clchecklistssubitems.listid where clchecklistssubitems.QuestionNumber=?",_questionparams);
// Only the first match is stored, and the score is stored as sent. Questions with no match are
// skipped without any error.
if (_rs.NextRow()) { 
_clduedilegencechecklist = new Map();
_clduedilegencechecklist.Initialize();
_clduedilegencechecklist.Put((Object)("clduediligenceid"),(Object)(_lastduediligenceidrow));
_clduedilegencechecklist.Put((Object)("checklistid"),(Object)(_rs.GetString("listid")));
_clduedilegencechecklist.Put((Object)("checklistitemid"),(Object)(_rs.GetString("id")));
_clduedilegencechecklist.Put((Object)("Description"),(Object)(_rs.GetString("ItemsDescription")));
_clduedilegencechecklist.Put((Object)("ItemsDescription"),(Object)(_rs.GetString("ItemsDescription")));
_clduedilegencechecklist.Put((Object)("Responce"),_duemaps.Get((Object)("DueQuestionScore")));
_dbutils._insertsingle("clduediligencechecklists",_clduedilegencechecklist,Common.True);
 };
_rs.Close();
 }
_params = new List();
_params.Initialize();
_params.Add((Object)(_lastduediligenceidrow));
_params.Add((Object)(_customerid));
_params.Add((Object)(_salesrepiduploadduediligence));
// Links every policy of this customer and rep whose CurrentStatus matches 'In progress' to the new
// record. The LIKE has no wildcards, so the whole value must match.
_main._sqdb.ExecNonQuery2("INSERT INTO clduediligenceattachedpolicies (diligenceid, customerpolicyid) SELECT ?, clcustomerpolicies.id FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ?",_params);
_template = "";
// The admin profile is taken as the highest PaymentMethodID among all of the customer's policies.
// That value is then used as an id into clfuneralpolicyadminprofiles.
_adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="+BA.NumberToString(_customerid))));
// RTF template with <<<field>>> placeholders
_template = _main._sqdb.ExecQuerySingleResult("select DueDiligenceTemplate from clfuneralpolicyadminprofiles where id="+BA.NumberToString(_adminprofileid));
// _rtftext is filled in stages. Each replace swaps every occurrence of one placeholder, so when
// two sources share a name, the first one to replace wins.
_rtftext = _template;
_diligenceparams = new List();
_diligenceparams.Initialize();
_diligenceparams.Add((Object)(_lastduediligenceidrow));
// Returns one joined row for the new record, and each column name becomes a placeholder. For
// example, Code fills <<<Code>>>, and through clcustomers.* any customer column fills its own
// name.
_rs = _main._sqdb.ExecQuery2("SELECT clsalesreps.Code, clsalesreps.Description AS agentDescription, clduediligence.F_Date AS 'Date',OnUNList,IsAFPPO,IsADPIP, clduediligence.TypeOfRelationShip, clduediligence.ClientAgrees, clduediligence.SOFSalary, clduediligence.SOFOwnBusiness, clduediligence.SOFGrantPension, clduediligence.SOFOther, clduediligence.MonthlyIncome, clduediligence.MonthlyExpenses, clduediligence.MonthyAvailable, clduediligence.ReplacingExistingPolicy, clduediligence.ReasonAffordable, clduediligence.ReasonSelfCover, clduediligence.ReasonChildCover, clduediligence.ReasonSpouseCover, clduediligence.ReasonExtendedFamilyCover, clduediligence.ReasonVAS, clduediligence.ReasonOther, clduediligence.AdvisorUnderSupervision, clcustomers.* FROM clduediligence INNER JOIN clsalesreps ON clduediligence.salesrepid = clsalesreps.id INNER JOIN clcustomers ON clduediligence.customerid = clcustomers.id WHERE clduediligence.id = ?",_diligenceparams);
// Everything down to the document storage runs only when this row exists. Otherwise the reply is
// still Success, but no document is built or stored.
if (_rs.NextRow()) { 
final int limit508 = (int) (_rs.getColumnCount()-1);
for (_n = 0; _n <= limit508; _n++) {
_colname = _rs.GetColumnName(_n);
// The Date column (F_Date under an alias) is handled apart from the rest, so it goes through
// _onlydate instead of being copied as is.
if (!_colname.equals("Date")) { 
try {
_rtftext = _rtftext.replace("<<<"+_colname+">>>",_functions._checknull(_rs.GetString2(_n),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139223",BA.NumberToString(_n),0);
Common.LogImpl("715139224",_rs.GetColumnName(_n),0);
 };
 }else {
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtftext = _rtftext.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_rs.GetString2(_n),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139233",BA.NumberToString(_n),0);
Common.LogImpl("715139234",_rs.GetColumnName(_n),0);
 };
 };
 }
// Reads back the checklist rows just inserted in id order, so the numbering below follows the
// order in which the answers were stored.
_checklistrs = _main._sqdb.ExecQuery2("SELECT   clduediligencechecklists.id, clduediligencechecklists.ItemsDescription As ChlstItem,  clduediligencechecklists.Responce As ChlstScore FROM clduediligencechecklists where clduediligenceid=? order by id",_diligenceparams);
_c = 1L;
_columnnames = new List();
_columnnames.Initialize();
_chlstscoretot = 0;
// checklist placeholders are numbered per row, e.g. <<<ChlstItem1>>>
while (_checklistrs.NextRow()) {
// Column names are collected again for each row. After the loop the list holds the last row's
// names, which are used below to clear leftover placeholders.
_columnnames.Clear();
// Scores are summed as doubles, with a null score counted through the fallback "1". For example,
// scores "3", null and "2" total 6. A non-numeric score throws into the outer catch.
_chlstscoretot = _chlstscoretot+Double.parseDouble(_functions._checknull(_checklistrs.GetString("ChlstScore"),BA.NumberToString(1)));
final int limit568 = (int) (_checklistrs.getColumnCount()-1);
for (_n = 0; _n <= limit568; _n++) {
_columnnames.Add((Object)(_checklistrs.GetColumnName(_n)));
// Row c gets the suffix c. Row 1 fills <<<id1>>>, <<<ChlstItem1>>> and <<<ChlstScore1>>>, row 2
// fills the ...2 names, and so on.
_fieldname = _checklistrs.GetColumnName(_n)+BA.NumberToString(_c);
if (!_fieldname.equals("Date")) { 
try {
_rtftext = _rtftext.replace("<<<"+_fieldname+">>>",_functions._checknull(_checklistrs.GetString2(_n),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139259",BA.NumberToString(_n),0);
Common.LogImpl("715139260",_checklistrs.GetColumnName(_n),0);
 };
 }else {
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtftext = _rtftext.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_checklistrs.GetString2(_n),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139269",BA.NumberToString(_n),0);
Common.LogImpl("715139270",_checklistrs.GetColumnName(_n),0);
 };
 };
 }
_c = _c+1;
 }
;
_checklistrs.Close();
// blank out numbered placeholders that had no row
for (_n = 0; _n <= 12; _n++) {
final int limit606 = (int) (_columnnames.getSize()-1);
for (_m = 0; _m <= limit606; _m++) {
try {
_fieldname = BA.ObjectToString(_columnnames.Get(_m))+BA.NumberToString(_n);
_rtftext = _rtftext.replace("<<<"+_fieldname+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139287",BA.ObjectToString(Common.LastException(ba)),0);
 };
 }
 }
try {
// This runs after the row loop, so the total covers every checklist row.
_rtftext = _rtftext.replace("<<<ChlstScoretot>>>",BA.NumberToString(_chlstscoretot));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtftext = _rtftext;
 };
_policyparams = new List();
_policyparams.Initialize();
_policyparams.Add((Object)(_customerid));
_policyparams.Add((Object)(_salesrepiduploadduediligence));
// Returns one row per in-progress policy of this customer and rep. Premium is SUM(AdminFee) plus
// SUM(PreParlour) over its sub-policies, and the LEFT JOIN keeps policies that have no sub rows.
_rtfrows = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.groupProductDescription AS 'product', SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'premium', clcustomerpolicies.PolicyNumber, tblpolicysub.TCover as 'cover', clcustomerpolicies.id FROM clcustomerpolicies LEFT OUTER JOIN tblpolicysub ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? GROUP BY clcustomerpolicies.groupProductDescription, clcustomerpolicies.PolicyNumber, clcustomerpolicies.id ORDER BY clcustomerpolicies.id",_policyparams);
_rowno = 1L;
_policycolumns = new List();
_policycolumns.Initialize();
while (_rtfrows.NextRow()) {
_policycolumns.Clear();
final int limit640 = (int) (_rtfrows.getColumnCount()-1);
for (_m = 0; _m <= limit640; _m++) {
_policycolumns.Add((Object)(_rtfrows.GetColumnName(_m)));
// Numbering works as for the checklist: the first policy fills product1, premium1, PolicyNumber1,
// cover1 and id1.
_fieldname = _rtfrows.GetColumnName(_m)+BA.NumberToString(_rowno);
if (!_fieldname.equals("Date")) { 
try {
_rtftext = _rtftext.replace("<<<"+_fieldname+">>>",_functions._checknull(_rtfrows.GetString2(_m),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139332",BA.NumberToString(_m),0);
Common.LogImpl("715139333",_rtfrows.GetColumnName(_m),0);
 };
 }else {
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtftext = _rtftext.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_rtfrows.GetString2(_m),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139342",BA.NumberToString(_m),0);
Common.LogImpl("715139343",_rtfrows.GetColumnName(_m),0);
 };
 };
 }
_rowno = _rowno+1;
 }
;
_rtfrows.Close();
// Clears suffixes 0 to 12 the same way as for the checklist, this time using the policy column
// names.
for (_n = 0; _n <= 12; _n++) {
final int limit672 = (int) (_policycolumns.getSize()-1);
for (_m = 0; _m <= limit672; _m++) {
try {
_fieldname = BA.ObjectToString(_policycolumns.Get(_m))+BA.NumberToString(_n);
_rtftext = _rtftext.replace("<<<"+_fieldname+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139363",BA.ObjectToString(Common.LastException(ba)),0);
 };
 }
 }
_diligenceparams.Clear();
_diligenceparams.Add((Object)(_customerid));
// fill <<<avs...>>> placeholders from the latest AVS check, or blank them
try {
// max(id) picks the customer's newest AVS check. If there is none, the parse fails and the catch
// below only clears the placeholders.
_avsid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",_diligenceparams)));
// Every column name gets the avs prefix. The DateOfAVS alias lets the template use
// <<<avsDateOfAVS>>> alongside <<<avsF_Date>>>.
_avsrec = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="+BA.NumberToString(_avsid));
if (_avsrec.NextRow()) { 
final int limit702 = (int) (_avsrec.getColumnCount()-1);
for (_n = 0; _n <= limit702; _n++) {
_colname = _avsrec.GetColumnName(_n);
try {
_rtftext = _rtftext.replace("<<<avs"+_colname+">>>",_functions._checknull(_avsrec.GetString2(_n),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139386",BA.NumberToString(_n),0);
Common.LogImpl("715139387",_avsrec.GetColumnName(_n),0);
 };
 }
 }else {
// Even with no row the column names are known, so their placeholders are blanked.
final int limit713 = (int) (_avsrec.getColumnCount()-1);
for (_n = 0; _n <= limit713; _n++) {
_colname = _avsrec.GetColumnName(_n);
try {
_rtftext = _rtftext.replace("<<<avs"+_colname+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139400",BA.NumberToString(_n),0);
Common.LogImpl("715139401",_avsrec.GetColumnName(_n),0);
 };
 }
 };
_avsrec.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Any single row is fetched only to learn the column names. If the table is empty, no avs
// placeholders are cleared.
_avsrec = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
if (_avsrec.NextRow()) { 
final int limit739 = (int) (_avsrec.getColumnCount()-1);
for (_n = 0; _n <= limit739; _n++) {
_colname = _avsrec.GetColumnName(_n);
try {
_rtftext = _rtftext.replace("<<<avs"+_colname+">>>","");
 } 
       catch (Exception e2) {
			ba.setLastException(e2);
Common.LogImpl("715139418",BA.NumberToString(_n),0);
Common.LogImpl("715139419",_avsrec.GetColumnName(_n),0);
 };
 }
 };
_avsrec.Close();
 };
try {
_rtftext = _rtftext.replace("<<<DateNow>>>",_functions._onlydate(_functions._gettodaysdate()));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139439",BA.NumberToString(_n),0);
 };
try {
_rtftext = _rtftext.replace("<<<Shop>>>",_main._csshopname);
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139450",BA.NumberToString(_n),0);
 };
try {
// Embeds the signature image saved earlier as an RTF picture group holding the JPEG bytes as hex.
// Any exception is only logged, and <<<AgentSig>>> then stays in the text.
_rtftext = _rtftext.replace("<<<AgentSig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_filename)+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139467",BA.NumberToString(_n),0);
 };
// write the filled RTF and store it on the due diligence record
try {
// The filled text is written to the temp folder as _stemp + "_" + diligence id + ".rtf". For
// example, id 17 gives <_stemp>_17.rtf.
File.WriteString(File.getDirTemp(),_stemp+"_"+BA.NumberToString(_lastduediligenceidrow)+".rtf",_rtftext);
DateTime.setDateFormat("yyyy-MM-dd");
_combined = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_mp = new Map();
_mp.Initialize();
// The full path is rebuilt with a backslash separator. The _functions helpers then split it back
// into a folder (Tag) and a file name (Text) for reading.
_strthefile = File.getDirTemp()+"\\"+_stemp+"_"+BA.NumberToString(_lastduediligenceidrow)+".rtf";
if (!_strthefile.equals("")) { 
_mp.Put((Object)("Tag"),(Object)(_functions._cspathincbackslash(_strthefile)));
_mp.Put((Object)("Text"),(Object)(_functions._csreturnfilenamefromfullname(_strthefile)));
try {
// The buffer is sized from File.Size and filled by a single ReadBytes call. The bytes are then
// stored as the TheFile blob of the new row.
_filebytes = new byte[(int) (File.Size(BA.ObjectToString(_mp.Get((Object)("Tag"))),BA.ObjectToString(_mp.Get((Object)("Text")))))];
_in = File.OpenInput(BA.ObjectToString(_mp.Get((Object)("Tag"))),BA.ObjectToString(_mp.Get((Object)("Text"))));
_in.ReadBytes(_filebytes,(int) (0),(int) (File.Size(BA.ObjectToString(_mp.Get((Object)("Tag"))),BA.ObjectToString(_mp.Get((Object)("Text"))))));
_in.Close();
_main._sqdb.ExecNonQuery2("update clduediligence set TheFile=? where id="+BA.NumberToString(_lastduediligenceidrow),Common.ArrayToList(new Object[] {(Object)(_filebytes)}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
// A read or update failure sends a 400 and returns, so no Success reply follows.
_rs.Close();
_returnerror(_replymap,"UploadDueDiligence","Due Diligence document could not be stored",_resp);
if (true) return "";
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("715139499",BA.ObjectToString(Common.LastException(ba)),0);
 };
 };
// _rs is the joined record query from above, so it is closed on both the found and the not-found
// paths.
_rs.Close();
_resp.setContentType("application/json; charset=UTF8");
_replymap.Put((Object)("reply_str"),(Object)("Success"));
_replymap.Put((Object)("reply_cd"),(Object)("207"));
_flist = new List();
_flist.Initialize();
_flist.Add((Object)(_replymap.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_replymap);
_content = "";
_resp.Write(_j.ToPrettyString((int) (2)));
 } 
       catch (Exception e) {
			// Any exception left unhandled inside the main block ends here, for example a
			// non-numeric max(id). This reply carries reply_str "No Record" and ResultCode "000"
			// rather than a reply_cd key.
			ba.setLastException(e);
_replymap.Put((Object)("reply_str"),(Object)("No Record"));
_replymap.Put((Object)("ResultCode"),(Object)("000"));
_flist = new List();
_flist.Initialize();
_flist.Add((Object)(_replymap.getObject()));
_flist.Add((Object)(_main._cscustomers.getObject()));
_flist.Add((Object)(_main._csinventory.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_replymap);
_content = "";
_resp.Write(_j.ToPrettyString((int) (2)));
 };
return "";
}
/**
 * Must be called before _handle. It builds the BA context and resets every field through
 * _class_globals.
 */
public String  _initialize(BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Writes reply_cd 400 and the given message into the caller's map, so any keys already in that map
 * are sent too.
 */
public String  _returnerror(Map _replymap,String _servicename,String _errormsg,JServlet.ServletResponseWrapper _resp) throws Exception{
List _flist = null;
JSONParser.JSONGenerator _j = null;
String _content = "";
_replymap.Put((Object)("reply_cd"),(Object)("400"));
_replymap.Put((Object)("reply_str"),(Object)(_errormsg));
_flist = new List();
_flist.Initialize();
_flist.Add((Object)(_replymap.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_replymap);
_content = "";
_resp.Write(_j.ToPrettyString((int) (2)));
return "";
}
/**
 * Builds its own fresh map, so the reply holds only the fixed failure text and reply_cd 307.
 */
public String  _returnloginerror(String _servicename,String _paramname,JServlet.ServletResponseWrapper _resp) throws Exception{
Map _replymap = null;
List _flist = null;
JSONParser.JSONGenerator _j = null;
String _content = "";
_replymap = new Map();
_replymap.Initialize();
_replymap.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_replymap.Put((Object)("reply_cd"),(Object)("307"));
_flist = new List();
_flist.Initialize();
_flist.Add((Object)(_replymap.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_replymap);
_content = "";
_resp.Write(_j.ToPrettyString((int) (2)));
return "";
}
/**
 * Has the same shape as _returnparamertermissingerror, but the message says the parameter's format
 * is incorrect.
 */
public String  _returnparamerterformaterror(Map _replymap,String _servicename,String _missingparameter,JServlet.ServletResponseWrapper _resp) throws Exception{
List _flist = null;
JSONParser.JSONGenerator _j = null;
String _content = "";
_replymap.Put((Object)("reply_cd"),(Object)("400"));
_replymap.Put((Object)("reply_str"),(Object)("Parameter "+_missingparameter+" format is incorrect!"));
_flist = new List();
_flist.Initialize();
_flist.Add((Object)(_replymap.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_replymap);
_content = "";
_resp.Write(_j.ToPrettyString((int) (2)));
return "";
}
/**
 * The message is built from the parameter name; for example, BranchCode gives "Parameter
 * BranchCode is missing!".
 */
public String  _returnparamertermissingerror(Map _replymap,String _servicename,String _missingparameter,JServlet.ServletResponseWrapper _resp) throws Exception{
List _flist = null;
JSONParser.JSONGenerator _j = null;
String _content = "";
_replymap.Put((Object)("reply_cd"),(Object)("400"));
_replymap.Put((Object)("reply_str"),(Object)("Parameter "+_missingparameter+" is missing!"));
_flist = new List();
_flist.Initialize();
_flist.Add((Object)(_replymap.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize(_replymap);
_content = "";
_resp.Write(_j.ToPrettyString((int) (2)));
return "";
}

@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

/*
 * Stores a client's signature on that client's policies in answer to an HTTP request. _handle
 * takes the token from the Authorization header and parses the JSON body, which it also writes to
 * a log file. It then checks BranchCode, authenticates through _getagentdetails (a live session in
 * main, or else the clsalesreps table) and validates ClientSignature and ClientIdnumber before
 * updating clcustomerpolicies. Each failed step writes a JSON reply through one of the _return...
 * helpers and returns at once. _initialize has to run before _handle so that the BA object and the
 * field values set by _class_globals exist.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Runs as a class bound to its own BA object; callSub dispatches nothing, so subs are reached
 * through the htSubs table loaded in innerInitialize.
 */
public class hduploadclientsignature extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so it is filled by the first instance to initialize and then handed to the BA of
     * every later instance.
     */
    public static HashMap<String, Method> htSubs;
    /**
     * Builds the StandardBA only when ba is still null, so a repeated call keeps the existing BA;
     * the sub table is loaded from the class once and then shared through htSubs.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hduploadclientsignature", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // Both branches end by running _class_globals: in shell mode through reflection with a
        // null argument, otherwise as the "class_globals" event.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", b4j.example.hduploadclientsignature.class).invoke(this, new Object[] {null});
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
/**
 * These fields hold XML Schema type names such as xsd:int and xsd:base64Binary.
 */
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
 * Resets every field to its starting value; innerInitialize calls it on each initialization, so a
 * second _initialize also replaces _contenttypes and _ffs with new objects.
 */
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new anywheresoftware.b4a.objects.collections.Map();
_contenttypes = __c.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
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
 * Returns the agent's details for a token, or an empty map when the token is neither a live
 * session nor valid credentials for the branch; _handle treats any map of size 0 as a login
 * failure.
 */
public anywheresoftware.b4a.objects.collections.Map  _getagentdetails(String _token,String _branchcode) throws Exception{
anywheresoftware.b4a.objects.collections.Map _result = null;
boolean _weloggedin = false;
int _i2 = 0;
anywheresoftware.b4a.objects.collections.Map _m2 = null;
anywheresoftware.b4a.objects.collections.List _myparams = null;
SQL.ResultSetWrapper _res1 = null;
_result = new anywheresoftware.b4a.objects.collections.Map();
try { _weloggedin = __c.False;
 // a token with a live session reuses the stored session details
{
final int step3 = 1;
// With no live sessions the size is 0, so the limit is -1 and the loop body never runs, for
// example.
final int limit3 = (int) (_main._thelivesessions.getSize()-1);
_i2 = (int) (0) ;
for (;_i2 <= limit3 ;_i2 = _i2 + step3 ) {
// The loop runs on after a match, but map keys are unique, so at most one key can equal the token.
if ((_main._thelivesessions.GetKeyAt(_i2)).equals((Object)(_token))) {
_weloggedin = __c.True;
_m2 = new anywheresoftware.b4a.objects.collections.Map();
_result = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(_m2, (anywheresoftware.b4a.objects.collections.Map.MyMap)(_main._thelivesessions.Get((Object)(_token))));
 };
 }
};
 // otherwise the credentials in the token are checked against the sales reps of the branch
if (__c.Not(_weloggedin)) { 
// The map from _splitoutauth supplies the userid and pwd values for the query, and the same map
// then receives every detail added below.
_result = _functions._splitoutauth(_token);
_myparams = new anywheresoftware.b4a.objects.collections.List();
_myparams.Initialize();
_myparams.Add(_result.Get((Object)("userid")));
_myparams.Add(_result.Get((Object)("pwd")));
_myparams.Add((Object)(_branchcode));
_res1 = new SQL.ResultSetWrapper();
_res1 = _main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?  and LMSBranchCode=?",_myparams);
// Only the first matching row is read; any further rows for the same user, password and branch are
// ignored.
if (_res1.NextRow()) { 
_result.Put((Object)("Code"),(Object)(_res1.GetString("Code")));
_result.Put((Object)("Description"),(Object)(_res1.GetString("Description")));
_result.Put((Object)("csIDRep"),(Object)(_res1.GetString("id")));
// Each text column passes through _checknull with a second argument, such as "No", "Bundled" or
// "Fixed Term", and the numeric ones pass through _checkdouble with 0.
_result.Put((Object)("cansellcreditlife"),(Object)(_functions._checknull(_res1.GetString("cansellcreditlife"),"No")));
_result.Put((Object)("cansellvoluntarylife"),(Object)(_functions._checknull(_res1.GetString("cansellvoluntarylife"),"No")));
_result.Put((Object)("cansellstandalone"),(Object)(_functions._checknull(_res1.GetString("cansellstandalone"),"No")));
_result.Put((Object)("voluntarystandaloneorbundled"),(Object)(_functions._checknull(_res1.GetString("voluntarystandaloneorbundled"),"Bundled")));
_result.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(_functions._checknull(_res1.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_result.Put((Object)("LoanFixedOrReducing"),(Object)(_functions._checknull(_res1.GetString("LoanFixedOrReducing"),"")));
_result.Put((Object)("loanamountmethod"),(Object)(_functions._checknull(_res1.GetString("loanamountmethod"),"")));
_result.Put((Object)("costperinstalmentstandalone"),(Object)(_functions._checkdouble(_res1.GetString("costperinstalmentstandalone"),0)));
_result.Put((Object)("standaloncostfirstinst"),(Object)(_functions._checkdouble(_res1.GetString("standaloncostfirstinst"),0)));
_result.Put((Object)("standaloncostsecondinst"),(Object)(_functions._checkdouble(_res1.GetString("standaloncostsecondinst"),0)));
_result.Put((Object)("standaloncoverfirstinst"),(Object)(_functions._checkdouble(_res1.GetString("standaloncoverfirstinst"),0)));
_result.Put((Object)("standaloncoversecondinst"),(Object)(_functions._checkdouble(_res1.GetString("standaloncoversecondinst"),0)));
_result.Put((Object)("canaddemployers"),(Object)(_functions._checknull(_res1.GetString("canaddemployers"),"Yes")));
_result.Put((Object)("allpsuserinternal"),(Object)(_functions._checknull(_res1.GetString("allpsuserinternal"),"")));
_result.Put((Object)("allpspwdinternal"),(Object)(_functions._checknull(_res1.GetString("allpspwdinternal"),"")));
_result.Put((Object)("allpsmachineinternal"),(Object)(_functions._checknull(_res1.GetString("allpsmachineinternal"),"")));
// These keys get fixed values that do not depend on the row read.
_result.Put((Object)("user_if"),(Object)("allps-ws"));
_result.Put((Object)("integrator"),(Object)("Integratorco"));
_result.Put((Object)("product"),(Object)("GroupsAll"));
_result.Put((Object)("version"),(Object)("0.9.28"));
_result.Put((Object)("org_cd"),(Object)("0177"));
_result.Put((Object)("branch_cd"),(Object)("8698"));
_result.Put((Object)("allpsorg_cdexternal"),(Object)(_functions._checknull(_res1.GetString("allpsorg_cdexternal"),"")));
_result.Put((Object)("allpsBranch_cdexternal"),(Object)(_functions._checknull(_res1.GetString("allpsBranch_cdexternal"),"")));
_result.Put((Object)("allpsuserexternal"),(Object)(_functions._checknull(_res1.GetString("allpsuserexternal"),"")));
_result.Put((Object)("allpspwdexternal"),(Object)(_functions._checknull(_res1.GetString("allpspwdexternal"),"")));
_result.Put((Object)("assignedclientcategory"),(Object)(_functions._checknull(_res1.GetString("assignedclientcategory"),"0")));
_result.Put((Object)("allpsmachineexternal"),(Object)(_functions._checknull(_res1.GetString("allpsmachineexternal"),"")));
// The column UnderSupervision is stored under the key AdvisorUnderSupervision, so callers must
// read the key name, not the column name.
_result.Put((Object)("AdvisorUnderSupervision"),(Object)(_functions._checknull(_res1.GetString("UnderSupervision"),"")));
_result.Put((Object)("IncludeMandateManagement"),(Object)(_functions._checknull(_res1.GetString("IncludeMandateManagement"),"")));
_result.Put((Object)("DefaultTrackingDays"),(Object)(_functions._checknull(_res1.GetString("DefaultTrackingDays"),"")));
_result.Put((Object)("DefaultWeekendTracking"),(Object)(_functions._checknull(_res1.GetString("DefaultWeekendTracking"),"")));
_result.Put((Object)("IsInitiationFeeUsed"),(Object)(_functions._checknull(_res1.GetString("IsInitiationFeeUsed"),"")));
_result.Put((Object)("FeeAgregationPercent"),(Object)(_functions._checknull(_res1.GetString("FeeAgregationPercent"),"")));
_result.Put((Object)("IncomeAndExpenceRequired"),(Object)(_functions._checknull(_res1.GetString("IncomeAndExpenceRequired"),"")));
_result.Put((Object)("DefaultMandateCount"),(Object)(_functions._checknull(_res1.GetString("DefaultMandateCount"),"1")));
_result.Put((Object)("MaxMandateCount"),(Object)(_functions._checknull(_res1.GetString("MaxMandateCount"),"1")));
 }else {
// Clearing also removes the userid and pwd entries left by _splitoutauth, so a failed check always
// returns an empty map.
_result.Clear();
 };
 };
 } 
       catch (Exception e17) {
			ba.setLastException(e17);
// Any exception, in the session scan, the token split or the query, gives a new empty map, which
// the caller reads as a failed login.
_result = new anywheresoftware.b4a.objects.collections.Map();
_result.Initialize(); };
return _result;
}
/**
 * Each check below writes its own reply and returns "", so the update further down runs only after
 * the token, body, branch, agent, signature and id number have all passed.
 */
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _authlist = null;
String _token = "";
b4j.example.jstringfunctions _ffs = null;
JSONParser _jsonparser = null;
byte[] _buffer = null;
anywheresoftware.b4a.objects.collections.Map _request = null;
String _branchcode = "";
anywheresoftware.b4a.objects.collections.Map _agentdetails = null;
String _clientsignature = "";
String _clientidnumber = "";
anywheresoftware.b4a.objects.collections.Map _rep = null;
long _csidrep = 0L;
anywheresoftware.b4a.objects.collections.List _myparams = null;
anywheresoftware.b4a.objects.collections.List _idparams = null;
anywheresoftware.b4a.objects.collections.List _list1 = null;
JSONParser.JSONGenerator _jsong = null;
String _ss = "";
String _r = "";
String _lg_folder = "";
String _lg_filename = "";
try { _authlist = new anywheresoftware.b4a.objects.collections.List();
_authlist = _req.GetHeaders("Authorization");
_token = BA.ObjectToString(_authlist.Get((int) (0)));
_ffs = new b4j.example.jstringfunctions();
// The first Authorization value is cut with _mid from position 7 for len-6 characters; with no
// header, Get(0) throws and the catch writes the login error.
_token = _ffs._mid(_token,(int) (7),(int) (_ffs._len(_token)-6));
 }
       catch (Exception e6) {
			ba.setLastException(e6); _returnloginerror("UploadClientSignature","Auth",_resp);
if (true) return "";
 };
_rep = new anywheresoftware.b4a.objects.collections.Map();
_rep.Initialize();
_jsonparser = new JSONParser();
// The body is read in full into bytes and decoded as UTF-8 before parsing, so the input stream is
// consumed here.
_buffer = __c.Bit.InputStreamToBytes((java.io.InputStream)(_req.getInputStream().getObject()));
_jsonparser.Initialize(__c.BytesToString(_buffer,(int) (0),_buffer.length,"UTF8"));
try { _request = new anywheresoftware.b4a.objects.collections.Map();
// An empty body or one that does not start with a JSON object makes NextObject throw, which
// becomes the "Json Body Missing" reply.
_request = _jsonparser.NextObject();
__c.LogImpl("714614548",BA.ObjectToString(_request),0);
 }
       catch (Exception e12) {
			ba.setLastException(e12); _returnerror(_rep,"UploadClientSignature","Json Body Missing",_resp);
if (true) return "";
 };
_r = "";
 // each request body is kept in a log file named after the database time
_lg_folder = "/logs/UploadClientSignature";
// The separators are stripped from the database time, so a value of the form "YYYY-MM-DD hh:mm:ss"
// gives "YYYYMMDDhhmmss"; requests with the same time value get the same file name.
_lg_filename = _main._sqdb.ExecQuerySingleResult("select now()").replace("-","").replace(".","").replace(" ","").replace(":","");
// The folder is created before WriteMap so that the write has a target directory on the first
// request.
__c.File.MakeDir(__c.File.getDirApp(),_lg_folder);
__c.File.WriteMap(__c.File.getDirApp()+_lg_folder,_lg_filename+".txt",_request);
// A missing key, an empty value or an exception while reading all produce the same "Parameter
// BranchCode is missing!" reply.
try { if (_request.ContainsKey((Object)("BranchCode"))) { 
_branchcode = BA.ObjectToString(_request.Get((Object)("BranchCode")));
if (_branchcode.length()<1) { 
_returnparamertermissingerror(_rep,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_rep,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
 } 
       catch (Exception e27) {
			ba.setLastException(e27); _returnparamertermissingerror(_rep,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
try { _agentdetails = new anywheresoftware.b4a.objects.collections.Map();
// The branch code is part of the credential query, so valid credentials sent with another branch's
// code get the login error.
_agentdetails = _getagentdetails(_token,_branchcode);
if (_agentdetails.getSize()<1) { 
_returnloginerror("UploadClientSignature","Auth",_resp);
if (true) return "";
 };
 } 
       catch (Exception e35) {
			ba.setLastException(e35); _returnloginerror("UploadClientSignature","Auth",_resp);
if (true) return "";
 };
_clientsignature = "";
try { if (_request.ContainsKey((Object)("ClientSignature"))) { 
_clientsignature = BA.ObjectToString(_request.Get((Object)("ClientSignature")));
if (_clientsignature.length()<1) { 
_returnparamertermissingerror(_rep,"UploadClientSignature","ClientSignature",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_rep,"UploadClientSignature","ClientSignature",_resp);
if (true) return "";
 };
 } 
       catch (Exception e44) {
			ba.setLastException(e44); _returnparamertermissingerror(_rep,"UploadClientSignature","ClientSignature",_resp);
if (true) return "";
 };
_clientidnumber = "";
try { if (_request.ContainsKey((Object)("ClientIdnumber"))) { 
_clientidnumber = BA.ObjectToString(_request.Get((Object)("ClientIdnumber")));
if (_clientidnumber.length()<1) { 
_returnparamertermissingerror(_rep,"UploadClientSignature","ClientIdnumber",_resp);
if (true) return "";
 };
 }else {
_returnparamertermissingerror(_rep,"UploadAgentSignature","ClientIdnumber",_resp);
if (true) return "";
 };
 } 
       catch (Exception e52) {
			ba.setLastException(e52); _returnparamertermissingerror(_rep,"UploadClientSignature","ClientIdnumber",_resp);
if (true) return "";
 };
// The JSON content type is set only from here on; the error replies written above go out without
// this call.
_resp.setContentType("application/json; charset=UTF8");
_csidrep = 0L;
// If csIDRep cannot be turned into a number, the exception is rethrown so that the outer catch
// writes the "No Record" reply.
try { try { _csidrep = BA.ObjectToLongNumber(_agentdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e62) {
			ba.setLastException(e62); _csidrep = (long) (0);
throw e62;
 };
// Any exception while adding the signature to the agent details is swallowed, and processing goes
// on to the update.
try { _agentdetails.Put((Object)("ClientSig"),(Object)(_clientsignature));
 } 
       catch (Exception e67) {
			ba.setLastException(e67); _clientsignature = _clientsignature;
 };
 // the signature is stored on the policies of this sales rep for the client with the given id number
_myparams = new anywheresoftware.b4a.objects.collections.List();
_myparams.Initialize();
_myparams.Add((Object)(_clientsignature));
_myparams.Add((Object)(_csidrep));
_idparams = new anywheresoftware.b4a.objects.collections.List();
_idparams.Initialize();
_idparams.Add((Object)(_clientidnumber));
// The customer id is parsed as a double and cast to long, so "42" gives 42.0 and then 42; if the
// lookup gives no number, parsing throws and the outer catch replies "No Record".
_myparams.Add((Object)((long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber = ?",_idparams)))));
// The parameter list order matches the placeholders: signature, then sales rep id, then customer
// id; an update that matches no policy rows still goes on to the Success reply.
_main._sqdb.ExecNonQuery2("update clcustomerpolicies set ClientSig=? WHERE  clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ?",_myparams);
_ffs = new b4j.example.jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
// The success reply holds only reply_str and reply_cd, pretty-printed with an indent of 2.
_rep.Put((Object)("reply_str"),(Object)("Success"));
_rep.Put((Object)("reply_cd"),(Object)("207"));
_list1 = new anywheresoftware.b4a.objects.collections.List();
_list1.Initialize();
_list1.Add(_rep.getObject());
_jsong = new JSONParser.JSONGenerator();
_jsong.Initialize(_rep);
_ss = "";
_resp.Write(_jsong.ToPrettyString((int) (2)));
 } 
       catch (Exception e81) {
			// Any failure in the update block ends here; the reply uses the keys reply_str and
			// ResultCode, and only _rep is serialized.
			ba.setLastException(e81); _rep.Put((Object)("reply_str"),(Object)("No Record"));
_rep.Put((Object)("ResultCode"),(Object)("000"));
_list1 = new anywheresoftware.b4a.objects.collections.List();
_list1.Initialize();
_list1.Add(_rep.getObject());
_list1.Add(_main._cscustomers.getObject());
_list1.Add(_main._csinventory.getObject());
_jsong = new JSONParser.JSONGenerator();
_jsong.Initialize(_rep);
_ss = "";
_resp.Write(_jsong.ToPrettyString((int) (2)));
 };
return "";
}
/**
 * Must be called before _handle; it only forwards to innerInitialize.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Writes into the caller's map, so keys the caller already put are kept next to reply_cd "400" and
 * the message.
 */
public String  _returnerror(anywheresoftware.b4a.objects.collections.Map _rep,String _origin,String _message,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _list1 = null;
JSONParser.JSONGenerator _jsong = null;
String _ss = "";
_rep.Put((Object)("reply_cd"),(Object)("400"));
_rep.Put((Object)("reply_str"),(Object)(_message));
_list1 = new anywheresoftware.b4a.objects.collections.List();
_list1.Initialize();
_list1.Add(_rep.getObject());
_jsong = new JSONParser.JSONGenerator();
_jsong.Initialize(_rep);
_ss = "";
_resp.Write(_jsong.ToPrettyString((int) (2)));
return "";
}
/**
 * Builds its own map, so the reply always holds only the fixed login message and reply_cd "307",
 * whatever the other arguments are.
 */
public String  _returnloginerror(String _origin,String _autherror,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _rep2 = null;
anywheresoftware.b4a.objects.collections.List _replylist = null;
JSONParser.JSONGenerator _jsong = null;
String _ss = "";
_rep2 = new anywheresoftware.b4a.objects.collections.Map();
_rep2.Initialize();
_rep2.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_rep2.Put((Object)("reply_cd"),(Object)("307"));
_replylist = new anywheresoftware.b4a.objects.collections.List();
_replylist.Initialize();
_replylist.Add(_rep2.getObject());
_jsong = new JSONParser.JSONGenerator();
_jsong.Initialize(_rep2);
_ss = "";
_resp.Write(_jsong.ToPrettyString((int) (2)));
return "";
}
/**
 * Writes into the caller's map; a param of "BranchCode" yields "Parameter BranchCode format is
 * incorrect!".
 */
public String  _returnparamerterformaterror(anywheresoftware.b4a.objects.collections.Map _rep,String _origin,String _param,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _list1 = null;
JSONParser.JSONGenerator _jsong = null;
String _ss = "";
_rep.Put((Object)("reply_cd"),(Object)("400"));
_rep.Put((Object)("reply_str"),(Object)("Parameter "+_param+" format is incorrect!"));
_list1 = new anywheresoftware.b4a.objects.collections.List();
_list1.Initialize();
_list1.Add(_rep.getObject());
_jsong = new JSONParser.JSONGenerator();
_jsong.Initialize(_rep);
_ss = "";
_resp.Write(_jsong.ToPrettyString((int) (2)));
return "";
}
/**
 * A param of "ClientIdnumber" yields the reply_str "Parameter ClientIdnumber is missing!" with
 * reply_cd "400", written into the caller's map.
 */
public String  _returnparamertermissingerror(anywheresoftware.b4a.objects.collections.Map _rep,String _origin,String _param,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _list1 = null;
JSONParser.JSONGenerator _jsong = null;
String _ss = "";
_rep.Put((Object)("reply_cd"),(Object)("400"));
_rep.Put((Object)("reply_str"),(Object)("Parameter "+_param+" is missing!"));
_list1 = new anywheresoftware.b4a.objects.collections.List();
_list1.Initialize();
_list1.Add(_rep.getObject());
_jsong = new JSONParser.JSONGenerator();
_jsong.Initialize(_rep);
_ss = "";
_resp.Write(_jsong.ToPrettyString((int) (2)));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

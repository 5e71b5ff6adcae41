/*
 * Handles an HTTP request that stores an agent's signature against a sales-rep record. _handle
 * reads a token from the Authorization header and a JSON body, writes a copy of the body to a log
 * file under the app directory, and checks BranchCode. It then authenticates through
 * _getagentdetails and checks AgentSignature before updating the clsalesreps row whose id is the
 * rep's csIDRep. Each reply is written to the response as pretty-printed JSON carrying a reply
 * code string, and every failure check returns from _handle right after its reply. _initialize
 * must run before _handle so the BA context and globals exist; database access goes through the
 * shared _main._sqdb.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hduploadagentsignature extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Subroutine lookup table shared by every instance: the first instance to initialize loads it
     * from this class by reflection, and later instances reuse it instead of loading it again.
     */
    public static HashMap<String, Method> htSubs;
	/**
	 * Creates the BA context only while ba is still null, so repeated calls keep the first
	 * context, but the class globals are rerun on every call: by reflection on _class_globals in
	 * shell mode, otherwise through the "class_globals" event.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new anywheresoftware.b4a.StandardBA("b4j.example", "b4j.example.hduploadagentsignature", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
            
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.hduploadagentsignature.class).invoke(this, new Object[] {null});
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
 * XSD type names kept as constants; they get their values in _class_globals, so they stay empty
 * strings until initialization has run.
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
 * Resets every global to its starting value; because it runs on each _initialize call, it also
 * replaces _contenttypes and _ffs with new objects.
 */
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new anywheresoftware.b4a.objects.collections.Map();
// createMap reads its array as alternating key and value, so "txt" and "png" become keys mapped to
// the string that follows each one.
_contenttypes = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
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
 * Returns a map describing the agent behind _key, or an empty map when the lookup fails or any
 * step throws; _handle treats a size below 1 as a failed login. The key is first searched for
 * among _main._thelivesessions, and if it is not found, _functions._splitoutauth turns it into a
 * map whose "userid" and "pwd" entries, together with the branch code, select a clsalesreps row.
 */
public anywheresoftware.b4a.objects.collections.Map  _getagentdetails(String _key,String _lmsbranchcode) throws Exception{
int _i = 0;
boolean _keywasfound = false;
anywheresoftware.b4a.objects.collections.Map _sessiondetails = null;
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rst = null;
_sessiondetails = new anywheresoftware.b4a.objects.collections.Map();
try { _keywasfound = __c.False;
 // look the key up among the live sessions first
{
final int step8 = 1;
// The loop visits every index from 0 to size-1 without breaking early; with an empty session map
// the limit is -1 and the body never runs.
final int limit8 = (int) (_main._thelivesessions.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit8 ;_i = _i + step8 ) {
if ((_main._thelivesessions.GetKeyAt(_i)).equals((Object)(_key))) { 
_keywasfound = __c.True;
// The stored session value is wrapped as a Map so it can take the place of the fresh map created
// above.
_sessiondetails = (anywheresoftware.b4a.objects.collections.Map) (anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (java.util.Map)(_main._thelivesessions.Get((Object)(_key)))));
 };
 }
};
 // otherwise authenticate the credentials carried in the key against the sales reps table
if (__c.Not(_keywasfound)) { 
// On a match the map returned here is filled in place below, so its entries from _splitoutauth
// stay in the result next to the copied columns.
_sessiondetails = _functions._splitoutauth(_key);
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add(_sessiondetails.Get((Object)("userid")));
_args.Add(_sessiondetails.Get((Object)("pwd")));
_args.Add((Object)(_lmsbranchcode));
_rst = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// The three placeholders take, in order, the user id, the password and the branch code from _args;
// only the first matching row is read.
_rst = _main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?  and LMSBranchCode=?",_args);
if ((_rst.NextRow())) { 
_sessiondetails.Put((Object)("Code"),(Object)(_rst.GetString("Code")));
_sessiondetails.Put((Object)("Description"),(Object)(_rst.GetString("Description")));
_sessiondetails.Put((Object)("csIDRep"),(Object)(_rst.GetString("id")));
// Each column passes through _checknull or _checkdouble with a fallback given as the second
// argument, for example "No" for the three cansell flags and 0 for the standalone cost and cover
// figures.
_sessiondetails.Put((Object)("cansellcreditlife"),(Object)(_functions._checknull(_rst.GetString("cansellcreditlife"),"No")));
_sessiondetails.Put((Object)("cansellvoluntarylife"),(Object)(_functions._checknull(_rst.GetString("cansellvoluntarylife"),"No")));
_sessiondetails.Put((Object)("cansellstandalone"),(Object)(_functions._checknull(_rst.GetString("cansellstandalone"),"No")));
_sessiondetails.Put((Object)("voluntarystandaloneorbundled"),(Object)(_functions._checknull(_rst.GetString("voluntarystandaloneorbundled"),"Bundled")));
_sessiondetails.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(_functions._checknull(_rst.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_sessiondetails.Put((Object)("LoanFixedOrReducing"),(Object)(_functions._checknull(_rst.GetString("LoanFixedOrReducing"),"")));
_sessiondetails.Put((Object)("loanamountmethod"),(Object)(_functions._checknull(_rst.GetString("loanamountmethod"),"")));
_sessiondetails.Put((Object)("costperinstalmentstandalone"),(Object)(_functions._checkdouble(_rst.GetString("costperinstalmentstandalone"),0)));
_sessiondetails.Put((Object)("standaloncostfirstinst"),(Object)(_functions._checkdouble(_rst.GetString("standaloncostfirstinst"),0)));
_sessiondetails.Put((Object)("standaloncostsecondinst"),(Object)(_functions._checkdouble(_rst.GetString("standaloncostsecondinst"),0)));
_sessiondetails.Put((Object)("standaloncoverfirstinst"),(Object)(_functions._checkdouble(_rst.GetString("standaloncoverfirstinst"),0)));
_sessiondetails.Put((Object)("standaloncoversecondinst"),(Object)(_functions._checkdouble(_rst.GetString("standaloncoversecondinst"),0)));
_sessiondetails.Put((Object)("canaddemployers"),(Object)(_functions._checknull(_rst.GetString("canaddemployers"),"Yes")));
_sessiondetails.Put((Object)("allpsuserinternal"),(Object)(_functions._checknull(_rst.GetString("allpsuserinternal"),"")));
_sessiondetails.Put((Object)("allpspwdinternal"),(Object)(_functions._checknull(_rst.GetString("allpspwdinternal"),"")));
_sessiondetails.Put((Object)("allpsmachineinternal"),(Object)(_functions._checknull(_rst.GetString("allpsmachineinternal"),"")));
// These six entries are fixed values rather than columns of the row, so every agent found here
// gets the same ones.
_sessiondetails.Put((Object)("user_if"),(Object)("allps-ws"));
_sessiondetails.Put((Object)("integrator"),(Object)("Groupsrus"));
_sessiondetails.Put((Object)("product"),(Object)("GroupsAll"));
_sessiondetails.Put((Object)("version"),(Object)("0.9.28"));
_sessiondetails.Put((Object)("org_cd"),(Object)("0177"));
_sessiondetails.Put((Object)("branch_cd"),(Object)("8698"));
_sessiondetails.Put((Object)("allpsorg_cdexternal"),(Object)(_functions._checknull(_rst.GetString("allpsorg_cdexternal"),"")));
_sessiondetails.Put((Object)("allpsBranch_cdexternal"),(Object)(_functions._checknull(_rst.GetString("allpsBranch_cdexternal"),"")));
_sessiondetails.Put((Object)("allpsuserexternal"),(Object)(_functions._checknull(_rst.GetString("allpsuserexternal"),"")));
_sessiondetails.Put((Object)("allpspwdexternal"),(Object)(_functions._checknull(_rst.GetString("allpspwdexternal"),"")));
_sessiondetails.Put((Object)("assignedclientcategory"),(Object)(_functions._checknull(_rst.GetString("assignedclientcategory"),"0")));
_sessiondetails.Put((Object)("allpsmachineexternal"),(Object)(_functions._checknull(_rst.GetString("allpsmachineexternal"),"")));
// The key differs from its column: the UnderSupervision column is stored under
// AdvisorUnderSupervision.
_sessiondetails.Put((Object)("AdvisorUnderSupervision"),(Object)(_functions._checknull(_rst.GetString("UnderSupervision"),"")));
_sessiondetails.Put((Object)("IncludeMandateManagement"),(Object)(_functions._checknull(_rst.GetString("IncludeMandateManagement"),"")));
_sessiondetails.Put((Object)("DefaultTrackingDays"),(Object)(_functions._checknull(_rst.GetString("DefaultTrackingDays"),"")));
_sessiondetails.Put((Object)("DefaultWeekendTracking"),(Object)(_functions._checknull(_rst.GetString("DefaultWeekendTracking"),"")));
_sessiondetails.Put((Object)("IsInitiationFeeUsed"),(Object)(_functions._checknull(_rst.GetString("IsInitiationFeeUsed"),"")));
_sessiondetails.Put((Object)("FeeAgregationPercent"),(Object)(_functions._checknull(_rst.GetString("FeeAgregationPercent"),"")));
_sessiondetails.Put((Object)("IncomeAndExpenceRequired"),(Object)(_functions._checknull(_rst.GetString("IncomeAndExpenceRequired"),"")));
_sessiondetails.Put((Object)("DefaultMandateCount"),(Object)(_functions._checknull(_rst.GetString("DefaultMandateCount"),"1")));
_sessiondetails.Put((Object)("MaxMandateCount"),(Object)(_functions._checknull(_rst.GetString("MaxMandateCount"),"1")));
}else {
// Clearing also removes the entries from _splitoutauth, so a failed match returns an empty map.
_sessiondetails.Clear();
 };
_rst.Close();
 };
 } 
       catch (Exception e45) {
			ba.setLastException(e45);
// Any exception, whether from the query or from the conversions above, discards partial results
// and returns a new empty map; the result set is closed only if it was created and initialized.
_sessiondetails = new anywheresoftware.b4a.objects.collections.Map();
_sessiondetails.Initialize();
if (_rst != null && _rst.IsInitialized()) _rst.Close();
 };
return _sessiondetails;
}
/**
 * Servlet entry point. The order of steps matters: the token is read before the body, the body is
 * logged before any field is checked, and the branch code is checked before authentication because
 * _getagentdetails needs it as a query argument.
 */
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _authheader = "";
b4j.example.jstringfunctions _sf = null;
String _authtoken = "";
anywheresoftware.b4a.objects.collections.Map _replymap = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
byte[] _body = null;
anywheresoftware.b4a.objects.collections.Map _pl = null;
String _logfolder = "";
String _logname = "";
String _branchcode = "";
anywheresoftware.b4a.objects.collections.Map _agentdetails = null;
String _agentsignature = "";
long _repid = 0L;
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
try { // strip the scheme prefix from the Authorization header
// Only the first Authorization header value is used; if the header is absent, Get(0) fails and the
// catch below sends the login-failed reply.
_authheader = BA.ObjectToString(_req.GetHeaders("Authorization").Get((int) (0)));
_sf = new b4j.example.jstringfunctions();
_authtoken = _sf._mid(_authheader,(int) (7),(int) (_sf._len(_authheader)-6L));
 } 
       catch (Exception e5) {
			ba.setLastException(e5);
_returnloginerror("GetPremiumQuote","Auth",_resp);
if (true) return "";
 };
_replymap = new anywheresoftware.b4a.objects.collections.Map();
_replymap.Initialize();
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
// The whole body is read into memory and decoded as UTF-8 before parsing; a body that is not a
// JSON object makes NextObject throw, which is answered with "Json Body Missing".
_body = __c.Bit.InputStreamToBytes(_req.getInputStream().getObject());
_parser.Initialize(__c.BytesToString(_body,(int) (0),_body.length,"UTF8"));
try { _pl = new anywheresoftware.b4a.objects.collections.Map();
_pl = _parser.NextObject();
__c.LogImpl("714090259",BA.ObjectToString(_pl),0);
 } 
       catch (Exception e14) {
			ba.setLastException(e14);
_returnerror(_replymap,"UploadAgentSignature","Json Body Missing",_resp);
if (true) return "";
 };
 // keep a copy of each request body, named after the database time stamp
_logfolder = "/logs/UploadAgentSignature";
// The file name is the text of the database's now() with dashes, dots, spaces and colons removed,
// so a value shaped like A-B C:D.E gives ABCDE.txt.
_logname = _main._sqdb.ExecQuerySingleResult("select now()").replace("-","").replace(".","").replace(" ","").replace(":","");
// MakeDir runs on every request so the folder exists before WriteMap writes into it.
__c.File.MakeDir(__c.File.getDirApp(),_logfolder);
__c.File.WriteMap(__c.File.getDirApp()+_logfolder,_logname+".txt",_pl);
// Comparing ContainsKey with Not(True) tests for a missing key; the length test below then rejects
// an empty value, and a non-string value such as the number 12 is turned into "12" and passes.
try { if (_pl.ContainsKey((Object)("BranchCode"))==__c.Not(__c.True)) { 
_returnparamertermissingerror(_replymap,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
_branchcode = BA.ObjectToString(_pl.Get((Object)("BranchCode")));
if ((_branchcode.length()<1)) { 
_returnparamertermissingerror(_replymap,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
 } 
       catch (Exception e21) {
			ba.setLastException(e21);
_returnparamertermissingerror(_replymap,"GetPremiumQuote","BranchCode",_resp);
if (true) return "";
 };
try { _agentdetails = new anywheresoftware.b4a.objects.collections.Map();
// Authentication needs both the token and the branch code; an empty result and an exception get
// the same login-failed reply, so the caller cannot tell them apart.
_agentdetails = _getagentdetails(_authtoken,_branchcode);
if ((_agentdetails.getSize()<1)) { 
_returnloginerror("GetPremiumQuote","Auth",_resp);
if (true) return "";
 };
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
_returnloginerror("GetPremiumQuote","Auth",_resp);
if (true) return "";
 };
try { if (_pl.ContainsKey((Object)("AgentSignature"))==__c.Not(__c.True)) { 
_returnparamertermissingerror(_replymap,"UploadAgentSignature","AgentSignature",_resp);
if (true) return "";
 };
_agentsignature = BA.ObjectToString(_pl.Get((Object)("AgentSignature")));
if ((_agentsignature.length()<1)) { 
_returnparamertermissingerror(_replymap,"UploadAgentSignature","AgentSignature",_resp);
if (true) return "";
 };
 } 
       catch (Exception e36) {
			ba.setLastException(e36);
_returnparamertermissingerror(_replymap,"UploadAgentSignature","AgentSignature",_resp);
if (true) return "";
 };
_resp.setContentType("application/json; charset=UTF8");
// Within this try, a failure converting csIDRep or running the update is rethrown to the outer
// catch, which answers "No Record" instead of "Success".
try { _repid = (long) (0);
// csIDRep was read from the id column as a string, and ObjectToLongNumber parses it, so "42"
// becomes 42.
try { _repid = BA.ObjectToLongNumber(_agentdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e51) {
			ba.setLastException(e51);
_repid = (long) (0);
throw e51;
 };
try { _agentdetails.Put((Object)("AgentSig"),(Object)(_agentsignature));
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_agentsignature));
_args.Add((Object)(_repid));
// Sets LatestAgentSign on the row whose id equals the rep id; an id with no matching row updates
// nothing and does not throw, so the reply below is still Success.
_main._sqdb.ExecNonQuery2("update clsalesreps set LatestAgentSign=? where id=?",_args);
 } 
       catch (Exception e57) {
			ba.setLastException(e57);
throw e57; };
new b4j.example.jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
_replymap.Put((Object)("reply_str"),(Object)("Success"));
// The success reply carries reply_cd "207"; the error helpers use "400" and the login reply uses
// "307".
_replymap.Put((Object)("reply_cd"),(Object)("207"));
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_replymap.getObject()));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_replymap);
_resp.Write(_gen.ToPrettyString((int) (2)));
 } 
       catch (Exception e61) {
			ba.setLastException(e61);
// This reply sets a ResultCode key of "000" and no reply_cd key.
_replymap.Put((Object)("reply_str"),(Object)("No Record"));
_replymap.Put((Object)("ResultCode"),(Object)("000"));
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_replymap.getObject()));
_args.Add((Object)(_main._cscustomers.getObject()));
_args.Add((Object)(_main._csinventory.getObject()));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_replymap);
_resp.Write(_gen.ToPrettyString((int) (2)));
 };
return "";
}
/**
 * Must be called before _handle; it only passes the context on to innerInitialize.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Writes a reply with reply_cd "400" and the given message as reply_str; it adds to the caller's
 * map, so any entries already in _reply are sent as well.
 */
public String  _returnerror(anywheresoftware.b4a.objects.collections.Map _reply,String _servicename,String _message,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
_reply.Put((Object)("reply_cd"),(Object)("400"));
_reply.Put((Object)("reply_str"),(Object)(_message));
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_reply.getObject()));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString((int) (2)));
return "";
}
/**
 * Builds a fresh map, so nothing from the caller's reply map is sent; the reply always has
 * reply_cd "307" and the same fixed message.
 */
public String  _returnloginerror(String _servicename,String _paramname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _reply = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
_reply = new anywheresoftware.b4a.objects.collections.Map();
_reply.Initialize();
_reply.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_reply.Put((Object)("reply_cd"),(Object)("307"));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString((int) (2)));
return "";
}
/**
 * Same shape as the missing-parameter reply, but the text reports a bad format, for example
 * "Parameter BranchCode format is incorrect!" with reply_cd "400".
 */
public String  _returnparamerterformaterror(anywheresoftware.b4a.objects.collections.Map _reply,String _servicename,String _paramname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
_reply.Put((Object)("reply_cd"),(Object)("400"));
_reply.Put((Object)("reply_str"),(Object)("Parameter "+_paramname+" format is incorrect!"));
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_reply.getObject()));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString((int) (2)));
return "";
}
/**
 * Example: with _missing set to "AgentSignature", the reply_str is "Parameter AgentSignature is
 * missing!" and reply_cd is "400".
 */
public String  _returnparamertermissingerror(anywheresoftware.b4a.objects.collections.Map _reply,String _servicename,String _missing,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _gen = null;
_reply.Put((Object)("reply_cd"),(Object)("400"));
_reply.Put((Object)("reply_str"),(Object)("Parameter "+_missing+" is missing!"));
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_reply.getObject()));
_gen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString((int) (2)));
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public Common __c = null;
public jstringfunctions _ffs = null;
public main _main = null;
public dbutils _dbutils = null;
public functions _functions = null;

public Map _getagentdetails(String _authkey) throws Exception{
Map _agent = new Map();
try {
boolean _keyfound = false;
// look for the key among the live sessions first
final int limit4 = main._thelivesessions.getSize()-1;
for (int _i = 0; _i <= limit4; _i++) {
if (main._thelivesessions.GetKeyAt(_i).equals(_authkey)) {
_keyfound = true;
_agent = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) main._thelivesessions.Get(_authkey));
}
}
// not a live session: check the credentials against the sales reps table
if (!_keyfound) {
_agent = functions._splitoutauth(_authkey);
List _param = new List();
_param.Initialize();
_param.Add(_agent.Get("userid"));
_param.Add(_agent.Get("pwd"));
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",_param);
if (_rsobject.NextRow()) {
_agent.Put("Code",_rsobject.GetString("Code"));
_agent.Put("Description",_rsobject.GetString("Description"));
_agent.Put("csIDRep",_rsobject.GetString("id"));
_agent.Put("cansellcreditlife",functions._checknull(_rsobject.GetString("cansellcreditlife"),"No"));
_agent.Put("cansellvoluntarylife",functions._checknull(_rsobject.GetString("cansellvoluntarylife"),"No"));
_agent.Put("cansellstandalone",functions._checknull(_rsobject.GetString("cansellstandalone"),"No"));
_agent.Put("voluntarystandaloneorbundled",functions._checknull(_rsobject.GetString("voluntarystandaloneorbundled"),"Bundled"));
_agent.Put("voluntaryfixedtermorcontinous",functions._checknull(_rsobject.GetString("voluntaryfixedtermorcontinous"),"Fixed Term"));
_agent.Put("LoanFixedOrReducing",functions._checknull(_rsobject.GetString("LoanFixedOrReducing"),""));
_agent.Put("loanamountmethod",functions._checknull(_rsobject.GetString("loanamountmethod"),""));
_agent.Put("costperinstalmentstandalone",functions._checkdouble(_rsobject.GetString("costperinstalmentstandalone"),0.0));
_agent.Put("standaloncostfirstinst",functions._checkdouble(_rsobject.GetString("standaloncostfirstinst"),0.0));
_agent.Put("standaloncostsecondinst",functions._checkdouble(_rsobject.GetString("standaloncostsecondinst"),0.0));
_agent.Put("standaloncoverfirstinst",functions._checkdouble(_rsobject.GetString("standaloncoverfirstinst"),0.0));
_agent.Put("standaloncoversecondinst",functions._checkdouble(_rsobject.GetString("standaloncoversecondinst"),0.0));
_agent.Put("canaddemployers",functions._checknull(_rsobject.GetString("canaddemployers"),"Yes"));
_agent.Put("allpsuserinternal",functions._checknull(_rsobject.GetString("allpsuserinternal"),""));
_agent.Put("allpspwdinternal",functions._checknull(_rsobject.GetString("allpspwdinternal"),""));
_agent.Put("allpsmachineinternal",functions._checknull(_rsobject.GetString("allpsmachineinternal"),""));
_agent.Put("user_if","allps-ws");
_agent.Put("integrator","SampleIntegrator");
_agent.Put("product","SampleProduct");
_agent.Put("version","0.9.28");
_agent.Put("org_cd","YOUR_ORG_CD");
_agent.Put("branch_cd","YOUR_BRANCH_CD");
_agent.Put("allpsorg_cdexternal",functions._checknull(_rsobject.GetString("allpsorg_cdexternal"),""));
_agent.Put("allpsBranch_cdexternal",functions._checknull(_rsobject.GetString("allpsBranch_cdexternal"),""));
_agent.Put("allpsuserexternal",functions._checknull(_rsobject.GetString("allpsuserexternal"),""));
_agent.Put("allpspwdexternal",functions._checknull(_rsobject.GetString("allpspwdexternal"),""));
_agent.Put("assignedclientcategory",functions._checknull(_rsobject.GetString("assignedclientcategory"),"0"));
_agent.Put("allpsmachineexternal",functions._checknull(_rsobject.GetString("allpsmachineexternal"),""));
_agent.Put("AdvisorUnderSupervision",functions._checknull(_rsobject.GetString("UnderSupervision"),""));
_agent.Put("IncludeMandateManagement",functions._checknull(_rsobject.GetString("IncludeMandateManagement"),""));
_agent.Put("DefaultTrackingDays",functions._checknull(_rsobject.GetString("DefaultTrackingDays"),""));
_agent.Put("DefaultWeekendTracking",functions._checknull(_rsobject.GetString("DefaultWeekendTracking"),""));
_agent.Put("IsInitiationFeeUsed",functions._checknull(_rsobject.GetString("IsInitiationFeeUsed"),""));
_agent.Put("FeeAgregationPercent",functions._checknull(_rsobject.GetString("FeeAgregationPercent"),""));
_agent.Put("IncomeAndExpenceRequired",functions._checknull(_rsobject.GetString("IncomeAndExpenceRequired"),""));
_agent.Put("DefaultMandateCount",functions._checknull(_rsobject.GetString("DefaultMandateCount"),"1"));
_agent.Put("MaxMandateCount",functions._checknull(_rsobject.GetString("MaxMandateCount"),"1"));
}
}
}
catch (Exception e) {
ba.setLastException(e);
}
return _agent;
}
public String _getnextref(String _tablename,String _formreferenceid) throws Exception{
List _param = new List();
_param.Initialize();
String _username = _ffs._left(main._csusername,3L);
String _usershop = _ffs._left(main._csshopname,3L);
long _nextnumber;
try {
_param.Add(_formreferenceid+"_"+_usershop+"_"+_username);
_nextnumber = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",_param))+1L;
}
catch (Exception e) {
ba.setLastException(e);
// no counter yet: derive the next number from the last reference used in the table
long _suffixlen = _ffs._len(_username)+_ffs._len(_usershop);
List _likeparam = new List();
_likeparam.Initialize();
_likeparam.Add(_formreferenceid+"%"+_usershop+_username);
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery2(" select Reference as ref from "+_tablename+" where reference like ? order by id desc limit 1",_likeparam);
try {
if (_rsobject.NextRow()) {
long _reflen = _ffs._len(_rsobject.GetString("ref"));
_nextnumber = (long) Double.parseDouble(_ffs._mid(_rsobject.GetString("ref"),3,(int) (_reflen-_suffixlen-3L)))+1L;
}else {
_nextnumber = 1L;
}
main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values ("+BA.NumberToString(_nextnumber)+",?)",_param);
}
catch (Exception e1) {
ba.setLastException(e1);
_nextnumber = 1L;
}
}
// step the number until the reference is not yet used in the table
boolean _keepgoing = true;
while (_keepgoing) {
String _possibleref = _formreferenceid+_csleadzero(_nextnumber,6L)+" "+_usershop+_username;
List _data = new List();
_data.Initialize();
_data.Add(_possibleref);
try {
if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select count(id) from "+_tablename+" where Reference like ?",_data))>0L) {
_nextnumber += 1L;
}else {
_keepgoing = false;
}
}
catch (Exception e) {
ba.setLastException(e);
}
Common.LogImpl("712517441",BA.ObjectToString(Common.LastException(ba)),0);
}
main._sqdb.ExecNonQuery2("update clnumbers set curnum="+BA.NumberToString(_nextnumber)+" where numchk like ?",_param);
return _formreferenceid+_csleadzero(_nextnumber,6L)+" "+_usershop+_username;
}
public String _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
String _agent;
try {
String _authheader = BA.ObjectToString(_req.GetHeaders("Authorization").Get(0));
jstringfunctions _sf = new jstringfunctions();
// strip the scheme prefix from the header value
_agent = _sf._mid(_authheader,7,(int) (_sf._len(_authheader)-6L));
}
catch (Exception e) {
ba.setLastException(e);
_returnloginerror("CancelPolicy","Auth",_resp);
return "";
}
Map _reply = new Map();
_reply.Initialize();
Map _agentdetails;
try {
_agentdetails = _getagentdetails(_agent);
if (_agentdetails.getSize()<1) {
_returnloginerror("CancelPolicy","Auth",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnloginerror("CancelPolicy","Auth",_resp);
return "";
}
JSONParser _jsp = new JSONParser();
byte[] _body = Bit.InputStreamToBytes(_req.getInputStream().getObject());
_jsp.Initialize(Common.BytesToString(_body,0,_body.length,"UTF8"));
Map _json;
try {
_json = _jsp.NextObject();
Common.LogImpl("711796510",BA.ObjectToString(_json),0);
}
catch (Exception e) {
ba.setLastException(e);
_returnerror(_reply,"CancelPolicy","Json Body Missing",_resp);
return "";
}
String _folder = "/logs/CancelPolicies";
String _sdate = main._sqdb.ExecQuerySingleResult("select now()").replace("-","").replace(".","").replace(" ","").replace(":","");
File.MakeDir(File.getDirApp(),_folder);
File.WriteMap(File.getDirApp()+_folder,_sdate+".txt",_json);
String _clientidnumber;
try {
if (!_json.ContainsKey("ClientIdnumber")) {
_returnparamertermissingerror(_reply,"CancelPolicy","ClientIdnumber",_resp);
return "";
}
_clientidnumber = BA.ObjectToString(_json.Get("ClientIdnumber"));
if (_clientidnumber.length()<1) {
_returnparamertermissingerror(_reply,"CancelPolicy","ClientIdnumber",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror(_reply,"CancelPolicy","ClientIdnumber",_resp);
return "";
}
String _policynumber;
try {
if (!_json.ContainsKey("PolicyRefNumber")) {
_returnparamertermissingerror(_reply,"CancelPolicy","PolicyRefNumber",_resp);
return "";
}
_policynumber = BA.ObjectToString(_json.Get("PolicyRefNumber"));
if (_policynumber.length()<1) {
_returnparamertermissingerror(_reply,"CancelPolicy","PolicyRefNumber",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror(_reply,"CancelPolicy","PolicyRefNumber",_resp);
return "";
}
_resp.setContentType("application/json; charset=UTF8");
try {
try {
BA.ObjectToLongNumber(_agentdetails.Get("csIDRep"));
}
catch (Exception e) {
ba.setLastException(e);
}
_resp.setContentType("application/json; charset=UTF8");
List _idparam = new List();
_idparam.Initialize();
_idparam.Add(_clientidnumber);
long _customerid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber like ?",_idparam));
BA.ObjectToLongNumber(_agentdetails.Get("csIDRep"));
List _param = new List();
_param.Initialize();
_param.Add(_customerid);
_param.Add(_policynumber);
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.* FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.PolicyNumber = ?",_param);
if (_rsobject.NextRow()) {
_policyactionsupdatestatusonpolicy("Policy Cancelled",(long) Double.parseDouble(_rsobject.GetString("id")));
_reply.Put("reply_str","Success");
_reply.Put("reply_cd","207");
List _mykeys = new List();
_mykeys.Initialize();
_mykeys.Add(_reply.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString(2));
}else {
_reply.Put("reply_str","Policy not Found");
_reply.Put("ResultCode","000");
List _mykeys = new List();
_mykeys.Initialize();
_mykeys.Add(_reply.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString(2));
}
}
catch (Exception e) {
ba.setLastException(e);
_reply.Put("reply_str","Activation Failed");
_reply.Put("ResultCode","000");
List _mykeys = new List();
_mykeys.Initialize();
_mykeys.Add(_reply.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize(_reply);
_resp.Write(_gen.ToPrettyString(2));
}
return "";
}
public String _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
public boolean _policyactionsactivatedbyunderwriter(long _customerpolicyid) throws Exception{
boolean _pa = false;
SQL.ResultSetWrapper _rsobject = main._sqdb.ExecQuery("SELECT clfuneralpolicyadminprofiles.WhenPolAccepted,clcustomers.id, clcustomers.Description FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = "+BA.NumberToString(_customerpolicyid));
try {
if (_rsobject.NextRow()) {
if (_rsobject.GetString("WhenPolAccepted").equals("Approved By Underwriter")) {
_pa = _policyrunactivatedrules(_customerpolicyid,(long) Double.parseDouble(_rsobject.GetString("id")),_rsobject.GetString("Description"));
}else {
_pa = true;
}
}
}
catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("712255246",BA.ObjectToString(Common.LastException(ba)),0);
}
return _pa;
}
public String _policyactionsupdatestatusonpolicy(String _statustoupdateto,long _customerpolicyid) throws Exception{
Map _mp = new Map();
_mp.Initialize();
switch (BA.switchObjectToInt(_statustoupdateto,"Policy Reinstated","Policy activated by Underwriter","Policy Cancelled","Policy Lapsed","Policy not taken Up")) {
case 0:
_mp.Put("CurrentStatus","Policy activated by Underwriter");
_mp.Put("PolicyActive","Yes");
_mp.Put("policyreinstated","Yes");
break;
case 1:
_mp.Put("CurrentStatus","Policy activated by Underwriter");
_mp.Put("PolicyActive","Yes");
break;
case 2:
case 3:
_mp.Put("CurrentStatus",_statustoupdateto);
_mp.Put("PolicyActive","No");
break;
case 4:
_mp.Put("CurrentStatus",_statustoupdateto);
_mp.Put("PolicyActive","No");
_mp.Put("policynottakenup","Yes");
break;
default:
_mp.Put("CurrentStatus",_statustoupdateto);
break;
}
Map _pkeys = new Map();
_pkeys.Initialize();
_pkeys.Put("id",_customerpolicyid);
dbutils._updaterecord2("clcustomerpolicies",_mp,_pkeys);
try {
long _customerpolicyaudittrailid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_customerpolicyid)));
try {
// add the new audit state and close the previous one
List _param = new List();
_param.Initialize();
_param.Add(_statustoupdateto);
_param.Add(main._cssystemuserid);
_param.Add(main._csusername);
_param.Add(_customerpolicyaudittrailid);
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",_param);
_param.Clear();
_param.Add(_customerpolicyaudittrailid);
main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",_param);
}
catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("712320816",BA.ObjectToString(Common.LastException(ba)),0);
}
}
catch (Exception e) {
ba.setLastException(e);
// no active audit entry yet: start the trail
List _param = new List();
_param.Initialize();
_param.Add(_customerpolicyid);
_param.Add(_statustoupdateto);
_param.Add(main._cssystemuserid);
_param.Add("System User");
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",_param);
}
return "";
}
}

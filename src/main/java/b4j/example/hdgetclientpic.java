/*
 * Answers a JSON request naming a ClientId with that client's photo as Base64 and per-subaccount
 * debit and credit totals, but only after the Authorization header's credentials match a row in
 * clusers. _handle runs the whole flow in order: it reads the header, splits the credentials with
 * _functions._splitoutauth and parses the body. It then runs the login query and, on success, the
 * photo and transaction queries, all on the shared _main._sqdb connection. Every exit before the
 * login check returns an empty string without writing a body. After that check, a reply map is
 * always written as indented JSON.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hdgetclientpic extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Shared by every instance: the first instance to initialize fills it by reflecting over the
     * class, and later instances reuse that map instead of scanning again.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Creates this instance's BA only when none exists yet. Every call still re-runs the class
     * globals: by reflection in shell mode, otherwise as the class_globals event.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("b4j.example", "b4j.example.hdgetclientpic", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", hdgetclientpic.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public jstringfunctions _ff = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_ff = new jstringfunctions();
return "";
}
/**
 * A missing Authorization header, an unreadable body, a missing ClientId or a ClientId of zero
 * each end the request with no body written. A negative ClientId instead reaches the login-failure
 * reply, because the success branch needs a ClientId above zero.
 */
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _auth = "";
anywheresoftware.b4a.objects.collections.List _plainlist = null;
b4j.example.jstringfunctions _ffs = null;
anywheresoftware.b4a.objects.collections.Map _p_map = null;
anywheresoftware.b4a.objects.collections.Map _sendplease = null;
anywheresoftware.b4a.objects.collections.Map _authreturn = null;
anywheresoftware.b4a.objects.collections.List _authparameters = null;
boolean _loginok = false;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
byte[] _data = null;
anywheresoftware.b4a.objects.collections.Map _request = null;
long _clientid = 0L;
anywheresoftware.b4a.objects.collections.List _parameters = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
byte[] _ab = null;
anywheresoftware.b4a.objects.StringUtils _convertor = null;
String _base64 = "";
anywheresoftware.b4a.objects.collections.List _clcustomertransactions = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _j = null;
String _tries = "";
anywheresoftware.b4a.objects.collections.List _reply = null;
try {
_plainlist = new anywheresoftware.b4a.objects.collections.List();
// Only the first Authorization header value is used; with no such header the Get on the empty list
// throws and the catch below ends the request.
_auth = BA.ObjectToString(_req.GetHeaders("Authorization").Get((int) (0)));
_ffs = new b4j.example.jstringfunctions();
// strip the scheme prefix from the Authorization value
_auth = _ffs._mid(_auth,(int) (7),(int) (_ffs._len(_auth)-6));
 } 
       catch (Exception e11) {
			ba.setLastException(e11);
return "";
 };
_p_map = new anywheresoftware.b4a.objects.collections.Map();
_p_map.Initialize();
_sendplease = new anywheresoftware.b4a.objects.collections.Map();
_sendplease.Initialize();
_authreturn = new anywheresoftware.b4a.objects.collections.Map();
_authreturn.Initialize();
// Only the userid and pwd entries of this map are read later, as the two bound values of the
// clusers lookup.
_authreturn = _functions._splitoutauth(_auth);
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
// The whole body is read into memory and decoded as UTF-8 before parsing, and the content type is
// set before the parse, so it is in place on every later path.
_data = anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes(_req.getInputStream().getObject());
_parser.Initialize(anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_data.length,"UTF8"));
_request = new anywheresoftware.b4a.objects.collections.Map();
_request.Initialize();
_resp.setContentType("application/json; charset=UTF8");
 try {
// NextObject needs the body to be a JSON object; an array or malformed text lands in the catch and
// ends the request.
_request = _parser.NextObject();
 } 
       catch (Exception e30) {
			ba.setLastException(e30);
return "";
 };
 try {
if (_request.ContainsKey((Object)("ClientId"))==anywheresoftware.b4a.keywords.Common.False) { 
return "";
 };
// ObjectToLongNumber accepts a JSON number or a numeric string, so 42 and "42" both give 42; a
// non-numeric value throws into the catch.
_clientid = BA.ObjectToLongNumber(_request.Get((Object)("ClientId")));
if (_clientid==0) { 
return "";
 };
 } 
       catch (Exception e44) {
			ba.setLastException(e44);
return "";
 };
_parameters = new anywheresoftware.b4a.objects.collections.List();
_parameters.Initialize();
_parameters.Add((Object)(_clientid));
_authparameters = new anywheresoftware.b4a.objects.collections.List();
_authparameters.Initialize();
_authparameters.Add(_authreturn.Get((Object)("userid")));
_authparameters.Add(_authreturn.Get((Object)("pwd")));
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// Login succeeds when at least one clusers row matches both values; the result set is closed at
// once because only whether a row exists matters.
_rs = _main._sqdb.ExecQuery2("select * from clusers where UserID=? and UserPassword=?",_authparameters);
_loginok = _rs.NextRow();
_rs.Close();
if (_clientid>0 && _loginok) { 
_sendplease = new anywheresoftware.b4a.objects.collections.Map();
_sendplease.Initialize();
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// Reuses _parameters, whose single entry is the client id, as the bound value for customerid.
_rs = _main._sqdb.ExecQuery2("select Photo from clcustomerImage where customerid=?",_parameters);
if (_rs.NextRow()==anywheresoftware.b4a.keywords.Common.True) { 
_ab = new byte[(int) (0)];
_ab = _rs.GetBlob("photo");
_convertor = new anywheresoftware.b4a.objects.StringUtils();
_base64 = "";
 try {
// If encoding fails, the photo is sent as an empty string rather than ending the request. The same
// empty value is used when the client has no image row, so a success reply always carries the
// photo key.
_base64 = _convertor.EncodeBase64(_ab);
_sendplease.Put((Object)("photo"),(Object)(_base64));
 } 
       catch (Exception e72) {
			ba.setLastException(e72);
_sendplease.Put((Object)("photo"),(Object)(""));
 };
 }else {
_sendplease.Put((Object)("photo"),(Object)(""));
 };
_rs.Close();
// The long id is turned into text for the AccountCode parameter, e.g. 42 becomes "42".
_clcustomertransactions = _refreshclcustomertransactions(BA.NumberToString(_clientid));
_sendplease.Put((Object)("clcustomertransactions"),(Object)(_clcustomertransactions.getObject()));
_sendplease.Put((Object)("reply_str"),(Object)("Success"));
_sendplease.Put((Object)("reply_cd"),(Object)("207"));
_j = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_j.Initialize(_sendplease);
_tries = "";
// Pretty-printed with an indent of 2 spaces per nesting level.
_resp.Write(_j.ToPrettyString((int) (2)));
 }else {
// Reached both when the credentials match no clusers row and when the ClientId is negative.
_sendplease.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_sendplease.Put((Object)("reply_cd"),(Object)("307"));
_reply = new anywheresoftware.b4a.objects.collections.List();
_reply.Initialize();
_reply.Add(_sendplease.getObject());
_j = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_j.Initialize(_sendplease);
_tries = "";
_resp.Write(_j.ToPrettyString((int) (2)));
 };
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Returns one map per AccountCode and subaccount pair, holding that pair's summed DRAmount and
 * CRAmount, with every value read as a string. An account with no transactions yields an empty
 * list.
 */
public anywheresoftware.b4a.objects.collections.List  _refreshclcustomertransactions(String _accountcode) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _record = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.List _rvalue = null;
anywheresoftware.b4a.objects.collections.List _parameters = null;
String _tries = "";
_rvalue = new anywheresoftware.b4a.objects.collections.List();
_rvalue.Initialize();
_parameters = new anywheresoftware.b4a.objects.collections.List();
_parameters.Initialize();
_parameters.Add((Object)(_accountcode));
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_rs = _main._sqdb.ExecQuery2("\nSELECT\n  clcustomertransactions.AccountCode,\n  SUM(clcustomertransactions.DRAmount) AS DRAmount,\n  SUM(clcustomertransactions.CRAmount) AS CRAmount,\n  clcustomertransactions.subaccount\nFROM clcustomertransactions where AccountCode=?\nGROUP BY clcustomertransactions.AccountCode,\n         clcustomertransactions.subaccount\t",_parameters);
_tries = "";
_rvalue.Clear();
while ((_rs.NextRow())) {
_record = new anywheresoftware.b4a.objects.collections.Map();
_record.Initialize();
{
final int step440 = 1;
final int limit440 = (int) (_rs.getColumnCount()-1);
// Walks column indexes 0 through count-1, e.g. 4 columns give 0, 1, 2, 3. Column names become map
// keys, so two columns with the same name would keep only the later value.
for (_i = (int) (0); (step440 > 0 && _i <= limit440) || (step440 < 0 && _i >= limit440); _i = ((int)(0 + _i + step440))) {
_record.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_rvalue.Add(_record.getObject());
 }
;
_rs.Close();
return _rvalue;
}
/**
 * Returns every clcashbackprofiles row, unfiltered and in query order, as a map of column name to
 * string value; it reads no request data.
 */
public anywheresoftware.b4a.objects.collections.List  _refreshclientdeets() throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.Map _record = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.List _rvalue = null;
_rvalue = new anywheresoftware.b4a.objects.collections.List();
_rvalue.Initialize();
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_rs = _main._sqdb.ExecQuery("\nSELECT * from clcashbackprofiles\t");
while ((_rs.NextRow())) {
_record = new anywheresoftware.b4a.objects.collections.Map();
_record.Initialize();
{
final int step423 = 1;
final int limit423 = (int) (_rs.getColumnCount()-1);
for (_i = (int) (0); (step423 > 0 && _i <= limit423) || (step423 < 0 && _i >= limit423); _i = ((int)(0 + _i + step423))) {
_record.Put((Object)(_rs.GetColumnName(_i)),(Object)(_rs.GetString2(_i)));
 }
};
_rvalue.Add(_record.getObject());
 }
;
_rs.Close();
return _rvalue;
}

    /**
     * Records the sender and reports SubNotFound for any sub name, so no sub is dispatched through
     * this method.
     */
    @Override
    public Object callSub(String s, Object o, Object[] os) throws Exception {
        BA.senderHolder.set(o);
        return BA.SubDelegator.SubNotFound;
    }
}

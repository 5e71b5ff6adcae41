/*
 * Returns the customer list held by the main module as JSON, once the Authorization header's
 * credentials match a clusers row. _handle reads the header, splits it with
 * _functions._splitoutauth and parses the body. It then requires a non-empty BranchCode and runs
 * the login query on _main._sqdb. It runs no customer query itself: the clcustomers list is taken
 * from _main as it stands when the request arrives.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hdrefreshcustomers extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    /**
     * Shared by every instance: filled once by reflection on first initialization and reused by
     * later instances.
     */
    public static HashMap<String, Method> htSubs;

    /**
     * Creates this instance's BA only when none exists yet. Every call still re-runs the class
     * globals: by reflection in shell mode, otherwise as the class_globals event.
     */
    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("b4j.example", "b4j.example.hdrefreshcustomers", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", hdrefreshcustomers.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
return "";
}
/**
 * BranchCode serves only as a gate: it must be present and non-empty, and the returned list is the
 * same whatever its value.
 */
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _auth = "";
anywheresoftware.b4a.objects.collections.List _plainlist = null;
b4j.example.jstringfunctions _ff = null;
anywheresoftware.b4a.objects.collections.Map _sendplease = null;
anywheresoftware.b4a.objects.collections.Map _authreturn = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
byte[] _data = null;
anywheresoftware.b4a.objects.collections.Map _request = null;
String _tries = "";
anywheresoftware.b4a.objects.collections.List _parameters = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _j = null;
anywheresoftware.b4a.objects.collections.List _reply = null;
try {
_plainlist = new anywheresoftware.b4a.objects.collections.List();
// Only the first Authorization header value is read; with no such header the Get throws and the
// request ends without a body.
_auth = BA.ObjectToString(_req.GetHeaders("Authorization").Get((int) (0)));
_ff = new b4j.example.jstringfunctions();
// strip the scheme prefix from the Authorization value
_auth = _ff._mid(_auth,(int) (7),(int) (_ff._len(_auth)-6));
 } 
       catch (Exception e11) {
			ba.setLastException(e11);
return "";
 };
_sendplease = new anywheresoftware.b4a.objects.collections.Map();
_sendplease.Initialize();
_authreturn = new anywheresoftware.b4a.objects.collections.Map();
_authreturn.Initialize();
_authreturn = _functions._splitoutauth(_auth);
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_data = anywheresoftware.b4a.keywords.Common.Bit.InputStreamToBytes(_req.getInputStream().getObject());
_parser.Initialize(anywheresoftware.b4a.keywords.Common.BytesToString(_data,(int) (0),_data.length,"UTF8"));
_request = new anywheresoftware.b4a.objects.collections.Map();
_request.Initialize();
_resp.setContentType("application/json; charset=UTF8");
 try {
// The body must parse as a JSON object; otherwise the catch ends the request with nothing written.
_request = _parser.NextObject();
 } 
       catch (Exception e30) {
			ba.setLastException(e30);
return "";
 };
 try {
if (_request.ContainsKey((Object)("BranchCode"))==anywheresoftware.b4a.keywords.Common.False) { 
return "";
 };
// A BranchCode of "" fails this length test and ends the request silently.
if (BA.ObjectToString(_request.Get((Object)("BranchCode"))).length()<1) { 
return "";
 };
 } 
       catch (Exception e40) {
			ba.setLastException(e40);
return "";
 };
_parameters = new anywheresoftware.b4a.objects.collections.List();
_parameters.Initialize();
_parameters.Add(_authreturn.Get((Object)("userid")));
_parameters.Add(_authreturn.Get((Object)("pwd")));
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// The credential values are bound as parameters, and login succeeds when at least one row matches
// both of them.
_rs = _main._sqdb.ExecQuery2("select * from clusers where UserID=? and UserPassword=?",_parameters);
if (_rs.NextRow()==anywheresoftware.b4a.keywords.Common.True) { 
_sendplease.Put((Object)("reply_str"),(Object)("Success"));
_sendplease.Put((Object)("reply_cd"),(Object)("207"));
anywheresoftware.b4a.keywords.Common.LogImpl("710289211","doing Tables",0);
// Puts the list object held by _main into the reply, so the JSON shows its contents at the moment
// it is generated.
_sendplease.Put((Object)("clcustomers"),(Object)(_main._clcustomers.getObject()));
_j = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_j.Initialize(_sendplease);
_tries = "";
_resp.Write(_j.ToPrettyString((int) (2)));
 }else {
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
// The login result set stays open until the reply has been written and is closed here on both
// branches.
_rs.Close();
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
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

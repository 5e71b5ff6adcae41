/*
 * Answers a JSON request with the clpricematrix rows for one store and price list, after checking
 * the Authorization header's credentials against clusers. _handle reads the header, splits the
 * credentials with _functions._splitoutauth and parses the body. It requires a non-empty
 * BranchCode, then passes the Shopid and PricelistID values to _refreshclpricematrix. Failures
 * before the login check return without writing a body; after it, either the price rows or a
 * login-failure reply is written as indented JSON.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hdgetpricelist extends B4AClass.ImplB4AClass implements BA.SubDelegator {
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
            this.ba = new StandardBA("b4j.example", "b4j.example.hdgetpricelist", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", hdgetpricelist.class).invoke(this, new Object[]{null});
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
 * BranchCode only gates the request: it must be present and non-empty, but the query filters come
 * from Shopid and PricelistID.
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
String _paramshopid = "";
String _paramlistid = "";
anywheresoftware.b4a.objects.collections.List _parameters = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
String _tries = "";
anywheresoftware.b4a.objects.collections.List _clpricematrix = null;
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
// The body must parse as a JSON object; otherwise the catch ends the request, with the content
// type already set but nothing written.
_request = _parser.NextObject();
 } 
       catch (Exception e30) {
			ba.setLastException(e30);
return "";
 };
// Both filter values start empty, so if reading PricelistID fails below, the query still runs with
// an empty price list code.
_paramshopid = "";
_paramlistid = "";
 try {
if (_request.ContainsKey((Object)("BranchCode"))==anywheresoftware.b4a.keywords.Common.False) { 
return "";
 };
// A BranchCode of "" fails this length test and ends the request silently.
if (BA.ObjectToString(_request.Get((Object)("BranchCode"))).length()<1) { 
return "";
 };
_paramshopid = BA.ObjectToString(_request.Get((Object)("Shopid")));
 } 
       catch (Exception e43) {
			ba.setLastException(e43);
return "";
 };
 try {
// Read in its own try, so a failure here is only logged and processing continues, unlike the
// checks above, which end the request.
_paramlistid = BA.ObjectToString(_request.Get((Object)("PricelistID")));
 } 
       catch (Exception e48) {
			ba.setLastException(e48);
anywheresoftware.b4a.keywords.Common.LogImpl("74718647",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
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
// The login result set is closed on both branches before any reply is built, and before the price
// matrix query opens its own result set.
_rs.Close();
_sendplease.Put((Object)("reply_str"),(Object)("Success"));
_sendplease.Put((Object)("reply_cd"),(Object)("207"));
anywheresoftware.b4a.keywords.Common.LogImpl("74718662","doing Tables",0);
// Values read from JSON are passed on as text, e.g. a Shopid of 12 becomes "12" for StoreCode.
_clpricematrix = _refreshclpricematrix(_paramshopid,_paramlistid);
_sendplease.Put((Object)("clpricematrix"),(Object)(_clpricematrix.getObject()));
_j = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_j.Initialize(_sendplease);
_tries = "";
// Pretty-printed with an indent of 2 spaces per nesting level.
_resp.Write(_j.ToPrettyString((int) (2)));
 }else {
_rs.Close();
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
 * Returns every clpricematrix row matching both codes as a map of column name to string value;
 * when no row matches, the list is empty.
 */
public anywheresoftware.b4a.objects.collections.List  _refreshclpricematrix(String _pstoreid,String _pricecode) throws Exception{
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _record = null;
anywheresoftware.b4a.objects.collections.List _rvalue = null;
anywheresoftware.b4a.objects.collections.List _parameters = null;
_rvalue = new anywheresoftware.b4a.objects.collections.List();
_rvalue.Initialize();
_rvalue.Clear();
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_parameters = new anywheresoftware.b4a.objects.collections.List();
_parameters.Initialize();
_parameters.Add((Object)(_pstoreid));
_parameters.Add((Object)(_pricecode));
_rs = _main._sqdb.ExecQuery2("\n\tSELECT\n  *\nFROM clpricematrix where StoreCode=? and PriceListCode=?\n\t",_parameters);
while ((_rs.NextRow())) {
_record = new anywheresoftware.b4a.objects.collections.Map();
_record.Initialize();
{
final int step508 = 1;
final int limit508 = (int) (_rs.getColumnCount()-1);
// Walks column indexes 0 through count-1, e.g. 5 columns give 0 to 4; a repeated column name would
// keep only its later value in the map.
for (_i = (int) (0); (step508 > 0 && _i <= limit508) || (step508 < 0 && _i >= limit508); _i = ((int)(0 + _i + step508))) {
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

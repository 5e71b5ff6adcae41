/*
 * Handles a servlet upload of payment records, using the shared main._sqdb database. It reads
 * credentials from the Authorization header, parses the JSON body and checks the credentials
 * against clusers. On a match it inserts the payment and transaction lists unless the first
 * payment's Reference already exists, may recompute one customer balance, then merges clnumbers
 * counters and writes a JSON success reply; otherwise it writes a login-failure reply. Early
 * header, parse or BranchCode failures return without writing a body. _initialize must run first,
 * because _handle records exceptions on ba.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hduploadpayments extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Static, so the sub table loaded by the first instance is reused by every later instance.
     */
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
      // Only the first initialize call builds the BA; repeated calls just rerun class globals.
      if (this.ba == null) {
          this.ba = new StandardBA("b4j.example", "b4j.example.hduploadpayments", this);
          if (htSubs == null) {
              this.ba.loadHtSubs(this.getClass());
              htSubs = this.ba.htSubs;
          }
          this.ba.htSubs = htSubs;
      }
      // Both branches end up running _class_globals, by reflection in shell mode or through a
      // raised event otherwise.
      if (BA.isShellModeRuntimeCheck(this.ba)) 
	      this.getClass().getMethod("_class_globals", b4j.example.hduploadpayments.class).invoke(this, new Object[] {null});
      else
          this.ba.raiseEvent2(null, true, "class_globals", false);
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
 * Always returns an empty string; the only output is what is written to the response.
 */
public String  _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
String _authvals;
try {
 //strip the "Bearer "/"Basic " style prefix from the Authorization header
String _header = BA.ObjectToString(_req.GetHeaders("Authorization").Get(0));
jstringfunctions _jstr = new jstringfunctions();
// Passes start 7 and length len-6, so a 20-character header asks _mid for 14 characters.
_authvals = _jstr._mid(_header,7,(int) (_jstr._len(_header)-6L));
} catch (Exception e) {
ba.setLastException(e);
return "";
}
Map _thereturn = new Map();
_thereturn.Initialize();
Map _authmap = functions._splitoutauth(_authvals);
JSONParser _jp = new JSONParser();
// Reads the whole request body into memory, then decodes it as UTF8 for the parser.
byte[] _body = Bit.InputStreamToBytes(_req.getInputStream().getObject());
_jp.Initialize(Common.BytesToString(_body,0,_body.length,"UTF8"));
_resp.setContentType("application/json; charset=UTF8");
Map _request;
try {
// The body must be a JSON object; an array or malformed text ends up in the catch.
_request = _jp.NextObject();
} catch (Exception e) {
ba.setLastException(e);
return "";
}
try {
// BranchCode must be present and non-empty, though its value is not used further.
if (!_request.ContainsKey("BranchCode")) {
return "";
}
if (BA.ObjectToString(_request.Get("BranchCode")).length()<1) {
return "";
}
} catch (Exception e) {
ba.setLastException(e);
return "";
}
List _loginargs = new List();
_loginargs.Initialize();
_loginargs.Add(_authmap.Get("userid"));
_loginargs.Add(_authmap.Get("pwd"));
// Any clusers row matching both the user id and password counts as a successful login.
if (dbutils._hasrow(main._sqdb.ExecQuery2("select * from clusers where UserID=? and UserPassword=?",_loginargs))) {
List _payments = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("tblpayments"));
// Only the first tblpayments entry is used for the duplicate check and the balance update.
Map _po = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _payments.Get(0));
List _refargs = new List();
_refargs.Initialize();
_refargs.Add(BA.ObjectToString(_po.Get("Reference")));
 //skip the upload when this payment reference is already stored
if (dbutils._hasrow(main._sqdb.ExecQuery2("select id from tblpayments where Reference=?",_refargs))) {
Common.LogImpl("75177395","Payments already done",0);
} else {
// The five tables are filled in this order, each from the body key of the same name.
dbutils._insertmaps("tblpayments",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("tblpayments")));
dbutils._insertmaps("claccountstransactions",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("claccountstransactions")));
dbutils._insertmaps("clcustomertransactions",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("clcustomertransactions")));
dbutils._insertmaps("clsuppliertransactions",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("clsuppliertransactions")));
dbutils._insertmaps("cluserstransactions",(List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("cluserstransactions")));
 //recalculate the customer's balance after a customer payment
if (_po.Get("TypeOfTrans").equals("Customer") && BA.ObjectToNumber(_po.Get("Account"))>0.0) {
List _balargs = new List();
_balargs.Initialize();
_balargs.Add(_po.Get("Account"));
_balargs.Add(_po.Get("Account"));
main._sqdb.ExecNonQuery2("update clcustomers set currentBalance =(select Sum(cramount)-Sum(DRAmount) as Balanc from clcustomertransactions where AccountCode=? and (subaccount is null or subaccount like 'Transactional Account')) where id=?",_balargs);
}
}
// Counters are merged even when the payment was skipped as a duplicate.
List _clnum = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _request.Get("clnumbers"));
final int limit = _clnum.getSize()-1;
for (int _i = 0; _i <= limit; _i++) {
Map _po2 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _clnum.Get(_i));
try {
List _numargs = new List();
_numargs.Initialize();
_numargs.Add(BA.ObjectToString(_po2.Get("numchk")));
SQL.ResultSetWrapper _rs = main._sqdb.ExecQuery2("select * from clnumbers where numchk=?",_numargs);
boolean _found = _rs.NextRow();
// A missing row leaves the value at 0, but only the found flag decides the branch.
long _dbcurnum = _found ? _rs.GetLong("curnum").longValue() : 0L;
_rs.Close();
if (_found) {
 //only move the counter forward
if (_dbcurnum<BA.ObjectToNumber(_po2.Get("curnum"))) {
List _updargs = new List();
_updargs.Initialize();
_updargs.Add(_po2.Get("curnum"));
_updargs.Add(BA.ObjectToString(_po2.Get("numchk")));
main._sqdb.ExecNonQuery2("update clnumbers set curnum=? where numchk=?",_updargs);
}
} else {
// Drops the client-side id so the inserted row does not carry it.
_po2.Remove("id");
dbutils._insertsingle("clnumbers",_po2,false);
}
} catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("75177436",BA.ObjectToString(Common.LastException(ba)),0);
}
}
// Echoes the caller's TheRef so the reply can be matched to its request.
_thereturn.Put("TheRef",_request.Get("TheRef"));
_thereturn.Put("reply_str","Success");
_thereturn.Put("reply_cd","207");
JSONParser.JSONGenerator _jgt = new JSONParser.JSONGenerator();
_jgt.Initialize(_thereturn);
String _theret = "";
// Writes the reply as JSON indented by two spaces.
_resp.Write(_jgt.ToPrettyString(2));
} else {
_thereturn.Put("reply_str","Login Failed, User login details do not Agree");
_thereturn.Put("reply_cd","307");
List _ans = new List();
_ans.Initialize();
_ans.Add(_thereturn.getObject());
JSONParser.JSONGenerator _jgt = new JSONParser.JSONGenerator();
_jgt.Initialize(_thereturn);
String _theret = "";
_resp.Write(_jgt.ToPrettyString(2));
}
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
// Records the sender and reports every sub name as not found.
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

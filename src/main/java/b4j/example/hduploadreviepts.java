/*
 * Handles an HTTP upload of receipt data in JSON and stores it in the shared SQL database held by
 * _main. _handle reads the token from the Authorization header and splits it into a user id and
 * password through _functions. It then parses the body and checks that user against clusers. On a
 * match it inserts the receipt and its transaction lists once per Reference, recalculates a
 * customer balance, and merges the counter rows in clnumbers. It then writes a JSON reply.
 * _initialize must run first so that ba and the module references are ready.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hduploadreviepts extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub lookup table shared by every instance; it is filled from the first instance's class and
     * then reused.
     */
    public static HashMap<String, Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        // Setup runs only once per instance, while ba is still null.
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hduploadreviepts", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        // In shell mode the globals sub is invoked by reflection; otherwise it is raised as the
        // class_globals event, so its fields start out the same either way.
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.hduploadreviepts.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 /**
  * The module references below stay null until assigned; _handle depends on _main, _dbutils and
  * _functions being set.
  */
 public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
return "";
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _hdrs = null;
String _tken = "";
jstringfunctions _cc = null;
anywheresoftware.b4a.objects.collections.Map _replymap = null;
anywheresoftware.b4a.objects.collections.Map _logpar = null;
anywheresoftware.b4j.objects.collections.JSONParser _p = null;
byte[] _bs = null;
anywheresoftware.b4a.objects.collections.Map _rcd = null;
anywheresoftware.b4a.objects.collections.List _logpar1 = null;
anywheresoftware.b4a.objects.collections.List _receipts = null;
anywheresoftware.b4a.objects.collections.Map _receipt = null;
anywheresoftware.b4a.objects.collections.List _refpar = null;
anywheresoftware.b4a.objects.collections.List _claccountstransactions = null;
anywheresoftware.b4a.objects.collections.List _clcustomertransactions = null;
anywheresoftware.b4a.objects.collections.List _clsuppliertransactions = null;
anywheresoftware.b4a.objects.collections.List _cluserstransactions = null;
anywheresoftware.b4a.objects.collections.List _accpar = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rst = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rst2 = null;
anywheresoftware.b4a.objects.collections.List _clnumbers = null;
anywheresoftware.b4a.objects.collections.Map _clnum = null;
anywheresoftware.b4a.objects.collections.List _numpar = null;
int _i = 0;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsn = null;
anywheresoftware.b4a.objects.collections.List _reply = null;
// extract the token from the Authorization header
try {
_hdrs = new anywheresoftware.b4a.objects.collections.List();
_hdrs = _req.GetHeaders("Authorization");
// Only the first Authorization header is used; if there is none, Get throws and the catch below
// ends the request.
_tken = BA.ObjectToString(_hdrs.Get((int) (0)));
_cc = new jstringfunctions();
// Start and length come from the token's own length; for a 10-character header the length passed
// is 10-6=4.
_tken = _cc._mid(_tken,(int) (7),(int) (_cc._len(_tken)-6));
 } 
       catch (Exception e10) {
			ba.setLastException(e10);
// Any failure while reading the header returns at once, with no reply body written.
if (true) return "";
 };
_replymap = new anywheresoftware.b4a.objects.collections.Map();
_replymap.Initialize();
_logpar = new anywheresoftware.b4a.objects.collections.Map();
_logpar.Initialize();
// The resulting map must hold "userid" and "pwd", which are bound to the login query further down.
_logpar = _functions._splitoutauth(_tken);
_p = new anywheresoftware.b4j.objects.collections.JSONParser();
_bs = Bit.InputStreamToBytes(_req.getInputStream().getObject());
_p.Initialize(__c.BytesToString(_bs,(int) (0),_bs.length,"UTF8"));
// The content type is set before parsing, so it is already in place when a parse or field check
// returns early with no body.
_resp.setContentType("application/json; charset=UTF8");
try {
_rcd = new anywheresoftware.b4a.objects.collections.Map();
_rcd = _p.NextObject();
 } 
       catch (Exception e29) {
			ba.setLastException(e29);
if (true) return "";
 };
// a BranchCode is required
try {
if (!_rcd.ContainsKey((Object)("BranchCode"))) { 
if (true) return "";
 };
// A BranchCode that is present but empty, such as "", is rejected the same way as a missing key.
if (BA.ObjectToString(_rcd.Get((Object)("BranchCode"))).length()<1) { 
if (true) return "";
 };
 } 
       catch (Exception e34) {
			ba.setLastException(e34);
if (true) return "";
 };
_logpar1 = new anywheresoftware.b4a.objects.collections.List();
_logpar1.Initialize();
_logpar1.Add(_logpar.Get((Object)("userid")));
_logpar1.Add(_logpar.Get((Object)("pwd")));
_rst = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
// Everything below runs only when the user id and password match a clusers row; otherwise the else
// branch sends the login-failure reply.
if (_dbutils._hasrow(_main._sqdb.ExecQuery2("select * from clusers where UserID=? and UserPassword=?",_logpar1))) { 
_receipts = new anywheresoftware.b4a.objects.collections.List();
_receipts.setObject((java.util.List)(_rcd.Get((Object)("tblreceipts"))));
_receipt = new anywheresoftware.b4a.objects.collections.Map();
// Only the first receipt is used for the Reference check and the balance update; insertmaps is
// still given the whole list.
_receipt.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_receipts.Get((int) (0))));
_refpar = new anywheresoftware.b4a.objects.collections.List();
_refpar.Initialize();
_refpar.Add((Object)(BA.ObjectToString(_receipt.Get((Object)("Reference")))));
// A receipt whose Reference already exists is logged and not inserted again. Counters are still
// merged and the reply still reports Success.
if (_dbutils._hasrow(_main._sqdb.ExecQuery2("select id from tblreceipts where Reference=?",_refpar))) { 
__c.LogImpl("74980787","Sale already done",(int) (0));
 }else {
// Each table name matches the body key its list is read from, so the receipt and its four
// transaction lists are stored together.
_dbutils._insertmaps("tblreceipts",_receipts);
_claccountstransactions = new anywheresoftware.b4a.objects.collections.List();
_claccountstransactions.setObject((java.util.List)(_rcd.Get((Object)("claccountstransactions"))));
_dbutils._insertmaps("claccountstransactions",_claccountstransactions);
_clcustomertransactions = new anywheresoftware.b4a.objects.collections.List();
_clcustomertransactions.setObject((java.util.List)(_rcd.Get((Object)("clcustomertransactions"))));
_dbutils._insertmaps("clcustomertransactions",_clcustomertransactions);
_clsuppliertransactions = new anywheresoftware.b4a.objects.collections.List();
_clsuppliertransactions.setObject((java.util.List)(_rcd.Get((Object)("clsuppliertransactions"))));
_dbutils._insertmaps("clsuppliertransactions",_clsuppliertransactions);
_cluserstransactions = new anywheresoftware.b4a.objects.collections.List();
_cluserstransactions.setObject((java.util.List)(_rcd.Get((Object)("cluserstransactions"))));
_dbutils._insertmaps("cluserstransactions",_cluserstransactions);
// recalculate the customer's balance from its transactions
if (_receipt.Get((Object)("TypeOfTrans")).equals((Object)("Customer")) && (double)(BA.ObjectToNumber(_receipt.Get((Object)("Account"))))>0) { 
_accpar = new anywheresoftware.b4a.objects.collections.List();
_accpar.Initialize();
_accpar.Add(_receipt.Get((Object)("Account")));
// Account is added twice because it fills both placeholders: AccountCode in the subquery and id in
// the outer where.
_accpar.Add(_receipt.Get((Object)("Account")));
_main._sqdb.ExecNonQuery2("update clcustomers set currentBalance =(select Sum(cramount)-Sum(DRAmount) as Balanc from clcustomertransactions where AccountCode=? and (subaccount is null or subaccount like 'Transactional Account')) where id=?",_accpar);
 };
 };
_rst2 = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_clnumbers = new anywheresoftware.b4a.objects.collections.List();
_clnumbers.setObject((java.util.List)(_rcd.Get((Object)("clnumbers"))));
_clnum = new anywheresoftware.b4a.objects.collections.Map();
_clnum.Initialize();
// only move counters forward; unknown counters are inserted
{
final int step55 = 1;
// For an empty clnumbers list the limit is -1, so the loop body never runs.
final int limit55 = (int) (_clnumbers.getSize()-1);
_i = (int) (0) ;
for (;_i <= limit55 ;_i = _i + step55 ) {
_clnum.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_clnumbers.Get(_i)));
try {
_numpar = new anywheresoftware.b4a.objects.collections.List();
_numpar.Initialize();
_numpar.Add((Object)(BA.ObjectToString(_clnum.Get((Object)("numchk")))));
_rst2 = _main._sqdb.ExecQuery2("select * from clnumbers where numchk=?",_numpar);
if (_rst2.NextRow()) { 
// If the stored curnum is 5 and the incoming value is 8, the row is updated to 8. An incoming 3
// leaves it at 5.
if (_rst2.GetLong("curnum")<BA.ObjectToNumber(_clnum.Get((Object)("curnum")))) { 
_numpar = new anywheresoftware.b4a.objects.collections.List();
_numpar.Initialize();
_numpar.Add(_clnum.Get((Object)("curnum")));
_numpar.Add((Object)(BA.ObjectToString(_clnum.Get((Object)("numchk")))));
_main._sqdb.ExecNonQuery2("update clnumbers set curnum=? where numchk=?",_numpar);
 };
 }else {
// The incoming id is dropped before insertsingle adds the row.
_clnum.Remove((Object)("id"));
_dbutils._insertsingle("clnumbers",_clnum,__c.False);
 };
_rst2.Close();
 } 
       catch (Exception e90) {
			ba.setLastException(e90);
__c.LogImpl("74980828",BA.ObjectToString(__c.LastException(ba)),(int) (0));
 };
 }
};
// TheRef from the request is echoed back so the caller can match the reply to what it sent.
_replymap.Put((Object)("TheRef"),(Object)(_rcd.Get((Object)("TheRef"))));
_replymap.Put((Object)("reply_str"),(Object)("Success"));
_replymap.Put((Object)("reply_cd"),(Object)("207"));
_jsn = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsn.Initialize(_replymap);
_resp.Write(_jsn.ToPrettyString((int) (2)));
 } else {
_replymap.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_replymap.Put((Object)("reply_cd"),(Object)("307"));
_reply = new anywheresoftware.b4a.objects.collections.List();
_reply.Initialize();
_reply.Add((Object)(_replymap.getObject()));
_jsn = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
// The written body is the reply map alone, as pretty JSON with an indent of 2.
_jsn.Initialize(_replymap);
_resp.Write(_jsn.ToPrettyString((int) (2)));
 };
return "";
}
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
// No sub is resolved by name here; the sender is recorded and SubNotFound is returned for every
// call.
return BA.SubDelegator.SubNotFound;
}
}

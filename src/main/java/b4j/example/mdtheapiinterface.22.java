package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    public Common __c = null;
    public main _main = null;
    public dbutils _dbutils = null;
/**
 * Returns the first <return ...> element's content, or "" when there is no match or an error is
 * raised.
 */
public String  _parsestring(String _substring) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _match = null;
try {

// Only line feeds (char 10) are stripped; carriage returns stay in the text.
_substring = _substring.replace(BA.ObjectToString(__c.Chr((int) (10))),"");
_match = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
// The pattern needs a space after "return", so a bare <return> tag never matches; the lazy group
// stops at the first closing tag.
_match = __c.Regex.Matcher("<return [^>]*>([\\s\\S]*?)<\\/return>",_substring);
if (_match.Find()) { 
if (_match.getGroupCount()>0) { 
// first capture group: the content of the <return> element
if (true) return _match.Group((int) (1));
}else {
if (true) return "";
};
 };
if (true) return "";
 } 
       catch (Exception e16) {
			ba.setLastException(e16); };
return "";
}
/**
 * Returns false when the policy row is missing or on error. Returns true without running rules
 * unless acceptance is "Approved By Underwriter".
 */
public boolean  _policyactionsactivatedbyunderwriter(long _ipolicy) throws Exception{
SQL.ResultSetWrapper _rfind = null;
long _icustomerid = 0L;
boolean _result = false;

_rfind = _main._sqdb.ExecQuery("SELECT clfuneralpolicyadminprofiles.WhenPolAccepted,clcustomers.id, clcustomers.Description FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = "+BA.NumberToString(_ipolicy));
try { if (_rfind.NextRow()) { 
if ((_rfind.GetString("WhenPolAccepted")).equals("Approved By Underwriter")) { 
_icustomerid = (long) (Double.parseDouble(_rfind.GetString("id")));
_result = _policyrunactivatedrules(_ipolicy,_icustomerid,_rfind.GetString("Description"));
 }else {
_result = __c.True;
 };
 };
 } 
       catch (Exception e10) {
			ba.setLastException(e10);
__c.LogImpl("722806542",BA.ObjectToString(__c.LastException(ba)),0);
 };
return _result;
}
public String  _policyactionsupdatestatusonpolicy(String _newstatus,long _ipolicy) throws Exception{
anywheresoftware.b4a.objects.collections.Map _mapvalues = null;
anywheresoftware.b4a.objects.collections.Map _mapwhere = null;
long _previousstateid = 0L;
anywheresoftware.b4a.objects.collections.List _arg = null;

_mapvalues = new anywheresoftware.b4a.objects.collections.Map();
_mapvalues.Initialize();
// A reinstated policy is stored as activated by Underwriter and also gets the policyreinstated
// flag. Statuses not listed here only change CurrentStatus.
switch (BA.switchObjectToInt(_newstatus,"Policy Reinstated","Policy activated by Underwriter","Policy Cancelled","Policy Lapsed","Policy not taken Up")) {
case 0:
_mapvalues.Put((Object)("CurrentStatus"),(Object)("Policy activated by Underwriter"));
_mapvalues.Put((Object)("PolicyActive"),(Object)("Yes"));
_mapvalues.Put((Object)("policyreinstated"),(Object)("Yes"));
 break;
case 1:
_mapvalues.Put((Object)("CurrentStatus"),(Object)("Policy activated by Underwriter"));
_mapvalues.Put((Object)("PolicyActive"),(Object)("Yes"));
 break;
case 2:
case 3:
_mapvalues.Put((Object)("CurrentStatus"),(Object)(_newstatus));
_mapvalues.Put((Object)("PolicyActive"),(Object)("No"));
 break;
case 4:
_mapvalues.Put((Object)("CurrentStatus"),(Object)(_newstatus));
_mapvalues.Put((Object)("PolicyActive"),(Object)("No"));
_mapvalues.Put((Object)("policynottakenup"),(Object)("Yes"));
 break;
default:
_mapvalues.Put((Object)("CurrentStatus"),(Object)(_newstatus));
 break;
}
;
_mapwhere = new anywheresoftware.b4a.objects.collections.Map();
_mapwhere.Initialize();
_mapwhere.Put((Object)("id"),(Object)(_ipolicy));
// The policy row is updated before the audit trail is written, and an audit failure does not undo
// it.
_dbutils._updaterecord2("clcustomerpolicies",_mapvalues,_mapwhere);
try { 
// fails when the policy has no active audit trail entry yet
_previousstateid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_ipolicy))));
// Failures in this block are only logged, so they never fall through to the outer catch and start
// a second trail.
try { _arg = new anywheresoftware.b4a.objects.collections.List();
_arg.Initialize();
_arg.Add((Object)(_newstatus));
_arg.Add((Object)(_main._cssystemuserid));
_arg.Add((Object)(_main._csusername));
_arg.Add((Object)(_previousstateid));
// add the new state, chained to the current active entry
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",_arg);
_arg.Clear();
_arg.Add((Object)(_previousstateid));
// close the previous entry
_main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",_arg);
 } 
       catch (Exception e40) {
			ba.setLastException(e40);
__c.LogImpl("722872112",BA.ObjectToString(__c.LastException(ba)),0);
 };
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
// start a new audit trail for the policy
_arg = new anywheresoftware.b4a.objects.collections.List();
_arg.Initialize();
_arg.Add((Object)(_ipolicy));
_arg.Add((Object)(_newstatus));
_arg.Add((Object)(_main._cssystemuserid));
_arg.Add((Object)("System User"));
// PreviousStateID 0 and PreviousStatus 'Nothing' mark the first entry of a trail.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",_arg);
 };
return "";
}
}

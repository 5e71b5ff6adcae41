package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public anywheresoftware.b4a.keywords.Common __c = null;
public b4j.example.main _main = null;
/**
 * Deserializes one object from the bytes the stream reports as available. Any exception from
 * reading or converting is logged and gives null, so callers must check for null.
 */
public Object _readobject(anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _ins) throws Exception{
anywheresoftware.b4a.randomaccessfile.B4XSerializator _b4xs = null;
byte[] _data = null;
Object _res = null;
_b4xs = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
try {
// read everything that is currently available on the stream
_data = new byte[_ins.BytesAvailable()];
_ins.ReadBytes(_data,(int) (0),_data.length);
_res = new Object();
_res = _b4xs.ConvertBytesToObject(_data);
__c.LogImpl("716515080",BA.ObjectToString(_res),0);
return _res;
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("716515083",BA.ObjectToString(__c.LastException(ba)),0);
return null;
 }
}
/**
 * Writes a JSON array holding one object with CallingFunction, Result and ResultCode,
 * pretty-printed with an indent of 2. ResultCode is text: "402" here and for a format error, "401"
 * for a missing parameter.
 */
public String  _returnparamerterdataerror(String _functionname,String _colname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _addiparam = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
String _s = "";
_addiparam = new anywheresoftware.b4a.objects.collections.Map();
_lst = new anywheresoftware.b4a.objects.collections.List();
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_addiparam.Initialize();
_addiparam.Put((Object)("CallingFunction"),(Object)(_functionname));
_addiparam.Put((Object)("Result"),(Object)("Parameter "+_colname+" not found in database!"));
_addiparam.Put((Object)("ResultCode"),(Object)("402"));
_lst.Initialize();
_lst.Add(_addiparam.getObject());
_jsong.Initialize2(_lst);
_s = "";
_resp.Write(_jsong.ToPrettyString(2));
return "";
}
/**
 * The reply has the same shape as _returnparamerterdataerror and also code 402. Only the Result
 * text differs.
 */
public String  _returnparamerterformaterror(String _functionname,String _colname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _addiparam = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
String _s = "";
_addiparam = new anywheresoftware.b4a.objects.collections.Map();
_lst = new anywheresoftware.b4a.objects.collections.List();
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_addiparam.Initialize();
_addiparam.Put((Object)("CallingFunction"),(Object)(_functionname));
_addiparam.Put((Object)("Result"),(Object)("Parameter "+_colname+" format is incorrect!"));
_addiparam.Put((Object)("ResultCode"),(Object)("402"));
_lst.Initialize();
_lst.Add(_addiparam.getObject());
_jsong.Initialize2(_lst);
_s = "";
_resp.Write(_jsong.ToPrettyString(2));
return "";
}
/**
 * The reply has the same shape as the other error replies, with code 401.
 */
public String  _returnparamertermissingerror(String _functionname,String _colname,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _addiparam = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
String _s = "";
_addiparam = new anywheresoftware.b4a.objects.collections.Map();
_lst = new anywheresoftware.b4a.objects.collections.List();
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_addiparam.Initialize();
_addiparam.Put((Object)("CallingFunction"),(Object)(_functionname));
_addiparam.Put((Object)("Result"),(Object)("Parameter "+_colname+" is missing!"));
_addiparam.Put((Object)("ResultCode"),(Object)("401"));
_lst.Initialize();
_lst.Add(_addiparam.getObject());
_jsong.Initialize2(_lst);
_s = "";
_resp.Write(_jsong.ToPrettyString(2));
return "";
}
/**
 * Only the serialized bytes are written, with no length before them; _readobject reads them back
 * from what the stream has available. Serialization errors go to the caller.
 */
public String  _sendobject(Object _ob,anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _outs) throws Exception{
anywheresoftware.b4a.randomaccessfile.B4XSerializator _b4xs = null;
byte[] _data = null;
byte[] _b = null;
_b4xs = new anywheresoftware.b4a.randomaccessfile.B4XSerializator();
_data = new byte[(int)(0)];
_b = _b4xs.ConvertObjectToBytes(_ob);
_outs.WriteBytes(_b,(int) (0),(int) (_b.length));
return "";
}
/**
 * Copies the entries of _inputmap into a new map in index order, leaving out null values and the
 * text "null". The input map is not changed. An empty map gives limit -1, so the loop does not run
 * and an empty map is returned.
 */
public anywheresoftware.b4a.objects.collections.Map  _trimmapofnulls(anywheresoftware.b4a.objects.collections.Map _inputmap) throws Exception{
anywheresoftware.b4a.objects.collections.Map _outputmap = null;
int _c = 0;
_outputmap = new anywheresoftware.b4a.objects.collections.Map();
_outputmap.Initialize();
{
final int step2 = 1;
final int limit2 = (int) (_inputmap.getSize()-1);
_c = (int) (0) ;
for (;(step2 > 0 && _c <= limit2) || (step2 < 0 && _c >= limit2) ;_c = ((int)(0 + _c + step2)) ) {
// A null value reaches this catch, because equals is called on it before the null test. A failure
// on one entry is logged with its key and that entry is left out, and the loop goes on with the
// next index.
try {
// values that are null or the text "null" are left out
if (__c.Not(_inputmap.GetValueAt(_c).equals((Object)("null"))) && _inputmap.GetValueAt(_c)!= null) { 
_outputmap.Put(_inputmap.GetKeyAt(_c),_inputmap.GetValueAt(_c));
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);__c.LogImpl("717760268","Key that fails id "+BA.ObjectToString(_inputmap.GetKeyAt(_c)),0);
 };
 }
};
return _outputmap;
}
/**
 * Replaces all cover rows of policy sub _policysubid with rows copied from clpolicytypescovers for
 * its policyID, then links them to members. If no tblpolicysub row has that id, nothing is deleted
 * or inserted. Insert errors are logged, not thrown.
 */
public String  _updatepeoplecovered(long _policysubid,String _effectivedate,String _wantscover,String _covertype,String _coveramount) throws Exception{
anywheresoftware.b4a.objects.collections.List _params = null;
String _query = "";
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _policysubrec = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _earlyrec = null;
long _cnt = 0L;
_policysubrec = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_policysubrec = _main._sqdb.ExecQuery("select * from tblpolicysub where id="+BA.NumberToString(_policysubid));
if (_policysubrec.NextRow()==__c.True) { 
// existing covers of this policy sub are replaced
_main._sqdb.ExecNonQuery("delete from tblpolicysubcovers where id>0 and policysubid="+BA.NumberToString(_policysubid));
// "Voluntary Life" and "Credit Life" take the CoverAmount argument. Every other cover type,
// including an empty one, copies CoverAmount from the policy type.
switch (BA.switchObjectToInt(_covertype,"Voluntary Life","Credit Life")) {
case 0:
case 1:
// the cover amount is passed in
switch (BA.switchObjectToInt(_policysubrec.GetString("Stage"),BA.NumberToString(2))) {
// Stage "2" copies every cover row of the policy whatever its stage. Any other stage copies only
// rows with that same stage, which needs a fifth parameter.
case 0:
// The parameter order must follow the ? order in the statement: policysubid, cover amount,
// effective date, policyID.
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_coveramount));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
try {
try {
// WantsCover must be exactly "Yes" to use WaitingPeriodIfWaived; any other text uses
// waitingperiodmonth. EffectiveDate is the given date moved forward by that many months, so a
// waiting period of 3 gives a date three months after _effectivedate, and the same count is stored
// in waitingperiodmonth.
if ((_wantscover).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.WaitingPeriodIfWaived\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039434",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
default:
// These are the same parameters as the stage 2 branch, plus the sub's Stage for the stage filter.
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_coveramount));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
_params.Add((Object)(_policysubrec.GetString("Stage")));
try {
try {
if ((_wantscover).equals("Yes")) { 
// In the statements for stages other than 2, waitingperiodmonth is listed before RiderCover, the
// reverse of the stage 2 form. The column list and the SELECT list must keep the same order.
_main._sqdb.ExecNonQuery2("\n\t\t\t\t\t\t\tINSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.WaitingPeriodIfWaived,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    ?,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039501",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
}
;
 break;
default:
// the cover amount comes from the policy type
switch (BA.switchObjectToInt(_policysubrec.GetString("Stage"),BA.NumberToString(2))) {
case 0:
// Here the cover amount comes from the policy type, so only three parameters are bound:
// policysubid, effective date, policyID.
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
try {
try {
if ((_wantscover).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.WaitingPeriodIfWaived\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.RiderCover,\n    clpolicytypescovers.waitingperiodmonth\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039568",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
default:
_params = new anywheresoftware.b4a.objects.collections.List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_policysubrec.GetString("policyID")));
_params.Add((Object)(_policysubrec.GetString("Stage")));
try {
try {
if ((_wantscover).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("\n\t\t\t\t\t\t\tINSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n    clpolicytypescovers.WaitingPeriodIfWaived,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
// fall back to the standard waiting period
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n  SELECT\n    ?,\n    clpolicytypescovers.CoverAmount,\n    clpolicytypescovers.stage,\n    clpolicytypescovers.AccidentalCover,\n    clpolicytypescovers.MinAge,\n    clpolicytypescovers.MaxAge,\n    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n    clpolicytypescovers.waitingperiodmonth,\n    clpolicytypescovers.RiderCover\n  FROM clpolicytypescovers\n  WHERE clpolicytypescovers.policyid = ?\n  AND clpolicytypescovers.stage = ?",_params);
 }
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("717039634",BA.ObjectToString(__c.LastException(ba)),0);
 }
 break;
}
;
 break;
}
;
 }
;
// link the new covers to the members of the master policy with the same stage
try {
_params.Clear();
_params.Add((Object)(_policysubid));
// Only covers whose memberid is still null are picked, so rows linked earlier are not linked
// again. A cover row comes back once for each member of the master policy with the same stage, and
// each update overwrites memberid, so the last row read decides.
_query = "SELECT\n  tblpolicysubcovers.id,\n  tblpolicymembers.id AS memid\nFROM tblpolicysubcovers\n  INNER JOIN tblpolicysub\n    ON tblpolicysubcovers.policysubid = tblpolicysub.id\n  INNER JOIN tblpolicymembers\n    ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID\n    AND tblpolicysubcovers.stage = tblpolicymembers.Stage\nWHERE tblpolicysubcovers.memberid IS NULL\nAND tblpolicysub.id = ?";
_earlyrec = _main._sqdb.ExecQuery2(_query,_params);
_params.Clear();
_cnt = (long) (0);
while (_earlyrec.NextRow()) {
// Memberid goes first and the cover id second, matching the two ? in the update. The list is
// cleared after each update so it holds exactly these two.
_params.Add((Object)(_earlyrec.GetString("memid")));
_params.Add((Object)(_earlyrec.GetString("id")));
_main._sqdb.ExecNonQuery2("update tblpolicysubcovers set memberid=? where id=?",_params);
_params.Clear();
 }
 } 
       catch (Exception e86) {
			// Failures while linking are not logged, and the sub still returns an empty string.
			ba.setLastException(e86);
 };
return "";
}
/**
 * Always answers SubNotFound, so no sub of this class can be called by name. Only the sender is
 * recorded.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

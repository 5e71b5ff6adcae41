package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public Common __c = null;
public main _main = null;
/**
 * Replaces every cover of one policy sub with copies of the covers defined for its policyID. The
 * effective date is shifted by the waiting period, and each new cover is then linked to a member.
 * Always returns "".
 */
public String  _updatepeoplecovered(long _policysubid,String _effectivedate,String _waived,String _covertype,String _covercategory) throws Exception{
Object _record = null;
List _params = null;
long _id = 0L;
SQL.ResultSetWrapper _rs_rs = null;
_record = null;
_id = 0L;
_rs_rs = new SQL.ResultSetWrapper();
_rs_rs = _main._sqdb.ExecQuery("select * from tblpolicysub where id="+BA.NumberToString(_policysubid));
// When no tblpolicysub row has this id, nothing is deleted or inserted.
if (_rs_rs.NextRow()) { 
// rebuild the covers of this policy sub from the policy type's covers
_main._sqdb.ExecNonQuery("delete from tblpolicysubcovers where id>0 and policysubid="+BA.NumberToString(_policysubid));
// The match is exact and case-sensitive. Case 0 is "Voluntary Life" and case 1 is "Credit Life",
// and both share one body. Any other text goes to the default.
switch (BA.switchObjectToInt(_covertype,"Voluntary Life","Credit Life")) {
case 0: 
case 1: {
// the cover amount is given by the caller
switch (BA.switchObjectToInt(_rs_rs.GetString("Stage"),BA.NumberToString(2))) {
// Case 0 is a sub whose Stage is the text "2". It gets the policy type's covers of every stage.
// Any other stage takes only the covers of its own stage.
case 0: {
// The order must match the placeholders: sub id, then _covercategory (bound to CoverAmount),
// effective date, policyID. Adding a value shifts every later bind.
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_covercategory));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
try {
try {
// a waived waiting period uses WaitingPeriodIfWaived
if ((_waived).equals("Yes")) { 
// DATE_ADD moves the effective date forward by the cover's month count. A count of 0 keeps the
// date, and 6 puts it six months later.
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
"  SELECT\n"+
"    ?,\n"+
"    ?,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n"+
"    clpolicytypescovers.RiderCover,\n"+
"    clpolicytypescovers.WaitingPeriodIfWaived\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
"  SELECT\n"+
"    ?,\n"+
"    ?,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.RiderCover,\n"+
"    clpolicytypescovers.waitingperiodmonth\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			// When the inner insert throws, including when _waived is null, the insert runs again
			// with waitingperiodmonth. A second failure is only logged, so the caller still gets
			// "".
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
"  SELECT\n"+
"    ?,\n"+
"    ?,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.RiderCover,\n"+
"    clpolicytypescovers.waitingperiodmonth\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722347850",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
default: {
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_covercategory));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
_params.Add((Object)(_rs_rs.GetString("Stage")));
try {
try {
// Only the exact text "Yes" selects WaitingPeriodIfWaived.
if ((_waived).equals("Yes")) { 
// In the stage-filtered inserts, waitingperiodmonth comes before RiderCover, in both the column
// list and the select. Keep the two lists in the same order.
_main._sqdb.ExecNonQuery2("\n"+
"\t\t\t\t\t\t\tINSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
"  SELECT\n"+
"    ?,\n"+
"    ?,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n"+
"    clpolicytypescovers.WaitingPeriodIfWaived,\n"+
"    clpolicytypescovers.RiderCover\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?\n"+
"  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
"  SELECT\n"+
"    ?,\n"+
"    ?,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.waitingperiodmonth,\n"+
"    clpolicytypescovers.RiderCover\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?\n"+
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
"  SELECT\n"+
"    ?,\n"+
"    ?,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.waitingperiodmonth,\n"+
"    clpolicytypescovers.RiderCover\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?\n"+
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722347917",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 } 
}
   break; }
default: {
// the cover amount comes from the policy type's covers
switch (BA.switchObjectToInt(_rs_rs.GetString("Stage"),BA.NumberToString(2))) {
case 0: {
// The amount comes from clpolicytypescovers here, so there is one bind fewer: sub id, effective
// date, policyID.
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
try {
try {
if ((_waived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
"  SELECT\n"+
"    ?,\n"+
"    clpolicytypescovers.CoverAmount,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n"+
"    clpolicytypescovers.RiderCover,\n"+
"    clpolicytypescovers.WaitingPeriodIfWaived\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
"  SELECT\n"+
"    ?,\n"+
"    clpolicytypescovers.CoverAmount,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.RiderCover,\n"+
"    clpolicytypescovers.waitingperiodmonth\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
"  SELECT\n"+
"    ?,\n"+
"    clpolicytypescovers.CoverAmount,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.RiderCover,\n"+
"    clpolicytypescovers.waitingperiodmonth\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722347984",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
default: {
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
_params.Add((Object)(_rs_rs.GetString("Stage")));
try {
try {
if ((_waived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("\n"+
"\t\t\t\t\t\t\tINSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
"  SELECT\n"+
"    ?,\n"+
"    clpolicytypescovers.CoverAmount,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.WaitingPeriodIfWaived MONTH) AS expr1,\n"+
"    clpolicytypescovers.WaitingPeriodIfWaived,\n"+
"    clpolicytypescovers.RiderCover\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?\n"+
"  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
"  SELECT\n"+
"    ?,\n"+
"    clpolicytypescovers.CoverAmount,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.waitingperiodmonth,\n"+
"    clpolicytypescovers.RiderCover\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?\n"+
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
"  SELECT\n"+
"    ?,\n"+
"    clpolicytypescovers.CoverAmount,\n"+
"    clpolicytypescovers.stage,\n"+
"    clpolicytypescovers.AccidentalCover,\n"+
"    clpolicytypescovers.MinAge,\n"+
"    clpolicytypescovers.MaxAge,\n"+
"    DATE_ADD(?, INTERVAL clpolicytypescovers.waitingperiodmonth MONTH) AS expr1,\n"+
"    clpolicytypescovers.waitingperiodmonth,\n"+
"    clpolicytypescovers.RiderCover\n"+
"  FROM clpolicytypescovers\n"+
"  WHERE clpolicytypescovers.policyid = ?\n"+
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722348050",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 } 
}
   break; }
}
;
 };
// link each new cover to the member of the same stage
try {
_params.Clear();
_params.Add((Object)(_policysubid));
// Only covers with no memberid are matched, joined on stage to members of the same MasterPolicyID.
// If several members share a stage, a cover row comes back once per member, and the last update
// wins.
_rs_rs = _main._sqdb.ExecQuery2("SELECT\n"+
"  tblpolicysubcovers.id,\n"+
"  tblpolicymembers.id AS memid\n"+
"FROM tblpolicysubcovers\n"+
"  INNER JOIN tblpolicysub\n"+
"    ON tblpolicysubcovers.policysubid = tblpolicysub.id\n"+
"  INNER JOIN tblpolicymembers\n"+
"    ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID\n"+
"    AND tblpolicysubcovers.stage = tblpolicymembers.Stage\n"+
"WHERE tblpolicysubcovers.memberid IS NULL\n"+
"AND tblpolicysub.id = ?",_params);
while (_rs_rs.NextRow()) {
// The values go in the same order as the placeholders in the update: memid for memberid, then id.
// The list is cleared after each update so the next row starts empty.
_params.Add((Object)(_rs_rs.GetString("memid")));
_params.Add((Object)(_rs_rs.GetString("id")));
_main._sqdb.ExecNonQuery2("update tblpolicysubcovers set memberid=? where id=?",_params);
_params.Clear();
 }
;
 } 
       catch (Exception e) {
			// Failures while linking members are recorded but not logged or rethrown.
			ba.setLastException(e);
 };
return "";
}
/**
 * Builds a 36-character id: 32 random hex digits in groups of 8-4-4-4-12, joined by hyphens.
 */
public String  _uuidv4() throws Exception{
int _length = 0;
int _unicode = 0;
StringBuilderWrapper _stb = null;
_length = 0;
_stb = new StringBuilderWrapper();
_stb.Initialize();
{
final Object[] group2 = new Object[]{(Object)(8),(Object)(4),(Object)(4),(Object)(4),(Object)(12)};
final int groupLen2 = group2.length
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_length = (int)(BA.ObjectToNumber(group2[index2]));
// Adds a hyphen before every group except the first.
if (_stb.getLength()>0) { 
_stb.Append("-");};
{
final int step5 = 1;
final int limit5 = _length;
for (int i = 1 ;(step5 > 0 && i <= limit5) || (step5 < 0 && i >= limit5) ;i = ((int)(0 + i + step5))  ) {
_unicode = 0;
// random hex digit as an ASCII code
_unicode = anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (16));
if (_unicode<10) { 
_unicode = (int) (_unicode+48);
 }else {
_unicode = (int) (_unicode+55);
 };
// variant digit
if (_stb.getLength()==19) { 
_unicode = anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("8"));
 };
// version digit
if (_stb.getLength()==14) { 
_unicode = anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("4"));
 };
_stb.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(_unicode)));
 }
};
 }
};
// The digits are built in upper case, so the lowering makes every letter a to f.
return _stb.ToString().toLowerCase();
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;

/**
 * Receives debit order result posts. Each handler parses a JSON array from the post body and
 * validates every record. It then writes database rows from the last record and answers with a
 * JSON result that is encrypted and then Base64 encoded.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public anywheresoftware.b4a.keywords.Common __c = null;
public anywheresoftware.b4a.objects.collections.Map _therepdetails = null;
public String _guidg = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
/**
 * Handles the second debit order result. Any missing or malformed field writes an error through
 * _returnparamertermissingerror and returns before anything is written to the database. Only the
 * fields of the last record in the array survive the loop and are used after it. The method always
 * returns "".
 */
public String  _fdebitorderresultsecond(String _postdata,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.List _mm = null;
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;
anywheresoftware.b4a.objects.collections.Map _g = null;
anywheresoftware.b4a.BA.IterableList group5;
int index5;
int groupLen5;
String _guid = "";
String _idnumber = "";
String _activedo = "";
String _transtype = "";
anywheresoftware.b4a.objects.collections.Map _canc1 = null;
anywheresoftware.b4a.objects.collections.Map _session = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;
anywheresoftware.b4a.objects.collections.List _listparameters = null;
jstringfunctions _jsf = null;
String _json = "";
anywheresoftware.b4a.objects.collections.Map _myresults = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_postdata);
// validate the required fields of every record in the posted array
group2 = _jp.NextArray();
groupLen2 = group2.getSize();
for (index2 = 0; index2 < groupLen2; index2++) {
_g = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group2.Get(index2)));
group5 = _g.Values();
groupLen5 = group5.getSize();
// The checks run once for each value in the record, but they read the same keys every pass. The
// outcome is the same as a single pass.
for (index5 = 0; index5 < groupLen5; index5++) {
BA.ObjectToString(group5.Get(index5));
try { 
_idnumber = BA.ObjectToString(_g.Get((Object)("IDNumber")));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","IDNumber",_resp);
if (true) return "";
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
_returnparamertermissingerror("DebitOrderResultSecond","IDNumber",_resp);
if (true) return "";
 };
try { 
_activedo = BA.ObjectToString(_g.Get((Object)("ActiveDO")));
if (_activedo.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","ActiveDO",_resp);
if (true) return "";
 };
 } 
       catch (Exception e27) {
			ba.setLastException(e27);
_returnparamertermissingerror("DebitOrderResultSecond","ActiveDO",_resp);
if (true) return "";
 };
try { 
_guid = BA.ObjectToString(_g.Get((Object)("guid")));
// Kept on the instance as well, so it holds the guid of the last record that reached this point.
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","guid",_resp);
if (true) return "";
 };
 } 
       catch (Exception e11) {
			ba.setLastException(e11);
_returnparamertermissingerror("DebitOrderResultSecond","guid",_resp);
if (true) return "";
 };
try { 
// Responce must be a non-empty map. A value that is not a map fails the cast, and the catch
// reports it as missing.
if (((anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("Responce"))))).getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","Responce",_resp);
if (true) return "";
 };
 } 
       catch (Exception e35) {
			ba.setLastException(e35);
_returnparamertermissingerror("DebitOrderResultSecond","Responce",_resp);
if (true) return "";
 };
try { 
_transtype = BA.ObjectToString(_g.Get((Object)("TransType")));
if (_transtype.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
if (true) return "";
 };
 } 
       catch (Exception e43) {
			ba.setLastException(e43);
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
if (true) return "";
 };
try { 
_canc1 = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("Responce"))));
if (_canc1.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
if (true) return "";
 };
 } 
       catch (Exception e51) {
			ba.setLastException(e51);
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
if (true) return "";
 };
try { 
_session = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("callMap"))));
if (_canc1.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
if (true) return "";
 };
 } 
       catch (Exception e59) {
			ba.setLastException(e59);
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
if (true) return "";
 };
 }
 }
;
// A reply code of 207 or 6022, or its text form "Accepted" or "Not Authorized", stores a debit
// order row. Any other reply skips the insert but still updates the mandate below.
switch (BA.switchObjectToInt(_canc1.Get((Object)("reply_cd")),"207","Accepted","6022","Not Authorized")) {
case 0: 
case 1: 
case 2: 
case 3: {
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters.Initialize();
// _therepdetails must already be initialized with branch_cd and user_if before this runs.
_parameters.Put((Object)("branch"),_therepdetails.Get((Object)("branch_cd")));
_parameters.Put((Object)("UserID"),_therepdetails.Get((Object)("user_if")));
_parameters.Put((Object)("IDNumber"),(Object)(_idnumber));
_parameters.Put((Object)("pmt_cycle"),(Object)(""));
_parameters.Put((Object)("thebank"),_session.Get((Object)("thebank")));
// TT1 and every type other than TT3 read the same session keys. TT3 uses its own key names,
// including prom_id instead of promissory_id.
switch (BA.switchObjectToInt(_transtype,"TT1","TT3")) {
case 0: {
_parameters.Put((Object)("PromissoryId"),_canc1.Get((Object)("promissory_id")));
_parameters.Put((Object)("Status"),_session.Get((Object)("status")));
_parameters.Put((Object)("ClientNum"),_session.Get((Object)("client_no")));
_parameters.Put((Object)("Reference"),_session.Get((Object)("loan_ref_no")));
// Amounts arrive in minor units and are stored divided by 100, so 150000 becomes 1500.0.
_parameters.Put((Object)("totalValue"),(Object)(BA.ObjectToNumber(_session.Get((Object)("total_amt")))/(double)100));
_parameters.Put((Object)("instalment"),(Object)(BA.ObjectToNumber(_session.Get((Object)("inst_amt")))/(double)100));
try { 
// The count uses the raw amounts, so 150000 / 25000 gives 6.0. A zero instalment gives Infinity
// rather than an exception, because this is double division. A value that cannot convert to a
// number is logged, and the row is inserted without totalinstalments.
_parameters.Put((Object)("totalinstalments"),(Object)(BA.ObjectToNumber(_session.Get((Object)("total_amt")))/(double)BA.ObjectToNumber(_session.Get((Object)("inst_amt")))));
 } 
       catch (Exception e75) {
			ba.setLastException(e75);
anywheresoftware.b4a.keywords.Common.LogImpl("721299306",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
case 1: {
_parameters.Put((Object)("PromissoryId"),_canc1.Get((Object)("prom_id")));
_parameters.Put((Object)("ClientNum"),_session.Get((Object)("clientno")));
_parameters.Put((Object)("Reference"),_session.Get((Object)("loanrefno")));
_parameters.Put((Object)("Status"),_session.Get((Object)("active")));
_parameters.Put((Object)("totalValue"),(Object)(BA.ObjectToNumber(_session.Get((Object)("promvalue")))/(double)100));
_parameters.Put((Object)("instalment"),(Object)(BA.ObjectToNumber(_session.Get((Object)("instval")))/(double)100));
try { 
_parameters.Put((Object)("totalinstalments"),(Object)(BA.ObjectToNumber(_session.Get((Object)("promvalue")))/(double)BA.ObjectToNumber(_session.Get((Object)("instval")))));
 } 
       catch (Exception e84) {
			ba.setLastException(e84);
anywheresoftware.b4a.keywords.Common.LogImpl("721299318",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
default: {
_parameters.Put((Object)("PromissoryId"),_canc1.Get((Object)("promissory_id")));
_parameters.Put((Object)("Status"),_session.Get((Object)("status")));
_parameters.Put((Object)("ClientNum"),_session.Get((Object)("client_no")));
_parameters.Put((Object)("Reference"),_session.Get((Object)("loan_ref_no")));
_parameters.Put((Object)("totalValue"),(Object)(BA.ObjectToNumber(_session.Get((Object)("total_amt")))/(double)100));
_parameters.Put((Object)("instalment"),(Object)(BA.ObjectToNumber(_session.Get((Object)("inst_amt")))/(double)100));
try { 
_parameters.Put((Object)("totalinstalments"),(Object)(BA.ObjectToNumber(_session.Get((Object)("total_amt")))/(double)BA.ObjectToNumber(_session.Get((Object)("inst_amt")))));
 } 
       catch (Exception e93) {
			ba.setLastException(e93);
anywheresoftware.b4a.keywords.Common.LogImpl("721299330",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 }
 }
;
// The amended date and the create date both take today's date from the same helper.
_parameters.Put((Object)("DateAddedammended"),(Object)(_functions._gettodaysdate()));
_parameters.Put((Object)("Type"),(Object)("ACOL"));
_parameters.Put((Object)("create_dt"),(Object)(_functions._gettodaysdate()));
_dbutils._insertsingle("clintercondebitorders",_parameters,anywheresoftware.b4a.keywords.Common.False);
 break; }
default: {
 break; }
}
;
// update the mandate status of the debit order
switch (BA.switchObjectToInt(_transtype,"TT1")) {
case 0: {
// Only for TT1, reply 6022 keeps the mandate id and marks it "No Responce". For other types, 6022
// falls through to "Failed".
switch (BA.switchObjectToInt(_canc1.Get((Object)("reply_cd")),"6016","Rejected","207","Accepted","6020","Not Authorized","6022")) {
case 0: 
case 1: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Rejected"));
_listparameters.Add((Object)(_activedo));
// Parameters bind in placeholder order: the status first, then ActiveDO as the row id.
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
case 2: 
case 3: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add(_canc1.Get((Object)("promissory_id")));
_listparameters.Add((Object)("Accepted"));
_listparameters.Add((Object)(_activedo));
// Here three values bind: the mandate id, the status, then the row id.
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandateid=?,mandatestatus=? WHERE id=?;",_listparameters);
 break; }
case 4: 
case 5: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Not Authorized"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
case 6: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add(_canc1.Get((Object)("promissory_id")));
_listparameters.Add((Object)("No Responce"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandateid=?,mandatestatus=? WHERE id=?;",_listparameters);
 break; }
default: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Failed"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Failed' WHERE id=?;",_listparameters);
 break; }
}
;
 break; }
default: {
// Rejected and Not Authorized both set CurrentStatus to 'Rejected'. Unlisted codes set it to
// 'Failed'. Accepted leaves CurrentStatus unchanged.
switch (BA.switchObjectToInt(_canc1.Get((Object)("reply_cd")),"6016","Rejected","207","Accepted","6020","Not Authorized")) {
case 0: 
case 1: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Rejected"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
case 2: 
case 3: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add(_canc1.Get((Object)("prom_id")));
_listparameters.Add((Object)("Accepted"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandateid=?,mandatestatus=? WHERE id=?;",_listparameters);
 break; }
case 4: 
case 5: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Not Authorized"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
default: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Failed"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Failed' WHERE id=?;",_listparameters);
 break; }
}
;
 break; }
}
;
_jsf = new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
try { 
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSecond"));
_myresults.Put((Object)("Result"),(Object)("Success"));
// Success is reported as a one-element array holding this map, with ResultCode "333".
_myresults.Put((Object)("ResultCode"),(Object)("333"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
// The JSON is encrypted first and then Base64 encoded, so a client must decode before it decrypts.
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
} 
       catch (Exception e152) {
			ba.setLastException(e152);
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSecond"));
_myresults.Put((Object)("Result"),(Object)("No Record"));
_myresults.Put((Object)("ResultCode"),(Object)("000"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_mm.Add(_main._cscustomers.getObject());
_mm.Add(_main._csinventory.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
 };
return "";
}
/**
 * Handles a split result. Each record needs IDNumber, guid and a non-empty Responce map. One row
 * is inserted into clinterconsplits from the Responce of the last record.
 */
public String  _fdebitorderresultsplit(String _postdata,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.List _mm = null;
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;
anywheresoftware.b4a.objects.collections.Map _g = null;
anywheresoftware.b4a.BA.IterableList group5;
int index5;
int groupLen5;
String _idnumber = "";
String _guid = "";
anywheresoftware.b4a.objects.collections.Map _canc1 = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;
jstringfunctions _jsf = null;
String _json = "";
anywheresoftware.b4a.objects.collections.Map _myresults = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_postdata);
// validate the required fields of every record in the posted array
group2 = _jp.NextArray();
groupLen2 = group2.getSize();
for (index2 = 0; index2 < groupLen2; index2++) {
_g = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group2.Get(index2)));
group5 = _g.Values();
groupLen5 = group5.getSize();
for (index5 = 0; index5 < groupLen5; index5++) {
BA.ObjectToString(group5.Get(index5));
try { 
_idnumber = BA.ObjectToString(_g.Get((Object)("IDNumber")));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSplit","IDNumber",_resp);
if (true) return "";
 };
 } 
       catch (Exception e17) {
			ba.setLastException(e17);
_returnparamertermissingerror("DebitOrderResultSplit","IDNumber",_resp);
if (true) return "";
 };
try { 
_guid = BA.ObjectToString(_g.Get((Object)("guid")));
// Overwrites the instance guid with the guid of each record as it is checked.
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSplit","guid",_resp);
if (true) return "";
 };
 } 
       catch (Exception e24) {
			ba.setLastException(e24);
_returnparamertermissingerror("DebitOrderResultSplit","guid",_resp);
if (true) return "";
 };
try { 
_canc1 = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("Responce"))));
if (_canc1.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultSplit","Responce",_resp);
if (true) return "";
 };
 } 
       catch (Exception e40) {
			ba.setLastException(e40);
_returnparamertermissingerror("DebitOrderResultSplit","Responce",_resp);
if (true) return "";
 };
 }
 }
;
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters.Initialize();
_parameters.Put((Object)("org_cd"),_canc1.Get((Object)("org_cd")));
_parameters.Put((Object)("branch_cd"),_canc1.Get((Object)("branch_cd")));
_parameters.Put((Object)("promissory_id"),_canc1.Get((Object)("promissory_id")));
_parameters.Put((Object)("aet_acc"),_canc1.Get((Object)("aet_acc")));
_parameters.Put((Object)("alloc_ref"),_canc1.Get((Object)("alloc_ref")));
// The allocation amount is in minor units, so 4550 is stored as 45.5.
_parameters.Put((Object)("alloc_amt"),(Object)(BA.ObjectToNumber(_canc1.Get((Object)("alloc_amt")))/(double)100));
_parameters.Put((Object)("reply_cd"),_canc1.Get((Object)("reply_cd")));
_parameters.Put((Object)("reply_str"),_canc1.Get((Object)("reply_str")));
// This compares with equals, so reply_cd must be the String "207" for Status 1. A JSON number 207
// or any other value stores Status 0.
if ((_parameters.Get((Object)("reply_cd"))).equals((Object)("207"))) { 
_parameters.Put((Object)("Status"),(Object)(1));
 }else {
_parameters.Put((Object)("Status"),(Object)(0));
 };
// Only the date is stored for the split row, with no separate create date.
_parameters.Put((Object)("DateAdded"),(Object)(_functions._gettodaysdate()));
_dbutils._insertsingle("clinterconsplits",_parameters,anywheresoftware.b4a.keywords.Common.False);
_jsf = new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
try { 
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSplit"));
_myresults.Put((Object)("Result"),(Object)("Success"));
_myresults.Put((Object)("ResultCode"),(Object)("333"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
} 
       catch (Exception e117) {
			ba.setLastException(e117);
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSplit"));
_myresults.Put((Object)("Result"),(Object)("No Record"));
_myresults.Put((Object)("ResultCode"),(Object)("000"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_mm.Add(_main._cscustomers.getObject());
_mm.Add(_main._csinventory.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
 };
return "";
}
}

package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _downloadfolder = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
/**
 * Reads a JSON array of request objects and checks each for non-empty auth and ClientIdnumber.
 * Only the last object's values are used. An empty array, or objects with no values, skip the
 * checks and leave both as "". Every reply is written to the response, and the method always
 * returns "".
 */
public String  _factivatepolicy(String _data,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _response) throws Exception{
String _auth = "";
String _clientidnumber = "";
JSONParser _parser = new JSONParser();
_parser.Initialize(_data);
BA.IterableList _table_list = _parser.NextArray();
final int _tablecount = _table_list.getSize();
for (int _i = 0; _i < _tablecount; _i++) {
Map _t = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _table_list.Get(_i));
BA.IterableList _tvalues = _t.Values();
final int _ujane = _tvalues.getSize();
// Both required keys are checked once per value in the request object
for (int _k = 0; _k < _ujane; _k++) {
try {
_auth = BA.ObjectToString(_t.Get((Object)("auth")));
if (_auth.length()<1) {
_returnparamertermissingerror("ActivatePolicy","auth",_response);
return "";
}
} catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ActivatePolicy","auth",_response);
return "";
}
try {
_clientidnumber = BA.ObjectToString(_t.Get((Object)("ClientIdnumber")));
if (_clientidnumber.length()<1) {
_returnparamertermissingerror("ActivatePolicy","ClientIdnumber",_response);
return "";
}
} catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ActivatePolicy","ClientIdnumber",_response);
return "";
}
}
}
_response.setContentType("application/json; charset=UTF8");
try {
Map _salesrepdetails;
try {
_salesrepdetails = _getagentdetails(_auth);
if (_salesrepdetails.getSize()<1) {
_returnparamerterdataerror("ActivatePolicy","Auth",_response);
return "";
}
} catch (Exception e) {
ba.setLastException(e);
_returnparamerterdataerror("ActivatePolicy","Auth",_response);
return "";
}
long _salesrepid = 0L;
try {
_salesrepid = BA.ObjectToLongNumber(_salesrepdetails.Get((Object)("csIDRep")));
} catch (Exception e) {
ba.setLastException(e);
_salesrepid = (long) (0);
}
List _customerargs = new List();
_customerargs.Initialize();
_customerargs.Add((Object)(_clientidnumber));
// With no matching customer, the single result is null and Double.parseDouble throws, so the outer
// catch sends the failure reply.
long _customerid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber = ?",_customerargs)));
// This read is outside a try, so a csIDRep that failed to convert above ends in the failure reply,
// not rep id 0.
_salesrepid = BA.ObjectToLongNumber(_salesrepdetails.Get((Object)("csIDRep")));
new b4j.example.jstringfunctions();
// Strips '-', '.', ' ' and ':' so the stamp can be used in a file name.
String _datestamp = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
// Rep 42 with stamp "0102" gives "a420102.jpg". Calls for the same rep and stamp overwrite the
// file.
String _firstsignaturefilename = "a"+BA.NumberToString(_salesrepid)+_datestamp+".jpg";
// A signature that fails to decode or write is only logged, and activation carries on.
try {
StringUtils _base = new StringUtils();
byte[] _filebytes = _base.DecodeBase64(BA.ObjectToString(_salesrepdetails.Get((Object)("AgentSig"))));
File.OutputStreamWrapper _out = File.OpenOutput(File.getDirApp()+_downloadfolder,_firstsignaturefilename,Common.False);
_out.WriteBytes(_filebytes,(int) (0),_filebytes.length);
_out.Close();
} catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("718219083",BA.ObjectToString(Common.LastException(ba)),0);
}
// The client signature file ("c" prefix) is the one passed on to documents and the mandate.
String _secondsignaturefilename = "c"+BA.NumberToString(_salesrepid)+_datestamp+".jpg";
try {
StringUtils _base = new StringUtils();
byte[] _filebytes = _base.DecodeBase64(BA.ObjectToString(_salesrepdetails.Get((Object)("ClientSig"))));
File.OutputStreamWrapper _out = File.OpenOutput(File.getDirApp()+_downloadfolder,_secondsignaturefilename,Common.False);
_out.WriteBytes(_filebytes,(int) (0),_filebytes.length);
_out.Close();
} catch (Exception e) {
ba.setLastException(e);
Common.LogImpl("718219095",BA.ObjectToString(Common.LastException(ba)),0);
}
_response.setContentType("application/json; charset=UTF8");
List _policyargs = new List();
_policyargs.Initialize();
_policyargs.Add((Object)(_salesrepid));
_policyargs.Add((Object)(_customerid));
SQL.ResultSetWrapper _rs_policies = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE \'In progress\'"+"AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.InceptionDate",_policyargs);
while (_rs_policies.NextRow()) {
// The policy id is passed twice.
_policysysdocumentcreate((long)(Double.parseDouble(_rs_policies.GetString("id"))),_secondsignaturefilename,_customerid,(long)(Double.parseDouble(_rs_policies.GetString("id"))),_clientidnumber);
}
// A rep with no admin profile row makes the parse throw and ends in the failure reply.
long _adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_salesrepdetails.Get((Object)("csIDRep")))+" limit 1")));
List _premiumargs = new List();
_premiumargs.Initialize();
_premiumargs.Add((Object)(_customerid));
// A customer without premium rows ends in the failure reply
Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n"+"  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\n"+"FROM clcustomerpolicies\n"+"  INNER JOIN tblpolicysub\n"+"  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\n"+"WHERE clcustomerpolicies.customerID = ?\n"+"AND  clcustomerpolicies.CurrentStatus = 'In progress'\n",_premiumargs));
new b4j.example.jstringfunctions();
// The index follows the listed order: "Bundled" is 0 and "Standalone" is 1. Bundled and any other
// value skip the mandate.
switch (BA.switchObjectToInt(_salesrepdetails.Get((Object)("voluntarystandaloneorbundled")),"Bundled","Standalone")) {
case 1: {
// Standalone: a mandate is created for the first policy in progress
List _mandateargs = new List();
_mandateargs.Initialize();
_mandateargs.Add((Object)(_salesrepid));
_mandateargs.Add((Object)(_customerid));
// Ordered by id rather than InceptionDate, so "first" means the lowest id.
_rs_policies = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE \'In progress\'"+"AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",_mandateargs);
if (_rs_policies.NextRow()) {
_domandate(_secondsignaturefilename,(long)(Double.parseDouble(_rs_policies.GetString("id"))),_customerid,BA.NumberToString(_adminprofileid),_customerid,_clientidnumber,BA.ObjectToString(_salesrepdetails.Get((Object)("TotalInstalments"))));
}
break; }
default:
break;
}
List _activateargs = new List();
_activateargs.Initialize();
_activateargs.Add((Object)(_customerid));
_activateargs.Add((Object)(_salesrepid));
_rs_policies = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.* FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE \'In progress\'"+"AND clcustomerpolicies.SalesRep = ?",_activateargs);
while (_rs_policies.NextRow()) {
// Only policies the underwriter step accepts are numbered and marked activated.
if (_policyactionsactivatedbyunderwriter((long)(Double.parseDouble(_rs_policies.GetString("id"))))) {
String _policynumber = _functions._getnextpolref("NDL");
// An empty reference leaves the policy unnumbered, but its status is still updated.
if (_policynumber.length()>0) {
Map _newquoteupdate = new Map();
_newquoteupdate.Initialize();
_newquoteupdate.Put((Object)("PolicyNumber"),(Object)(_policynumber));
Map _newquoteresult = new Map();
_newquoteresult.Initialize();
_newquoteresult.Put((Object)("id"),(Object)(_rs_policies.GetString("id")));
_dbutils._updaterecord2("clcustomerpolicies",_newquoteupdate,_newquoteresult);
}
_policyactionsupdatestatusonpolicy("Policy activated by Underwriter",(long)(Double.parseDouble(_rs_policies.GetString("id"))));
}
}
Map _values = new Map();
_values.Initialize();
_values.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_values.Put((Object)("Result"),(Object)("Success"));
// "333" marks success and "000" marks failure for callers.
_values.Put((Object)("ResultCode"),(Object)("333"));
List _resultlist = new List();
_resultlist.Initialize();
_resultlist.Add(_values.getObject());
JSONParser.JSONGenerator _generator = new JSONParser.JSONGenerator();
_generator.Initialize2(_resultlist);
_response.Write(_generator.ToPrettyString((int) (2)));
return "";
} catch (Exception e) {
ba.setLastException(e);
Map _values = new Map();
_values.Initialize();
_values.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_values.Put((Object)("Result"),(Object)("Activation Failed"));
_values.Put((Object)("ResultCode"),(Object)("000"));
List _resultlist = new List();
_resultlist.Initialize();
_resultlist.Add(_values.getObject());
JSONParser.JSONGenerator _generator = new JSONParser.JSONGenerator();
_generator.Initialize2(_resultlist);
_response.Write(_generator.ToPrettyString((int) (2)));
return "";
}
}
}

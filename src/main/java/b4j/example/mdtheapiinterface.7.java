package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
public Map _therepdetails = null;
public String _idnumberg = "";
public String _guidg = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public String  _factivatepolicy(String _recdata,final JServlet.ServletResponseWrapper _resp) throws Exception{
Map _m = null;
Map _tm = null;
List _l = null;
List _l1 = null;
String _idno = "";
long _clientid = 0L;
long _salesrepid = 0L;
String _policyref = "";
JSONParser _jsonp = null;
Map _tmap = null;
BA.IterableList group4;
int index4;
int groupLen4;
BA.IterableList _values;
int _valuecount;
JSONParser.JSONGenerator _json = null;
SQL.ResultSetWrapper _rsq = null;
String _plres = "";
Map _loandetails = null;
List _args = null;
_jsonp = new JSONParser();
_jsonp.Initialize(_recdata);
group4 = _jsonp.NextArray();
groupLen4 = group4.getSize();
for (index4 = 0; index4 < groupLen4; index4++) {
_m = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group4.Get(index4))));
_values = _m.Values();
_valuecount = _values.getSize();
for (int _i = 0; _i < _valuecount; _i++) {
BA.ObjectToString(_values.Get(_i));
try {
_idno = BA.ObjectToString(_m.Get((Object)("IDNumber")));
if (_idno.length()<1) {
_returnparamertermissingerror("ActivatePolicy","IDNumber",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ActivatePolicy","IDNumber",_resp);
return "";
}
try {
_guidg = BA.ObjectToString(_m.Get((Object)("guid")));
if (_guidg.length()<1) {
_returnparamertermissingerror("ActivatePolicy","guid",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ActivatePolicy","guid",_resp);
return "";
}
}
}
_resp.setContentType("application/json; charset=UTF8");
try {
_args = new List();
_args.Initialize();
_args.Add((Object)(_idno));
_clientid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber like ?",_args)));
_salesrepid = BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep")));
_m = new Map();
_m.Initialize();
_tm = new Map();
_tm.Initialize();
_l = new List();
_l.Initialize();
_l.Add((Object)(_clientid));
_l.Add((Object)(_salesrepid));
_rsq = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.* FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ?",_l);
while (_rsq.NextRow()){
if (_policyactionsactivatedbyunderwriter((long)(Double.parseDouble(_rsq.GetString("id"))))) {
_policyref = _functions._getnextpolref("NDL");
if (_policyref.length()>0) {
_m = new Map();
_m.Initialize();
_m.Put((Object)("PolicyNumber"),(Object)(_policyref));
_tm = new Map();
_tm.Initialize();
_tm.Put((Object)("id"),(Object)(_rsq.GetString("id")));
_dbutils._updaterecord2("clcustomerpolicies",_m,_tm);
}
_policyactionsupdatestatusonpolicy("Policy activated by Underwriter",(long)(Double.parseDouble(_rsq.GetString("id"))));
}
}
_loandetails = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_therepdetails.Get((Object)("loandetails")))));
if (_loandetails.getSize()>0) {
_m.Clear();
_tm.Clear();
_m.Put((Object)("salesrepid"),(Object)(_salesrepid));
_m.Put((Object)("clientid"),(Object)(_clientid));
_m.Put((Object)("org_cd"),_therepdetails.Get((Object)("allpsorg_cdexternal")));
_m.Put((Object)("branch_cd"),_therepdetails.Get((Object)("allpsBranch_cdexternal")));
_m.Put((Object)("loanRef"),_loandetails.Get((Object)("Reference")));
_m.Put((Object)("totalAmount"),_loandetails.Get((Object)("TotalRepaymentAmount")));
_m.Put((Object)("capital"),_loandetails.Get((Object)("Capital")));
_m.Put((Object)("initiation"),_loandetails.Get((Object)("Initiation")));
_dbutils._insertsingle("clinsuranceclientloanagreements",_m,Common.False);
}
_tmap = new Map();
_tmap.Initialize();
_tmap.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_tmap.Put((Object)("Result"),(Object)("Success"));
_tmap.Put((Object)("ResultCode"),(Object)("333"));
_l1 = new List();
_l1.Initialize();
_l1.Add(_tmap.getObject());
_json = new JSONParser.JSONGenerator();
_json.Initialize2(_l1);
_plres = _json.ToPrettyString(2);
_resp.Write(_base64encode(_functions._encryptmessage(_plres)));
}
catch (Exception e157) {
ba.setLastException(e157);
_tmap = new Map();
_tmap.Initialize();
_tmap.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_tmap.Put((Object)("Result"),(Object)("Activation Failed"));
_tmap.Put((Object)("ResultCode"),(Object)("000"));
_l1 = new List();
_l1.Initialize();
_l1.Add(_tmap.getObject());
_json = new JSONParser.JSONGenerator();
_json.Initialize2(_l1);
_plres = _json.ToPrettyString(2);
_resp.Write(_base64encode(_functions._encryptmessage(_plres)));
}
return "";
}
public String  _fchangedcustomerinfo(String _recdata,final JServlet.ServletResponseWrapper _resp) throws Exception{
Map _m = null;
List _l1 = null;
List _l = null;
String _idno = "";
String _doavs = "";
Map _codes = null;
Map _custinfo = null;
long _clientid = 0L;
boolean _updatecl = false;
long _existingid = 0L;
JSONParser _jsonp = null;
Map _tmap = null;
Map _t2 = null;
Map _p = null;
Map _results = null;
List _args = null;
JSONParser.JSONGenerator _json = null;
String _plres = "";
BA.IterableList group10;
int index10;
int groupLen10;
BA.IterableList _values;
int _valuecount;
_jsonp = new JSONParser();
_jsonp.Initialize(_recdata);
group10 = _jsonp.NextArray();
_m = new Map();
groupLen10 = group10.getSize();
for (index10 = 0; index10 < groupLen10; index10++) {
_m = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(group10.Get(index10))));
_values = _m.Values();
_valuecount = _values.getSize();
for (int _i = 0; _i < _valuecount; _i++) {
BA.ObjectToString(_values.Get(_i));
try {
_idno = BA.ObjectToString(_m.Get((Object)("IDNumber")));
_idnumberg = _idno;
if (_idno.length()<1) {
_returnparamertermissingerror("ChangedCustomerInfo","IDNumber",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ChangedCustomerInfo","IDNumber",_resp);
return "";
}
try {
_guidg = BA.ObjectToString(_m.Get((Object)("guid")));
if (_guidg.length()<1) {
_returnparamertermissingerror("ChangedCustomerInfo","guid",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ChangedCustomerInfo","guid",_resp);
return "";
}
try {
_doavs = BA.ObjectToString(_m.Get((Object)("doAVS")));
if (_idno.length()<1) {
_returnparamertermissingerror("ChangedCustomerInfo","doAVS",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ChangedCustomerInfo","doAVS",_resp);
return "";
}
try {
_codes = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_m.Get((Object)("TheCodes")))));
if (_codes.getSize()<1) {
_returnparamertermissingerror("ChangedCustomerInfo","TheCodes",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ChangedCustomerInfo","TheCodes",_resp);
return "";
}
try {
_custinfo = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_m.Get((Object)("CusInfo")))));
if (_custinfo.getSize()<1) {
_returnparamertermissingerror("ChangedCustomerInfo","CustomerInfo",_resp);
return "";
}
}
catch (Exception e) {
ba.setLastException(e);
_returnparamertermissingerror("ChangedCustomerInfo","CustomerInfo",_resp);
return "";
}
}
}
// an unknown customer is inserted instead of updated
_updatecl = Common.False;
try {
_args = new List();
_args.Initialize();
_args.Add((Object)(_idno));
_clientid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)));
}
catch (Exception e386) {
ba.setLastException(e386);
_updatecl = Common.True;
_clientid = 0L;
Common.LogImpl("720578384", BA.ObjectToString(Common.LastException(ba)), 0);
}
_l = new List();
_l.Initialize();
_t2 = new Map();
_t2.Initialize();
_t2.Put((Object)("idnumber"),(Object)(_functions._checknull(BA.ObjectToString(_m.Get((Object)("IDNumber"))),"")));
_resp.setContentType("application/json; charset=UTF8");
try {
if (_updatecl==Common.False) {
_p = _functions._trimmapofnulls(_custinfo);
if (_p.getSize()>0) {
if (_p.ContainsKey((Object)("EmployerName"))) {
_p.Remove((Object)("EmployerName"));}
if (_p.ContainsKey((Object)("code"))) {
_p.Remove((Object)("code"));}
_p.Put((Object)("MasterGroup"),_therepdetails.Get((Object)("assignedclientcategory")));
if (_p.ContainsKey((Object)("Bank"))) {
_args = new List();
_args.Initialize();
_args.Add((Object)(BA.ObjectToString(_p.Get((Object)("Bank")))));
_p.Put((Object)("BankID"),(Object)(_main._sqdb.ExecQuerySingleResult2("select id from clbanks where code =?",_args)));}
_dbutils._updaterecord2("clcustomers",_p,_t2);
}
}else {
_p = _functions._trimmapofnulls(_custinfo);
if (_p.getSize()>0) {
_l = new List();
_l.Initialize();
_p.Put((Object)("code"),_codes.Get((Object)("codeinternal")));
_p.Put((Object)("idnumber"),_t2.Get((Object)("idnumber")));
_p.Put((Object)("DefaultPriceList"),(Object)(_main._sqdb.ExecQuerySingleResult("select DefaultPriceList from tblversion")));
_p.Put((Object)("MasterGroup"),_therepdetails.Get((Object)("assignedclientcategory")));
if (_p.ContainsKey((Object)("Bank"))) {
_args = new List();
_args.Initialize();
_args.Add((Object)(BA.ObjectToString(_p.Get((Object)("Bank")))));
_p.Put((Object)("BankID"),(Object)(_main._sqdb.ExecQuerySingleResult2("select id from clbanks where code =?",_args)));}
_dbutils._insertsingle("clcustomers",_p,Common.True);
}
_args = new List();
_args.Initialize();
_args.Add((Object)(_idno));
_clientid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)));
}
// register employer and customer links for the external and the internal branch when missing
_l.Clear();
_l.Add(_therepdetails.Get((Object)("allpsBranch_cdexternal")));
_l.Add(_codes.Get((Object)("EmployerName")));
try {
_existingid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconemployers.id\nFROM clinterconemployers\nWHERE clinterconemployers.branch = ?\nAND clinterconemployers.employercode = ?",_l)));
}
catch (Exception e447) {
ba.setLastException(e447);
_main._sqdb.ExecNonQuery2("insert into clinterconemployers (branch,employercode) values (?,?)",_l);
}
_l.Clear();
_l.Add(_therepdetails.Get((Object)("allpsBranch_cdexternal")));
_l.Add(_t2.Get((Object)("idnumber")));
_l.Add(_codes.Get((Object)("code")));
_l.Add((Object)(_clientid));
try {
_existingid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.id\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?\nAND clinterconcustomers.clientcode = ?\nAND clinterconcustomers.clientid = ?",_l)));
}
catch (Exception e459) {
ba.setLastException(e459);
_l.Add(_codes.Get((Object)("EmployerName")));
_main._sqdb.ExecNonQuery2("insert into clinterconcustomers (branch,idnumber,clientcode,clientid,Employer) values (?,?,?,?,?)",_l);
}
_l.Clear();
_l.Add(_therepdetails.Get((Object)("branch_cd")));
_l.Add(_codes.Get((Object)("EmployerNameinternal")));
try {
_existingid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconemployers.id\nFROM clinterconemployers\nWHERE clinterconemployers.branch = ?\nAND clinterconemployers.employercode = ?",_l)));
}
catch (Exception e475) {
ba.setLastException(e475);
_main._sqdb.ExecNonQuery2("insert into clinterconemployers (branch,employercode) values (?,?)",_l);
}
_l.Clear();
_l.Add(_therepdetails.Get((Object)("branch_cd")));
_l.Add(_t2.Get((Object)("idnumber")));
_l.Add(_codes.Get((Object)("codeinternal")));
_l.Add((Object)(_clientid));
try {
_existingid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.id\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?\nAND clinterconcustomers.clientcode = ?\nAND clinterconcustomers.clientid = ?",_l)));
}
catch (Exception e487) {
ba.setLastException(e487);
_l.Add(_codes.Get((Object)("EmployerNameinternal")));
_main._sqdb.ExecNonQuery2("insert into clinterconcustomers (branch,idnumber,clientcode,clientid,Employer) values (?,?,?,?,?)",_l);
}
_results = new Map();
if (_doavs.equals(BA.ObjectToString(Common.True))) {
_results.Initialize();
try {
switch (BA.switchObjectToInt(_main._sqdb.ExecQuerySingleResult("Select avsprovider From tblversion"),"Allps","Nupay")) {
case 0:
_results.Put((Object)("AVSPovider"),(Object)("Allps"));
break;
case 1:
_results = _testavs(_idno);
_results.Put((Object)("AVSPovider"),(Object)("Nupay"));
break;
default:
break;
}
}
catch (Exception e) {
ba.setLastException(e);
}
}else {
_results.Initialize();
}
_tmap = new Map();
_tmap.Initialize();
_tmap.Put((Object)("CallingFunction"),(Object)("ChangedCustomerInfo"));
_tmap.Put((Object)("Result"),(Object)("Success"));
_tmap.Put((Object)("ResultCode"),(Object)("333"));
_l1 = new List();
_l1.Initialize();
_l1.Add(_tmap.getObject());
_l1.Add(_results.getObject());
_l1.Add(_main._cscustomers.getObject());
_l1.Add(_main._csinventory.getObject());
_json = new JSONParser.JSONGenerator();
_json.Initialize2(_l1);
_plres = _json.ToPrettyString(2);
_resp.Write(_base64encode(_functions._encryptmessage(_plres)));
}
catch (Exception e521) {
ba.setLastException(e521);
_tmap = new Map();
_tmap.Initialize();
_tmap.Put((Object)("CallingFunction"),(Object)("ChangedCustomerInfo"));
_tmap.Put((Object)("Result"),(Object)("No Record"));
_tmap.Put((Object)("ResultCode"),(Object)("000"));
_l1 = new List();
_l1.Initialize();
_l1.Add(_tmap.getObject());
_l1.Add(_main._cscustomers.getObject());
_l1.Add(_main._csinventory.getObject());
_json = new JSONParser.JSONGenerator();
_json.Initialize2(_l1);
_plres = _json.ToPrettyString(2);
_resp.Write(_base64encode(_functions._encryptmessage(_plres)));
}
return "";
}
}

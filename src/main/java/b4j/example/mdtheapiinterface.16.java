package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

public anywheresoftware.b4a.keywords.Common __c = null;
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _therepdetails = null;
public String _idnumberg = "";
public String _guidg = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public String  _fuploadagentsignature(String _jsonobject,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _li = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.Map _rsmap = null;
anywheresoftware.b4a.objects.collections.List _li1 = null;
String _it = "";
String _val = "";
String _ref = "";
String _pnum = "";
long _rows = 0L;
String _newsig = "";
anywheresoftware.b4a.objects.collections.Map _m1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _json = null;
String _data = "";
jstringfunctions _jstr = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
_m = new anywheresoftware.b4a.objects.collections.Map();
_li = new anywheresoftware.b4a.objects.collections.List();
_rsmap = new anywheresoftware.b4a.objects.collections.Map();
_jstr = new jstringfunctions();
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_jsonobject);
_li1 = _parser.NextArray();
_m1 = new anywheresoftware.b4a.objects.collections.Map();
{
final BA.IterableList _maps = _li1;
final int _mapcount = _maps.getSize();
for (int _mapindex = 0; _mapindex < _mapcount ; _mapindex++) {
_m1.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_maps.Get(_mapindex)));
{
final BA.IterableList _values = _m1.Values();
final int _valuecount = _values.getSize();
for (int _valueindex = 0; _valueindex < _valuecount ; _valueindex++) {
_it = BA.ObjectToString(_values.Get(_valueindex));
try { _idnumberg = BA.ObjectToString(_m1.Get((Object)("IDNumber")));
if (_idnumberg.length()<1) { 
_returnparamertermissingerror("UploadAgentSignature","IDNumber",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAgentSignature","IDNumber",_resp);
return "";
};
try { _guidg = BA.ObjectToString(_m1.Get((Object)("guid")));
if (_guidg.length()<1) { 
_returnparamertermissingerror("UploadAgentSignature","guid",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAgentSignature","guid",_resp);
return "";
};
try { _pnum = BA.ObjectToString(_m1.Get((Object)("AgentSignature")));
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAgentSignature","AgentSignature",_resp);
return "";
};
try { _ref = BA.ObjectToString(_m1.Get((Object)("PartNumber")));
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAgentSignature","PartNumber",_resp);
return "";
};
 }
};
 }
};
_resp.setContentType("application/json; charset=UTF8");
_rows = 0L;
try { 
try { _rows = (long)(BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep"))));
} catch (Exception e) {
ba.setLastException(e);_rows = 0L;};
// The signature arrives in parts; each part is appended to the stored one.
try { _val = BA.ObjectToString(_therepdetails.Get((Object)("AgentSig")));
if (_jstr._len(_pnum)>0) { 
_newsig = _val+_pnum;
_therepdetails.Put((Object)("AgentSig"),(Object)(_newsig));
 };
} catch (Exception e) {
ba.setLastException(e);_val = _pnum;};
_jstr = new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
_m.Initialize();
_m.Put((Object)("CallingFunction"),(Object)("UploadAgentSignature"));
_m.Put((Object)("Result"),(Object)("Success"));
_m.Put((Object)("ResultCode"),(Object)("333"));
_m.Put((Object)("PartNumber"),(Object)(_ref));
_li = new anywheresoftware.b4a.objects.collections.List();
_li.Initialize();
_li.Add((Object)(_m.getObject()));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize2(_li);
_data = "";
_data = _json.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_data)));
if (true) return "";
 } 
       catch (Exception e94) {
			ba.setLastException(e94);
_li.Initialize();
_rsmap.Initialize();
_rsmap.Put((Object)("CallingFunction"),(Object)("UploadDueDiligence"));
_rsmap.Put((Object)("Result"),(Object)("No Record"));
_rsmap.Put((Object)("ResultCode"),(Object)("000"));
_li.Add((Object)(_rsmap.getObject()));
_li.Add((Object)(_main._cscustomers.getObject()));
_li.Add((Object)(_main._csinventory.getObject()));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize2(_li);
_data = "";
_data = _json.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_data)));
 };
return "";
}
public String  _fuploadavsresults(String _jsonobject,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _li = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.Map _m1 = null;
anywheresoftware.b4a.objects.collections.Map _rsmap = null;
anywheresoftware.b4a.objects.collections.List _li1 = null;
anywheresoftware.b4a.objects.collections.List _args = null;
String _it = "";
String _idnumber = "";
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _json = null;
String _data = "";
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
_m = new anywheresoftware.b4a.objects.collections.Map();
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_jsonobject);
_li1 = _parser.NextArray();
_m1 = new anywheresoftware.b4a.objects.collections.Map();
{
final BA.IterableList _maps = _li1;
final int _mapcount = _maps.getSize();
for (int _mapindex = 0; _mapindex < _mapcount ; _mapindex++) {
_m1.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_maps.Get(_mapindex)));
{
final BA.IterableList _values = _m1.Values();
final int _valuecount = _values.getSize();
for (int _valueindex = 0; _valueindex < _valuecount ; _valueindex++) {
_it = BA.ObjectToString(_values.Get(_valueindex));
try { _idnumber = BA.ObjectToString(_m1.Get((Object)("IDNumber")));
_idnumberg = _idnumber;
if (_idnumber.length()<1) { 
_returnparamertermissingerror("UploadAVSResults","IDNumber",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAVSResults","IDNumber",_resp);
return "";
};
try { _guidg = BA.ObjectToString(_m1.Get((Object)("guid")));
if (_guidg.length()<1) { 
_returnparamertermissingerror("UploadAVSResults","guid",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAVSResults","guid",_resp);
return "";
};
try { _m = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_m1.Get((Object)("AVSData"))));
if (_m.getSize()<1) { 
_returnparamertermissingerror("UploadAVSResults","AVSData",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAVSResults","AVSData",_resp);
return "";
};
 }
};
 }
};
_resp.setContentType("application/json; charset=UTF8");
try { 
_m.Put((Object)("F_Date"),(Object)(_functions._gettodaysdate()));
anywheresoftware.b4a.keywords.Common.LogImpl("720774958",BA.ObjectToString(_m),0);
try { 
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_idnumber));
_m.Put((Object)("customerid"),(Object)((long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber like ?",_args)))));
 } 
       catch (Exception e) {
			ba.setLastException(e);};
_dbutils._insertsingle("clcustomeravschecks",_m,anywheresoftware.b4a.keywords.Common.True);
_rsmap = new anywheresoftware.b4a.objects.collections.Map();
_li = new anywheresoftware.b4a.objects.collections.List();
_rsmap.Initialize();
_rsmap.Put((Object)("CallingFunction"),(Object)("UploadAVSResults"));
_rsmap.Put((Object)("Result"),(Object)("Success"));
_rsmap.Put((Object)("ResultCode"),(Object)("333"));
_li = new anywheresoftware.b4a.objects.collections.List();
_li.Initialize();
_li.Add((Object)(_rsmap.getObject()));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize2(_li);
_data = "";
_data = _json.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_data)));
 } 
       catch (Exception e138) {
			ba.setLastException(e138);
_rsmap = new anywheresoftware.b4a.objects.collections.Map();
_li = new anywheresoftware.b4a.objects.collections.List();
_rsmap.Initialize();
_rsmap.Put((Object)("CallingFunction"),(Object)("UploadAVSResults"));
_rsmap.Put((Object)("Result"),(Object)("No Record"));
_rsmap.Put((Object)("ResultCode"),(Object)("000"));
_li.Initialize();
_li.Add((Object)(_rsmap.getObject()));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize2(_li);
_data = "";
_data = _json.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_data)));
 };
return "";
}
public String  _fuploadclientpostsignature(String _jsonobject,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _li = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.Map _rsmap = null;
anywheresoftware.b4a.objects.collections.List _li1 = null;
String _it = "";
String _val = "";
String _idnumber = "";
anywheresoftware.b4a.objects.collections.Map _loaninfo = null;
long _customerid = 0L;
long _idc = 0L;
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4a.objects.collections.List _li2 = null;
anywheresoftware.b4a.objects.collections.Map _m1 = null;
anywheresoftware.b4a.objects.collections.Map _masterpoli = null;
anywheresoftware.b4a.objects.collections.Map _trans = null;
SQL.ResultSetWrapper _rs = null;
double _amt = 0;
anywheresoftware.b4a.objects.collections.List _li3 = null;
long _mandatehere = 0L;
long _debitorderid = 0L;
String _datestamp = "";
String _ref = "";
String _ref1 = "";
anywheresoftware.b4a.objects.StringUtils _stringutils = null;
byte[] _imageaagent = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _ab = null;
byte[] _imagea = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _ab1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _json = null;
String _data = "";
jstringfunctions _jstr = null;
anywheresoftware.b4j.objects.collections.JSONParser _parser = null;
_li = new anywheresoftware.b4a.objects.collections.List();
_rsmap = new anywheresoftware.b4a.objects.collections.Map();
_parser = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser.Initialize(_jsonobject);
_li1 = _parser.NextArray();
_m1 = new anywheresoftware.b4a.objects.collections.Map();
{
final BA.IterableList _maps = _li1;
final int _mapcount = _maps.getSize();
for (int _mapindex = 0; _mapindex < _mapcount ; _mapindex++) {
_m1.setObject((anywheresoftware.b4a.objects.collections.Map.MyMap)(_maps.Get(_mapindex)));
{
final BA.IterableList _values = _m1.Values();
final int _valuecount = _values.getSize();
for (int _valueindex = 0; _valueindex < _valuecount ; _valueindex++) {
_it = BA.ObjectToString(_values.Get(_valueindex));
try { _idnumber = BA.ObjectToString(_m1.Get((Object)("IDNumber")));
_idnumberg = _idnumber;
if (_idnumber.length()<1) { 
_returnparamertermissingerror("UploadClientPostSignature","IDNumber",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadClientPostSignature","IDNumber",_resp);
return "";
};
try { _val = BA.ObjectToString(_m1.Get((Object)("guid")));
_guidg = _val;
if (_val.length()<1) { 
_returnparamertermissingerror("UploadClientPostSignature","guid",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadClientPostSignature","guid",_resp);
return "";
};
try { _loaninfo = (anywheresoftware.b4a.objects.collections.Map) anywheresoftware.b4a.AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_m1.Get((Object)("LoanInfo"))));
if (_loaninfo.getSize()<1) { 
_returnparamertermissingerror("UploadClientPostSignature","loaninfo",_resp);
return "";};
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadClientPostSignature","loaninfo",_resp);
return "";
};
 }
};
 }
};
_resp.setContentType("application/json; charset=UTF8");
_customerid = 0L;
try { 
try { 
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add((Object)(_idnumber));
_customerid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)));
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadLoanDetails","IDNumber",_resp);};
_idc = 0L;
try { _idc = (long)(BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep"))));
} catch (Exception e) {
ba.setLastException(e);_idc = 0;};
_jstr = new jstringfunctions();
_datestamp = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
// Agent signature image: "a" + rep id + timestamp
_ref1 = "a"+BA.NumberToString(_idc)+_datestamp+".jpg";
try { 
_stringutils = new anywheresoftware.b4a.objects.StringUtils();
_imageaagent = _stringutils.DecodeBase64(BA.ObjectToString(_therepdetails.Get((Object)("AgentSig"))));
_ab = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_ab = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp()+_downloadfolder,_ref1,anywheresoftware.b4a.keywords.Common.False);
_ab.WriteBytes(_imageaagent,(int) (0),_imageaagent.length);
_ab.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721692510",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// Client signature image: "c" + rep id + timestamp
_ref = "c"+BA.NumberToString(_idc)+_datestamp+".jpg";
try { 
_stringutils = new anywheresoftware.b4a.objects.StringUtils();
_imagea = _stringutils.DecodeBase64(BA.ObjectToString(_therepdetails.Get((Object)("ClientSig"))));
_ab1 = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_ab1 = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp()+_downloadfolder,_ref,anywheresoftware.b4a.keywords.Common.False);
_ab1.WriteBytes(_imagea,(int) (0),_imagea.length);
_ab1.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721692522",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
_resp.setContentType("application/json; charset=UTF8");
_rs = new SQL.ResultSetWrapper();
_li3 = new anywheresoftware.b4a.objects.collections.List();
_li3.Initialize();
_li3.Add((Object)(_idc));
_li3.Add((Object)(_customerid));
_rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.InceptionDate",_li3);
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
while (_rs.NextRow()) {
_policysysdocumentcreate((long)(Double.parseDouble(_rs.GetString("id"))),_ref,_customerid,(long)(Double.parseDouble(_rs.GetString("id"))),_idnumber);
 }
;
_masterpoli = new anywheresoftware.b4a.objects.collections.Map();
_trans = new anywheresoftware.b4a.objects.collections.Map();
_masterpoli.Initialize();
_trans.Initialize();
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add(_therepdetails.Get((Object)("csIDRep")));
_mandatehere = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid=? limit 1",_args)));
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
_li2.Add((Object)(_customerid));
_li2.Add((Object)(_idc));
_amt = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress' and SalesRep=?\n",_li2));
_jstr = new jstringfunctions();
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("voluntarystandaloneorbundled")),"Bundled","Standalone")) {
case 0: {
_masterpoli.Put((Object)("BundledorStandAlone"),_therepdetails.Get((Object)("voluntarystandaloneorbundled")));
_masterpoli.Put((Object)("TransType"),_loaninfo.Get((Object)("TypeOfAuthentication")));
_masterpoli.Put((Object)("installmentamt"),(Object)(_amt*100));
_trans.Put((Object)("TransType"),(Object)("Split"));
_trans.Put((Object)("aet_acc"),(Object)("BR_8698"));
try { final long _aetallo = _functions._returnint(_amt*100);
_trans.Put((Object)("alloc_amt"),(Object)(_aetallo));
_trans.Put((Object)("installmentamt"),(Object)(_aetallo));
 } 
       catch (Exception e288) {
			ba.setLastException(e288);
final long _aetallo = _functions._returnint(_amt*100);
_trans.Put((Object)("alloc_amt"),(Object)(_aetallo));
_trans.Put((Object)("installmentamt"),(Object)(_aetallo));
anywheresoftware.b4a.keywords.Common.LogImpl("721692629",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 switch (BA.switchObjectToInt(_therepdetails.Get((Object)("MandateOptions")),"Bundled not split and separate allowed","Bundled and split and separate allowed")) {
case 0: 
 case 1: {
if ((_loaninfo.Get((Object)("IsThisASeperateDebitOrder"))).equals((Object)("Yes"))) { 
_rs = new SQL.ResultSetWrapper();
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
_li2.Add((Object)(_idc));
_li2.Add((Object)(_customerid));
_rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",_li2);
new anywheresoftware.b4a.objects.collections.List().Initialize();
// Only the first policy is used for the mandate.
while (_rs.NextRow()) {
_debitorderid = _domandate(_ref,(long)(Double.parseDouble(_rs.GetString("id"))),_customerid,BA.NumberToString(_mandatehere),_customerid,_idnumber,BA.ObjectToString(_loaninfo.Get((Object)("TotalInstalments"))));
if (true) break;
 }
;
_trans.Put((Object)("ActiveDO"),(Object)(_debitorderid));
_trans.Put((Object)("DORef"),(Object)(_main._sqdb.ExecQuerySingleResult("select Ref_s1 from clcustomerdebitorders where id="+BA.NumberToString(_debitorderid))));
 };
 break; }
}
;
 break; }
case 1: {
_rs = new SQL.ResultSetWrapper();
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
_li2.Add((Object)(_idc));
_li2.Add((Object)(_customerid));
_rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",_li2);
new anywheresoftware.b4a.objects.collections.List().Initialize();
// Only the first policy is used for the mandate.
while (_rs.NextRow()) {
_debitorderid = _domandate(_ref,(long)(Double.parseDouble(_rs.GetString("id"))),_customerid,BA.NumberToString(_mandatehere),_customerid,_idnumber,BA.ObjectToString(_loaninfo.Get((Object)("TotalInstalments"))));
if (true) break;
 }
;
_masterpoli.Put((Object)("BundledorStandAlone"),_therepdetails.Get((Object)("voluntarystandaloneorbundled")));
_masterpoli.Put((Object)("TransType"),_loaninfo.Get((Object)("TypeOfAuthentication")));
_trans.Put((Object)("TransType"),_loaninfo.Get((Object)("TypeOfAuthentication")));
_trans.Put((Object)("installmentamt"),(Object)(_amt*100));
_trans.Put((Object)("ActiveDO"),(Object)(_debitorderid));
_trans.Put((Object)("DORef"),(Object)(_main._sqdb.ExecQuerySingleResult("select Ref_s1 from clcustomerdebitorders where id="+BA.NumberToString(_debitorderid))));
 break; }
}
;
_m = new anywheresoftware.b4a.objects.collections.Map();
_m.Initialize();
_m.Put((Object)("CallingFunction"),(Object)("UploadClientPostSignature"));
_m.Put((Object)("Result"),(Object)("Success"));
_m.Put((Object)("ResultCode"),(Object)("333"));
_li = new anywheresoftware.b4a.objects.collections.List();
_li.Initialize();
_li.Add((Object)(_m.getObject()));
_li.Add((Object)(_masterpoli.getObject()));
_li.Add((Object)(_trans.getObject()));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize2(_li);
_data = "";
_data = _json.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_data)));
 } 
       catch (Exception e347) {
			ba.setLastException(e347);
_li.Initialize();
_rsmap.Initialize();
_rsmap.Put((Object)("CallingFunction"),(Object)("UploadClientPostSignature"));
_rsmap.Put((Object)("Result"),(Object)("No Record"));
_rsmap.Put((Object)("ResultCode"),(Object)("000"));
_li.Add((Object)(_rsmap.getObject()));
_li.Add((Object)(_main._cscustomers.getObject()));
_li.Add((Object)(_main._csinventory.getObject()));
_json = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_json.Initialize2(_li);
_data = "";
_data = _json.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_data)));
 };
return "";
}
}

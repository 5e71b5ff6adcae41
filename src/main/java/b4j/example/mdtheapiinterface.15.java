package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    public Common __c = null;
    public Map _therepdetails = null;
    public String _idnumberg = "";
    public String _guidg = "";
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;
public String  _ftraditionaldodefaults(String _body,JServlet.ServletResponseWrapper _response) throws Exception{
String _idnumber = "";
JSONParser _parser = new JSONParser();
_parser.Initialize(_body);
BA.IterableList _items = _parser.NextArray();
int _itemcount = _items.getSize();
for (int _i = 0; _i < _itemcount; _i++) {
Map _item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _items.Get(_i));
BA.IterableList _values = _item.Values();
int _valuecount = _values.getSize();
for (int _j = 0; _j < _valuecount; _j++) {
BA.ObjectToString(_values.Get(_j));
try {
_idnumber = BA.ObjectToString(_item.Get("IDNumber"));
_idnumberg = _idnumber;
if (_idnumber.length()<1) { 
_returnparamertermissingerror("TraditionalDODefaults","IDNumber",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("TraditionalDODefaults","IDNumber",_response);
return "";
 };
try {
String _guid = BA.ObjectToString(_item.Get("guid"));
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("TraditionalDODefaults","guid",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("TraditionalDODefaults","guid",_response);
return "";
 };
 }
 }
_response.setContentType("application/json; charset=UTF8");
long _clientid = 0L;
try {
try {
List _idparameters = new List();
_idparameters.Initialize();
_idparameters.Add(_idnumber);
_clientid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idparameters)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
 };
try {
BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
long _categoryid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_clientid))));
try {
_categoryid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_clientid))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 // default category when the client has none
_categoryid = 201L;
 };
new jstringfunctions();
_response.setContentType("application/json; charset=UTF8");
List _selectparameters = new List();
_selectparameters.Initialize();
Map _record = new Map();
_record.Initialize();
long _termid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_therepdetails.Get("csIDRep"))+" limit 1")));
_selectparameters.Clear();
_selectparameters.Add(_termid);
try {
Double.parseDouble(main._sqdb.ExecQuerySingleResult2("",_selectparameters));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
try {
_record.Put("Trackingdays",main._sqdb.ExecQuerySingleResult("SELECT cldebitorderprofiles.NumberOfTrackingDays FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id WHERE clcustomercategory.id ="+BA.NumberToString(_categoryid)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("721561453",BA.ObjectToString(Common.LastException(ba)),0);
 };
try {
_record.Put("Frequency",main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.FrequencyDescriptionForDO FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id ="+BA.NumberToString(_categoryid)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("721561459",BA.ObjectToString(Common.LastException(ba)),0);
 };
try {
String _debitdates = main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.CurrentStartDate FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id = "+BA.NumberToString(_categoryid));
long _debitdate = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(),2L)));
 // a start date already passed moves to the next statement date
if (_debitdate>DateTime.DateParse(functions._onlydate(_debitdates))) { 
_debitdates = main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.onefromNextStatment FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id = "+BA.NumberToString(_categoryid));
 };
_record.Put("StartDate",_debitdates);
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("721561469",BA.ObjectToString(Common.LastException(ba)),0);
 };
_record.Put("Instalments",main._sqdb.ExecQuerySingleResult(" SELECT  cldebitorderprofiles.TotalInstallments FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id ="+BA.NumberToString(_categoryid)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Common.LogImpl("721561473",BA.ObjectToString(Common.LastException(ba)),0);
 };
Map _clientobject2 = new Map();
_clientobject2.Initialize();
_clientobject2.Put("CallingFunction","TraditionalDODefaults");
_clientobject2.Put("Result","Success");
_clientobject2.Put("ResultCode","333");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject2.getObject());
_rec.Add(_record.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _clientobject = new Map();
_clientobject.Initialize();
_clientobject.Put("CallingFunction","TraditionalDODefaults");
_clientobject.Put("Result","No Record");
_clientobject.Put("ResultCode","000");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject.getObject());
_rec.Add(main._cscustomers.getObject());
_rec.Add(main._csinventory.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 };
return "";
}
public String  _fupdateinstalment(String _body,JServlet.ServletResponseWrapper _response) throws Exception{
long _recordid = 0L;
Map _instmentmap = null;
JSONParser _parser = new JSONParser();
_parser.Initialize(_body);
BA.IterableList _items = _parser.NextArray();
int _itemcount = _items.getSize();
for (int _i = 0; _i < _itemcount; _i++) {
Map _item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _items.Get(_i));
BA.IterableList _values = _item.Values();
int _valuecount = _values.getSize();
for (int _j = 0; _j < _valuecount; _j++) {
BA.ObjectToString(_values.Get(_j));
try {
String _guid = BA.ObjectToString(_item.Get("guid"));
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("UpdateInstalment","guid",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateInstalment","guid",_response);
return "";
 };
try {
_recordid = BA.ObjectToLongNumber(_item.Get("RecordID"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateInstalment","RecordID",_response);
return "";
 };
try {
_instmentmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _item.Get("MandateInfo"));
if (_instmentmap.getSize()<1) { 
_returnparamertermissingerror("UpdateInstalment","InstallmentInfo",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateInstalment","InstallmentInfo",_response);
return "";
 };
 }
 }
_response.setContentType("application/json; charset=UTF8");
try {
Map _invoicekey = new Map();
_invoicekey.Initialize();
_invoicekey.Put("id",_recordid);
Map _trimmedmap = functions._trimmapofnulls(_instmentmap);
if (_trimmedmap.getSize()>0) { 
dbutils._updaterecord2("clinterconinstallments",_trimmedmap,_invoicekey);};
Map _clientobject2 = new Map();
_clientobject2.Initialize();
_clientobject2.Put("CallingFunction","UpdateInstalment");
_clientobject2.Put("Result","Success");
_clientobject2.Put("ResultCode","333");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject2.getObject());
_clientobject2.Put("ResultCode","333");
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _clientobject = new Map();
_clientobject.Initialize();
_clientobject.Put("CallingFunction","UpdateInstalment");
_clientobject.Put("Result","No Record");
_clientobject.Put("ResultCode","000");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject.getObject());
_rec.Add(main._cscustomers.getObject());
_rec.Add(main._csinventory.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 };
return "";
}
public String  _fupdatemandate(String _body,JServlet.ServletResponseWrapper _response) throws Exception{
long _recordid = 0L;
Map _mandatemap = null;
JSONParser _parser = new JSONParser();
_parser.Initialize(_body);
BA.IterableList _items = _parser.NextArray();
int _itemcount = _items.getSize();
for (int _i = 0; _i < _itemcount; _i++) {
Map _item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _items.Get(_i));
BA.IterableList _values = _item.Values();
int _valuecount = _values.getSize();
for (int _j = 0; _j < _valuecount; _j++) {
BA.ObjectToString(_values.Get(_j));
try {
String _guid = BA.ObjectToString(_item.Get("guid"));
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("UpdateMandate","guid",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMandate","guid",_response);
return "";
 };
try {
_recordid = BA.ObjectToLongNumber(_item.Get("RecordID"));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMandate","RecordID",_response);
return "";
 };
try {
_mandatemap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _item.Get("MandateInfo"));
if (_mandatemap.getSize()<1) { 
_returnparamertermissingerror("UpdateMandate","MandateInfo",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMandate","MandateInfo",_response);
return "";
 };
 }
 }
_response.setContentType("application/json; charset=UTF8");
try {
Map _invoicekey = new Map();
_invoicekey.Initialize();
_invoicekey.Put("id",_recordid);
Map _trimmedmap = functions._trimmapofnulls(_mandatemap);
if (_trimmedmap.getSize()>0) { 
dbutils._updaterecord2("clintercondebitorders",_trimmedmap,_invoicekey);};
Map _clientobject2 = new Map();
_clientobject2.Initialize();
_clientobject2.Put("CallingFunction","UpdateMandate");
_clientobject2.Put("Result","Success");
_clientobject2.Put("ResultCode","333");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject2.getObject());
_clientobject2.Put("ResultCode","333");
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _clientobject = new Map();
_clientobject.Initialize();
_clientobject.Put("CallingFunction","UpdateMandate");
_clientobject.Put("Result","No Record");
_clientobject.Put("ResultCode","000");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject.getObject());
_rec.Add(main._cscustomers.getObject());
_rec.Add(main._csinventory.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 };
return "";
}
public String  _fupdatememberdetails(String _body,JServlet.ServletResponseWrapper _response) throws Exception{
Map _membermap = null;
JSONParser _parser = new JSONParser();
_parser.Initialize(_body);
BA.IterableList _items = _parser.NextArray();
int _itemcount = _items.getSize();
for (int _i = 0; _i < _itemcount; _i++) {
Map _item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _items.Get(_i));
BA.IterableList _values = _item.Values();
int _valuecount = _values.getSize();
for (int _j = 0; _j < _valuecount; _j++) {
BA.ObjectToString(_values.Get(_j));
String _idnumber;
try {
_idnumber = BA.ObjectToString(_item.Get("IDNumber"));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("UpdateMemberDetails","IDNumber",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMemberDetails","IDNumber",_response);
return "";
 };
try {
String _guid = BA.ObjectToString(_item.Get("guid"));
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("UpdateMemberDetails","guid",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMemberDetails","guid",_response);
return "";
 };
try {
if (BA.ObjectToString(_item.Get("ClientPolicyId")).length()<1) { 
_returnparamertermissingerror("UpdateMemberDetails","ClientPolicyId",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMemberDetails","ClientPolicyId",_response);
return "";
 };
try {
_membermap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _item.Get("MemberMap"));
if (_membermap.getSize()<1) { 
_returnparamertermissingerror("UpdateMemberDetails","MemberMap",_response);
return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMemberDetails","MemberMap",_response);
return "";
 };
try {
 // only checks that a client with this ID number exists
List _idparameters = new List();
_idparameters.Initialize();
_idparameters.Add(_idnumber);
Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idparameters));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UpdateMemberDetails","IDNumber",_response);
 };
 }
 }
_response.setContentType("application/json; charset=UTF8");
Map _recordkey = new Map();
_recordkey.Initialize();
_recordkey.Put("id",_membermap.Get("id"));
_membermap.Remove("id");
Map _trimmedmap = functions._trimmapofnulls(_membermap);
if (_trimmedmap.getSize()>0) { 
dbutils._updaterecord2("tblpolicymembers",_trimmedmap,_recordkey);};
try {
Map _clientobject = new Map();
_clientobject.Initialize();
_clientobject.Put("CallingFunction","UpdateMemberDetails");
_clientobject.Put("Result","Successfully Updated Member");
_clientobject.Put("ResultCode","333");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _clientobject = new Map();
_clientobject.Initialize();
_clientobject.Put("CallingFunction","UpdateMemberDetails");
_clientobject.Put("Result","Internal Server Error");
_clientobject.Put("ResultCode","999");
List _rec = new List();
_rec.Initialize();
_rec.Add(_clientobject.getObject());
JSONParser.JSONGenerator _gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_rec);
String _finalresponse = _gen.ToPrettyString(2);
_response.Write(_base64encode(functions._encryptmessage(_finalresponse)));
 };
return "";
}
}

package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.object.JServlet;

/**
 * Serves three JSON query calls. Each call reads one request body and writes one reply that is
 * encrypted by _functions._encryptmessage and then Base64-encoded. _therepdetails must hold the
 * caller's details before any call, because every query filters on its "allpsBranch_cdexternal"
 * entry.
 */
public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
	/**
	 * Read for "allpsBranch_cdexternal" and "csIDRep". If it is null, the branch lookup throws
	 * inside the query block and the reply becomes the "No Record" status.
	 */
	public Map _therepdetails = null;
	
	/**
	 * Holds the guid of the last request handled. It stays on the instance after the call returns.
	 */
	public String _guidg = "";
	public main _main = null;
	public b4j.example.functions _functions = null;

	/**
	 * Lists debit orders joined to their customers for the caller's branch, filtered by the
	 * QueryParams object of the request. The body must be a JSON array of objects. If the body
	 * isn't a JSON array, NextArray throws out of this method, because the missing-parameter
	 * replies only cover keys inside the array.
	 */
	public String  _fgetmandates(String _jsonstring, JServlet.ServletResponseWrapper _servletresponse) throws Exception{
Map _qparams = null;
long _csidrep = 0L;
anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _reqp = null;
String _value = "";
String _str = "";
String _stringreturned = "";
anywheresoftware.b4j.objects.collections.JSONParser _parser1 = null;
anywheresoftware.b4a.objects.collections.List _datalist = null;
anywheresoftware.b4a.objects.collections.Map _dataitem = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4a.objects.collections.Map _mapreturn = null;
int _i = 0;
b4j.example.jstringfunctions _jstring = null;
anywheresoftware.b4a.objects.collections.List _tosend = null;
anywheresoftware.b4a.objects.collections.Map _statusreturn = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongen = null;
_reqp = null;
_value = "";
_str = "";
_stringreturned = "";
_parser1 = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser1.Initialize(_jsonstring);
_datalist = new anywheresoftware.b4a.objects.collections.List();
_datalist = _parser1.NextArray();
_dataitem = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group8 = _datalist;
final int groupLen8 = group8.getSize()
;int index8 = 0;
;
for (; index8 < groupLen8;index8++){
_dataitem = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group8.Get(index8));
{
final anywheresoftware.b4a.BA.IterableList group9 = _dataitem.Values();
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
// The guid and QueryParams checks run once per value of the object. An object with no values skips
// both checks. When the array is empty, _qparams stays null, the first _qparams.Get throws and the
// "No Record" reply is sent. When there are several objects, the QueryParams of the last one are
// used.
for (; index9 < groupLen9;index9++){
_value = BA.ObjectToString(group9.Get(index9));
try {
_guidg = BA.ObjectToString(_dataitem.Get((Object)("guid")));
// An empty guid is refused before any query runs.
if (_guidg.length()<1) { 
_returnparamertermissingerror("GetMandates","guid",_servletresponse);
return "";
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
_returnparamertermissingerror("GetMandates","guid",_servletresponse);
return "";
 };
try {
// A QueryParams value that isn't a JSON object fails this cast, and the caller gets the
// missing-parameter reply instead.
_qparams = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _dataitem.Get((Object)("QueryParams")));
 } 
       catch (Exception e26) {
			ba.setLastException(e26);
_returnparamertermissingerror("GetMandates","QueryParams",_servletresponse);
return "";
 };
 }
};
 }
};
_servletresponse.setContentType("application/json; charset=UTF8");
try {
_csidrep = (long) (0);
// A missing or non-numeric csIDRep falls back to 0 instead of failing the request.
_csidrep = BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e38) {
			ba.setLastException(e38);
_csidrep = (long) (0);
 };
try {
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_lst = new anywheresoftware.b4a.objects.collections.List();
_lst.Initialize();
// The order of the entries must match the order of the ? placeholders in the query below. The
// start date is inclusive and the end date is exclusive. The LIKE filters need a value such as "%"
// to match every row. A key missing from QueryParams adds null, and LIKE against NULL matches no
// row, so the reply is an empty success list rather than an error.
_lst.Add(_therepdetails.Get((Object)("allpsBranch_cdexternal")));
_lst.Add(_qparams.Get((Object)("createdtStart")));
_lst.Add(_qparams.Get((Object)("createdtEnd")));
_lst.Add(_qparams.Get((Object)("ClientNum")));
_lst.Add(_qparams.Get((Object)("Reference")));
_lst.Add(_qparams.Get((Object)("PromissoryId")));
_lst.Add(_qparams.Get((Object)("Status")));
_lst.Add(_qparams.Get((Object)("Type")));
_lst.Add(_qparams.Get((Object)("IDNumber")));
_lst.Add(_qparams.Get((Object)("Employer")));
// DISTINCT collapses the repeats the join produces when more than one customer row shares the same
// idnumber and branch.
_rs = _main._sqdb.ExecQuery2("SELECT distinct\n"+"  clintercondebitorders.ClientNum,\n"+"  clintercondebitorders.Reference,\n"+"  clintercondebitorders.PromissoryId,\n"+"  clintercondebitorders.Status,\n"+"  clintercondebitorders.Type,\n"+"  clintercondebitorders.IDNumber,\n"+"  clinterconcustomers.Surname,\n"+"  clinterconcustomers.FirstName,\n"+"  clintercondebitorders.create_dt,\n"+"  clinterconcustomers.Employer, clintercondebitorders.totalinstalments,\n "+"  clintercondebitorders.totalValue, clintercondebitorders.instalment,\n"+"  clintercondebitorders.id\n"+"FROM clintercondebitorders\n"+"  INNER JOIN clinterconcustomers\n"+"    ON clintercondebitorders.IDNumber = clinterconcustomers.idnumber\n"+"    AND clintercondebitorders.branch = clinterconcustomers.branch\n"+"WHERE clintercondebitorders.branch = ?\n"+"AND clintercondebitorders.create_dt >= ?\n"+"AND clintercondebitorders.create_dt < ?\n"+"AND clintercondebitorders.ClientNum LIKE ?\n"+"AND clintercondebitorders.Reference LIKE ?\n"+"AND clintercondebitorders.PromissoryId LIKE ?\n"+"AND clintercondebitorders.Status LIKE ?\n"+"AND clintercondebitorders.Type LIKE ?\n"+"AND clintercondebitorders.IDNumber LIKE ?\n"+"AND clinterconcustomers.Employer LIKE ?\n"+"\n"+"ORDER BY clintercondebitorders.ClientNum, clintercondebitorders.PromissoryId",_lst);
_datalist = new anywheresoftware.b4a.objects.collections.List();
_datalist.Initialize();
_mapreturn = new anywheresoftware.b4a.objects.collections.Map();
while (_rs.NextRow()) {
// Initialize gives the map a fresh underlying object on every row. Without it, every entry already
// added to _datalist would point at the same map and end up showing the last row.
_mapreturn.Initialize();
{
final int step46 = 1;
final int limit46 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
// Every column is stored under its result-set name, so the JSON keys follow the column names in
// the SELECT list.
for (;_i <= limit46 ;_i = _i + step46 ) {
_mapreturn.Put(_rs.GetColumnName(_i),_functions._checknull(_rs.GetString2(_i),""));
 }
};
_datalist.Add((Object)(_mapreturn.getObject()));
 }
;
_jstring = new b4j.example.jstringfunctions();
_servletresponse.setContentType("application/json; charset=UTF8");
_tosend = new anywheresoftware.b4a.objects.collections.List();
_statusreturn = new anywheresoftware.b4a.objects.collections.Map();
_statusreturn.Initialize();
_statusreturn.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_statusreturn.Put((Object)("Result"),(Object)("Success"));
_statusreturn.Put((Object)("ResultCode"),(Object)("333"));
_tosend.Initialize();
// A successful reply is a two-element array: the status object first, then the list of row
// objects. The list may be empty. ResultCode is sent as the string "333".
_tosend.Add((Object)(_statusreturn.getObject()));
_tosend.Add((Object)(_datalist.getObject()));
_jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongen.Initialize2(_tosend);
_value = "";
_value = _jsongen.ToPrettyString(2);
// The reply is encrypted, then Base64-encoded
_servletresponse.Write(_base64encode(_functions._encryptmessage(_value)));
 } 
       catch (Exception e150) {
			// Any failure in the query block ends here, including a missing branch or null
			// QueryParams. The reply then carries only the status object, with "No Record" and
			// ResultCode "000".
			ba.setLastException(e150);
_tosend = new anywheresoftware.b4a.objects.collections.List();
_statusreturn = new anywheresoftware.b4a.objects.collections.Map();
_statusreturn.Initialize();
_statusreturn.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_statusreturn.Put((Object)("Result"),(Object)("No Record"));
_statusreturn.Put((Object)("ResultCode"),(Object)("000"));
_tosend.Initialize();
_tosend.Add((Object)(_statusreturn.getObject()));
_jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongen.Initialize2(_tosend);
_value = "";
_value = _jsongen.ToPrettyString(2);
_servletresponse.Write(_base64encode(_functions._encryptmessage(_value)));
 };
return "";
}
/**
 * Lists instalments with their debit order and customer for the caller's branch. Request parsing
 * and the guid and QueryParams checks work as in _fgetmandates.
 */
public String  _fgetpayments(String _jsonstring, JServlet.ServletResponseWrapper _servletresponse) throws Exception{
Map _qparams = null;
long _csidrep = 0L;
anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _reqp = null;
String _value = "";
String _str = "";
String _stringreturned = "";
anywheresoftware.b4j.objects.collections.JSONParser _parser1 = null;
anywheresoftware.b4a.objects.collections.List _datalist = null;
anywheresoftware.b4a.objects.collections.Map _dataitem = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4a.objects.collections.Map _mapreturn = null;
int _i = 0;
b4j.example.jstringfunctions _jstring = null;
anywheresoftware.b4a.objects.collections.List _tosend = null;
anywheresoftware.b4a.objects.collections.Map _statusreturn = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongen = null;
_reqp = null;
_value = "";
_str = "";
_stringreturned = "";
_parser1 = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser1.Initialize(_jsonstring);
_datalist = new anywheresoftware.b4a.objects.collections.List();
_datalist = _parser1.NextArray();
_dataitem = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group8 = _datalist;
final int groupLen8 = group8.getSize()
;int index8 = 0;
;
for (; index8 < groupLen8;index8++){
_dataitem = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group8.Get(index8));
{
final anywheresoftware.b4a.BA.IterableList group9 = _dataitem.Values();
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
_value = BA.ObjectToString(group9.Get(index9));
try {
_guidg = BA.ObjectToString(_dataitem.Get((Object)("guid")));
if (_guidg.length()<1) { 
_returnparamertermissingerror("GetPayments","guid",_servletresponse);
return "";
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
_returnparamertermissingerror("GetPayments","guid",_servletresponse);
return "";
 };
try {
_qparams = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _dataitem.Get((Object)("QueryParams")));
 } 
       catch (Exception e26) {
			ba.setLastException(e26);
_returnparamertermissingerror("GetPayments","QueryParams",_servletresponse);
return "";
 };
 }
};
 }
};
_servletresponse.setContentType("application/json; charset=UTF8");
try {
_csidrep = (long) (0);
_csidrep = BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e38) {
			ba.setLastException(e38);
_csidrep = (long) (0);
 };
try {
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_lst = new anywheresoftware.b4a.objects.collections.List();
_lst.Initialize();
_lst.Add(_therepdetails.Get((Object)("allpsBranch_cdexternal")));
// Twelve values must line up with the twelve placeholders below. The InstDt range is
// start-inclusive and end-exclusive, and each LIKE filter needs an explicit pattern such as "%" to
// match everything.
_lst.Add(_qparams.Get((Object)("InstDtStart")));
_lst.Add(_qparams.Get((Object)("InstDtEnd")));
_lst.Add(_qparams.Get((Object)("InstStatus")));
_lst.Add(_qparams.Get((Object)("ClientNum")));
_lst.Add(_qparams.Get((Object)("Reference")));
_lst.Add(_qparams.Get((Object)("PromissoryId")));
_lst.Add(_qparams.Get((Object)("Type")));
_lst.Add(_qparams.Get((Object)("IDNumber")));
_lst.Add(_qparams.Get((Object)("pmt_cycle")));
_lst.Add(_qparams.Get((Object)("Employer")));
_lst.Add(_qparams.Get((Object)("thebank")));
// There is no DISTINCT here. Each instalment is one row, and the rows are ordered by client number
// and then by the Inst column.
_rs = _main._sqdb.ExecQuery2("SELECT\n"+"  clintercondebitorders.ClientNum,\n"+" clinterconcustomers.Surname,\n"+"  clinterconcustomers.FirstName,\n"+"   clinterconcustomers.Employer,\n"+"  clintercondebitorders.Type,\n"+"  clintercondebitorders.thebank,\n"+"  clintercondebitorders.Reference,\n"+"  clintercondebitorders.PromissoryId,\n"+"  clinterconinstallments.InstStatus,\n"+"  clinterconinstallments.Inst,\n"+"  clintercondebitorders.pmt_cycle,\n"+"  clinterconinstallments.InstDt,\n"+"  clinterconinstallments.Track,\n"+"  clinterconinstallments.Amount,\n"+"  clinterconinstallments.id\n"+"FROM clinterconinstallments\n"+"  INNER JOIN clintercondebitorders\n"+"    ON clinterconinstallments.branch = clintercondebitorders.branch\n"+"    AND clinterconinstallments.PromissoryId = clintercondebitorders.PromissoryId\n"+"  INNER JOIN clinterconcustomers\n"+"    ON clintercondebitorders.IDNumber = clinterconcustomers.idnumber\n"+"    AND clintercondebitorders.branch = clinterconcustomers.branch\n"+"WHERE clintercondebitorders.branch = ?\n"+"AND clinterconinstallments.InstDt >= ?\n"+"AND clinterconinstallments.InstDt < ?\n"+"AND clinterconinstallments.InstStatus LIKE ?\n"+"AND clintercondebitorders.ClientNum LIKE ?\n"+"AND clintercondebitorders.Reference LIKE ?\n"+"AND clintercondebitorders.PromissoryId LIKE ?\n"+"AND clintercondebitorders.Type LIKE ?\n"+"AND clintercondebitorders.IDNumber LIKE ?\n"+"AND clintercondebitorders.pmt_cycle LIKE ?\n"+"AND clinterconcustomers.Employer LIKE ?\n"+"and  clintercondebitorders.thebank like ?\n"+"ORDER BY clintercondebitorders.ClientNum, clinterconinstallments.Inst",_lst);
_datalist = new anywheresoftware.b4a.objects.collections.List();
_datalist.Initialize();
_mapreturn = new anywheresoftware.b4a.objects.collections.Map();
while (_rs.NextRow()) {
// A fresh map is needed for each row, for the same reason as in _fgetmandates.
_mapreturn.Initialize();
{
final int step39 = 1;
final int limit39 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit39 ;_i = _i + step39 ) {
// Values are stored exactly as GetString2 returns them, with no _functions._checknull applied.
_mapreturn.Put(_rs.GetColumnName(_i),_rs.GetString2(_i));
 }
};
_datalist.Add((Object)(_mapreturn.getObject()));
 }
;
_jstring = new b4j.example.jstringfunctions();
_servletresponse.setContentType("application/json; charset=UTF8");
_tosend = new anywheresoftware.b4a.objects.collections.List();
_statusreturn = new anywheresoftware.b4a.objects.collections.Map();
_statusreturn.Initialize();
_statusreturn.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_statusreturn.Put((Object)("Result"),(Object)("Success"));
_statusreturn.Put((Object)("ResultCode"),(Object)("333"));
_tosend.Initialize();
// The status object comes first, followed by the list of rows.
_tosend.Add((Object)(_statusreturn.getObject()));
_tosend.Add((Object)(_datalist.getObject()));
_jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongen.Initialize2(_tosend);
_value = "";
_value = _jsongen.ToPrettyString(2);
_servletresponse.Write(_base64encode(_functions._encryptmessage(_value)));
 } 
       catch (Exception e111) {
			// Any error from the branch lookup, the parameters or the query produces the
			// status-only "No Record" reply.
			ba.setLastException(e111);
_tosend = new anywheresoftware.b4a.objects.collections.List();
_statusreturn = new anywheresoftware.b4a.objects.collections.Map();
_statusreturn.Initialize();
_statusreturn.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_statusreturn.Put((Object)("Result"),(Object)("No Record"));
_statusreturn.Put((Object)("ResultCode"),(Object)("000"));
_tosend.Initialize();
_tosend.Add((Object)(_statusreturn.getObject()));
_jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongen.Initialize2(_tosend);
_value = "";
_value = _jsongen.ToPrettyString(2);
_servletresponse.Write(_base64encode(_functions._encryptmessage(_value)));
 };
return "";
}
/**
 * Lists every instalment for the promissory notes matching the PromissoryId pattern within the
 * caller's branch. Only PromissoryId is read from QueryParams.
 */
public String  _fgetpaymentsprom(String _jsonstring, JServlet.ServletResponseWrapper _servletresponse) throws Exception{
Map _qparams = null;
long _csidrep = 0L;
anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _reqp = null;
String _value = "";
String _str = "";
String _stringreturned = "";
anywheresoftware.b4j.objects.collections.JSONParser _parser1 = null;
anywheresoftware.b4a.objects.collections.List _datalist = null;
anywheresoftware.b4a.objects.collections.Map _dataitem = null;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
anywheresoftware.b4a.objects.collections.List _lst = null;
anywheresoftware.b4a.objects.collections.Map _mapreturn = null;
int _i = 0;
b4j.example.jstringfunctions _jstring = null;
anywheresoftware.b4a.objects.collections.List _tosend = null;
anywheresoftware.b4a.objects.collections.Map _statusreturn = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsongen = null;
_reqp = null;
_value = "";
_str = "";
_stringreturned = "";
_parser1 = new anywheresoftware.b4j.objects.collections.JSONParser();
_parser1.Initialize(_jsonstring);
_datalist = new anywheresoftware.b4a.objects.collections.List();
_datalist = _parser1.NextArray();
_dataitem = new anywheresoftware.b4a.objects.collections.Map();
{
final anywheresoftware.b4a.BA.IterableList group8 = _datalist;
final int groupLen8 = group8.getSize()
;int index8 = 0;
;
for (; index8 < groupLen8;index8++){
_dataitem = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group8.Get(index8));
{
final anywheresoftware.b4a.BA.IterableList group9 = _dataitem.Values();
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
_value = BA.ObjectToString(group9.Get(index9));
try {
_guidg = BA.ObjectToString(_dataitem.Get((Object)("guid")));
if (_guidg.length()<1) { 
_returnparamertermissingerror("GetPayments","guid",_servletresponse);
return "";
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
_returnparamertermissingerror("GetPayments","guid",_servletresponse);
return "";
 };
try {
_qparams = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _dataitem.Get((Object)("QueryParams")));
 } 
       catch (Exception e26) {
			ba.setLastException(e26);
_returnparamertermissingerror("GetPayments","QueryParams",_servletresponse);
return "";
 };
 }
};
 }
};
_servletresponse.setContentType("application/json; charset=UTF8");
try {
_csidrep = (long) (0);
_csidrep = BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e38) {
			ba.setLastException(e38);
_csidrep = (long) (0);
 };
try {
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_lst = new anywheresoftware.b4a.objects.collections.List();
_lst.Initialize();
_lst.Add(_therepdetails.Get((Object)("allpsBranch_cdexternal")));
// Two values fill the two placeholders, the branch and then the PromissoryId pattern. An exact id
// matches a single note, and "%" matches all notes in the branch.
_lst.Add(_qparams.Get((Object)("PromissoryId")));
_rs = _main._sqdb.ExecQuery2("SELECT\n"+"  clintercondebitorders.ClientNum,\n"+"  clinterconcustomers.Surname,\n"+"  clinterconcustomers.FirstName,\n"+"  clinterconcustomers.Employer,\n"+"  clintercondebitorders.Type,\n"+"  clintercondebitorders.thebank,\n"+"  clintercondebitorders.Reference,\n"+"  clintercondebitorders.PromissoryId,\n"+"  clinterconinstallments.InstStatus,\n"+"  clinterconinstallments.Inst,\n"+"  clintercondebitorders.pmt_cycle,\n"+"  clinterconinstallments.InstDt,\n"+"  clinterconinstallments.Track,\n"+"  clinterconinstallments.Amount,\n"+"  clinterconinstallments.id\n"+"FROM clinterconinstallments\n"+"  INNER JOIN clintercondebitorders\n"+"    ON clinterconinstallments.branch = clintercondebitorders.branch\n"+"    AND clinterconinstallments.PromissoryId = clintercondebitorders.PromissoryId\n"+"  INNER JOIN clinterconcustomers\n"+"    ON clintercondebitorders.IDNumber = clinterconcustomers.idnumber\n"+"    AND clintercondebitorders.branch = clinterconcustomers.branch\n"+"WHERE clintercondebitorders.branch =?\n"+"AND clintercondebitorders.PromissoryId LIKE ?\n"+"ORDER BY clintercondebitorders.ClientNum, clinterconinstallments.Inst",_lst);
_datalist = new anywheresoftware.b4a.objects.collections.List();
_datalist.Initialize();
_mapreturn = new anywheresoftware.b4a.objects.collections.Map();
while (_rs.NextRow()) {
// Re-initializing the map keeps earlier rows in _datalist distinct.
_mapreturn.Initialize();
{
final int step37 = 1;
final int limit37 = (int) (_rs.getColumnCount()-1);
_i = (int) (0) ;
for (;_i <= limit37 ;_i = _i + step37 ) {
_mapreturn.Put(_rs.GetColumnName(_i),_rs.GetString2(_i));
 }
};
_datalist.Add((Object)(_mapreturn.getObject()));
 }
;
_jstring = new b4j.example.jstringfunctions();
_servletresponse.setContentType("application/json; charset=UTF8");
_tosend = new anywheresoftware.b4a.objects.collections.List();
_statusreturn = new anywheresoftware.b4a.objects.collections.Map();
_statusreturn.Initialize();
_statusreturn.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_statusreturn.Put((Object)("Result"),(Object)("Success"));
_statusreturn.Put((Object)("ResultCode"),(Object)("333"));
_tosend.Initialize();
_tosend.Add((Object)(_statusreturn.getObject()));
_tosend.Add((Object)(_datalist.getObject()));
_jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongen.Initialize2(_tosend);
_value = "";
_value = _jsongen.ToPrettyString(2);
_servletresponse.Write(_base64encode(_functions._encryptmessage(_value)));
 } 
       catch (Exception e103) {
			// Any failure here, including a null QueryParams when the request array was empty,
			// sends only the "No Record" status.
			ba.setLastException(e103);
_tosend = new anywheresoftware.b4a.objects.collections.List();
_statusreturn = new anywheresoftware.b4a.objects.collections.Map();
_statusreturn.Initialize();
_statusreturn.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_statusreturn.Put((Object)("Result"),(Object)("No Record"));
_statusreturn.Put((Object)("ResultCode"),(Object)("000"));
_tosend.Initialize();
_tosend.Add((Object)(_statusreturn.getObject()));
_jsongen = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsongen.Initialize2(_tosend);
_value = "";
_value = _jsongen.ToPrettyString(2);
_servletresponse.Write(_base64encode(_functions._encryptmessage(_value)));
 };
return "";
}
}

package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    public String _downloadfolder = "";
    public Map _therepdetails = null;
    public String _idnumberg = "";
    public String _guidg = "";
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;

public String  _fuploadduediligence(String _data,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
JSONParser _parser = null;
BA.IterableList _thelist = null;
Map _el = null;
BA.IterableList _values = null;
String _v = "";
String _idnumber = "";
String _guid = "";
Map _duedil = null;
List _thechecklist = null;
long _clientid = 0L;
String _sqlst = "";
List _q = null;
File.OutputStreamWrapper _fin = null;
long _repid = 0L;
String _nowts = "";
Map _thedata = null;
long _duediligenceid = 0L;
String _kl = "";
String _cl = "";
SQL.ResultSetWrapper _rst = null;
String _a = "";
String _au = "";
long _a2 = 0L;
int _i = 0;
int _j = 0;
int _a1 = 0;
List _refcols = null;
double _chlstscoretot = 0;
String _dte = "";
Map _themap = null;
String _rtfpath = "";
byte[] _ba = null;
File.InputStreamWrapper _sourcestr = null;
Map _resmap = null;
List _resulter = null;
JSONParser.JSONGenerator _gen = null;
String _json = "";

_parser = new JSONParser();
_parser.Initialize(_data);
_thelist = _parser.NextArray();
// Validate every element; the values of the last element are used below
{
final int step9 = 1;
final int limit9 = (int) (_thelist.getSize()-1);
for (_i = 0 ; _i <= limit9 ; _i = _i + step9 ) {
_el = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _thelist.Get(_i));
_values = _el.Values();
{
final int step12 = 1;
final int limit12 = (int) (_values.getSize()-1);
for (_j = 0 ; _j <= limit12 ; _j = _j + step12 ) {
_v = BA.ObjectToString(_values.Get(_j));
try {
_idnumber = BA.ObjectToString(_el.Get((Object)("IDNumber")));
_idnumberg = _idnumber;
if (_idnumber.length()<1) { 
_returnparamertermissingerror("UploadDueDiligence","IDNumber",_resp);
return "";
 };
 } 
       catch (Exception e20) {
			ba.setLastException(e20);
_returnparamertermissingerror("UploadDueDiligence","IDNumber",_resp);
return "";
 };
try {
_guid = BA.ObjectToString(_el.Get((Object)("guid")));
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("UploadDueDiligence","guid",_resp);
return "";
 };
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
_returnparamertermissingerror("UploadDueDiligence","guid",_resp);
return "";
 };
try {
_duedil = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _el.Get((Object)("DueDiligenceData")));
if (_duedil.getSize()<1) { 
_returnparamertermissingerror("UploadDueDiligence","DueDiligenceData",_resp);
return "";
 };
 } 
       catch (Exception e35) {
			ba.setLastException(e35);
_returnparamertermissingerror("UploadDueDiligence","DueDiligenceData",_resp);
return "";
 };
try {
_thechecklist = (List) AbsObjectWrapper.ConvertToWrapper(new List(), (java.util.List) _el.Get((Object)("DueReponcesListData")));
if (_thechecklist.getSize()<1) { 
_returnparamertermissingerror("UploadDueDiligence","DueReponcesListData",_resp);
return "";
 };
 } 
       catch (Exception e42) {
			ba.setLastException(e42);
_returnparamertermissingerror("UploadDueDiligence","DueReponcesListData",_resp);
return "";
 };
 }
};
 }
};
_resp.setContentType("application/json; charset=UTF8");
try {
_clientid = 0L;
try {
_clientid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",Common.ArrayToList(new Object[]{(Object)(_idnumber)}))));
 } 
       catch (Exception e43) {
			ba.setLastException(e43);
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_resp);
 };
_sqlst = "";
_q = new List();
_repid = 0L;
try {
_repid = BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep")));
 } 
       catch (Exception e52) {
			ba.setLastException(e52); };
// Timestamp used in the names of the written files
_nowts = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
try {
File.WriteString(File.getDirApp()+_downloadfolder,"agentsig"+_nowts+".txt",BA.ObjectToString(_therepdetails.Get((Object)("AgentSig"))));
_ba = new StringUtils().DecodeBase64(BA.ObjectToString(_therepdetails.Get((Object)("AgentSig"))));
_fin = new File.OutputStreamWrapper();
_fin = File.OpenOutput(File.getDirApp()+_downloadfolder,"a"+BA.NumberToString(_repid)+_nowts+".jpg",Common.False);
_fin.WriteBytes(_ba,(int) (0),_ba.length);
_fin.Close();
 } 
       catch (Exception e92) {
			ba.setLastException(e92);
Common.LogImpl("722544495",BA.ObjectToString(Common.LastException(ba)),0);
 };
_therepdetails.Put((Object)("ClientSig"),(Object)(""));
_thedata = new Map();
_thedata.Initialize();
_thedata = _functions._trimmapofnulls(_duedil);
_thedata.Put((Object)("AdvisorUnderSupervision"),(Object)(_therepdetails.Get((Object)("AdvisorUnderSupervision"))));
_thedata.Put((Object)("ClientAgrees"),(Object)("Do"));
_thedata.Put((Object)("salesrepid"),(Object)(_repid));
_thedata.Put((Object)("customerid"),(Object)(_clientid));
_thedata.Put((Object)("F_Date"),(Object)(_functions._gettodaysdate()));
_dbutils._insertsingle("clduediligence",_thedata,Common.True);
_duediligenceid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from clduediligence where salesrepid="+BA.NumberToString(_repid)+" and customerid="+BA.NumberToString(_clientid))));
{
final int step118 = 1;
final int limit118 = (int) (_thechecklist.getSize()-1);
for (_i = 0 ; _i <= limit118 ; _i = _i + step118 ) {
_thedata = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _thechecklist.Get(_i));
_thedata.Put((Object)("clduediligenceid"),(Object)(_duediligenceid));
_dbutils._insertsingle("clduediligencechecklists",_thedata,Common.True);
 }
};
// Attach the customer's policies in progress for this sales rep
_q.Initialize();
_sqlst = "INSERT INTO clduediligenceattachedpolicies (diligenceid, customerpolicyid) SELECT ?, clcustomerpolicies.id FROM clcustomerpolicies WHERE clcustomerpolicies.customerID = ?";
_sqlst = _sqlst+" AND clcustomerpolicies.CurrentStatus LIKE 'In progress'";
_sqlst = _sqlst+"AND clcustomerpolicies.SalesRep = ?";
_q.Add((Object)(_duediligenceid));
_q.Add((Object)(_clientid));
_q.Add((Object)(_repid));
main._sqdb.ExecNonQuery2(_sqlst,_q);
_kl = "";
_cl = "";
_cl = main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="+BA.NumberToString(_clientid));
_cl = main._sqdb.ExecQuerySingleResult("select DueDiligenceTemplate from clfuneralpolicyadminprofiles where id="+BA.NumberToString((long)(Double.parseDouble(_cl))));
_q = new List();
_q.Initialize();
_q.Add((Object)(_duediligenceid));
_rst = main._sqdb.ExecQuery2("SELECT clsalesreps.Code, clsalesreps.Description AS agentDescription, clduediligence.F_Date AS 'Date',OnUNList,IsAFPPO,IsADPIP, clduediligence.TypeOfRelationShip, clduediligence.ClientAgrees, clduediligence.SOFSalary, clduediligence.SOFOwnBusiness, clduediligence.SOFGrantPension, clduediligence.SOFOther, clduediligence.MonthlyIncome, clduediligence.MonthlyExpenses, clduediligence.MonthyAvailable, clduediligence.ReplacingExistingPolicy, clduediligence.ReasonAffordable, clduediligence.ReasonSelfCover, clduediligence.ReasonChildCover, clduediligence.ReasonSpouseCover, clduediligence.ReasonExtendedFamilyCover, clduediligence.ReasonVAS, clduediligence.ReasonOther, clduediligence.AdvisorUnderSupervision, clcustomers.* FROM clduediligence INNER JOIN clsalesreps ON clduediligence.salesrepid = clsalesreps.id INNER JOIN clcustomers ON clduediligence.customerid = clcustomers.id WHERE clduediligence.id = ?",_q);
if (_rst.NextRow()) { 
_a = "";
// Fill the template placeholders from the due diligence record
{
final int step162 = 1;
final int limit162 = (int) (_rst.getColumnCount()-1);
for (_a1 = 0 ; _a1 <= limit162 ; _a1 = _a1 + step162 ) {
_a = _cl;
_au = _rst.GetColumnName(_a1);
if ((_au).equals("Date") == false) { 
try {
_cl = _cl.replace("<<<"+_au+">>>",_functions._checknull(_rst.GetString2(_a1),""));
} 
       catch (Exception e176) {
			ba.setLastException(e176);
_cl = _a;
Common.LogImpl("722544556",BA.NumberToString(_a1),0);
Common.LogImpl("722544557",_rst.GetColumnName(_a1),0);
 };
 }else {
try {
DateTime.setDateFormat("yyyy-MM-dd");
_cl = _cl.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_rst.GetString2(_a1),"")));
} 
       catch (Exception e184) {
			ba.setLastException(e184);
_cl = _a;
Common.LogImpl("722544566",BA.NumberToString(_a1),0);
Common.LogImpl("722544567",_rst.GetColumnName(_a1),0);
 };
 }
 }
};
// Checklist rows fill numbered placeholders, starting at 1
_rst = main._sqdb.ExecQuery2("SELECT   clduediligencechecklists.id, clduediligencechecklists.ItemsDescription As ChlstItem,  clduediligencechecklists.Responce As ChlstScore FROM clduediligencechecklists where clduediligenceid=? order by id",_q);
_a2 = 1L;
_refcols = new List();
_refcols.Initialize();
_chlstscoretot = 0;
while (_rst.NextRow()) {
_refcols.Clear();
_chlstscoretot = _chlstscoretot+(double)(Double.parseDouble(_functions._checknull(_rst.GetString("ChlstScore"),BA.NumberToString(1))));
{
final int step199 = 1;
final int limit199 = (int) (_rst.getColumnCount()-1);
for (_a1 = 0 ; _a1 <= limit199 ; _a1 = _a1 + step199 ) {
_refcols.Add((Object)(_rst.GetColumnName(_a1)));
_a = _cl;
_au = _rst.GetColumnName(_a1)+BA.NumberToString(_a2);
if ((_au).equals("Date") == false) { 
try {
_cl = _cl.replace("<<<"+_au+">>>",_functions._checknull(_rst.GetString2(_a1),""));
} 
       catch (Exception e219) {
			ba.setLastException(e219);
_cl = _a;
Common.LogImpl("722544592",BA.NumberToString(_a1),0);
Common.LogImpl("722544593",_rst.GetColumnName(_a1),0);
 };
 }else {
try {
DateTime.setDateFormat("yyyy-MM-dd");
_cl = _cl.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_rst.GetString2(_a1),"")));
} 
       catch (Exception e227) {
			ba.setLastException(e227);
_cl = _a;
Common.LogImpl("722544602",BA.NumberToString(_a1),0);
Common.LogImpl("722544603",_rst.GetColumnName(_a1),0);
 };
 };
 }
};
_a2 = _a2+1;
 }
;
// Clear the numbered placeholders that were not filled
{
final int step250 = 1;
final int limit250 = (int) (12);
for (_a1 = 0 ; _a1 <= limit250 ; _a1 = _a1 + step250 ) {
{
final int step252 = 1;
final int limit252 = (int) (_refcols.getSize()-1);
for (_i = 0 ; _i <= limit252 ; _i = _i + step252 ) {
try {
_a = BA.ObjectToString(_refcols.Get(_i))+BA.NumberToString(_a1);
_cl = _cl.replace("<<<"+_a+">>>","");
 } 
       catch (Exception e259) {
			ba.setLastException(e259);
Common.LogImpl("722544620",BA.ObjectToString(Common.LastException(ba)),0);
 };
 }
};
 }
};
try {
_cl = _cl.replace("<<<ChlstScoretot>>>",BA.NumberToString(_chlstscoretot));
 } 
       catch (Exception e266) {
			ba.setLastException(e266); };
// Policy rows fill numbered placeholders, starting at 1
_q = new List();
_q.Initialize();
_q.Add((Object)(_clientid));
_q.Add((Object)(_repid));
_rst = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.groupProductDescription AS 'product', SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'premium', clcustomerpolicies.PolicyNumber, tblpolicysub.TCover as 'cover', clcustomerpolicies.id FROM clcustomerpolicies LEFT OUTER JOIN tblpolicysub ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? GROUP BY clcustomerpolicies.groupProductDescription, clcustomerpolicies.PolicyNumber, clcustomerpolicies.id ORDER BY clcustomerpolicies.id",_q);
_a2 = 1L;
_refcols = new List();
_refcols.Initialize();
while (_rst.NextRow()) {
_refcols.Clear();
{
final int step280 = 1;
final int limit280 = (int) (_rst.getColumnCount()-1);
for (_a1 = 0 ; _a1 <= limit280 ; _a1 = _a1 + step280 ) {
_refcols.Add((Object)(_rst.GetColumnName(_a1)));
_a = _cl;
_au = _rst.GetColumnName(_a1)+BA.NumberToString(_a2);
if ((_au).equals("Date") == false) { 
try {
_cl = _cl.replace("<<<"+_au+">>>",_functions._checknull(_rst.GetString2(_a1),""));
} 
       catch (Exception e299) {
			ba.setLastException(e299);
_cl = _a;
Common.LogImpl("722544665",BA.NumberToString(_a1),0);
Common.LogImpl("722544666",_rst.GetColumnName(_a1),0);
 };
 }else {
try {
DateTime.setDateFormat("yyyy-MM-dd");
_cl = _cl.replace("<<<Date>>>",_functions._onlydate(_functions._checknull(_rst.GetString2(_a1),"")));
} 
       catch (Exception e309) {
			ba.setLastException(e309);
_cl = _a;
Common.LogImpl("722544675",BA.NumberToString(_a1),0);
Common.LogImpl("722544676",_rst.GetColumnName(_a1),0);
 };
 };
 }
};
_a2 = _a2+1;
 }
;
{
final int step329 = 1;
final int limit329 = (int) (12);
for (_a1 = 0 ; _a1 <= limit329 ; _a1 = _a1 + step329 ) {
{
final int step331 = 1;
final int limit331 = (int) (_refcols.getSize()-1);
for (_i = 0 ; _i <= limit331 ; _i = _i + step331 ) {
try {
_a = BA.ObjectToString(_refcols.Get(_i))+BA.NumberToString(_a1);
_cl = _cl.replace("<<<"+_a+">>>","");
 } 
       catch (Exception e338) {
			ba.setLastException(e338);
Common.LogImpl("722544696",BA.ObjectToString(Common.LastException(ba)),0);
 };
 }
};
 }
};
// Fill the avs placeholders from the customer's latest AVS check, or clear them
_q = new List();
_q.Initialize();
_q.Add((Object)(_clientid));
try {
_a2 = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",_q)));
_rst = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="+BA.NumberToString(_a2));
if (_rst.NextRow()) { 
_a = "";
{
final int step358 = 1;
final int limit358 = (int) (_rst.getColumnCount()-1);
for (_a1 = 0 ; _a1 <= limit358 ; _a1 = _a1 + step358 ) {
_a = _cl;
_au = _rst.GetColumnName(_a1);
try {
_cl = _cl.replace("<<<avs"+_au+">>>",_functions._checknull(_rst.GetString2(_a1),""));
} 
       catch (Exception e366) {
			ba.setLastException(e366);
_cl = _a;
Common.LogImpl("722544719",BA.NumberToString(_a1),0);
Common.LogImpl("722544720",_rst.GetColumnName(_a1),0);
 };
 }
};
 }else {
_a = "";
{
final int step375 = 1;
final int limit375 = (int) (_rst.getColumnCount()-1);
for (_a1 = 0 ; _a1 <= limit375 ; _a1 = _a1 + step375 ) {
_a = _cl;
_au = _rst.GetColumnName(_a1);
try {
_cl = _cl.replace("<<<avs"+_au+">>>","");
} 
       catch (Exception e383) {
			ba.setLastException(e383);
_cl = _a;
Common.LogImpl("722544733",BA.NumberToString(_a1),0);
Common.LogImpl("722544734",_rst.GetColumnName(_a1),0);
 };
 }
};
 };
 } 
       catch (Exception e390) {
			ba.setLastException(e390);
_rst = main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
if (_rst.NextRow()) { 
_a = "";
{
final int step399 = 1;
final int limit399 = (int) (_rst.getColumnCount()-1);
for (_a1 = 0 ; _a1 <= limit399 ; _a1 = _a1 + step399 ) {
_a = _cl;
_au = _rst.GetColumnName(_a1);
try {
_cl = _cl.replace("<<<avs"+_au+">>>","");
} 
       catch (Exception e407) {
			ba.setLastException(e407);
_cl = _a;
Common.LogImpl("722544751",BA.NumberToString(_a1),0);
Common.LogImpl("722544752",_rst.GetColumnName(_a1),0);
 };
 }
};
 }
;
 };
try {
_cl = _cl.replace("<<<DateNow>>>",_functions._onlydate(_functions._gettodaysdate()));
 } 
       catch (Exception e415) {
			ba.setLastException(e415); 
Common.LogImpl("722544772",BA.NumberToString(_a1),0);};
try {
_cl = _cl.replace("<<<Shop>>>",main._csshopname);
 } 
       catch (Exception e420) {
			ba.setLastException(e420); 
Common.LogImpl("722544783",BA.NumberToString(_a1),0);};
// Embed the agent signature image as an RTF picture
try {
_cl = _cl.replace("<<<AgentSig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,"a"+BA.NumberToString(_repid)+_nowts+".jpg")+"}}");
 } 
       catch (Exception e426) {
			ba.setLastException(e426); 
Common.LogImpl("722544800",BA.NumberToString(_a1),0);
 };
// Write the filled template and store it with the due diligence record
try {
File.WriteString(File.getDirTemp(),_nowts+".rtf",_cl);
_dte = "";
DateTime.setDateFormat("yyyy-MM-dd");
_dte = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_themap = new Map();
_themap.Initialize();
_rtfpath = File.getDirTemp()+_nowts+".rtf";
if ((_rtfpath).equals("") == false) { 
_themap.Put((Object)("Tag"),(Object)(_functions._cspathincbackslash(_rtfpath)));
_themap.Put((Object)("Text"),(Object)(_functions._csreturnfilenamefromfullname(_rtfpath)));
try {
_ba = new byte[(int) (File.Size(BA.ObjectToString(_themap.Get((Object)("Tag"))),BA.ObjectToString(_themap.Get((Object)("Text")))))];
_sourcestr = new File.InputStreamWrapper();
_sourcestr = File.OpenInput(BA.ObjectToString(_themap.Get((Object)("Tag"))),BA.ObjectToString(_themap.Get((Object)("Text"))));
_sourcestr.ReadBytes(_ba,(int) (0),(int) (File.Size(BA.ObjectToString(_themap.Get((Object)("Tag"))),BA.ObjectToString(_themap.Get((Object)("Text"))))));
_sourcestr.Close();
main._sqdb.ExecNonQuery2("update clduediligence set TheFile=? where id="+BA.NumberToString(_duediligenceid),Common.ArrayToList(new Object[]{(Object)(_ba)}));
 } 
       catch (Exception e456) {
			ba.setLastException(e456);
 };
 };
 } 
       catch (Exception e476) {
			ba.setLastException(e476); 
Common.LogImpl("722544832",BA.ObjectToString(Common.LastException(ba)),0);};
 };
_resp.setContentType("application/json; charset=UTF8");
_resmap = new Map();
_resmap.Initialize();
_resmap.Put((Object)("CallingFunction"),(Object)("UploadDueDiligence"));
_resmap.Put((Object)("Result"),(Object)("Success"));
_resmap.Put((Object)("ResultCode"),(Object)("333"));
_resulter = new List();
_resulter.Initialize();
_resulter.Add(_resmap.getObject());
_gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_resulter);
_json = _gen.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
 } 
       catch (Exception e497) {
			ba.setLastException(e497);
_resmap = new Map();
_resmap.Initialize();
_resmap.Put((Object)("CallingFunction"),(Object)("UploadDueDiligence"));
_resmap.Put((Object)("Result"),(Object)("No Record"));
_resmap.Put((Object)("ResultCode"),(Object)("000"));
_resulter = new List();
_resulter.Initialize();
_resulter.Add(_resmap.getObject());
_gen = new JSONParser.JSONGenerator();
_gen.Initialize2(_resulter);
_json = _gen.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
 }
;
return "";
}
}

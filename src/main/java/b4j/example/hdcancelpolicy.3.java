package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.SQL;

/**
 * Creates a debit order for a funeral policy customer and fills its mandate document from a
 * template stored in the database.
 */
public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public Common __c = null;
    /**
     * Sub-folder of the application folder where the client signature image is looked up.
     */
    public String _downloadfolder = "";

    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;

// Builds the debit order mandate document for a customer from its template, stores it as a policy file
// and a customer file, and returns the id of the newly created debit order.
public long _domandate(String _whattodo,long _custid,long _policyid,String _msg,long _coverid,String _policyno,String _resp) throws Exception{
long _doid = 0L;
Map _vl2 = null;
// Strips date and time separators so the stamp can be used in file names. A value in the form
// yyyy-MM-dd HH:mm:ss becomes 14 digits.
String _settodaysdate = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
List _thel = new List();
_thel.Initialize();
_thel.Add((Object)(_custid));
_thel.Add((Object)("Do Mandate"));
_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?",_thel);
// Earlier funeral policy debit orders for this customer are switched off first. The DOStatus = 1
// lookup further down should then find the row inserted here, and only its first row is used.
_main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="+BA.NumberToString(_policyid));
long _docountfordo;
try {
// Each debit order takes two references, so n existing rows give DO(2n+1) and DO(2n+2). For
// example, 3 rows give DO7 and DO8. Deactivated rows still count. On failure the count falls back
// to 0, which gives DO1 and DO2.
_docountfordo = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="+BA.NumberToString(_policyid)))+1L-1L;
 } 
       catch (Exception e) {
			ba.setLastException(e);
_docountfordo = 0L;
anywheresoftware.b4a.keywords.Common.LogImpl("712124198",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// _thel is reused as the parameter list for the lookup after the insert: admin profile first, then
// customer id.
_thel.Initialize();
List _msglist = new List();
_msglist.Initialize();
_msglist.Add((Object)(_msg));
_thel.Add((Object)(_msg));
_thel.Add((Object)(_coverid));
// Total installments, admin profile and customer id, in the order of the placeholders
List _insertargs = new List();
_insertargs.Initialize();
_insertargs.Add((Object)(_resp));
_insertargs.Add((Object)(_msg));
_insertargs.Add((Object)(_coverid));
_main._sqdb.ExecNonQuery2(("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, ?, cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"+BA.NumberToString(_docountfordo*2L+1L)+"' AS Expr7, 'DO"+BA.NumberToString(_docountfordo*2L+2L)+"' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? "),_insertargs);
try {
// The new row is found again by the highest id for the admin profile and customer held in _thel
// (_msg, then _coverid). If the insert selected no row, the parse fails and is logged, and the
// method goes on and returns 0.
_doid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",_thel));
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("712124217",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
_dodebitcalcs(_policyid,_resp);
// There is no catch here. If the customer has no policy row, this throws out of the method after
// the debit order has already been inserted.
long _pp = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="+BA.NumberToString(_policyid)));
long _doadminprofile = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="+BA.NumberToString(_pp)));
_thel.Initialize();
_thel.Add((Object)(_doadminprofile));
String _documenttemplate = _main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?",_thel);
String _documentdescription = _main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?",_thel);
SQL.ResultSetWrapper _readcursor = _main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="+BA.NumberToString(_coverid));
// Everything below runs only when the customer row for _coverid exists. That includes the debit
// order placeholders, the file writes and both stored copies. Without that row the method only
// returns the debit order id.
if (_readcursor.NextRow()) { 
String _previous;
int _i;
// Replace every <<<Column>>> placeholder with the customer's value
final int limitCustomer = _readcursor.getColumnCount()-1;
for (_i = 0 ; _i <= limitCustomer; _i++) {
_previous = _documenttemplate;
String _columnname = _readcursor.GetColumnName(_i);
try {
_documenttemplate = _documenttemplate.replace("<<<"+_columnname+">>>",_functions._checknull(_readcursor.GetString2(_i),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
// A failed replacement keeps the template as it was, logs the index and column name, and moves on
// to the next column.
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124255",BA.NumberToString(_i),0);
anywheresoftware.b4a.keywords.Common.LogImpl("712124256",_readcursor.GetColumnName(_i),0);
 };
 }
SQL.ResultSetWrapper _dda = _main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "+BA.NumberToString(_policyid)+" AND clcustomerdebitorders.DOStatus = 1");
if (_dda.NextRow()) { 
// Replace the debit order placeholders; the first instalment date is reduced to the date part
final int limitDebitOrder = _dda.getColumnCount()-1;
for (_i = 0 ; _i <= limitDebitOrder; _i++) {
_previous = _documenttemplate;
String _columnname = _dda.GetColumnName(_i);
// FirstInstalmentdate is cut to its date part. If that fails, its placeholder stays in the text.
if ((_columnname).equals("FirstInstalmentdate") == false) { 
try {
_documenttemplate = _documenttemplate.replace("<<<"+_columnname+">>>",_functions._checknull(_dda.GetString2(_i),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124280",BA.NumberToString(_i),0);
anywheresoftware.b4a.keywords.Common.LogImpl("712124281",_dda.GetColumnName(_i),0);
 };
 }else {
try {
// This sets the shared DateTime date format, which every later DateTime.Date call uses.
DateTime.setDateFormat("yyyy-MM-dd");
_documenttemplate = _documenttemplate.replace("<<<FirstInstalmentdate>>>",_functions._onlydate(_functions._checknull(_dda.GetString2(_i),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124290",BA.NumberToString(_i),0);
anywheresoftware.b4a.keywords.Common.LogImpl("712124291",_dda.GetColumnName(_i),0);
 };
 };
 }
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<DateNow>>>",_functions._onlydate(_functions._gettodaysdate()));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124306",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Shop>>>",main._csshopname);
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124317",BA.NumberToString(_i),0);
 };
// Signature placeholders are replaced with embedded RTF jpeg pictures
_previous = _documenttemplate;
try {
// The client signature is read from the download folder under the name in _whattodo, and the
// others from fixed folders. An image that cannot be read leaves its placeholder in the text. The
// closing >>> stops <<<ClientSig>>> from matching inside <<<ClientSig1>>>.
_documenttemplate = _documenttemplate.replace("<<<ClientSig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_whattodo)+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124329",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<ClientSig1>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/signatures/","c1.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124337",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<RepSignature>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","R.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124345",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Wit1Sig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","W1.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124353",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Wit2Sig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","W2.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124361",BA.NumberToString(_i),0);
 };
_previous = _documenttemplate;
try {
_documenttemplate = _documenttemplate.replace("<<<Wit3Sig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex("C:/Signatures/","W3.jpg")+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_documenttemplate = _previous;
anywheresoftware.b4a.keywords.Common.LogImpl("712124369",BA.NumberToString(_i),0);
 };
try {
// The temp copy is the one read back and stored in the database. Failures to create the
// ClientDownloads folder or write the copy there are ignored.
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirTemp(),_settodaysdate+".rtf",_documenttemplate);
try {
anywheresoftware.b4a.keywords.Common.File.MakeDir(anywheresoftware.b4a.keywords.Common.File.getDirApp(),"ClientDownloads/"+BA.NumberToString(_coverid)+"/Documents");
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
anywheresoftware.b4a.keywords.Common.File.WriteString(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/ClientDownloads/"+BA.NumberToString(_coverid)+"/Documents","Mandate"+_settodaysdate+".rtf",_documenttemplate);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
// The policy file is linked to the newest policy row of this customer. If there is none, the parse
// fails and the outer catch skips all remaining storage.
long _lastpolicyid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="+BA.NumberToString(_policyid)));
DateTime.setDateFormat("yyyy-MM-dd");
String _stime = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
Map _vals = new Map();
_vals.Initialize();
_vals.Put((Object)("mainid"),(Object)(_lastpolicyid));
_vals.Put((Object)("f_Date"),(Object)(_stime));
_vals.Put((Object)("theTypeOfDocument"),(Object)("DO Mandate"));
_vals.Put((Object)("Description"),(Object)(_documentdescription));
_dbutils._insertsingle("clcustomerpolfiles",_vals,anywheresoftware.b4a.keywords.Common.True);
// Reads back the id of the row just inserted, as the highest id for this policy.
long _tempid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="+BA.NumberToString(_lastpolicyid)));
Map _mm = new Map();
_mm.Initialize();
String _newfilename2 = anywheresoftware.b4a.keywords.Common.File.getDirTemp()+"\\"+_settodaysdate+".rtf";
if ((_newfilename2).equals("") == false) { 
_mm.Put((Object)("Tag"),(Object)(_functions._cspathincbackslash(_newfilename2)));
new jstringfunctions();
_mm.Put((Object)("Text"),(Object)(_functions._csreturnfilenamefromfullname(_newfilename2)));
_vl2 = new Map();
_vl2.Initialize();
_vl2.Put((Object)("id"),(Object)(_tempid));
_vals = new Map();
_vals.Initialize();
_vals.Put((Object)("ThefileName"),(Object)("ApplicationForm_ "+_policyno+".rtf"));
_dbutils._updaterecord2("clcustomerpolfiles",_vals,_vl2);
try {
// The whole file is read into memory and stored as a blob. Any failure is swallowed and leaves the
// row without file content.
byte[] _ar = new byte[(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text")))))];
File.InputStreamWrapper _in = anywheresoftware.b4a.keywords.Common.File.OpenInput(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))));
_in.ReadBytes(_ar,(int) (0),(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))))));
_in.Close();
_main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="+BA.NumberToString(_tempid),anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_ar)}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 };
_vals.Clear();
// The customer-level copy is linked to _policyid and keeps the temp file name, unlike the policy
// file, which is named after the policy number.
_vals.Put((Object)("mainid"),(Object)(_policyid));
_vals.Put((Object)("f_Date"),(Object)(_stime));
_vals.Put((Object)("theTypeOfDocument"),(Object)("System Document"));
_vals.Put((Object)("Description"),(Object)(_documentdescription));
_dbutils._insertsingle("clcustomerfiles",_vals,anywheresoftware.b4a.keywords.Common.True);
_tempid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="+BA.NumberToString(_policyid)));
_vl2.Initialize();
_vl2.Put((Object)("id"),(Object)(_tempid));
Map _filevals = new Map();
_filevals.Initialize();
_filevals.Put((Object)("ThefileName"),_mm.Get((Object)("Text")));
_dbutils._updaterecord2("clcustomerfiles",_filevals,_vl2);
try {
byte[] _ar = new byte[(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text")))))];
File.InputStreamWrapper _in = anywheresoftware.b4a.keywords.Common.File.OpenInput(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))));
_in.ReadBytes(_ar,(int) (0),(int) (anywheresoftware.b4a.keywords.Common.File.Size(BA.ObjectToString(_mm.Get((Object)("Tag"))),BA.ObjectToString(_mm.Get((Object)("Text"))))));
_in.Close();
_main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id="+BA.NumberToString(_tempid),anywheresoftware.b4a.keywords.Common.ArrayToList(new Object[]{(Object)(_ar)}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("712124466",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 };
// This is 0 when the new debit order could not be read back.
return _doid;
}
}

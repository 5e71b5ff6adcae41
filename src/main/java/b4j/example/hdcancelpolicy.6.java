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
 * Fills RTF application templates for policies and files the result as a system document of the
 * policy.
 */
public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{
public Common __c = null;
public String _downloadfolder = "";
public main _main = null;
public dbutils _dbutils = null;
public functions _functions = null;

/**
 * Builds the application form for one policy from its profile's RTF template. It fills
 * placeholders from customer, policy, member, cover, beneficiary and AVS data, writes the result
 * to disk and stores it in clcustomerpolfiles. Always returns "".
 */
public String  _policysysdocumentcreate(long _documentcartegory,String _filepath,long _customerid,long _policyid,String _ration) throws Exception{
String _rtfwithinsert = "";
Map _basicmap = null;
Map _minus = null;
long _clobitvalindex = 0L;
double _thecommtobepaid = 0;
long _callclid = 0L;
String _filelength = "";
String _templatesdir = "";
String _shortfilename = "";
String _contractnumber = "";
SQL.ResultSetWrapper _rstable = null;
String _catname = "";
int _index = 0;
String _cc = "";
int _i = 0;
long _movingalongid = 0L;
int _x = 0;
long _movealong = 0L;
long _placeholderid = 0L;
String _strinsertstatement = "";
Object _trw = null;
Object _tsw = null;
String _remark = "";
String _thecategory = "";
Object _alist = null;
Object _aentity = null;
long _thepayid = 0L;
Object _ent = null;
Object _processes = null;
String _origfilename = "";
// Removing dashes, dots, spaces and colons from today's date leaves a compact name; a yyyy-MM-dd
// HH:mm:ss text becomes yyyyMMddHHmmss. Documents built while that text is unchanged share the
// temp file name.
_shortfilename = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
List _pars = new List();
_pars.Initialize();
_pars.Add(_policyid);
_pars.Add("System Document");
// Old system documents of the policy are deleted before the payment method check, so they are
// removed even when no new document gets built.
_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?",_pars);
new b4j.example.jstringfunctions();
long _masterpolicyid = 0L;
double _totalpremium = 0;
long _thepolicyvalues = 0L;
String _paymethodid = "";
String _notes = "";
String _paymentmethodid = _main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="+BA.NumberToString(_policyid));
// Without a payment method nothing is generated and the method returns "".
if ((_paymentmethodid).equals("") == false) { 
// A non-numeric payment method id throws here, and nothing in this method catches it.
long _paymentmethodidid = (long) (Double.parseDouble(_paymentmethodid));
String _rtf = "";
List _queryargs = new List();
_queryargs.Initialize();
_queryargs.Add(_paymentmethodid);
// the template holds <<<placeholder>>> fields that are filled from the queries below
_rtfwithinsert = _main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",_queryargs);
String _descriptiontext = "ProFormaApplicationForm";
String _originaltemplate = _rtfwithinsert;
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_customerid);
SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",_queryargs);
if (_rs.NextRow()) {
String _fix = "";
final int limit1 = _rs.getColumnCount()-1;
// String.replace changes every occurrence, so a filled placeholder is gone afterwards. Where two
// queries return the same column name, the query that runs first decides the value. A failing
// column restores the text from before that column and logs its index and name.
for (_index = 0;_index <= limit1 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>",_functions._checknull(_rs.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058672",BA.NumberToString(_index),0);
Common.LogImpl("712058673",_rs.GetColumnName(_index),0);
 };
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_policyid);
// Only the first row of this query is used, and only rows with sub stage 2 and member stage 1
// match. Its MasterPolicyID keys every later query. With no row the master id stays 0, and the
// member, policy, cover and beneficiary queries below run for id 0.
_rstable = _main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",_queryargs);
if (_rstable.NextRow()) {
String _astage = "";
_masterpolicyid = (long) (Double.parseDouble(_rstable.GetString("MasterPolicyID")));
final int limit2 = _rstable.getColumnCount()-1;
for (_index = 0;_index <= limit2 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rstable.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
// DateTime.DateFormat is shared state, so it is set again before each date column is passed
// through _onlydate.
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>",_functions._onlydate(_functions._checknull(_rstable.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>",_functions._checknull(_rstable.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058704",BA.NumberToString(_index),0);
Common.LogImpl("712058705",_rstable.GetColumnName(_index),0);
 };
       break;
}
 }
double _mainpremium = _totalpremium+_functions._checkdouble(_rstable.GetString("Premium"),0.0);
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
SQL.ResultSetWrapper _rsmembers = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",_queryargs);
// member fields are keyed by column name followed by the member's stage
while (_rsmembers.NextRow()) {
String _blank = "";
// Placeholders carry the member's stage as a suffix: a member at stage 3 fills <<<Surname3>>>,
// <<<IDNumber3>>> and so on.
String _astage = _rsmembers.GetString("Stage");
final int limit3 = _rsmembers.getColumnCount()-1;
for (_index = 0;_index <= limit3 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsmembers.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+_astage+">>>",_functions._onlydate(_functions._checknull(_rsmembers.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
{
String _keytosearch = _ky+_astage;
try {
// A value that reads as the text "null" is not written. Its placeholder stays, and the clearing
// pass below blanks it only for stages 30 to 160.
if ((_rsmembers.GetString2(_index)).equals("null") == false) { 
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_keytosearch+">>>",_functions._checknull(_rsmembers.GetString2(_index),""));
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058743",BA.NumberToString(_index),0);
Common.LogImpl("712058744",_rsmembers.GetColumnName(_index),0);
 };
}
       break;
}
 }
 }
// Only the column names of this query are used, so one row is enough, and with no members nothing
// is cleared. Each of the 131 stage numbers costs one replace over the whole document per column.
// Placeholders of stages below 30 are not cleared here.
SQL.ResultSetWrapper _rsclear = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",_queryargs);
// remove the placeholders of stages 30 to 160 that were not filled
if (_rsclear.NextRow()) {
String _blank = "";
for (_i = 30;_i <= 160 ;_i++) {
String _inttostring = BA.NumberToString(_i);
final int limit4 = _rsclear.getColumnCount()-1;
for (_index = 0;_index <= limit4 ;_index++) {
String _temprtf = _rtfwithinsert;
String _ky = _rsclear.GetColumnName(_index)+_inttostring;
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
Common.LogImpl("712058766",BA.NumberToString(_index),0);
Common.LogImpl("712058767",_rsclear.GetColumnName(_index),0);
 };
 }
 }
 }
double _policiespremium = 0;
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
SQL.ResultSetWrapper _rstableonlypolicies = _main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",_queryargs);
// Policy rows are numbered from 1 in query order, so the second row fills <<<ppCover2>>>. The
// Premium of every row is summed for <<<TotalPremium>>>.
long _ppindex = 1L;
while (_rstableonlypolicies.NextRow()) {
String _blank = "";
final int limit5 = _rstableonlypolicies.getColumnCount()-1;
for (_index = 0;_index <= limit5 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rstableonlypolicies.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<pp"+_ky+BA.NumberToString(_ppindex)+">>>",_functions._onlydate(_functions._checknull(_rstableonlypolicies.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pp"+_ky+BA.NumberToString(_ppindex)+">>>",_functions._checknull(_rstableonlypolicies.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058803",BA.NumberToString(_index),0);
Common.LogImpl("712058804",_rstableonlypolicies.GetColumnName(_index),0);
 };
       break;
}
 }
_ppindex = _ppindex+1;
_policiespremium = _policiespremium+_functions._checkdouble(_rstableonlypolicies.GetString("Premium"),0.0);
 }
// remove the placeholders of the following policy numbers that were not filled
for (_i = 0;_i <= 10 ;_i++) {
String _blank = "";
final int limit6 = _rstableonlypolicies.getColumnCount()-1;
for (_index = 0;_index <= limit6 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = "pp"+_rstableonlypolicies.GetColumnName(_index)+BA.NumberToString(_ppindex);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<"+_ky+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058822",BA.NumberToString(_index),0);
Common.LogImpl("712058823",_rstableonlypolicies.GetColumnName(_index),0);
 };
 }
_ppindex = _ppindex+1;
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
SQL.ResultSetWrapper _rscovers = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",_queryargs);
long _refreshinterval = 1L;
// cover fields are written both as <<<pc...>>> and <<<Pc...>>>
while (_rscovers.NextRow()) {
String _blank = "";
final int limit7 = _rscovers.getColumnCount()-1;
for (_index = 0;_index <= limit7 ;_index++) {
String _temprtf = _rtfwithinsert;
String _ky = _rscovers.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
String _lowercased = _rtfwithinsert.replace("<<<pc"+_ky+BA.NumberToString(_refreshinterval)+">>>",_functions._onlydate(_functions._checknull(_rscovers.GetString2(_index),"")));
_rtfwithinsert = _lowercased.replace("<<<Pc"+_ky+BA.NumberToString(_refreshinterval)+">>>",_functions._onlydate(_functions._checknull(_rscovers.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
 } 
       break;
default:
try {
String _lowercased = _rtfwithinsert.replace("<<<pc"+_ky+BA.NumberToString(_refreshinterval)+">>>",_functions._checknull(_rscovers.GetString2(_index),""));
_rtfwithinsert = _lowercased.replace("<<<Pc"+_ky+BA.NumberToString(_refreshinterval)+">>>",_functions._checknull(_rscovers.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
Common.LogImpl("712058856",BA.NumberToString(_index),0);
Common.LogImpl("712058857",_rscovers.GetColumnName(_index),0);
 };
       break;
}
 }
_refreshinterval = _refreshinterval+1;
 }
// Blanks the fourteen indices after the last cover row, for both prefixes; with 2 cover rows it
// clears indices 3 to 16.
for (_i = 0;_i <= 13 ;_i++) {
String _blank = "";
final int limit8 = _rscovers.getColumnCount()-1;
for (_index = 0;_index <= limit8 ;_index++) {
String _temprtf = _rtfwithinsert;
String _ky = _rscovers.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pc"+_ky+BA.NumberToString(_refreshinterval)+">>>","").replace("<<<Pc"+_ky+BA.NumberToString(_refreshinterval)+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _temprtf;
Common.LogImpl("712058874",BA.NumberToString(_index),0);
Common.LogImpl("712058875",_rscovers.GetColumnName(_index),0);
 };
 }
_refreshinterval = _refreshinterval+1;
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_masterpolicyid);
// Beneficiaries are members at stages 140 to 149 with their own running number, so the first one
// fills <<<pbSurname1>>> whatever its stage. The member pass above has already filled them by
// stage as well.
SQL.ResultSetWrapper _rsbeneficiaries = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",_queryargs);
long _pbindex = 1L;
while (_rsbeneficiaries.NextRow()) {
String _blank = "";
final int limit9 = _rsbeneficiaries.getColumnCount()-1;
for (_index = 0;_index <= limit9 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsbeneficiaries.GetColumnName(_index);
switch (BA.switchObjectToInt(_ky,"InceptionDate","EffectiveDate","DateOfBirth")) {
case 0:
case 1:
case 2:
try {
DateTime.setDateFormat("yyyy-MM-dd");
_rtfwithinsert = _rtfwithinsert.replace("<<<pb"+_ky+BA.NumberToString(_pbindex)+">>>",_functions._onlydate(_functions._checknull(_rsbeneficiaries.GetString2(_index),"")));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
 } 
       break;
default:
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pb"+_ky+BA.NumberToString(_pbindex)+">>>",_functions._checknull(_rsbeneficiaries.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058907",BA.NumberToString(_index),0);
Common.LogImpl("712058908",_rsbeneficiaries.GetColumnName(_index),0);
 };
       break;
}
 }
_pbindex = _pbindex+1;
 }
// Blanks the eleven indices after the last beneficiary.
for (_i = 0;_i <= 10 ;_i++) {
String _blank = "";
final int limit10 = _rsbeneficiaries.getColumnCount()-1;
for (_index = 0;_index <= limit10 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsbeneficiaries.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<pb"+_ky+BA.NumberToString(_pbindex)+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058925",BA.NumberToString(_index),0);
Common.LogImpl("712058926",_rsbeneficiaries.GetColumnName(_index),0);
 };
 }
_pbindex = _pbindex+1;
 }
new SQL.ResultSetWrapper();
_queryargs.Clear();
_queryargs.Add(_customerid);
try {
// The latest AVS check is the one with the highest id. When the customer has none, max(id) yields
// no number, parsing throws and the catch below blanks the AVS placeholders instead.
long _lastavsid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",_queryargs)));
// Every column goes to an <<<avs...>>> placeholder; F_Date fills <<<avsF_Date>>> and, through its
// alias, <<<avsDateOfAVS>>>.
SQL.ResultSetWrapper _rsavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="+BA.NumberToString(_lastavsid));
if (_rsavs.NextRow()) { 
String _blank = "";
final int limit11 = _rsavs.getColumnCount()-1;
for (_index = 0;_index <= limit11 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsavs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<avs"+_ky+">>>",_functions._checknull(_rsavs.GetString2(_index),""));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058949",BA.NumberToString(_index),0);
Common.LogImpl("712058950",_rsavs.GetColumnName(_index),0);
 };
 }
 }else {
// When no row with that id is found, the AVS placeholders are blanked using this result's column
// names.
String _blank = "";
final int limit12 = _rsavs.getColumnCount()-1;
for (_index = 0;_index <= limit12 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsavs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<avs"+_ky+">>>","");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058963",BA.NumberToString(_index),0);
Common.LogImpl("712058964",_rsavs.GetColumnName(_index),0);
 };
 }
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// no AVS check for this customer: blank out the AVS placeholders
SQL.ResultSetWrapper _rsavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
if (_rsavs.NextRow()) {
String _blank = "";
final int limit13 = _rsavs.getColumnCount()-1;
for (_index = 0;_index <= limit13 ;_index++) {
String _rtftemp = _rtfwithinsert;
String _ky = _rsavs.GetColumnName(_index);
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<avs"+_ky+">>>","");
 } 
       catch (Exception e2) {
			ba.setLastException(e2);
_rtfwithinsert = _rtftemp;
Common.LogImpl("712058981",BA.NumberToString(_index),0);
Common.LogImpl("712058982",_rsavs.GetColumnName(_index),0);
 };
 }
 }
 };
String _beforereplace = _rtfwithinsert;
try {
// The sum of the policy rows' premiums, 0 when there were none.
_rtfwithinsert = _rtfwithinsert.replace("<<<TotalPremium>>>",BA.NumberToString(_policiespremium));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
 };
_beforereplace = _rtfwithinsert;
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<DateNow>>>",_functions._onlydate(_functions._gettodaysdate()));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
Common.LogImpl("712059010",BA.NumberToString(_index),0);
 };
_beforereplace = _rtfwithinsert;
try {
_rtfwithinsert = _rtfwithinsert.replace("<<<Shop>>>",_main._csshopname);
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
Common.LogImpl("712059021",BA.NumberToString(_index),0);
 };
_beforereplace = _rtfwithinsert;
try {
// the client signature image is embedded as a hex encoded jpeg picture
_rtfwithinsert = _rtfwithinsert.replace("<<<ClientSig>>>","{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "+_functions._csconvertimagetohex(File.getDirApp()+_downloadfolder,_filepath)+"}}");
 } 
       catch (Exception e) {
			ba.setLastException(e);
_rtfwithinsert = _beforereplace;
Common.LogImpl("712059033",BA.NumberToString(_index),0);
 };
Common.LogImpl("712059082","Just before file upload",0);
try {
// This temp copy is the one read back into the record's TheFile blob below, not the copy under
// ClientDownloads.
File.WriteString(File.getDirTemp(),_shortfilename+".rtf",_rtfwithinsert);
Common.LogImpl("712059087","Wrote file to disk",0);
long _placeid = 0L;
String _remarktext = "";
DateTime.setDateFormat("yyyy-MM-dd");
// f_Date is the current date as yyyy-MM-dd followed by the time in the current time format.
String _f_date = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
try {
// A failing directory creation is ignored. The write below then fails quietly too, and the record
// is still inserted.
File.MakeDir(File.getDirApp(),"ClientDownloads/"+BA.NumberToString(_customerid)+"/Documents");
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
File.WriteString(File.getDirApp()+"/ClientDownloads/"+BA.NumberToString(_customerid)+"/Documents","Policy Application"+_shortfilename+".rtf",_rtfwithinsert);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
Map _tmap = new Map();
_tmap.Initialize();
_tmap.Put("mainid",_policyid);
_tmap.Put("f_Date",_f_date);
_tmap.Put("theTypeOfDocument","System Document");
_tmap.Put("Description",_descriptiontext);
_dbutils._insertsingle("clcustomerpolfiles",_tmap,Common.True);
// The new record's id is taken as the highest id for this policy. This holds only while no other
// insert for the same policy runs between the two statements.
_movingalongid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="+BA.NumberToString(_policyid))));
Common.LogImpl("712059112","Just added record",0);
Map _mtmap = new Map();
_mtmap.Initialize();
String _thefilepath = File.getDirTemp()+"\\"+_shortfilename+".rtf";
if ((_thefilepath).equals("") == false) { 
String _fileblank = "";
_mtmap.Put("Tag",_functions._cspathincbackslash(_thefilepath));
new b4j.example.jstringfunctions();
_mtmap.Put("Text",_functions._csreturnfilenamefromfullname(_thefilepath));
_minus = new Map();
_minus.Initialize();
_minus.Put("id",_movingalongid);
_basicmap = new Map();
_basicmap.Initialize();
// ration is appended after "ApplicationForm_ " with the space kept, so "A1" gives
// "ApplicationForm_ A1.rtf".
_basicmap.Put("ThefileName","ApplicationForm_ "+_ration+".rtf");
_dbutils._updaterecord2("clcustomerpolfiles",_basicmap,_minus);
try {
// store the generated document in the record as a blob
byte[] _imagereadbytes = new byte[(int) (File.Size(BA.ObjectToString(_mtmap.Get("Tag")),BA.ObjectToString(_mtmap.Get("Text"))))];
new File.InputStreamWrapper();
File.InputStreamWrapper _ins = File.OpenInput(BA.ObjectToString(_mtmap.Get("Tag")),BA.ObjectToString(_mtmap.Get("Text")));
_ins.ReadBytes(_imagereadbytes,0,(int) (File.Size(BA.ObjectToString(_mtmap.Get("Tag")),BA.ObjectToString(_mtmap.Get("Text")))));
_ins.Close();
_main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="+BA.NumberToString(_movingalongid),Common.ArrayToList(new Object[]{_imagereadbytes}));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
 };
 } 
       catch (Exception e) {
			// Any failure while writing or recording the document is logged, and the method still
			// returns "".
			ba.setLastException(e);
Common.LogImpl("712059144",BA.ObjectToString(Common.LastException(ba)),0);
 };
 }
 };
return "";
}
}

/*
 * Serves an HTTP premium-quote endpoint for loans. It authenticates a sales agent, validates a
 * JSON body of loan, client and beneficiary fields, and inserts or updates the customer. It then
 * prices credit-life cover and, optionally, voluntary-life cover, and records each priced product
 * as an in-progress sale. Requests arrive through _handle (Authorization header plus raw body) or
 * _fgetpremiumquote (a JSON array whose last object carries guid or auth); both lead into
 * _getquote. _getquote calls _getagentdetails, then _createthesale once per product, which calls
 * _createmember once per member stage; for the main member, _createmember also builds the
 * sub-policy and, through _updatepeoplecovered, its covers. Every database call goes through the
 * shared connection main._sqdb without an enclosing transaction, and every reply, success or
 * error, leaves through _reply.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Works as a B4J servlet handler class. Implementing BA.SubDelegator lets the runtime offer each
 * sub call to callSub first; callSub declines every name, so calls fall through to the runtime's
 * own lookup.
 */
public class hdgetpremiumquote extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    /**
     * Sub table shared by all instances of the class. The first instance that finds it null loads
     * it by reflection from this class; later instances reuse that table instead of scanning the
     * class again.
     */
    public static HashMap<String, Method> htSubs;
	/**
	 * Creates this instance's StandardBA only on the first call; a later call keeps the existing
	 * ba. The globals are rerun on every call, so every field assigned in _class_globals is reset
	 * each time. In shell mode _class_globals is invoked by reflection, otherwise through the
	 * class_globals event, so that sub must keep its exact name.
	 */
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hdgetpremiumquote", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.hdgetpremiumquote.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
/**
 * When this field is non-null, _reply encrypts and Base64-encodes every response through it.
 * Nothing in this class assigns it and _class_globals does not touch it, so it stays null unless
 * it is set from outside.
 */
public mdtheapiinterface _apireply = null;
public String _repo = "";
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
public jstringfunctions _ffs = null;
public String _cspoliciessalestable = "";
/**
 * Table that _createmember inserts member rows into. The INSERT ... SELECT statements in
 * _createmember and _updatepeoplecovered name tblpolicymembers literally, so changing this value
 * alone would send member inserts and those joins to different tables.
 */
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public dateutils _dateutils = null;
public main _main = null;
public dbutils _dbutils = null;
public functions _functions = null;
public httputils2service _httputils2service = null;
/**
 * Assigns the default value of each instance field. innerInitialize runs it on every _initialize
 * call, so calling _initialize again resets all of these values.
 */
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new anywheresoftware.b4a.objects.collections.Map();
// Replaces the map created on the line before with a two-entry map keyed by file extension, "txt"
// and "png".
_contenttypes = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new jstringfunctions();
_cspoliciessalestable = "tblpoliciessales";
_cspolicymemberstable = "tblpolicymembers";
_cssubpoliciestable = "tblpolicysub";
// XML Schema type names with the xsd: prefix: one for each scalar kind, plus base64Binary for
// binary data.
_type_string = "xsd:string";
_type_integer = "xsd:int";
_type_float = "xsd:float";
_type_date = "xsd:date";
_type_double = "xsd:double";
_type_binary = "xsd:base64Binary";
return "";
}
/**
 * Writes one tblpolicymembers row for the member at stage _astage of sale _policysaleid. For stage
 * "1" and stages "150" to "156" it also writes one tblpolicysub row. _astage is a decimal string,
 * and its label comes from matching it against a fixed list; a stage outside that list still gets
 * a member row, with PolicyRelation "". Every failure is caught inside: the outer catch logs, the
 * inner ones only record the exception, so the caller never sees an error from here.
 */
public String  _createmember(String _tclpolicytypeid,SQL.ResultSetWrapper _customer,String _astage,long _policysaleid,String _inceptiondate,long _selected,String _groupproductid,String _waitingperiodwaived,String _policytypex,String _premiumamount,String _coverbasic,anywheresoftware.b4a.objects.collections.Map _beneficiarydetails) throws Exception{
anywheresoftware.b4a.objects.collections.List _myarray = null;
try {
String _label = "";
anywheresoftware.b4a.objects.collections.Map _clientmemberdetails = null;
_clientmemberdetails = new anywheresoftware.b4a.objects.collections.Map();
_clientmemberdetails.Initialize();
// switchObjectToInt returns the position of the first matching value, or -1 when nothing matches.
// Position 0 is "1" (Main Member) and 1 is "30" (Spouse). Positions 2 to 9 are "31" to "38"
// (Dependant), 10 is "140", 11 and 12 are "141" and "142" (Beneficiary). Positions 13 to 19 are
// "150" to "156" (Additional), and 20 to 38 are "70" to "88" (Extended). Example: "33" is position
// 5 and gets "Dependant", while "39" matches nothing and leaves the label empty.
switch (BA.switchObjectToInt((Object)(_astage),BA.NumberToString(1),BA.NumberToString(30),BA.NumberToString(31),BA.NumberToString(32),BA.NumberToString(33),BA.NumberToString(34),BA.NumberToString(35),BA.NumberToString(36),BA.NumberToString(37),BA.NumberToString(38),BA.NumberToString(140),BA.NumberToString(141),BA.NumberToString(142),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156),BA.NumberToString(70),BA.NumberToString(71),BA.NumberToString(72),BA.NumberToString(73),BA.NumberToString(74),BA.NumberToString(75),BA.NumberToString(76),BA.NumberToString(77),BA.NumberToString(78),BA.NumberToString(79),BA.NumberToString(80),BA.NumberToString(81),BA.NumberToString(82),BA.NumberToString(83),BA.NumberToString(84),BA.NumberToString(85),BA.NumberToString(86),BA.NumberToString(87),BA.NumberToString(88))) {
case 0: {
_label = "Main Member";
// Only the main member copies personal details from the customer row, which is the clcustomers row
// _createthesale loaded. An ID longer than 5 characters yields a date of birth; one longer than 6
// also yields gender and title. So a 6-character ID gets a birth date but no gender. If _calcdob
// or the ID read throws, the catch skips the rest of this block, and the member is still inserted
// without the keys not yet put.
try { if (_customer.GetString("IDNumber").length()>5) { 
_clientmemberdetails.Put((Object)("DateOfBirth"),(Object)(functions._calcdob(_customer.GetString("IDNumber"))));
if (_customer.GetString("IDNumber").length()>6) { 
 // the seventh digit of the ID number marks the gender
switch (BA.switchObjectToInt(new jstringfunctions()._mid(_customer.GetString("IDNumber"),7,1),"1","2","3","4","0")) {
// Positions 0 to 4 are the characters "1" to "4" and "0", which give Female and Ms. Any other
// character, including a non-digit, falls to the default and gives Male and Mr.
case 0: case 1: case 2: case 3: case 4: 
_clientmemberdetails.Put((Object)("Gender"),(Object)("Female"));
_clientmemberdetails.Put((Object)("Title"),(Object)("Ms"));
 break;
default:
_clientmemberdetails.Put((Object)("Gender"),(Object)("Male"));
_clientmemberdetails.Put((Object)("Title"),(Object)("Mr"));
 break;
}
;
 };
 };
 } 
       catch (Exception e37) {
			ba.setLastException(e37);
 };
// These keys are put after the ID block, so they are present even when deriving the birth date or
// gender failed. Address comes from the fulladdress column that _createthesale's customer query
// builds by joining add1 to add4 with '\n' separators.
_clientmemberdetails.Put((Object)("Surname"),(Object)(_customer.GetString("Surname")));
_clientmemberdetails.Put((Object)("FullNames"),(Object)(_customer.GetString("FirstName")));
_clientmemberdetails.Put((Object)("CellNumber"),(Object)(_customer.GetString("Phone1")));
_clientmemberdetails.Put((Object)("IDNumber"),(Object)(_customer.GetString("IDNumber")));
_clientmemberdetails.Put((Object)("Address"),(Object)(_customer.GetString("fulladdress")));
 break; }
case 1: {
_label = "Spouse";
 break; }
case 2: case 3: case 4: case 5: case 6: case 7: case 8: case 9: {
_label = "Dependant";
 break; }
case 10: {
_label = "Beneficiary";
// Only stage "140", the first beneficiary, is filled from _beneficiarydetails; "141" and "142" get
// the label alone. The keys read here, misspellings included ("beneficiay surname", "beneficiary
// relationshop"), must stay identical to the keys _getquote puts, or Get returns null for each key
// that differs.
_clientmemberdetails.Put((Object)("Surname"),(Object)(_beneficiarydetails.Get((Object)("beneficiay surname"))));
_clientmemberdetails.Put((Object)("FullNames"),(Object)(_beneficiarydetails.Get((Object)("beneficiary name"))));
_clientmemberdetails.Put((Object)("CellNumber"),(Object)(_beneficiarydetails.Get((Object)("beneficiary contact"))));
_clientmemberdetails.Put((Object)("RelationToMainMember"),(Object)(_beneficiarydetails.Get((Object)("beneficiary relationshop"))));
 break; }
case 11: case 12: {
_label = "Beneficiary";
 break; }
case 13: case 14: case 15: case 16: case 17: case 18: case 19: {
_label = "Additional";
 break; }
case 20: case 21: case 22: case 23: case 24: case 25: case 26: case 27: case 28: case 29: case 30: case 31: case 32: case 33: case 34: case 35: case 36: case 37: case 38: {
_label = "Extended";
 break; }
}
;
// Every stage sets these five keys, so each member row points back to the sale (MasterPolicyID),
// the product (policiessubID) and its stage. _updatepeoplecovered later joins members to covers on
// MasterPolicyID and Stage.
_clientmemberdetails.Put((Object)("InceptionDate"),(Object)(_inceptiondate));
_clientmemberdetails.Put((Object)("Stage"),(Object)(_astage));
_clientmemberdetails.Put((Object)("MasterPolicyID"),(Object)(_policysaleid));
_clientmemberdetails.Put((Object)("policiessubID"),(Object)(_tclpolicytypeid));
_clientmemberdetails.Put((Object)("PolicyRelation"),(Object)(_label));
// The member row must be written before the main member's sub-policy insert below. That INSERT ...
// SELECT reads tblpolicymembers by MasterPolicyID and Stage = 1, and it inserts nothing when no
// such member row exists.
dbutils._insertsingle(_cspolicymemberstable,_clientmemberdetails,false);
// Sub-policy rows are created only for the main member (position 0) and for stages "150" to "156"
// (positions 1 to 7). Every other stage stops after its member row.
switch (BA.switchObjectToInt((Object)(_astage),BA.NumberToString(1),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156))) {
case 0: {
_myarray = new anywheresoftware.b4a.objects.collections.List();
_myarray.Initialize();
// The list must follow the placeholders of the insert below, in order: TCover, the factor
// multiplying PreUnderwriter, the factor multiplying PreAdministrator, PreParlour, and then the
// WHERE values: product id, sale id and stage 1.
_myarray.Add((Object)(_coverbasic));
switch (BA.switchObjectToInt(_policytypex,"Voluntary Life","Credit Life")) {
case 0: case 1: 
// For the two life categories, both premium factors are the cover in thousands. A cover of 12000
// gives 12, so the product's PreUnderwriter and PreAdministrator are each multiplied by 12. Other
// categories use factor 1 and keep the product rates. A cover string that is not numeric throws
// here and reaches the outer catch, which leaves the member row without a sub-policy.
_myarray.Add((Object)(Double.parseDouble(_coverbasic)/(double)1000));
_myarray.Add((Object)(Double.parseDouble(_coverbasic)/(double)1000));
 break;
default:
_myarray.Add((Object)(1));
_myarray.Add((Object)(1));
 break;
}
;
// Life categories pass the caller's premium as PreParlour. For other categories with _selected 1,
// the product's own PreParlour is copied. With any other count, the group product's PremiumParlor
// is split evenly: 300 with _selected 3 gives 100 per member. _createthesale always passes 1.
switch (BA.switchObjectToInt(_policytypex,"Voluntary Life","Credit Life")) {
case 0: case 1: 
_myarray.Add((Object)(_premiumamount));
 break;
default:
 if (_selected==1) { 
_myarray.Add((Object)(main._sqdb.ExecQuerySingleResult("select PreParlour from  clpolicytypes where id="+_tclpolicytypeid)));
 }else {
_myarray.Add((Object)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select PremiumParlor from  clpolicytypesgroupproducts where id="+_groupproductid))/(double)_selected));
 };
 break;
}
;
_myarray.Add((Object)(_tclpolicytypeid));
_myarray.Add((Object)(_policysaleid));
_myarray.Add((Object)(1));
// Copies the product's columns from clpolicytypes and the member's dates and status from
// tblpolicymembers into a new sub-policy row. Stage is fixed at 2, Comoption is reached through
// the sale's SalesRep, and the AdminFee comes from tblversion only when the policy type's AdminFee
// flag is 'Yes', otherwise 0.
try { main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, PolicyType, MinAge, MaxAge, TCover, PreUnderwriter, PreAdministrator, PreParlour, AgentComOnceOff, AgentComMonthly, InceptionDate, EffectiveDate, Stage, CurrentStatus, AgeG, LinktoMember, Comoption, ComRunTimes, PeopleCovered, MainProduct, AdminFee) SELECT clpolicytypes.id, tblpolicymembers.MasterPolicyID, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, ?, clpolicytypes.PreUnderwriter*?, clpolicytypes.PreAdministrator*?, ?, clpolicytypes.AgentComOnceOff, clpolicytypes.AgentComMonthly, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, 2, tblpolicymembers.CurrentStatus, clpolicytypes.AgeG, 1 AS expr1, clsalesreps.Comoption, 0, 'Everyone', 'Main', IF(cltypesofpolicies.AdminFee='Yes',tblversion.AdminFee,0) FROM tblversion, tblpolicymembers INNER JOIN clpolicytypes ON tblpolicymembers.policiessubID = clpolicytypes.id INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ? AND tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage = ?",_myarray);
// Reads the new row's id back as the highest stage-2 sub id for this sale, which matches the
// literal 2 the insert wrote, and then builds its covers. A failure in the insert, the read-back
// or the cover step is caught here and recorded but not logged.
_updatepeoplecovered((long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from tblpolicysub where stage=2 and MasterPolicyID="+BA.NumberToString(_policysaleid)))),_inceptiondate,_waitingperiodwaived,_policytypex,_coverbasic);
 } 
       catch (Exception e169) {
			ba.setLastException(e169);
 };
 break; }
case 1: case 2: case 3: case 4: case 5: case 6: case 7: {
_myarray = new anywheresoftware.b4a.objects.collections.List();
_myarray.Initialize();
// Stages "150" to "156" get a bare sub row: policyID 0, dates from the sale, and Stage and
// PeopleCovered from the clpolicystages row whose StageID equals _astage. If no stage row matches,
// nothing is inserted. The parameters are the sale id, then the stage.
_myarray.Add((Object)(_policysaleid));
_myarray.Add((Object)(_astage));
try { main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, InceptionDate, EffectiveDate, Stage, LinktoMember, Comoption, ComRunTimes, PeopleCovered,MainProduct) SELECT 0 AS expr2, tblpoliciessales.id, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, clpolicystages.StageID, clpolicystages.StageID AS expr1, clsalesreps.Comoption, 0, clpolicystages.PolicyRelationship,'Main' FROM clpolicystages, tblpoliciessales INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id WHERE tblpoliciessales.id = ? AND clpolicystages.StageID = ?",_myarray);
 } 
       catch (Exception e178) {
			ba.setLastException(e178);
 };
 break; }
}
;
 } 
       catch (Exception e181) {
			ba.setLastException(e181);
anywheresoftware.b4a.keywords.Common.LogImpl("713500554",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// Returns an empty string on every path, so callers cannot tell whether the rows were written.
return "";
}
/**
 * Creates one in-progress sale for customer _customerid and product _policyprodid, and returns the
 * id of the new clcustomerpolicies row. The order of steps matters. The tblpoliciessales row comes
 * first, because its id becomes MasterPolicyID for the customer policy and for every member. The
 * customer policy and its audit trail come next, and the members last. Exceptions not caught
 * locally propagate to the caller, and rows inserted before them stay.
 */
public long  _createthesale(String _salesrepid,String _groupproductid,String _groupproductstage,String _policyprodid,String _adminpaymentid,String _customerid,String _userid,String _oraganization,String _premiumamount,String _coverbasic,anywheresoftware.b4a.objects.collections.Map _beneficiarydetails,String _loannumber) throws Exception{
anywheresoftware.b4a.objects.collections.List _parms = null;
anywheresoftware.b4a.objects.collections.Map _insertpolicy = null;
SQL.ResultSetWrapper _rs = null;
SQL.ResultSetWrapper _rs2 = null;
String _effectivedate = "";
String _dateforfile = "";
String _policytypex = "";
String _inceptiondate = "";
String _waitingperiodwaived = "";
double _cover = 0;
long _policysaleid = 0L;
anywheresoftware.b4a.objects.collections.Map _insertcustomerpolicy = null;
long _selected = 0L;
long _newpreriumpolicyid = 0L;
long _gpid = 0L;
anywheresoftware.b4a.objects.collections.List _myarray = null;
SQL.ResultSetWrapper _productrow = null;
int _itemsx = 0;
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
_parms.Clear();
_parms.Add((Object)(_adminpaymentid));
_insertpolicy = new anywheresoftware.b4a.objects.collections.Map();
_insertpolicy.Initialize();
// Besides the customer's columns, the query computes ddd and mmm, the day and month of
// paymentdate, and fulladdress for _createmember. _customerid is concatenated into the SQL, so it
// has to be a plain number string. The row is advanced once and read for the rest of the method.
_rs = main._sqdb.ExecQuery("select *,day(paymentdate) as ddd ,month(paymentdate) as mmm,concat(add1,'\\n',add2,'\\n',add3,'\\n',add4) as fulladdress from clcustomers where id="+_customerid);
_rs.NextRow();
_effectivedate = "";
_dateforfile = functions._gettodaysdate();
_policytypex = main._sqdb.ExecQuerySingleResult("select PolicyCategorytype from clpolicytypes where id="+_policyprodid);
// The two life categories call _returninceptiondate with "0". Every other category compares the
// current month with the payment month and compares the payment day with 15. If the payment month
// is later than the current month, a day above 15 gives "2" and a day up to 15 gives "1".
// Otherwise a day above 15 gives "1" and a day up to 15 gives "0". Any parse failure, such as a
// null paymentdate, falls back to "1".
switch (BA.switchObjectToInt(_policytypex,"Voluntary Life","Credit Life")) {
case 0: case 1: 
_insertpolicy.Put((Object)("InceptionDate"),(Object)(functions._returninceptiondate(BA.NumberToString(0))));
 break;
default:
try {
jstringfunctions _jsf = new jstringfunctions();
// The current month is taken as the two characters _mid returns at position 6 of today's date-only
// string. It therefore depends on the layout _onlydate returns, and a non-numeric pair throws into
// the fallback.
long _currentmonth = (long)(Double.parseDouble(_jsf._mid(functions._onlydate(functions._gettodaysdate()),6,2)));
long _paymentday = (long)(Double.parseDouble(_rs.GetString("ddd")));
 // payment days after the 15th push the inception date one month further
if (_currentmonth<Double.parseDouble(_rs.GetString("mmm"))) { 
 if (_paymentday>15L) { 
_insertpolicy.Put((Object)("InceptionDate"),(Object)(functions._returninceptiondate(BA.NumberToString(2))));
 }else {
_insertpolicy.Put((Object)("InceptionDate"),(Object)(functions._returninceptiondate(BA.NumberToString(1))));
 };
 }else {
 if (_paymentday>15L) { 
_insertpolicy.Put((Object)("InceptionDate"),(Object)(functions._returninceptiondate(BA.NumberToString(1))));
 }else {
_insertpolicy.Put((Object)("InceptionDate"),(Object)(functions._returninceptiondate(BA.NumberToString(0))));
 };
 };
 } 
       catch (Exception e30) {
			ba.setLastException(e30);
_insertpolicy.Put((Object)("InceptionDate"),(Object)(functions._returninceptiondate(BA.NumberToString(1))));
 };
 break;
}
;
// Read back once, so that the effective date, the customer policy and every member share one
// value, whichever branch produced it.
_inceptiondate = BA.ObjectToString(_insertpolicy.Get((Object)("InceptionDate")));
_insertpolicy.Put((Object)("PaymentMethodID"),(Object)(_adminpaymentid));
_insertpolicy.Put((Object)("PaymentMethod"),(Object)(main._sqdb.ExecQuerySingleResult("select code from clfuneralpolicyadminprofiles where id="+_adminpaymentid)));
_insertpolicy.Put((Object)("ShopId"),(Object)(main._csshopid));
_insertpolicy.Put((Object)("userid"),(Object)(main._cssystemuserid));
_insertpolicy.Put((Object)("Reference"),(Object)(functions._getnextref("tblpoliciessales","CF")));
// Sets the process-wide DateTime date format. It stays in effect for all later DateTime date
// formatting in the program, not only in this method.
DateTime.setDateFormat("yyyy-MM-dd");
_insertpolicy.Put((Object)("F_Date"),(Object)(functions._gettodaysdate()));
_insertpolicy.Put((Object)("DPeriod"),(Object)(main._cscurrentperiod));
_insertpolicy.Put((Object)("CustomerID"),(Object)(_customerid));
_insertpolicy.Put((Object)("Surname"),(Object)(_rs.GetString("Surname")));
_insertpolicy.Put((Object)("FullNames"),(Object)(_rs.GetString("FirstName")));
_insertpolicy.Put((Object)("CustomerName"),(Object)(_rs.GetString("Description")));
_insertpolicy.Put((Object)("CellNumber"),(Object)(_rs.GetString("Phone1")));
_insertpolicy.Put((Object)("IDNumber"),(Object)(_rs.GetString("IDNumber")));
// Same ID-number rule as in _createmember. More than 5 characters gives DateOfBirth; more than 6
// adds Gender and Title, with "1" to "4" and "0" meaning Female/Ms and anything else Male/Mr. Here
// a failure is also logged, and the sale row is written without the keys that were not reached.
try { if (_rs.GetString("IDNumber").length()>5) { 
_insertpolicy.Put((Object)("DateOfBirth"),(Object)(functions._calcdob(_rs.GetString("IDNumber"))));
if (_rs.GetString("IDNumber").length()>6) { 
switch (BA.switchObjectToInt(new jstringfunctions()._mid(_rs.GetString("IDNumber"),7,1),"1","2","3","4","0")) {
case 0: case 1: case 2: case 3: case 4: 
_insertpolicy.Put((Object)("Gender"),(Object)("Female"));
_insertpolicy.Put((Object)("Title"),(Object)("Ms"));
 break;
default:
_insertpolicy.Put((Object)("Gender"),(Object)("Male"));
_insertpolicy.Put((Object)("Title"),(Object)("Mr"));
 break;
}
;
 };
 };
 } 
       catch (Exception e72) {
			ba.setLastException(e72);
anywheresoftware.b4a.keywords.Common.LogImpl("713434966",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// The sale starts unprocessed, not suspended, at stage 1. Processed=0 is also the filter of the id
// read-back after the insert, so it has to be set here.
_insertpolicy.Put((Object)("processed"),(Object)(0));
_insertpolicy.Put((Object)("Suspended"),(Object)(0));
_insertpolicy.Put((Object)("Stage"),(Object)(1));
_insertpolicy.Put((Object)("SalesRep"),(Object)(_salesrepid));
// The product row supplies the waiting periods, TCover, PolicyType and Product description. It is
// advanced once and its columns are read for the rest of the method.
_rs2 = main._sqdb.ExecQuery("select * from clpolicytypes where id="+_policyprodid);
_rs2.NextRow();
// A null waitingperiodwaived counts as "No". The Yes/No result decides which waiting-period column
// feeds EffectiveDate, and it is passed to each member so that _updatepeoplecovered uses the
// matching column for covers. If the effective date cannot be computed, the error is logged,
// EffectiveDate is left out of the sale, and _effectivedate stays empty.
if ((functions._checknull(_rs2.GetString("waitingperiodwaived"),"No")).equals("Yes")) { 
_waitingperiodwaived = "Yes";
try { _insertpolicy.Put((Object)("EffectiveDate"),(Object)(functions._returneffectivedate(_inceptiondate,_rs2.GetString("WaitingPeriodIfWaived"))));
_effectivedate = BA.ObjectToString(_insertpolicy.Get((Object)("EffectiveDate")));
 } 
       catch (Exception e85) {
			ba.setLastException(e85);
anywheresoftware.b4a.keywords.Common.LogImpl("713434982",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 }else {
_waitingperiodwaived = "No";
try { _insertpolicy.Put((Object)("EffectiveDate"),(Object)(functions._returneffectivedate(_inceptiondate,_rs2.GetString("WaitingPeriodMonth"))));
_effectivedate = BA.ObjectToString(_insertpolicy.Get((Object)("EffectiveDate")));
 } 
       catch (Exception e93) {
			ba.setLastException(e93);
anywheresoftware.b4a.keywords.Common.LogImpl("713434991",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 };
_insertpolicy.Put((Object)("MainPolicyID"),(Object)(_policyprodid));
// Life categories take the cover the caller asked for; other categories take the product's TCover.
// The chosen value is converted to a number and passed to each member as a string.
switch (BA.switchObjectToInt(_policytypex,"Voluntary Life","Credit Life")) {
case 0: case 1: 
_insertpolicy.Put((Object)("Cover"),(Object)(_coverbasic));
 break;
default:
_insertpolicy.Put((Object)("Cover"),(Object)(_rs2.GetString("TCover")));
 break;
}
;
_cover = (double)(BA.ObjectToNumber(_insertpolicy.Get((Object)("Cover"))));
_insertpolicy.Put((Object)("premiumautoincrease"),(Object)("No"));
// The stored waitingperiodwaived column is written as "No" on every path. The Yes/No decided above
// reaches the members only through the local _waitingperiodwaived.
_insertpolicy.Put((Object)("waitingperiodwaived"),(Object)("No"));
_insertpolicy.Put((Object)("PolicyType"),(Object)(_rs2.GetString("PolicyType")));
_insertpolicy.Put((Object)("Description"),(Object)(_rs2.GetString("Product")));
// The sale and the customer policy carry the same batch id: today's date from
// functions._gettodaysdate, taken at the start of the method.
_insertpolicy.Put((Object)("PolicyApplicationBatchId"),(Object)(_dateforfile));
anywheresoftware.b4a.objects.collections.Map _trimmedinsertpolicy = functions._trimmapofnulls(_insertpolicy);
dbutils._insertsingle("tblpoliciessales",_trimmedinsertpolicy,false);
// The new sale's id is taken as the highest unprocessed id for this shop and user, which relies on
// the row just inserted being that one. It then serves as MasterPolicyID for the customer policy
// and every member.
_policysaleid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from tblpoliciessales where shopid="+BA.NumberToString(main._csshopid)+" and userid="+BA.NumberToString(main._cssystemuserid)+" and Processed=0")));
_insertcustomerpolicy = new anywheresoftware.b4a.objects.collections.Map();
_insertcustomerpolicy.Initialize();
try { _insertcustomerpolicy.Put((Object)("InceptionDate"),(Object)(_inceptiondate));
 } 
       catch (Exception e129) {
			ba.setLastException(e129);
 };
_insertcustomerpolicy.Put((Object)("PolicyApplicationBatchId"),(Object)(_dateforfile));
// EffectiveDate may be the empty string when it could not be computed above; the customer policy
// still gets the key.
_insertcustomerpolicy.Put((Object)("EffectiveDate"),(Object)(_effectivedate));
_insertcustomerpolicy.Put((Object)("policyID"),(Object)(_policysaleid));
_insertcustomerpolicy.Put((Object)("CustomerID"),(Object)(_customerid));
_insertcustomerpolicy.Put((Object)("CurrentStatus"),(Object)("In progress"));
DateTime.setDateFormat("yyyy-MM-dd");
_insertcustomerpolicy.Put((Object)("PaymentMethodID"),(Object)(_adminpaymentid));
_insertcustomerpolicy.Put((Object)("PaymentMethod"),(Object)(main._sqdb.ExecQuerySingleResult("select code from clfuneralpolicyadminprofiles where id="+_adminpaymentid)));
_insertcustomerpolicy.Put((Object)("RecuringPaymentID"),(Object)(0));
_insertcustomerpolicy.Put((Object)("SalesRep"),(Object)(_salesrepid));
// The policy is created inactive with status In progress. _getquote deletes such rows for the same
// customer and rep before pricing again, and lists them after pricing.
_insertcustomerpolicy.Put((Object)("PolicyActive"),(Object)("No"));
// A positive group product id records the group product and its stage, with descriptions looked up
// by id. Otherwise the product's own description is used and the stage fields are set to 0 and "".
// _getquote passes "0" and so takes the second branch; a non-numeric id throws here.
if (Double.parseDouble(_groupproductid)>0) { 
_insertcustomerpolicy.Put((Object)("groupProductID"),(Object)(_groupproductid));
_insertcustomerpolicy.Put((Object)("groupProductDescription"),(Object)(main._sqdb.ExecQuerySingleResult("SELECT Description FROM clpolicytypesgroupproducts where id="+_groupproductid)));
_insertcustomerpolicy.Put((Object)("groupProductstage"),(Object)(_groupproductstage));
_insertcustomerpolicy.Put((Object)("groupProductstageDescription"),(Object)(main._sqdb.ExecQuerySingleResult("SELECT StageNumber FROM clpolicytypesgroupproductsstages where id="+_groupproductstage)));
 }else {
_insertcustomerpolicy.Put((Object)("groupProductID"),(Object)(0));
_insertcustomerpolicy.Put((Object)("groupProductDescription"),(Object)(main._sqdb.ExecQuerySingleResult("SELECT Description FROM clpolicytypes where id="+_policyprodid)));
_insertcustomerpolicy.Put((Object)("groupProductstage"),(Object)(0));
_insertcustomerpolicy.Put((Object)("groupProductstageDescription"),(Object)(""));
 };
_insertcustomerpolicy.Put((Object)("SplitPolicy"),(Object)("No"));
// PolicyNumber is the first letter of the category, then "IMA_", then the customer's IDNumber,
// their Code and the loan number, separated by underscores. Example: category "Credit Life", ID
// "123", code "C1" and loan "L9" give "CIMA_123_C1_L9". An empty category string would make
// charAt(0) throw.
_insertcustomerpolicy.Put((Object)("PolicyNumber"),(Object)(BA.ObjectToString(_policytypex.charAt((int) (0)))+"IMA_"+_rs.GetString("IDNumber")+"_"+_rs.GetString("Code")+"_"+_loannumber));
// _selected stays 1, so for non-life categories _createmember copies the product's PreParlour
// instead of splitting a group premium.
_selected = (long) (1);
anywheresoftware.b4a.objects.collections.Map _trimmedinsertcustomerpolicy = functions._trimmapofnulls(_insertcustomerpolicy);
dbutils._insertsingle("clcustomerpolicies",_trimmedinsertcustomerpolicy,false);
// The new customer policy's id is the highest id for this customer. This is the value the method
// returns.
_newpreriumpolicyid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where CustomerID="+_customerid)));
// groupProductID is read back from the row just written. If it cannot be parsed, the group id
// falls back to 0 before it is passed to each member.
try { _gpid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult( "select groupProductID from clcustomerpolicies where id="+BA.NumberToString(_newpreriumpolicyid))));
 } 
       catch (Exception e170) {
			ba.setLastException(e170);
_gpid = 0L;
 };
// The audit trail keeps one row with Active=1 per customer policy. When such a row exists, a new
// row is inserted that copies its policy id, points PreviousStateID at it and records its Status
// as PreviousStatus. The old row is then set inactive and given an exit time. Errors in that pair
// are only recorded, and the outer catch handles a failed lookup.
try { long _lastaudittrail = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_newpreriumpolicyid))));
try { _parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
_parms.Add((Object)("Policy Created"));
_parms.Add((Object)(_userid));
_parms.Add((Object)(_oraganization));
_parms.Add((Object)(_lastaudittrail));
// The parameters fill the placeholders in order: the new status, the user id, the user name (the
// caller's _oraganization) and the id of the row being superseded.
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",_parms);
_parms.Clear();
_parms.Add((Object)(_lastaudittrail));
main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",_parms);
 } 
       catch (Exception e190) {
			ba.setLastException(e190);
 };
 } 
       catch (Exception e192) {
			ba.setLastException(e192);
 // no active audit trail yet: start a new one
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
// The values go to customerpolicyid, Status, UserID and UserName. PreviousStateID 0 and
// PreviousStatus 'Nothing' mark the first entry of the trail.
_parms.Add((Object)(_newpreriumpolicyid));
_parms.Add((Object)("Policy Created"));
_parms.Add((Object)(_userid));
_parms.Add((Object)(_oraganization));
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",_parms);
 };
_myarray = new anywheresoftware.b4a.objects.collections.List();
_myarray.Initialize();
_myarray.Clear();
_myarray.Add((Object)(_policyprodid));
// The product is joined with its policy type to get the permitted member counts. If the product id
// matches no row, no members are created and the customer policy id is still returned.
_productrow = main._sqdb.ExecQuery2("SELECT clpolicytypes.*, cltypesofpolicies.TotalSpouce, cltypesofpolicies.TotalBeneficiaries, cltypesofpolicies.TotalDependants, cltypesofpolicies.TotalAdditional, cltypesofpolicies.TotalExtended FROM clpolicytypes INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ?",_myarray);
if ((_productrow.NextRow())) { 
// Members are created in a fixed order with fixed stage numbers: main member "1", spouse "30",
// dependants from "31", additional members from "150", extended members from "70" and
// beneficiaries from "140". The cover-linking step in _updatepeoplecovered runs inside the main
// member's call, so it can match only member rows that exist at that moment.
_createmember(_policyprodid,_rs,BA.NumberToString(1L),_policysaleid,_inceptiondate,_selected,BA.NumberToString(_gpid),_waitingperiodwaived,_policytypex,_premiumamount,BA.NumberToString(_cover),_beneficiarydetails);
// Each count is parsed from its column. A null count throws out of this method, and by then the
// sale and customer policy rows already exist.
if ((Double.parseDouble(_productrow.GetString("TotalSpouce"))>0)) { 
_createmember(_policyprodid,_rs,BA.NumberToString(30L),_policysaleid,_inceptiondate,_selected,BA.NumberToString(_gpid),_waitingperiodwaived,_policytypex,_premiumamount,BA.NumberToString(_cover),_beneficiarydetails);
 };
if ((Double.parseDouble(_productrow.GetString("TotalDependants"))>0)) { 
_itemsx = (int) (Double.parseDouble(_productrow.GetString("TotalDependants")));
for (int _x = 1; _x <= _itemsx; _x++) {
// Each stage number is the loop count plus an offset: TotalDependants 3 gives "31", "32" and "33".
// _createmember labels only "31" to "38" as Dependant, so counts above 8 produce members with an
// empty label.
_createmember(_policyprodid,_rs,BA.NumberToString((long) (_x+30)),_policysaleid,_inceptiondate,_selected,BA.NumberToString(_gpid),_waitingperiodwaived,_policytypex,_premiumamount,BA.NumberToString(_cover),_beneficiarydetails);
 }
 };
if ((Double.parseDouble(_productrow.GetString("TotalAdditional"))>0)) { 
_itemsx = (int) (Double.parseDouble(_productrow.GetString("TotalAdditional")));
for (int _x = 1; _x <= _itemsx; _x++) {
// Additional members start at "150"; stages "150" to "156" also get their own bare sub-policy row
// in _createmember. Example: TotalAdditional 2 gives "150" and "151".
_createmember(_policyprodid,_rs,BA.NumberToString((long) (_x+149)),_policysaleid,_inceptiondate,_selected,BA.NumberToString(_gpid),_waitingperiodwaived,_policytypex,_premiumamount,BA.NumberToString(_cover),_beneficiarydetails);
 }
 };
if ((Double.parseDouble(_productrow.GetString("TotalExtended"))>0)) { 
_itemsx = (int) (Double.parseDouble(_productrow.GetString("TotalExtended")));
for (int _x = 1; _x <= _itemsx; _x++) {
// Extended members start at "70". _createmember recognizes "70" to "88", so at most 19 extended
// members get the Extended label.
_createmember(_policyprodid,_rs,BA.NumberToString((long) (_x+69)),_policysaleid,_inceptiondate,_selected,BA.NumberToString(_gpid),_waitingperiodwaived,_policytypex,_premiumamount,BA.NumberToString(_cover),_beneficiarydetails);
 }
 };
if ((Double.parseDouble(_productrow.GetString("TotalBeneficiaries"))>0)) { 
_itemsx = (int) (Double.parseDouble(_productrow.GetString("TotalBeneficiaries")));
for (int _x = 1; _x <= _itemsx; _x++) {
// Beneficiaries start at "140". Only the first one, at "140", receives the beneficiary's name and
// contact from _beneficiarydetails.
_createmember(_policyprodid,_rs,BA.NumberToString((long) (_x+139)),_policysaleid,_inceptiondate,_selected,BA.NumberToString(_gpid),_waitingperiodwaived,_policytypex,_premiumamount,BA.NumberToString(_cover),_beneficiarydetails);
 }
 };
 };
return _newpreriumpolicyid;
}
public String  _fgetpremiumquote(String _requestjson,JServlet.ServletResponseWrapper _response) throws Exception{
// The API's and the external call's Params: a JSON array whose (last) object is the body, its
// "guid" (a live session) or "auth" standing where the endpoint takes the Authorization value.
JSONParser _parser = new JSONParser();
_parser.Initialize(_requestjson);
List _jlist = _parser.NextArray();
// Only the last element of the array is used; earlier elements are ignored. An empty array makes
// the index -1, and Get throws out of this method. The cast also throws when the last element is
// not an object.
Map _jmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _jlist.Get(_jlist.getSize()-1));
// The object is serialized back to JSON text, so that _getquote parses it exactly as it parses a
// raw HTTP body.
JSONParser.JSONGenerator _jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_jmap);
// When both keys are present, "guid" wins over "auth".
return _getquote(BA.ObjectToString(_jmap.ContainsKey((Object)("guid")) ? _jmap.Get((Object)("guid")) : _jmap.Get((Object)("auth"))),_jwrite.ToString(),_response);
}
/**
 * Resolves an auth value to a map of the sales agent's settings. A live session in
 * main._thelivesessions with exactly this key is reused. Otherwise _splitoutauth gives userid and
 * pwd, which must match a clsalesreps row together with _lmsbranchcode. An empty map means not
 * authenticated: no matching rep, or any exception. The branch code is used only on the database
 * path, and a rep found there is not added to the session cache here.
 */
public anywheresoftware.b4a.objects.collections.Map  _getagentdetails(String _authstr,String _lmsbranchcode) throws Exception{
SQL.ResultSetWrapper _rs = null;
int _i = 0;
int _e = 0;
int _found = 0;
anywheresoftware.b4a.objects.collections.List _parms = null;
anywheresoftware.b4a.objects.collections.Map _mydb = null;
_mydb = new anywheresoftware.b4a.objects.collections.Map();
try { _found = 0;
 // reuse a cached session when one exists for this auth string
_e = (int) (main._thelivesessions.getSize()-1);
for (_i = 0; _i <= _e; _i++) {
if ((main._thelivesessions.GetKeyAt(_i)).equals(_authstr)) { 
_found = (int) (1);
_mydb = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap) main._thelivesessions.Get((Object)(_authstr)));
 };
 }
if (_found==0) { 
// The userid and pwd taken from the map _splitoutauth returns are bound as query parameters
// together with the branch code.
_mydb = functions._splitoutauth(_authstr);
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
_parms.Add(_mydb.Get((Object)("userid")));
_parms.Add(_mydb.Get((Object)("pwd")));
_parms.Add((Object)(_lmsbranchcode));
_rs = main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=? and LMSBranchCode=?",_parms);
if (_rs.NextRow()) { 
// Null columns are replaced with defaults through _checknull and _checkdouble: "No" for the three
// selling permissions, "Bundled" and "Fixed Term" for the voluntary options, 0 for the standalone
// amounts, "1" for the mandate counts and mostly "" elsewhere. _getquote reads csIDRep, Code,
// cansellcreditlife, LoanFixedOrReducing, loanamountmethod, voluntarystandaloneorbundled, the
// standalone amounts, assignedclientcategory and both branch codes from this map.
_mydb.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_mydb.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_mydb.Put((Object)("csIDRep"),(Object)(_rs.GetString("id")));
_mydb.Put((Object)("cansellcreditlife"),(Object)(functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_mydb.Put((Object)("cansellvoluntarylife"),(Object)(functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_mydb.Put((Object)("cansellstandalone"),(Object)(functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_mydb.Put((Object)("voluntarystandaloneorbundled"),(Object)(functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_mydb.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_mydb.Put((Object)("LoanFixedOrReducing"),(Object)(functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_mydb.Put((Object)("loanamountmethod"),(Object)(functions._checknull(_rs.GetString("loanamountmethod"),"")));
_mydb.Put((Object)("costperinstalmentstandalone"),(Object)(functions._checkdouble(_rs.GetString("costperinstalmentstandalone"),0)));
_mydb.Put((Object)("standaloncostfirstinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncostfirstinst"),0)));
_mydb.Put((Object)("standaloncostsecondinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncostsecondinst"),0)));
_mydb.Put((Object)("standaloncoverfirstinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncoverfirstinst"),0)));
_mydb.Put((Object)("standaloncoversecondinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncoversecondinst"),0)));
_mydb.Put((Object)("canaddemployers"),(Object)(functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_mydb.Put((Object)("allpsuserinternal"),(Object)(functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_mydb.Put((Object)("allpspwdinternal"),(Object)(functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_mydb.Put((Object)("allpsmachineinternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
// These six entries are fixed values written into every agent map found in the database; they are
// not read from the row. branch_cd is later used by _getquote as the branch for the "AllGroup"
// employer and customer links.
_mydb.Put((Object)("user_if"),(Object)("allps-ws"));
_mydb.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_mydb.Put((Object)("product"),(Object)("ExampleProduct"));
_mydb.Put((Object)("version"),(Object)("0.9.28"));
_mydb.Put((Object)("org_cd"),(Object)("ORG_CD_PLACEHOLDER"));
_mydb.Put((Object)("branch_cd"),(Object)("BRANCH_CD_PLACEHOLDER"));
_mydb.Put((Object)("allpsorg_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_mydb.Put((Object)("allpsBranch_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_mydb.Put((Object)("allpsuserexternal"),(Object)(functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_mydb.Put((Object)("allpspwdexternal"),(Object)(functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_mydb.Put((Object)("assignedclientcategory"),(Object)(functions._checknull(_rs.GetString("assignedclientcategory"),"0")));
_mydb.Put((Object)("allpsmachineexternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
_mydb.Put((Object)("AdvisorUnderSupervision"),(Object)(functions._checknull(_rs.GetString("UnderSupervision"),"")));
_mydb.Put((Object)("IncludeMandateManagement"),(Object)(functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_mydb.Put((Object)("DefaultTrackingDays"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_mydb.Put((Object)("DefaultWeekendTracking"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_mydb.Put((Object)("IsInitiationFeeUsed"),(Object)(functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_mydb.Put((Object)("FeeAgregationPercent"),(Object)(functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_mydb.Put((Object)("IncomeAndExpenceRequired"),(Object)(functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_mydb.Put((Object)("DefaultMandateCount"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_mydb.Put((Object)("MaxMandateCount"),(Object)(functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
 }else {
// No rep matched. Clearing the map makes its size 0, which _getquote treats as a login failure.
_mydb.Clear();
 };
 };
 } 
       catch (Exception e127) {
			ba.setLastException(e127);
// Any exception, for example from _splitoutauth or the query, also returns an empty map. The
// caller therefore answers with a login failure, not an error reply.
_mydb = new anywheresoftware.b4a.objects.collections.Map();
_mydb.Initialize();
 };
return _mydb;
}
/**
 * Servlet entry point. The Authorization header is required: without it the header list is empty,
 * Get(0) throws, and the client gets the 307 login-failure reply before the body is read.
 * Otherwise the body is read in full as bytes and decoded as UTF-8 before _getquote takes over.
 */
public String  _handle(JServlet.ServletRequestWrapper _request,JServlet.ServletResponseWrapper _response) throws Exception{
anywheresoftware.b4a.objects.collections.List _headerslist = null;
String _athstr = "";
String _authstr = "";
try { _headerslist = _request.GetHeaders("Authorization");
_athstr = BA.ObjectToString(_headerslist.Get((int) (0)));
 // strip the scheme prefix from the header value
jstringfunctions _jsf = new jstringfunctions();
// _mid is called with start 7 and length len minus 6, so the result is the tail after six
// characters: a 10-character header value yields a 4-character auth string.
_authstr = _jsf._mid(_athstr,7,(int) (_jsf._len(_athstr)-6L));
 } 
       catch (Exception e4) {
			ba.setLastException(e4);
_returnloginerror("GetPremiumQuote","Auth",_response);
if (true) return "";
 };
byte[] _b = Bit.InputStreamToBytes(_request.getInputStream().getObject());
return _getquote(_authstr,anywheresoftware.b4a.keywords.Common.BytesToString(_b,(int) (0),_b.length,"UTF8"),_response);
}
/** The premium quote for an auth value (a session guid, or Base64 "user:pwd") and a JSON body. */
public String  _getquote(String _authstr,String _body,JServlet.ServletResponseWrapper _response) throws Exception{
anywheresoftware.b4a.objects.collections.Map _returnmap = null;
JSONParser _parser = null;
anywheresoftware.b4a.objects.collections.Map _jsonbody = null;
String _tofile = "";
String _folder = "";
anywheresoftware.b4a.objects.collections.Map _mydb = null;
String _lmsbranchcode = "";
String _ht_loanrefnumber = "";
String _ht_loancapital = "";
String _ht_loaninitiation = "";
String _ht_loantotalinstalments = "";
String _ht_loantotalrepaymentamount = "";
String _ht_loanservicefee = "";
String _ht_loanrepaymentcycle = "";
String _ht_loanfirstdate = "";
String _ht_loanlastdate = "";
String _ht_loanapplicationdate = "";
String _ht_loansignedat = "";
String _ht_clientemployername = "";
String _ht_clientsurname = "";
String _ht_clientname = "";
String _ht_clientidnumber = "";
String _ht_clientdob = "";
String _ht_clientgender = "";
String _ht_clientcode = "";
String _ht_clientaddline1 = "";
String _ht_clientaddline2 = "";
String _ht_clientaddsuburb = "";
String _ht_clientaddtown = "";
String _ht_clientaddcode = "";
String _ht_clienttelcell = "";
String _ht_clientemail = "";
String _ht_clientbankbranch = "";
String _ht_clientbankacctype = "";
String _ht_clientbankaccnr = "";
String _ht_clientemployed = "";
String _ht_clientbankaccountholder = "";
String _ht_benname = "";
String _ht_bensurname = "";
String _ht_benrelationship = "";
String _ht_bencontact = "";
String _ht_selectvoluntarylife = "";
String _returnidnumber = "";
long _clientid = 0L;
boolean _newclient = false;
anywheresoftware.b4a.objects.collections.List _idparms = null;
anywheresoftware.b4a.objects.collections.List _parms = null;
long _empid = 0L;
anywheresoftware.b4a.objects.collections.List _responsedata = null;
JSONParser.JSONGenerator _jwrite = null;
String _jsonstring = "";
long _customerpolicyid = 0L;
// _returnmap collects the reply. Every error helper used below writes reply_cd and reply_str into
// this same map, so an error reply also carries any keys put earlier. Each check sends its error
// and then returns "", so nothing after it runs.
_returnmap = new anywheresoftware.b4a.objects.collections.Map();
_returnmap.Initialize();
_parser = new JSONParser();
_parser.Initialize(_body);
// The body must be a JSON object; invalid JSON or an array goes to _returnerror with the reason
// "Json Body Missing". _returnerror ignores its service-name argument, so "UploadAgentSignature"
// never reaches the client.
try { _jsonbody = _parser.NextObject();
 } 
       catch (Exception e20) {
			ba.setLastException(e20);
_returnerror(_returnmap,"UploadAgentSignature","Json Body Missing",_response);
if (true) return "";
 };
_folder = "/logs/GetPremiumQuote";
// The log file name is the database server's now() with '-', '.', ' ' and ':' removed, so a value
// shaped YYYY-MM-DD hh:mm:ss becomes YYYYMMDDhhmmss. Two requests in the same second get the same
// name, and WriteMap replaces the earlier file.
_tofile = main._sqdb.ExecQuerySingleResult("select now()").replace("-","").replace(".","").replace(" ","").replace(":","");
File.MakeDir(File.getDirApp(),_folder);
// Every body that parses is written to the log here, before authentication, so requests that are
// rejected later are logged too.
File.WriteMap(File.getDirApp()+_folder,_tofile+".txt",_jsonbody);
// Every required field follows the same pattern: a missing key, an empty string or any exception
// while reading the value sends the 400 reply "Parameter <name> is missing!" and returns.
// BranchCode is checked before authentication because _getagentdetails needs it to match the rep.
try { if (_jsonbody.ContainsKey((Object)("BranchCode")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BranchCode",_response);
if (true) return "";
 };
_lmsbranchcode = BA.ObjectToString(_jsonbody.Get((Object)("BranchCode")));
if (_lmsbranchcode.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BranchCode",_response);
if (true) return "";
 };
 } 
       catch (Exception e52) {
			ba.setLastException(e52);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BranchCode",_response);
if (true) return "";
 };
// An empty map from _getagentdetails, or an exception from it, gives the 307 login-failure reply.
// That reply is built in a fresh map, not in _returnmap.
try { _mydb = _getagentdetails(_authstr,_lmsbranchcode);
if (_mydb.getSize()<1) { 
_returnloginerror("GetPremiumQuote","Auth",_response);
if (true) return "";
 };
 } 
       catch (Exception e64) {
			ba.setLastException(e64);
_returnloginerror("GetPremiumQuote","Auth",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanRefNumber")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanRefNumber",_response);
if (true) return "";
 };
_ht_loanrefnumber = BA.ObjectToString(_jsonbody.Get((Object)("LoanRefNumber")));
if (_ht_loanrefnumber.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanRefNumber",_response);
if (true) return "";
 };
 } 
       catch (Exception e114) {
			ba.setLastException(e114);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanRefNumber",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanCapital")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanCapital",_response);
if (true) return "";
 };
_ht_loancapital = BA.ObjectToString(_jsonbody.Get((Object)("LoanCapital")));
if (_ht_loancapital.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanCapital",_response);
if (true) return "";
 };
 } 
       catch (Exception e127) {
			ba.setLastException(e127);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanCapital",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanInitiation")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanInitiation",_response);
if (true) return "";
 };
_ht_loaninitiation = BA.ObjectToString(_jsonbody.Get((Object)("LoanInitiation")));
if (_ht_loaninitiation.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanInitiation",_response);
if (true) return "";
 };
 } 
       catch (Exception e140) {
			ba.setLastException(e140);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanInitiation",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanTotalInstalments")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanTotalInstalments",_response);
if (true) return "";
 };
_ht_loantotalinstalments = BA.ObjectToString(_jsonbody.Get((Object)("LoanTotalInstalments")));
if (_ht_loantotalinstalments.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanTotalInstalments",_response);
if (true) return "";
 };
 } 
       catch (Exception e153) {
			ba.setLastException(e153);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanTotalInstalments",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanTotalRepaymentAmount")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanTotalRepaymentAmount",_response);
if (true) return "";
 };
_ht_loantotalrepaymentamount = BA.ObjectToString(_jsonbody.Get((Object)("LoanTotalRepaymentAmount")));
if (_ht_loantotalrepaymentamount.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanTotalRepaymentAmount",_response);
if (true) return "";
 };
 } 
       catch (Exception e166) {
			ba.setLastException(e166);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanTotalRepaymentAmount",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanServiceFee")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanServiceFee",_response);
if (true) return "";
 };
_ht_loanservicefee = BA.ObjectToString(_jsonbody.Get((Object)("LoanServiceFee")));
if (_ht_loanservicefee.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanServiceFee",_response);
if (true) return "";
 };
 } 
       catch (Exception e179) {
			ba.setLastException(e179);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanServiceFee",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanRepaymentCycle")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanRepaymentCycle",_response);
if (true) return "";
 };
_ht_loanrepaymentcycle = BA.ObjectToString(_jsonbody.Get((Object)("LoanRepaymentCycle")));
if (_ht_loanrepaymentcycle.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanRepaymentCycle",_response);
if (true) return "";
 };
 } 
       catch (Exception e192) {
			ba.setLastException(e192);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanRepaymentCycle",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanFirstDate")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanFirstDate",_response);
if (true) return "";
 };
_ht_loanfirstdate = BA.ObjectToString(_jsonbody.Get((Object)("LoanFirstDate")));
if (_ht_loanfirstdate.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanFirstDate",_response);
if (true) return "";
 };
 } 
       catch (Exception e205) {
			ba.setLastException(e205);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanFirstDate",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanLastDate")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanLastDate",_response);
if (true) return "";
 };
_ht_loanlastdate = BA.ObjectToString(_jsonbody.Get((Object)("LoanLastDate")));
if (_ht_loanlastdate.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanLastDate",_response);
if (true) return "";
 };
 } 
       catch (Exception e218) {
			ba.setLastException(e218);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanLastDate",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanApplicationDate")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanApplicationDate",_response);
if (true) return "";
 };
_ht_loanapplicationdate = BA.ObjectToString(_jsonbody.Get((Object)("LoanApplicationDate")));
if (_ht_loanapplicationdate.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanApplicationDate",_response);
if (true) return "";
 };
 } 
       catch (Exception e231) {
			ba.setLastException(e231);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanApplicationDate",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("LoanSignedAt")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanSignedAt",_response);
if (true) return "";
 };
_ht_loansignedat = BA.ObjectToString(_jsonbody.Get((Object)("LoanSignedAt")));
if (_ht_loansignedat.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanSignedAt",_response);
if (true) return "";
 };
 } 
       catch (Exception e244) {
			ba.setLastException(e244);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","LoanSignedAt",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientEmployerName")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployerName",_response);
if (true) return "";
 };
_ht_clientemployername = BA.ObjectToString(_jsonbody.Get((Object)("ClientEmployerName")));
if (_ht_clientemployername.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployerName",_response);
if (true) return "";
 };
 } 
       catch (Exception e257) {
			ba.setLastException(e257);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployerName",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientSurname")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientSurname",_response);
if (true) return "";
 };
_ht_clientsurname = BA.ObjectToString(_jsonbody.Get((Object)("ClientSurname")));
if (_ht_clientsurname.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientSurname",_response);
if (true) return "";
 };
 } 
       catch (Exception e270) {
			ba.setLastException(e270);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientSurname",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientName")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientName",_response);
if (true) return "";
 };
_ht_clientname = BA.ObjectToString(_jsonbody.Get((Object)("ClientName")));
if (_ht_clientname.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientName",_response);
if (true) return "";
 };
 } 
       catch (Exception e283) {
			ba.setLastException(e283);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientName",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientIdnumber")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientIdnumber",_response);
if (true) return "";
 };
_ht_clientidnumber = BA.ObjectToString(_jsonbody.Get((Object)("ClientIdnumber")));
if (_ht_clientidnumber.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientIdnumber",_response);
if (true) return "";
 };
 } 
       catch (Exception e296) {
			ba.setLastException(e296);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientIdnumber",_response);
if (true) return "";
 };
// ClientDOB and ClientGender are optional: an absent key leaves the value empty, and a read error
// is only recorded. They are stored on the customer as given, while each sale derives date of
// birth and gender from the ID number instead.
try { if (_jsonbody.ContainsKey((Object)("ClientDOB"))) { 
_ht_clientdob = BA.ObjectToString(_jsonbody.Get((Object)("ClientDOB")));
 };
 } 
       catch (Exception e305) {
			ba.setLastException(e305);
 };
try { if (_jsonbody.ContainsKey((Object)("ClientGender"))) { 
_ht_clientgender = BA.ObjectToString(_jsonbody.Get((Object)("ClientGender")));
 };
 } 
       catch (Exception e312) {
			ba.setLastException(e312);
 };
try { if (_jsonbody.ContainsKey((Object)("ClientCode")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientCode",_response);
if (true) return "";
 };
_ht_clientcode = BA.ObjectToString(_jsonbody.Get((Object)("ClientCode")));
if (_ht_clientcode.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientCode",_response);
if (true) return "";
 };
 } 
       catch (Exception e324) {
			ba.setLastException(e324);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientCode",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientAddLine1")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddLine1",_response);
if (true) return "";
 };
_ht_clientaddline1 = BA.ObjectToString(_jsonbody.Get((Object)("ClientAddLine1")));
if (_ht_clientaddline1.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddLine1",_response);
if (true) return "";
 };
 } 
       catch (Exception e343) {
			ba.setLastException(e343);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddLine1",_response);
if (true) return "";
 };
// ClientAddLine2 and ClientAddSuburb are optional in the same way, while ClientAddLine1,
// ClientAddTown and ClientAddCode are required.
try { if (_jsonbody.ContainsKey((Object)("ClientAddLine2"))) { 
_ht_clientaddline2 = BA.ObjectToString(_jsonbody.Get((Object)("ClientAddLine2")));
 };
 } 
       catch (Exception e352) {
			ba.setLastException(e352);
 };
try { if (_jsonbody.ContainsKey((Object)("ClientAddSuburb"))) { 
_ht_clientaddsuburb = BA.ObjectToString(_jsonbody.Get((Object)("ClientAddSuburb")));
 };
 } 
       catch (Exception e361) {
			ba.setLastException(e361);
 };
try { if (_jsonbody.ContainsKey((Object)("ClientAddTown")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddTown",_response);
if (true) return "";
 };
_ht_clientaddtown = BA.ObjectToString(_jsonbody.Get((Object)("ClientAddTown")));
if (_ht_clientaddtown.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddTown",_response);
if (true) return "";
 };
 } 
       catch (Exception e385) {
			ba.setLastException(e385);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddTown",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientAddCode")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddCode",_response);
if (true) return "";
 };
_ht_clientaddcode = BA.ObjectToString(_jsonbody.Get((Object)("ClientAddCode")));
if (_ht_clientaddcode.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddCode",_response);
if (true) return "";
 };
 } 
       catch (Exception e408) {
			ba.setLastException(e408);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientAddCode",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientTelCell")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientTelCell",_response);
if (true) return "";
 };
_ht_clienttelcell = BA.ObjectToString(_jsonbody.Get((Object)("ClientTelCell")));
if (_ht_clienttelcell.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientTelCell",_response);
if (true) return "";
 };
 } 
       catch (Exception e432) {
			ba.setLastException(e432);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientTelCell",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientEmail")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmail",_response);
if (true) return "";
 };
_ht_clientemail = BA.ObjectToString(_jsonbody.Get((Object)("ClientEmail")));
if (_ht_clientemail.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmail",_response);
if (true) return "";
 };
 } 
       catch (Exception e455) {
			ba.setLastException(e455);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmail",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientBankBranch")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankBranch",_response);
if (true) return "";
 };
_ht_clientbankbranch = BA.ObjectToString(_jsonbody.Get((Object)("ClientBankBranch")));
if (_ht_clientbankbranch.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankBranch",_response);
if (true) return "";
 };
 } 
       catch (Exception e478) {
			ba.setLastException(e478);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankBranch",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientBankAccType")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccType",_response);
if (true) return "";
 };
_ht_clientbankacctype = BA.ObjectToString(_jsonbody.Get((Object)("ClientBankAccType")));
if (_ht_clientbankacctype.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccType",_response);
if (true) return "";
 };
 } 
       catch (Exception e501) {
			ba.setLastException(e501);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccType",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientBankAccNr")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccNr",_response);
if (true) return "";
 };
_ht_clientbankaccnr = BA.ObjectToString(_jsonbody.Get((Object)("ClientBankAccNr")));
if (_ht_clientbankaccnr.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccNr",_response);
if (true) return "";
 };
 } 
       catch (Exception e524) {
			ba.setLastException(e524);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccNr",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientEmployed")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployed",_response);
if (true) return "";
 };
_ht_clientemployed = BA.ObjectToString(_jsonbody.Get((Object)("ClientEmployed")));
if (_ht_clientemployed.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployed",_response);
if (true) return "";
 };
// ClientEmployed must be exactly "Yes" or "No", compared case-sensitively. Any other value gets
// the missing-parameter reply, not the format-error reply. The rate and product choices below rely
// on this restriction.
switch (BA.switchObjectToInt(_ht_clientemployed,"Yes","No")) {
case 0: case 1: 
 break;
default:
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployed",_response);
if (true) return "";
 break;
}
;
 } 
       catch (Exception e557) {
			ba.setLastException(e557);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientEmployed",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("ClientBankAccountHolder")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccountHolder",_response);
if (true) return "";
 };
_ht_clientbankaccountholder = BA.ObjectToString(_jsonbody.Get((Object)("ClientBankAccountHolder")));
if (_ht_clientbankaccountholder.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccountHolder",_response);
if (true) return "";
 };
 } 
       catch (Exception e581) {
			ba.setLastException(e581);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","ClientBankAccountHolder",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("BenName")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenName",_response);
if (true) return "";
 };
_ht_benname = BA.ObjectToString(_jsonbody.Get((Object)("BenName")));
if (_ht_benname.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenName",_response);
if (true) return "";
 };
 } 
       catch (Exception e604) {
			ba.setLastException(e604);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenName",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("BenSurname")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenSurname",_response);
if (true) return "";
 };
_ht_bensurname = BA.ObjectToString(_jsonbody.Get((Object)("BenSurname")));
if (_ht_bensurname.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenSurname",_response);
if (true) return "";
 };
 } 
       catch (Exception e628) {
			ba.setLastException(e628);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenSurname",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("BenRelationship")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenRelationship",_response);
if (true) return "";
 };
_ht_benrelationship = BA.ObjectToString(_jsonbody.Get((Object)("BenRelationship")));
if (_ht_benrelationship.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenRelationship",_response);
if (true) return "";
 };
 } 
       catch (Exception e651) {
			ba.setLastException(e651);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenRelationship",_response);
if (true) return "";
 };
try { if (_jsonbody.ContainsKey((Object)("BenContact")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenContact",_response);
if (true) return "";
 };
_ht_bencontact = BA.ObjectToString(_jsonbody.Get((Object)("BenContact")));
if (_ht_bencontact.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenContact",_response);
if (true) return "";
 };
 } 
       catch (Exception e674) {
			ba.setLastException(e674);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","BenContact",_response);
if (true) return "";
 };
// SelectVoluntaryLife only has to be non-empty here, but voluntary pricing below runs only for the
// exact value "Yes"; anything else gives zero voluntary figures.
try { if (_jsonbody.ContainsKey((Object)("SelectVoluntaryLife")) == anywheresoftware.b4a.keywords.Common.False) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","SelectVoluntaryLife",_response);
if (true) return "";
 };
_ht_selectvoluntarylife = BA.ObjectToString(_jsonbody.Get((Object)("SelectVoluntaryLife")));
if (_ht_selectvoluntarylife.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","SelectVoluntaryLife",_response);
if (true) return "";
 };
 } 
       catch (Exception e697) {
			ba.setLastException(e697);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","SelectVoluntaryLife",_response);
if (true) return "";
 };
String _comments = ("\n" +
"\n" +
"\tLoanRefNumber\n" +
"\tLoanCapital\n" +
"\tLoanInitiation\n" +
"\tLoanTotalInstalments\n" +
"\tLoanTotalRepaymentAmount\n" +
"\tLoanServiceFee\n" +
"\tLoanRepaymentCycle\n" +
"\tLoanFirstDate\n" +
"\tLoanLastDate\n" +
"\tLoanApplicationDate\n" +
"\tLoanSignedAt\n" +
"\n" +
"\n" +
"\tClientEmployerName\n" +
"\tClientSurname\n" +
"\tClientName\n" +
"\tClientIdnumber\n" +
"\tClientDOB\n" +
"\tClientGender\n" +
"\tClientCode\n" +
"\tClientAddLine1\n" +
"\tClientAddLine2\n" +
"\tClientAddSuburb\n" +
"\tClientAddTown\n" +
"\tClientAddCode\n" +
"\tClientTelCell\n" +
"\tClientEmail\n" +
"\tClientBankBranch\n" +
"\tClientBankAccType\n" +
"\tClientBankAccNr\n" +
"\tClientEmployed\n" +
"\tClientBankAccountHolder\n" +
"\t\n" +
"\tBenName\n" +
"\tBenSurname\n" +
"\tBenRelationship\n" +
"\tBenContact\n" +
"\t\n" +
"\tSelectVoluntaryLife\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"\n" +
"Returns\n" +
"VIMA_[CLIENT.IDNR]_[Client.FILENR]_[Loan.LOANNR] \u2013 This is the certificate number \u2013 this is the format for Example Lender One it will me VIMM for Example Lender Two VIMA for Example Lender Three VIA for Example Lender Four and for Example Lender Five W etc \u2013 this is not our debit order ref number \u2013 this is the vertificate number  \n" +
"Base Cover \u2013 this is the base cover excluding the airtime etc (but it will include extra for separat"+
"e debit order fees so the total cover excluding airtime, grocery benefit, tombstone and funeral assistance "+
"\u2013 but everything else will form part of base cover \n" +
"Airtime Benefit \u2013 blank if not but if amount X token will say RX Airtime Benefit \n" +
"Grocery Benefit \u2013 blank if not but if amount X token will say RX Grocery benefit \n" +
"Tombstone Benefit - blank if not but if amount X token will say RX Tombstone benefit \n" +
"Funeral Assistance Benefit \u2013 blank if not but if amount X token will say RX Funeral Assistance Benefit \n" +
"TotalContract\n" +
"\n" +
"\n" +
"\t");
_mydb.Put((Object)("TotalInstalments"),(Object)(_ht_loantotalinstalments));
try { _returnidnumber = _ht_clientidnumber;
if (_returnidnumber.length()<1) { 
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","IDNumber",_response);
if (true) return "";
 };
 } 
       catch (Exception e720) {
			ba.setLastException(e720);
_returnparamertermissingerror(_returnmap,"GetPremiumQuote","IDNumber",_response);
if (true) return "";
 };
_newclient = false;
_idparms = new anywheresoftware.b4a.objects.collections.List();
_idparms.Initialize();
_idparms.Add((Object)(_returnidnumber));
// The ID number is the customer key. When no row matches, the single-result query returns nothing
// parseable, the parse throws, and the catch marks the client as new and logs the exception. If
// several rows match, the first row returned is used.
try { _clientid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idparms)));
} 
       catch (Exception e741) {
			ba.setLastException(e741);
_newclient = true;
_clientid = 0L;
anywheresoftware.b4a.keywords.Common.LogImpl("713304579",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
anywheresoftware.b4a.objects.collections.Map _searchmap = new anywheresoftware.b4a.objects.collections.Map();
_searchmap.Initialize();
_searchmap.Put((Object)("idnumber"),(Object)(_returnidnumber));
// The JSON content type is set only once the body has passed validation, so earlier error replies
// are written without it.
_response.setContentType("application/json; charset=UTF8");
// This map travels unchanged through _createthesale to _createmember, which copies its values only
// into the member at stage "140".
anywheresoftware.b4a.objects.collections.Map _beneficiarydetails = new anywheresoftware.b4a.objects.collections.Map();
_beneficiarydetails.Initialize();
_beneficiarydetails.Put((Object)("beneficiary name"),(Object)(_ht_benname));
_beneficiarydetails.Put((Object)("beneficiay surname"),(Object)(_ht_bensurname));
_beneficiarydetails.Put((Object)("beneficiary relationshop"),(Object)(_ht_benrelationship));
_beneficiarydetails.Put((Object)("beneficiary contact"),(Object)(_ht_bencontact));
anywheresoftware.b4a.objects.collections.Map _customerdetails = new anywheresoftware.b4a.objects.collections.Map();
_customerdetails.Initialize();
// An existing customer, found by ID number, has contact, address, bank and employment fields
// overwritten from the request. The name changes only through Description; employer, code and
// price list stay as they were. A new customer is inserted with a generated code, the default
// price list from tblversion and the agent's assignedclientcategory as MasterGroup.
if (!_newclient) { 
_customerdetails.Put((Object)("ClientDOB"),(Object)(_ht_clientdob));
_customerdetails.Put((Object)("ClientGender"),(Object)(_ht_clientgender));
_customerdetails.Put((Object)("Add1"),(Object)(_ht_clientaddline1));
_customerdetails.Put((Object)("Add2"),(Object)(_ht_clientaddline2));
_customerdetails.Put((Object)("ClientAddSuburb"),(Object)(_ht_clientaddsuburb));
_customerdetails.Put((Object)("Add3"),(Object)(_ht_clientaddtown));
_customerdetails.Put((Object)("Add4"),(Object)(_ht_clientaddcode));
_customerdetails.Put((Object)("Phone1"),(Object)(_ht_clienttelcell));
_customerdetails.Put((Object)("emailaddress"),(Object)(_ht_clientemail));
_customerdetails.Put((Object)("Branch"),(Object)(_ht_clientbankbranch));
_customerdetails.Put((Object)("aType"),(Object)(_ht_clientbankacctype));
_customerdetails.Put((Object)("aNumber"),(Object)(_ht_clientbankaccnr));
_customerdetails.Put((Object)("IsEmployed"),(Object)(_ht_clientemployed));
_customerdetails.Put((Object)("ClientBankAccountHolder"),(Object)(_ht_clientbankaccountholder));
_customerdetails.Put((Object)("Description"),(Object)(_ht_clientname+" "+_ht_clientsurname));
// BankID and Bank both receive the clbanks id whose BranchCode equals the client's bank branch, so
// Bank holds an id, not a name.
if (_customerdetails.ContainsKey((Object)("Branch"))) { 
anywheresoftware.b4a.objects.collections.List _bankparms = new anywheresoftware.b4a.objects.collections.List();
_bankparms.Initialize();
_bankparms.Add((Object)(BA.ObjectToString(_customerdetails.Get((Object)("Branch")))));
_customerdetails.Put((Object)("BankID"),(Object)(main._sqdb.ExecQuerySingleResult2("select id from clbanks where BranchCode =?",_bankparms)));
_customerdetails.Put((Object)("Bank"),(Object)(main._sqdb.ExecQuerySingleResult2("select id from clbanks where BranchCode =?",_bankparms)));
 };
dbutils._updaterecord2("clcustomers",_customerdetails,_searchmap);
 }else {
_customerdetails.Put((Object)("EmployerName"),(Object)(_ht_clientemployername));
_customerdetails.Put((Object)("Surname"),(Object)(_ht_clientsurname));
_customerdetails.Put((Object)("FirstName"),(Object)(_ht_clientname));
_customerdetails.Put((Object)("IDNumber"),(Object)(_ht_clientidnumber));
_customerdetails.Put((Object)("ClientDOB"),(Object)(_ht_clientdob));
_customerdetails.Put((Object)("ClientGender"),(Object)(_ht_clientgender));
_customerdetails.Put((Object)("Add1"),(Object)(_ht_clientaddline1));
_customerdetails.Put((Object)("Add2"),(Object)(_ht_clientaddline2));
_customerdetails.Put((Object)("ClientAddSuburb"),(Object)(_ht_clientaddsuburb));
_customerdetails.Put((Object)("Add3"),(Object)(_ht_clientaddtown));
_customerdetails.Put((Object)("Add4"),(Object)(_ht_clientaddcode));
_customerdetails.Put((Object)("Phone1"),(Object)(_ht_clienttelcell));
_customerdetails.Put((Object)("emailaddress"),(Object)(_ht_clientemail));
_customerdetails.Put((Object)("Branch"),(Object)(_ht_clientbankbranch));
_customerdetails.Put((Object)("aType"),(Object)(_ht_clientbankacctype));
_customerdetails.Put((Object)("aNumber"),(Object)(_ht_clientbankaccnr));
_customerdetails.Put((Object)("IsEmployed"),(Object)(_ht_clientemployed));
_customerdetails.Put((Object)("ClientBankAccountHolder"),(Object)(_ht_clientbankaccountholder));
_customerdetails.Put((Object)("Description"),(Object)(_ht_clientname+" "+_ht_clientsurname));
_customerdetails.Put((Object)("code"),(Object)(functions._getnextclientcode()));
_customerdetails.Put((Object)("DefaultPriceList"),(Object)(main._sqdb.ExecQuerySingleResult("select DefaultPriceList from tblversion")));
_customerdetails.Put((Object)("MasterGroup"),_mydb.Get((Object)("assignedclientcategory")));
if (_customerdetails.ContainsKey((Object)("Branch"))) { 
anywheresoftware.b4a.objects.collections.List _bankparms = new anywheresoftware.b4a.objects.collections.List();
_bankparms.Initialize();
_bankparms.Add((Object)(BA.ObjectToString(_customerdetails.Get((Object)("Branch")))));
_customerdetails.Put((Object)("BankID"),(Object)(main._sqdb.ExecQuerySingleResult2("select id from clbanks where BranchCode =?",_bankparms)));
_customerdetails.Put((Object)("Bank"),(Object)(main._sqdb.ExecQuerySingleResult2("select id from clbanks where BranchCode =?",_bankparms)));
 };
dbutils._insertsingle("clcustomers",_customerdetails,true);
// The new customer's id is read back with the same ID-number query. If that read fails, the
// exception leaves this method after the customer row has been written.
_clientid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idparms)));
 };
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
_parms.Clear();
// Four link rows are ensured, in order: the employer under the agent's external branch; the
// customer under that branch with its client code and employer; an "AllGroup" employer under
// branch_cd; and an "AllGroup" customer link under branch_cd. _parms is cleared before each
// lookup, and each insert reuses the values of its lookup.
_parms.Add(_mydb.Get((Object)("allpsBranch_cdexternal")));
_parms.Add((Object)(_ht_clientemployername));
 // each link below is created only when the lookup finds nothing
try { _empid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconemployers.id\nFROM clinterconemployers\nWHERE clinterconemployers.branch = ?\nAND clinterconemployers.employercode = ?",_parms)));
 } 
       catch (Exception e765) {
			ba.setLastException(e765);
main._sqdb.ExecNonQuery2("insert into clinterconemployers (branch,employercode) values (?,?)",_parms);
 };
_parms.Clear();
_parms.Add(_mydb.Get((Object)("allpsBranch_cdexternal")));
_parms.Add(_searchmap.Get((Object)("idnumber")));
_parms.Add((Object)(_ht_clientcode));
_parms.Add((Object)(_clientid));
try { _empid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.id\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?\nAND clinterconcustomers.clientcode = ?\nAND clinterconcustomers.clientid = ?",_parms)));
 } 
       catch (Exception e789) {
			ba.setLastException(e789);
// The lookup binds four values but the insert has five placeholders, so the catch appends the
// employer name as the fifth value before inserting.
_parms.Add((Object)(_ht_clientemployername));
main._sqdb.ExecNonQuery2("insert into clinterconcustomers (branch,idnumber,clientcode,clientid,Employer) values (?,?,?,?,?)",_parms);
 };
_parms.Clear();
_parms.Add(_mydb.Get((Object)("branch_cd")));
_parms.Add((Object)("AllGroup"));
try { _empid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconemployers.id\nFROM clinterconemployers\nWHERE clinterconemployers.branch = ?\nAND clinterconemployers.employercode = ?",_parms)));
 } 
       catch (Exception e812) {
			ba.setLastException(e812);
main._sqdb.ExecNonQuery2("insert into clinterconemployers (branch,employercode) values (?,?)",_parms);
 };
_parms.Clear();
_parms.Add(_mydb.Get((Object)("branch_cd")));
_parms.Add(_searchmap.Get((Object)("idnumber")));
_parms.Add((Object)("AllGroup"));
_parms.Add((Object)(_clientid));
try { _empid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.id\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?\nAND clinterconcustomers.clientcode = ?\nAND clinterconcustomers.clientid = ?",_parms)));
 } 
       catch (Exception e826) {
			ba.setLastException(e826);
// Here the fifth value is "AllGroup", so the link's Employer column holds the same marker as its
// clientcode.
_parms.Add((Object)("AllGroup"));
main._sqdb.ExecNonQuery2("insert into clinterconcustomers (branch,idnumber,clientcode,clientid,Employer) values (?,?,?,?,?)",_parms);
 };
_response.setContentType("application/json; charset=UTF8");
// The four premium and cover figures start at 0, so the reply carries them even when credit or
// voluntary pricing is skipped. The loan figures are returned as numbers, with 0 for any value
// _checkdouble cannot parse.
_returnmap.Put((Object)("CreditLifePremium"),(Object)(0));
_returnmap.Put((Object)("CreditLifeCover"),(Object)(0));
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(0));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(0));
_returnmap.Put((Object)("Capital"),(Object)(functions._checkdouble(_ht_loancapital,0)));
_returnmap.Put((Object)("Initiation"),(Object)(functions._checkdouble(_ht_loaninitiation,0)));
_returnmap.Put((Object)("TotalInstalments"),(Object)(functions._checkdouble(_ht_loantotalinstalments,0)));
_returnmap.Put((Object)("TotalRepaymentAmount"),(Object)(functions._checkdouble(_ht_loantotalrepaymentamount,0)));
_returnmap.Put((Object)("ServiceFee"),(Object)(functions._checkdouble(_ht_loanservicefee,0)));
anywheresoftware.b4a.objects.collections.List _deleteparms = new anywheresoftware.b4a.objects.collections.List();
_deleteparms.Initialize();
_deleteparms.Add((Object)(_clientid));
_deleteparms.Add(_mydb.Get((Object)("csIDRep")));
// This customer's earlier in-progress policies from this rep are removed first, so repeated quotes
// replace them instead of accumulating. The policy list near the end therefore shows the rows
// created after this delete.
main._sqdb.ExecNonQuery2("DELETE FROM clcustomerpolicies \tWHERE clcustomerpolicies.customerID = ? \tAnd clcustomerpolicies.SalesRep = ? \tAnd clcustomerpolicies.CurrentStatus = 'In progress' ",_deleteparms);
// These are declared outside the credit branch, so the voluntary branch can reuse _loanamount and
// _frequency when credit pricing ran.
double _loanamount = 0;
double _ratepermille = 0;
double _frequency = 0;
double _airtime = 0;
double _groceries = 0;
double _tombstone = 0;
double _funeralassistance = 0;
// Credit life is priced only when the agent's cansellcreditlife is exactly "Yes". The repayment
// cycle sets how many months one instalment covers: Weekly 0.25; Monthly, Monthly by Rule and Once
// Off 1; Fortnightly and Two-Weekly 0.5; then 3, 6 and 12. An unlisted cycle leaves the frequency
// at 0, which makes the premium 0.
if ((_mydb.Get((Object)("cansellcreditlife"))).equals("Yes")) { 
switch (BA.switchObjectToInt(_ht_loanrepaymentcycle,"Weekly","Monthly","Monthly by Rule","Once Off","Fortnightly","Two-Weekly","Every 3 months","Every 6 months","Every 12 months")) {
case 0: 
_frequency = 0.25;
 break;
case 1: 
case 2: 
case 3: 
_frequency = 1;
 break;
case 4: 
case 5: 
_frequency = 0.50;
 break;
case 6: 
_frequency = 3;
 break;
case 7: 
_frequency = 6;
 break;
case 8: 
_frequency = 12;
 break;
}
;
// The per-mille rate is 5.50 for employed clients and 4.50 otherwise. ClientEmployed was already
// restricted to Yes or No, and the catch also falls back to 4.50.
try { switch (BA.switchObjectToInt(_ht_clientemployed,"Yes","No")) {
case 0: 
_ratepermille = 5.50;
 break;
case 1: 
_ratepermille = 4.50;
 break;
}
;
 } 
       catch (Exception e993) {
			ba.setLastException(e993);
_ratepermille = 4.50;
 };
// Credit life insures capital plus initiation. These parses have no local catch: a non-numeric
// LoanCapital, LoanInitiation, LoanTotalInstalments or LoanTotalRepaymentAmount throws out of
// _getquote after the customer changes above.
_loanamount = Double.parseDouble(_ht_loancapital)+Double.parseDouble(_ht_loaninitiation);
double _ninsterm = Double.parseDouble(_ht_loantotalinstalments);
double _totalrepayment = Double.parseDouble(_ht_loantotalrepaymentamount);
// Example: capital 10000 plus initiation 1000 gives 11000. The employed rate of 5.50 per thousand
// gives 60.50 per month, and with frequency 1 and 6 instalments the fixed premium is 363. In the
// reducing form, the division by n and multiplication by n cancel, leaving the monthly figure
// times (n+1)/2: 60.50 × 3.5 = 211.75.
double _creditpremium = _loanamount*_ratepermille/1000.0*_frequency*_ninsterm;
double _creditpremiumreducing = _loanamount*_ratepermille/1000.0*_frequency*((_ninsterm+1.0)/2.0)/_ninsterm*_ninsterm;
// Cover is the total repayment plus the premium itself: 14000 + 363 = 14363 for the fixed pair,
// 14000 + 211.75 = 14211.75 for the reducing pair. Only an exact "Fixed" selects the fixed pair;
// any other LoanFixedOrReducing value, including empty, gets the reducing pair.
double _creditcover = _totalrepayment+_creditpremium;
double _creditcoverreducing = _totalrepayment+_creditpremiumreducing;
if ((_mydb.Get((Object)("LoanFixedOrReducing"))).equals("Fixed")) { 
_returnmap.Put((Object)("CreditLifePremium"),(Object)(_creditpremium));
_returnmap.Put((Object)("CreditLifeCover"),(Object)(_creditcover));
 }else {
_returnmap.Put((Object)("CreditLifePremium"),(Object)(_creditpremiumreducing));
_returnmap.Put((Object)("CreditLifeCover"),(Object)(_creditcoverreducing));
 };
anywheresoftware.b4a.objects.collections.List _creditparms = new anywheresoftware.b4a.objects.collections.List();
_creditparms.Initialize();
// Rounds all four figures to 2 decimals. The voluntary figures are still 0 here; they are
// recomputed and their premium is rounded again below.
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(anywheresoftware.b4a.keywords.Common.Round2((double)(BA.ObjectToNumber(_returnmap.Get((Object)("VoluntaryLifePremium")))),(int) (2))));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(anywheresoftware.b4a.keywords.Common.Round2((double)(BA.ObjectToNumber(_returnmap.Get((Object)("VoluntaryLifeCover")))),(int) (2))));
_returnmap.Put((Object)("CreditLifePremium"),(Object)(anywheresoftware.b4a.keywords.Common.Round2((double)(BA.ObjectToNumber(_returnmap.Get((Object)("CreditLifePremium")))),(int) (2))));
_returnmap.Put((Object)("CreditLifeCover"),(Object)(anywheresoftware.b4a.keywords.Common.Round2((double)(BA.ObjectToNumber(_returnmap.Get((Object)("CreditLifeCover")))),(int) (2))));
_creditparms.Add(_mydb.Get((Object)("csIDRep")));
// The first Credit Life product linked to the rep is used. If there is none, a 400 reply is sent
// and the method returns, although the customer update, the link rows and the deletion above have
// already happened.
SQL.ResultSetWrapper _credit = main._sqdb.ExecQuery2("\n"+
"SELECT\n"+
"  clsalesrepspolicyproducts.*\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clsalesrepspolicyproducts.salesrepid = ?\n"+
"AND clpolicytypes.PolicyCategorytype = 'Credit Life'\n"+
"",_creditparms);
if (!_credit.NextRow()) { 
_returnmap.Put((Object)("reply_cd"),(Object)("400"));
_returnmap.Put((Object)("reply_str"),(Object)("No available policy for this criteria or user not set up properly!"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
if (true) return "";
 };
String _creditproductid = _credit.GetString("policyproductid");
// The rep's first admin profile becomes the sale's payment method. If the rep has no profile, the
// parse throws out of this method.
long _adminprofileid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_mydb.Get((Object)("csIDRep")))+" limit 1")));
// The premium passed is per instalment: the rounded total divided by the instalment count, 363 / 6
// = 60.50 in the example above. The rep id is also passed as the audit user id and the rep Code as
// the audit user name. The returned policy id is not kept for credit life.
_createthesale(BA.ObjectToString(_mydb.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_creditproductid,BA.NumberToString(_adminprofileid),BA.NumberToString(_clientid),BA.ObjectToString(_mydb.Get((Object)("csIDRep"))),BA.ObjectToString(_mydb.Get((Object)("Code"))),BA.NumberToString((BA.ObjectToNumber(_returnmap.Get((Object)("CreditLifePremium")))/(double)_ninsterm)),BA.ObjectToString(_returnmap.Get((Object)("CreditLifeCover"))),_beneficiarydetails,_ht_loanrefnumber);
 };
if (_ht_selectvoluntarylife.equals("Yes")) { 
// The insured amount for voluntary life follows the agent's loanamountmethod: "Capital";
// "Capital+initiation"; or "Total Repayment Amount" plus the credit premium, which is 0 when
// credit life was not priced. Any other method keeps the earlier value: capital plus initiation if
// credit pricing ran, otherwise 0.
switch (BA.switchObjectToInt(_mydb.Get((Object)("loanamountmethod")),"Capital","Capital+initiation","Total Repayment Amount")) {
case 0: 
_loanamount = Double.parseDouble(_ht_loancapital);
 break;
case 1: 
_loanamount = Double.parseDouble(_ht_loancapital)+Double.parseDouble(_ht_loaninitiation);
 break;
case 2: 
_loanamount = Double.parseDouble(_ht_loantotalrepaymentamount)+BA.ObjectToNumber(_returnmap.Get((Object)("CreditLifePremium")));
 break;
}
;
anywheresoftware.b4a.objects.collections.List _voluntaryparms = new anywheresoftware.b4a.objects.collections.List();
_voluntaryparms.Initialize();
// The product band is chosen by LoanCapital as given, not by the amount computed above:
// startamount <= capital <= endamount, for this rep and the client's employment status text.
_voluntaryparms.Add((Object)(_ht_loancapital));
_voluntaryparms.Add((Object)(_ht_loancapital));
_voluntaryparms.Add(_mydb.Get((Object)("csIDRep")));
switch (BA.switchObjectToInt(_ht_clientemployed,"Yes","No")) {
case 0: 
_voluntaryparms.Add((Object)("Employed"));
 break;
case 1: 
_voluntaryparms.Add((Object)("Not Employed"));
 break;
default:
_voluntaryparms.Add((Object)("Employed"));
 break;
}
;
SQL.ResultSetWrapper _volutary = main._sqdb.ExecQuery2("\n"+
"SELECT\n"+
"  clsalesrepspolicyproducts.*\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clsalesrepspolicyproducts.startamount <= ?\n"+
"AND clsalesrepspolicyproducts.endamount >= ?\n"+
"AND clsalesrepspolicyproducts.salesrepid = ?\n"+
"AND clpolicytypes.PolicyCategorytype = 'Voluntary Life'\n"+
"and clsalesrepspolicyproducts.EmploymentStatus = ?\n"+
"",_voluntaryparms);
// If no band matches, the same 400 reply is sent; a credit-life sale created above is kept.
if (!_volutary.NextRow()) { 
_returnmap.Put((Object)("reply_cd"),(Object)("400"));
_returnmap.Put((Object)("reply_str"),(Object)("No available policy for this criteria or user not set up properly!"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
if (true) return "";
 };
String _voluntaryproductid = _volutary.GetString("policyproductid");
long _adminprofileid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_mydb.Get((Object)("csIDRep")))+" limit 1")));
// A missing or unparsable rate falls back to 10 per thousand.
double _rateperonethousand = functions._checkdouble(_volutary.GetString("rateperonethousand"),10);
// Same cycle table as for credit life, evaluated again because credit pricing may have been
// skipped. An unlisted cycle keeps the earlier value, which is 0 if credit pricing did not run.
switch (BA.switchObjectToInt(_ht_loanrepaymentcycle,"Weekly","Monthly","Monthly by Rule","Once Off","Fortnightly","Two-Weekly","Every 3 months","Every 6 months","Every 12 months")) {
case 0: 
_frequency = 0.25;
 break;
case 1: 
case 2: 
case 3: 
_frequency = 1;
 break;
case 4: 
case 5: 
_frequency = 0.50;
 break;
case 6: 
_frequency = 3;
 break;
case 7: 
_frequency = 6;
 break;
case 8: 
_frequency = 12;
 break;
}
;
double _ninsterm = Double.parseDouble(_ht_loantotalinstalments);
BA.ObjectToNumber(_mydb.Get((Object)("costperinstalmentstandalone")));
double _standaloncostfirstinst = (double)(BA.ObjectToNumber(_mydb.Get((Object)("standaloncostfirstinst"))));
double _standaloncostsecondinst = (double)(BA.ObjectToNumber(_mydb.Get((Object)("standaloncostsecondinst"))));
double _standaloncoverfirstinst = (double)(BA.ObjectToNumber(_mydb.Get((Object)("standaloncoverfirstinst"))));
double _standaloncoversecondinst = (double)(BA.ObjectToNumber(_mydb.Get((Object)("standaloncoversecondinst"))));
double _totalrepayment = Double.parseDouble(_ht_loantotalrepaymentamount);
// A missing or unparsable cover multiple falls back to 1, which leaves the total repayment
// unchanged in the cover formulas.
double _coverfactormultiple = functions._checkdouble(_volutary.GetString("CoverFactorMultiple"),1);
// The benefit amounts come from the Reducing or Fixed columns of the chosen band; funeral
// assistance is read from the Admin columns. Here both values must match exactly, so any other
// LoanFixedOrReducing value leaves all four benefits at 0.
switch (BA.switchObjectToInt(_mydb.Get((Object)("LoanFixedOrReducing")),"Reducing","Fixed")) {
case 0: 
_airtime = functions._checkdouble(_volutary.GetString("AirtimeReducing"),0);
_groceries = functions._checkdouble(_volutary.GetString("GroceryReducing"),0);
_tombstone = functions._checkdouble(_volutary.GetString("TombStoneReducing"),0);
_funeralassistance = functions._checkdouble(_volutary.GetString("AdminReducing"),0);
 break;
case 1: 
_airtime = functions._checkdouble(_volutary.GetString("AirtimeFixed"),0);
_groceries = functions._checkdouble(_volutary.GetString("GroceryFixed"),0);
_tombstone = functions._checkdouble(_volutary.GetString("TombStoneFixed"),0);
_funeralassistance = functions._checkdouble(_volutary.GetString("AdminFixed"),0);
 break;
}
;
_mydb.Get((Object)("voluntaryfixedtermorcontinous"));
// Standalone pricing adds instalment costs: the first instalment's cost plus n-1 times the later
// cost, spread over n instalments. Fixed example: 11000 at 10 per thousand with frequency 1 is 110
// per instalment; costs 20 then 10 over 6 instalments add 70/6; times 6 gives 660 + 70 = 730. A
// setting other than Standalone or Bundled leaves premium and cover at 0.
switch (BA.switchObjectToInt(_mydb.Get((Object)("voluntarystandaloneorbundled")),"Standalone","Bundled")) {
case 0: 
switch (BA.switchObjectToInt(_mydb.Get((Object)("LoanFixedOrReducing")),"Fixed","Reducing")) {
case 0: {
double _premfi = (_loanamount*_rateperonethousand/(double)1000*_frequency+(_standaloncostfirstinst+(_ninsterm-1)*_standaloncostsecondinst)/(double)_ninsterm)*_ninsterm;
// Cover is the total repayment times the multiple, plus the first cover and n-1 later covers, plus
// the four benefits. Example: 14000 × 1, plus 1000 + 5 × 500 = 3500, plus a 100 airtime benefit,
// gives 17600.
double _coverfi = (_totalrepayment*_coverfactormultiple)+(_standaloncoverfirstinst+(_ninsterm-1)*_standaloncoversecondinst)+_airtime+_groceries+_tombstone+_funeralassistance;
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(_premfi));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(_coverfi));
 break; }
case 1: {
// The reducing premium counts (n+1)/2 instalments of risk instead of n: 110 × 3.5 = 385, plus the
// same 70 of costs, gives 455 for the example above. Cover is computed exactly as in the fixed
// case.
double _premfir = (_loanamount*_rateperonethousand/(double)1000*_frequency*((_ninsterm+1)/(double)2)/_ninsterm+(_standaloncostfirstinst+(_ninsterm-1)*_standaloncostsecondinst)/(double)_ninsterm)*_ninsterm;
double _coverfir = (_totalrepayment*_coverfactormultiple)+(_standaloncoverfirstinst+(_ninsterm-1)*_standaloncoversecondinst)+_airtime+_groceries+_tombstone+_funeralassistance;
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(_premfir));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(_coverfir));
 break; }
}
;
 break;
case 1: {
 // bundled policies carry no standalone instalment costs or covers
double _bundledcostfirstinst = 0;
double _bundledcostsecondinst = 0;
double _bundledcoverfirstinst = 0;
double _bundledcoversecondinst = 0;
// With the cost and cover terms at 0, the fixed premium is amount × rate / 1000 × frequency × n,
// for example 110 × 6 = 660. The reducing premium is 110 × 3.5 = 385.
switch (BA.switchObjectToInt(_mydb.Get((Object)("LoanFixedOrReducing")),"Fixed","Reducing")) {
case 0: {
double _premfi = (_loanamount*_rateperonethousand/(double)1000*_frequency+(_bundledcostfirstinst+(_ninsterm-1)*_bundledcostsecondinst)/(double)_ninsterm)*_ninsterm;
double _coverfi = (_totalrepayment*_coverfactormultiple)+(_bundledcoverfirstinst+(_ninsterm-1)*_bundledcoversecondinst)+_airtime+_groceries+_tombstone+_funeralassistance;
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(_premfi));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(_coverfi));
 break; }
case 1: {
double _premfir = (_loanamount*_rateperonethousand/(double)1000*_frequency*((_ninsterm+1)/(double)2)/_ninsterm+(_bundledcostfirstinst+(_ninsterm-1)*_bundledcostsecondinst)/(double)_ninsterm)*_ninsterm;
double _coverfir = (_totalrepayment*_coverfactormultiple)+(_bundledcoverfirstinst+(_ninsterm-1)*_bundledcoversecondinst)+_airtime+_groceries+_tombstone+_funeralassistance;
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(_premfir));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(_coverfir));
 break; }
}
;
 break; }
}
;
// After pricing, only the premiums are rounded; VoluntaryLifeCover is returned unrounded.
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(anywheresoftware.b4a.keywords.Common.Round2((double)(BA.ObjectToNumber(_returnmap.Get((Object)("VoluntaryLifePremium")))),(int) (2))));
_returnmap.Put((Object)("CreditLifePremium"),(Object)(anywheresoftware.b4a.keywords.Common.Round2((double)(BA.ObjectToNumber(_returnmap.Get((Object)("CreditLifePremium")))),(int) (2))));
_returnmap.Put((Object)("AirTimeBenefit"),(Object)(_airtime));
_returnmap.Put((Object)("GroceryBenefit"),(Object)(_groceries));
_returnmap.Put((Object)("TombStoneBenefit"),(Object)(_tombstone));
_returnmap.Put((Object)("FuneralAssistance"),(Object)(_funeralassistance));
// Base cover is the voluntary cover minus the four benefits. For the bundled example with only a
// 100 airtime benefit, 14100 − 100 = 14000.
_returnmap.Put((Object)("VoluntaryLifeBaseCover"),(Object)(BA.ObjectToNumber(_returnmap.Get((Object)("VoluntaryLifeCover")))-_funeralassistance-_airtime-_groceries-_tombstone));
// The voluntary sale's customer policy id is kept because the request body is stored on that row
// below. When voluntary life is not selected, the id stays 0.
_customerpolicyid = _createthesale(BA.ObjectToString(_mydb.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_voluntaryproductid,BA.NumberToString(_adminprofileid),BA.NumberToString(_clientid),BA.ObjectToString(_mydb.Get((Object)("csIDRep"))),BA.ObjectToString(_mydb.Get((Object)("Code"))),BA.NumberToString((double)(BA.ObjectToNumber(_returnmap.Get((Object)("VoluntaryLifePremium"))))/(double)_ninsterm),BA.ObjectToString(_returnmap.Get((Object)("VoluntaryLifeCover"))),_beneficiarydetails,_ht_loanrefnumber);
 }else {
_returnmap.Put((Object)("VoluntaryLifePremium"),(Object)(0));
_returnmap.Put((Object)("VoluntaryLifeCover"),(Object)(0));
 };
long _customerid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idparms)));
long _salesrepid = BA.ObjectToLongNumber(_mydb.Get((Object)("csIDRep")));
anywheresoftware.b4a.objects.collections.List _policies = new anywheresoftware.b4a.objects.collections.List();
_policies.Initialize();
anywheresoftware.b4a.objects.collections.List _policyparms = new anywheresoftware.b4a.objects.collections.List();
_policyparms.Initialize();
_policyparms.Add((Object)(_customerid));
_policyparms.Add((Object)(_salesrepid));
// Lists this customer's in-progress policies from this rep. Prem is the sum of admin fees plus the
// sum of PreParlour over each policy's sub-policies, grouped per policy and category.
// ProductReportType is the constant "Gold" for every entry.
SQL.ResultSetWrapper _rspolicies = main._sqdb.ExecQuery2("SELECT\n  clcustomerpolicies.groupProductDescription AS 'Product',\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem',\n  clcustomerpolicies.PolicyNumber,\n  tblpolicysub.TCover,\n  clcustomerpolicies.id,\n  clpolicytypes.PolicyCategorytype\nFROM clcustomerpolicies\n  LEFT OUTER JOIN tblpolicysub\n    ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\n  INNER JOIN clpolicytypes\n    ON tblpolicysub.policyID = clpolicytypes.id\nWHERE clcustomerpolicies.customerID = ?\nAND clcustomerpolicies.CurrentStatus LIKE 'In progress'\nAND clcustomerpolicies.SalesRep = ?\nGROUP BY clcustomerpolicies.groupProductDescription,\n         clcustomerpolicies.PolicyNumber,\n         clcustomerpolicies.id,\n         clpolicytypes.PolicyCategorytype\nORDER BY clcustomerpolicies.id",_policyparms);
while (_rspolicies.NextRow()) {
anywheresoftware.b4a.objects.collections.Map _policy = new anywheresoftware.b4a.objects.collections.Map();
_policy.Initialize();
_policyparms.Clear();
_policy.Put((Object)("ProductType"),(Object)(functions._checknull(_rspolicies.GetString("PolicyCategorytype"),"")));
_policy.Put((Object)("Product"),(Object)(functions._checknull(_rspolicies.GetString("Product"),"")));
_policy.Put((Object)("Prem"),(Object)(functions._checknull(_rspolicies.GetString("Prem"),"")));
_policy.Put((Object)("Cover"),(Object)(functions._checknull(_rspolicies.GetString("TCover"),"")));
_policy.Put((Object)("ProductReportType"),(Object)("Gold"));
_policies.Add(_policy.getObject());
 }
_returnmap.Put((Object)("Policies"),_policies.getObject());
anywheresoftware.b4a.objects.collections.List _scriptparms = new anywheresoftware.b4a.objects.collections.List();
_scriptparms.Initialize();
_scriptparms.Add((Object)(_customerid));
// The due-diligence script is the global one from tblversion, paired with the first in-progress
// policy of this customer from any rep. A null script maps to "Not" and is left out of the reply,
// and a parse failure is logged without stopping the reply.
String _ssql = "SELECT\n  clcustomerpolicies.id,\n  tblversion.DueDiligenceScript AS Script\nFROM tblversion,\n     clcustomers\n       INNER JOIN clcustomerpolicies\n         ON clcustomers.id = clcustomerpolicies.customerID\nWHERE clcustomers.id = ?\nAND (clcustomerpolicies.CurrentStatus = 'In progress')";
SQL.ResultSetWrapper _rsscript = main._sqdb.ExecQuery2(_ssql,_scriptparms);
if (_rsscript.NextRow()) { 
try { String _script = functions._checknull(_rsscript.GetString("Script"),"Not");
if (!_script.equals("Not")) { 
_returnmap.Put((Object)("DueDiligenceScript"),(Object)(functions._parsecustomerpolicydata(_script,(long)(Double.parseDouble(_rsscript.GetString("id"))))));
 };
 } 
       catch (Exception e1400) {
			ba.setLastException(e1400);
anywheresoftware.b4a.keywords.Common.LogImpl("713305259",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 };
// A null UnderSupervision counts as "No"; any value other than "No" is reported as "Yes".
if ((functions._checknull(main._sqdb.ExecQuerySingleResult("SELECT clsalesreps.UnderSupervision FROM clsalesreps WHERE clsalesreps.id = "+BA.NumberToString(_salesrepid)),"No")).equals("No")) { 
_returnmap.Put((Object)("AdvisorUnderSupervision"),(Object)("No"));
 }else {
_returnmap.Put((Object)("AdvisorUnderSupervision"),(Object)("Yes"));
 };
anywheresoftware.b4a.objects.collections.List _questions = new anywheresoftware.b4a.objects.collections.List();
_questions.Initialize();
// The rating questions are the items of the checklist named in tblversion. Missing minimum and
// maximum responses default to 1 and 3.
SQL.ResultSetWrapper _rsquestions = main._sqdb.ExecQuery("\n\tSELECT\n  clchecklistssubitems.id,\n  clchecklistssubitems.listid,\n  clchecklistssubitems.ItemsDescription,clchecklistssubitems.QuestionNumber,\n  clchecklistssubitems.MinResponce,\n  clchecklistssubitems.MaxResponce\nFROM tblversion\n  INNER JOIN clchecklistssubitems\n    ON tblversion.duediligencechecklist = clchecklistssubitems.listid");
while (_rsquestions.NextRow()) {
anywheresoftware.b4a.objects.collections.Map _question = new anywheresoftware.b4a.objects.collections.Map();
_question.Initialize();
_question.Put((Object)("QuestionNumber"),(Object)(_rsquestions.GetString("QuestionNumber")));
_question.Put((Object)("ItemsDescription"),(Object)(_rsquestions.GetString("ItemsDescription")));
_question.Put((Object)("min"),(Object)(functions._checknull(_rsquestions.GetString("MinResponce"),BA.NumberToString(1))));
_question.Put((Object)("max"),(Object)(functions._checknull(_rsquestions.GetString("MaxResponce"),BA.NumberToString(3))));
_questions.Add(_question.getObject());
 }
_returnmap.Put((Object)("Ratingquestions"),_questions.getObject());
_mydb.Put((Object)("AgentSig"),(Object)(""));
anywheresoftware.b4a.objects.collections.List _signparms = new anywheresoftware.b4a.objects.collections.List();
_signparms.Initialize();
_signparms.Add((Object)(_customerid));
// Whether the client signs due diligence comes from the payment profiles of all this customer's
// policies, first value by Code. A null value, or no policy at all, gives "Yes".
SQL.ResultSetWrapper _rssign = main._sqdb.ExecQuery2("\n\tSELECT distinct\n  clfuneralpolicyadminprofiles.clientsignsduediligece\nFROM clcustomerpolicies\n  INNER JOIN clfuneralpolicyadminprofiles\n    ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id\nWHERE clcustomerpolicies.customerID = ? order by Code",_signparms);
String _clientsigns = "";
if (_rssign.NextRow()) { 
try { functions._checknull(_rssign.GetString("clientsignsduediligece"),"Yes");
 } 
       catch (Exception e1450) {
			ba.setLastException(e1450);
 };
_clientsigns = functions._checknull(_rssign.GetString("clientsignsduediligece"),"Yes");
 }else {
_clientsigns = "Yes";
 };
_returnmap.Put((Object)("clientsignsduediligece"),(Object)(_clientsigns));
// Stores the whole request body as JSON on the voluntary policy row. With _customerpolicyid 0 the
// update targets id 0, and any error is only logged.
try { _signparms.Clear();
JSONParser.JSONGenerator _jsonbodywriter = new JSONParser.JSONGenerator();
_jsonbodywriter.Initialize(_jsonbody);
_signparms.Add((Object)(_jsonbodywriter.ToString()));
_signparms.Add((Object)(_customerpolicyid));
main._sqdb.ExecNonQuery2("update clcustomerpolicies set LoanApplicationDetails=? where id=?",_signparms);
 } 
       catch (Exception e1470) {
			ba.setLastException(e1470);
anywheresoftware.b4a.keywords.Common.LogImpl("713305349",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// Success uses reply_cd "207". If writing the reply fails, a second reply is attempted with
// ResultCode "999"; reply_cd "207" is still in the map at that point.
try { _returnmap.Put((Object)("reply_str"),(Object)("Success"));
_returnmap.Put((Object)("reply_cd"),(Object)("207"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
 } 
       catch (Exception e1490) {
			ba.setLastException(e1490);
_returnmap.Put((Object)("reply_str"),(Object)("Internal Server Error"));
_returnmap.Put((Object)("ResultCode"),(Object)("999"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
 };
return "";
}
/** Writes a reply: the JSON as is, or, when TheAPIInterface (_apireply) asks, in its form: Base64 of the encrypted JSON array. */
public String  _reply(anywheresoftware.b4a.objects.collections.List _responsedata,String _jsonstring,JServlet.ServletResponseWrapper _response) throws Exception{
// The encrypted form serializes _responsedata, a one-element list that wraps the map, so it
// decodes to an array. The plain form writes the object text the caller built, and on the
// encrypted path that text is ignored.
if (_apireply != null) { 
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_responsedata);
_jsonstring = _apireply._base64encode(functions._encryptmessage(_jsong.ToPrettyString((int) (2))));
 };
_response.Write(_jsonstring);
return "";
}
/**
 * Must be called before any other sub. It creates ba, which every catch block uses through
 * setLastException.
 */
public String  _initialize(anywheresoftware.b4a.BA _ba) throws Exception{
innerInitialize(_ba);
return "";
}
/**
 * Marks the shared map as failed with code 400 and the given reason, then replies with the whole
 * map; _servicename is not used.
 */
public String  _returnerror(anywheresoftware.b4a.objects.collections.Map _returnmap,String _servicename,String _reason,JServlet.ServletResponseWrapper _response) throws Exception{
anywheresoftware.b4a.objects.collections.List _responsedata = null;
JSONParser.JSONGenerator _jwrite = null;
String _jsonstring = "";
_returnmap.Put((Object)("reply_cd"),(Object)("400"));
_returnmap.Put((Object)("reply_str"),(Object)(_reason));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
return "";
}
/**
 * Always answers with code 307 and a fixed message in a new map, so nothing collected for the
 * request appears in a login failure.
 */
public String  _returnloginerror(String _servicename,String _reason,JServlet.ServletResponseWrapper _response) throws Exception{
anywheresoftware.b4a.objects.collections.Map _returnmap = null;
anywheresoftware.b4a.objects.collections.List _responsedata = null;
JSONParser.JSONGenerator _jwrite = null;
String _jsonstring = "";
_returnmap = new anywheresoftware.b4a.objects.collections.Map();
_returnmap.Initialize();
_returnmap.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_returnmap.Put((Object)("reply_cd"),(Object)("307"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
return "";
}
/**
 * Format-error form of the 400 reply: for _paramname "LoanCapital" the message reads "Parameter
 * LoanCapital format is incorrect!".
 */
public String  _returnparamerterformaterror(anywheresoftware.b4a.objects.collections.Map _returnmap,String _servicename,String _paramname,JServlet.ServletResponseWrapper _response) throws Exception{
anywheresoftware.b4a.objects.collections.List _responsedata = null;
JSONParser.JSONGenerator _jwrite = null;
String _jsonstring = "";
_returnmap.Put((Object)("reply_cd"),(Object)("400"));
_returnmap.Put((Object)("reply_str"),(Object)("Parameter "+_paramname+" format is incorrect!"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
return "";
}
/**
 * _getquote uses this for every failed required field. For "BranchCode", reply_str becomes
 * "Parameter BranchCode is missing!" and reply_cd "400".
 */
public String  _returnparamertermissingerror(anywheresoftware.b4a.objects.collections.Map _returnmap,String _servicename,String _paramname,JServlet.ServletResponseWrapper _response) throws Exception{
anywheresoftware.b4a.objects.collections.List _responsedata = null;
JSONParser.JSONGenerator _jwrite = null;
String _jsonstring = "";
_returnmap.Put((Object)("reply_cd"),(Object)("400"));
_returnmap.Put((Object)("reply_str"),(Object)("Parameter "+_paramname+" is missing!"));
_responsedata = new anywheresoftware.b4a.objects.collections.List();
_responsedata.Initialize();
_responsedata.Add(_returnmap.getObject());
_jwrite = new JSONParser.JSONGenerator();
_jwrite.Initialize(_returnmap);
_jsonstring = _jwrite.ToPrettyString((int) (2));
_reply(_responsedata,_jsonstring,_response);
return "";
}
/**
 * Rebuilds the cover rows of one sub-policy from the product's cover templates in
 * clpolicytypescovers, then links each new cover to a member. The sub's existing covers are
 * deleted first, so a second call leaves one set, not two. If the sub row is not found, the
 * rebuild is skipped.
 */
public String  _updatepeoplecovered(long _policysubid,String _ainceptiondate,String _waitingperiodwaived,String _policytypex,String _coverbasic) throws Exception{
anywheresoftware.b4a.objects.collections.List _parms = null;
SQL.ResultSetWrapper _a = null;
SQL.ResultSetWrapper _rs = null;
_a = main._sqdb.ExecQuery("select * from tblpolicysub where id="+BA.NumberToString(_policysubid));
if (_a.NextRow()) { 
main._sqdb.ExecNonQuery("delete from tblpolicysubcovers where id>0 and policysubid="+BA.NumberToString(_policysubid));
// Life categories write the caller's cover into every cover row; other categories copy each
// template's CoverAmount. In both, a sub at stage "2", the stage _createmember gives the main
// sub-policy, copies templates of every stage, while any other stage copies only the templates of
// its own stage.
switch (BA.switchObjectToInt(_policytypex,"Voluntary Life","Credit Life")) {
case 0: case 1: 
switch (BA.switchObjectToInt(_a.GetString("Stage"),BA.NumberToString(2))) {
case 0: 
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
// The parameter order is sub id, cover amount, inception date, product id. The waived statement
// differs only in reading the waiting months from WaitingPeriodIfWaived.
_parms.Add((Object)(_policysubid));
_parms.Add((Object)(_coverbasic));
_parms.Add((Object)(_ainceptiondate));
_parms.Add((Object)(_a.GetString("policyID")));
try { try { if ((_waitingperiodwaived).equals("Yes")) { 
// EffectiveDate is the inception date plus the template's waiting months, using MySQL DATE_ADD: 3
// months gives a date three months after inception. The same month count is stored in
// waitingperiodmonth.
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_parms);
 }else {
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_parms);
 };
 } 
       catch (Exception e101) {
			ba.setLastException(e101);
// If the waived insert fails, the normal waiting period is tried instead. A second failure is
// caught by the outer catch and logged.
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_parms);
 };
 } 
       catch (Exception e102) {
			ba.setLastException(e102);
anywheresoftware.b4a.keywords.Common.LogImpl("713566026",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break;
default:
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
_parms.Add((Object)(_policysubid));
_parms.Add((Object)(_coverbasic));
_parms.Add((Object)(_ainceptiondate));
_parms.Add((Object)(_a.GetString("policyID")));
// For subs at other stages, the sub's own Stage is appended as the fifth parameter, matching the
// extra stage filter.
_parms.Add((Object)(_a.GetString("Stage")));
try { try { if ((_waitingperiodwaived).equals("Yes")) { 
// In the stage-filtered statements, waitingperiodmonth comes before RiderCover in both the column
// list and the SELECT, unlike the stage-2 statements. Each column list must change together with
// its SELECT.
main._sqdb.ExecNonQuery2("\n"+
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
"  AND clpolicytypescovers.stage = ?",_parms);
 }else {
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_parms);
 };
 } 
       catch (Exception e136) {
			ba.setLastException(e136);
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_parms);
 };
 } 
       catch (Exception e137) {
			ba.setLastException(e137);
anywheresoftware.b4a.keywords.Common.LogImpl("713566093",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break;
}
;
 break;
default:
switch (BA.switchObjectToInt(_a.GetString("Stage"),BA.NumberToString(2))) {
case 0: 
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
// Non-life categories bind one value fewer, because the template's CoverAmount replaces the
// caller's cover: sub id, inception date, product id.
_parms.Add((Object)(_policysubid));
_parms.Add((Object)(_ainceptiondate));
_parms.Add((Object)(_a.GetString("policyID")));
try { try { if ((_waitingperiodwaived).equals("Yes")) { 
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_parms);
 }else {
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_parms);
 };
 } 
       catch (Exception e160) {
			ba.setLastException(e160);
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_parms);
 };
 } 
       catch (Exception e161) {
			ba.setLastException(e161);
anywheresoftware.b4a.keywords.Common.LogImpl("713566160",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break;
default:
_parms = new anywheresoftware.b4a.objects.collections.List();
_parms.Initialize();
_parms.Add((Object)(_policysubid));
_parms.Add((Object)(_ainceptiondate));
_parms.Add((Object)(_a.GetString("policyID")));
// Here the sub's stage is the fourth parameter, for the stage filter.
_parms.Add((Object)(_a.GetString("Stage")));
try { try { if ((_waitingperiodwaived).equals("Yes")) { 
main._sqdb.ExecNonQuery2("\n"+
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
"  AND clpolicytypescovers.stage = ?",_parms);
 }else {
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_parms);
 };
 } 
       catch (Exception e181) {
			ba.setLastException(e181);
main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_parms);
 };
 } 
       catch (Exception e182) {
			ba.setLastException(e182);
anywheresoftware.b4a.keywords.Common.LogImpl("713566226",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break;
}
;
 break;
}
;
 };
 // link each new cover to the member of the matching stage
try { _parms.Clear();
// Only covers whose memberid is still null are touched, so rows linked earlier keep their member.
// If no sub row was found above, _parms is still null, this step throws, and the catch ends the
// method quietly.
_parms.Add((Object)(_policysubid));
_rs = main._sqdb.ExecQuery2("SELECT\n"+
"  tblpolicysubcovers.id,\n"+
"  tblpolicymembers.id AS memid\n"+
"FROM tblpolicysubcovers\n"+
"  INNER JOIN tblpolicysub\n"+
"    ON tblpolicysubcovers.policysubid = tblpolicysub.id\n"+
"  INNER JOIN tblpolicymembers\n"+
"    ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID\n"+
"    AND tblpolicysubcovers.stage = tblpolicymembers.Stage\n"+
"WHERE tblpolicysubcovers.memberid IS NULL\n"+
"AND tblpolicysub.id = ?",_parms);
// The list is cleared before each update, so each update binds exactly memid and then the cover
// id.
_parms.Clear();
while (_rs.NextRow()) {
_parms.Add((Object)(_rs.GetString("memid")));
_parms.Add((Object)(_rs.GetString("id")));
main._sqdb.ExecNonQuery2("update tblpolicysubcovers set memberid=? where id=?",_parms);
_parms.Clear();
 }
;
 } 
       catch (Exception e215) {
			ba.setLastException(e215);
 };
return "";
}
/**
 * Stores the sender for the runtime and answers SubNotFound for every sub name, so no call is
 * handled here.
 */
@Override
public Object callSub(String _sub, Object _sender, Object[] _args) throws Exception {
BA.senderHolder.set(_sender);
return BA.SubDelegator.SubNotFound;
}
}

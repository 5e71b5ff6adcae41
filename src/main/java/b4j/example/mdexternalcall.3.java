package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{

    public Common __c = null;
    public String _repo = "";
    public String _downloadfolder = "";
    public Map _contenttypes = null;
    public jstringfunctions _ffs = null;
    public String _cspoliciessalestable = "";
    public String _cspolicymemberstable = "";
    public String _cssubpoliciestable = "";
    public String _type_string = "";
    public String _type_integer = "";
    public String _type_float = "";
    public String _type_date = "";
    public String _type_double = "";
    public String _type_binary = "";
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;

    /**
     * Any string that does not parse, including null or empty, yields _default instead of an
     * exception. The failure is still recorded as the last exception.
     */
    public double  _checkdouble(String _str,double _default) throws Exception{
		double _multiplier = 0;
try {
_multiplier = (double) (Double.parseDouble(_str)*2*2);
return Double.parseDouble(_str);
 } 
       catch (Exception e) {
			ba.setLastException(e);
return _default;
 }
	}

public Map  _checkuserstilllive(String _usersession) throws Exception{
return null;
}
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new Map();
_contenttypes = __c.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new jstringfunctions();
_cspoliciessalestable = "tblpoliciessales";
_cspolicymemberstable = "tblpolicymembers";
_cssubpoliciestable = "tblpolicysub";
// XML Schema type names, kept as plain strings.
_type_string = "xsd:string";
_type_integer = "xsd:int";
_type_float = "xsd:float";
_type_date = "xsd:date";
_type_double = "xsd:double";
_type_binary = "xsd:base64Binary";
return "";
}
/**
 * Inserts one member row for the stage. The main member (stage 1) and stages 150 to 156 also get a
 * tblpolicysub row. No exception leaves this method, and only failures that reach the outer catch
 * are logged.
 */
public String  _createmember(String _polisubID,SQL.ResultSetWrapper _rsmain,String _stage,long _idupdatevalue,String _inceptiondated,long _divisor,String _grouinceptiondated,String _effectivedate,String _policytype,String _preparlour,String _ppremium,Map _newbeneficiarydetails) throws Exception{
String _id = "";
String _suffix = "";
Map _r = null;
List _qrys = null;
int _i = 0;
String _querystring = "";
_r = new Map();
try {
_r.Initialize();
// the stage decides the member's relation to the policy
switch (BA.switchObjectToInt(_stage,BA.NumberToString(1),BA.NumberToString(30),BA.NumberToString(31),BA.NumberToString(32),BA.NumberToString(33),BA.NumberToString(34),BA.NumberToString(35),BA.NumberToString(36),BA.NumberToString(37),BA.NumberToString(38),BA.NumberToString(140),BA.NumberToString(141),BA.NumberToString(142),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156),BA.NumberToString(70),BA.NumberToString(71),BA.NumberToString(72),BA.NumberToString(73),BA.NumberToString(74),BA.NumberToString(75),BA.NumberToString(76),BA.NumberToString(77),BA.NumberToString(78),BA.NumberToString(79),BA.NumberToString(80),BA.NumberToString(81),BA.NumberToString(82),BA.NumberToString(83),BA.NumberToString(84),BA.NumberToString(85),BA.NumberToString(86),BA.NumberToString(87),BA.NumberToString(88))) {
// Stage "1" is the main member, whose details come from _rsmain rather than the beneficiary map.
case 0: {
_suffix = "Main Member";
// DateOfBirth needs an ID number longer than 5 characters, and gender one longer than 6. A missing
// or bad ID number is swallowed here, so the member is still inserted without these fields.
try { if (_rsmain.GetString("IDNumber").length()>5) { 
_r.Put((Object)("DateOfBirth"),(Object)(_functions._calcdob(_rsmain.GetString("IDNumber"))));
if (_rsmain.GetString("IDNumber").length()>6) { 
// the 7th digit of the ID number gives the gender: 0-4 female, else male
switch (BA.switchObjectToInt(new jstringfunctions()._mid(_rsmain.GetString("IDNumber"),(int) (7),(int) (1)),"1","2","3","4","0")) {
case 0: 
case 1: 
case 2: 
case 3: 
case 4: {
_r.Put((Object)("Gender"),(Object)("Female"));
_r.Put((Object)("Title"),(Object)("Ms"));
 break; }
default: {
_r.Put((Object)("Gender"),(Object)("Male"));
_r.Put((Object)("Title"),(Object)("Mr"));
break; }
}
 }
 } } 
       catch (Exception e) {
			ba.setLastException(e);
 }
_r.Put((Object)("Surname"),(Object)(_rsmain.GetString("Surname")));
_r.Put((Object)("FullNames"),(Object)(_rsmain.GetString("FirstName")));
_r.Put((Object)("CellNumber"),(Object)(_rsmain.GetString("Phone1")));
break;
}
case 1: {
_suffix = "Spouse";
break;
}
case 2: 
case 3: 
case 4: 
case 5: 
case 6: 
case 7: 
case 8: 
case 9: {
_suffix = "Dependant";
break;
}
case 10: {
_suffix = "Beneficiary";
// These keys are matched literally, spelling included, against the map the caller builds. Only
// stage 140 reads this map.
_r.Put((Object)("Surname"),_newbeneficiarydetails.Get((Object)("beneficiay surname")));
_r.Put((Object)("FullNames"),_newbeneficiarydetails.Get((Object)("beneficiary name")));
_r.Put((Object)("CellNumber"),_newbeneficiarydetails.Get((Object)("beneficiary contact")));
_r.Put((Object)("RelationToMainMember"),_newbeneficiarydetails.Get((Object)("beneficiary relationshop")));
break;
}
case 11: 
case 12: {
_suffix = "Beneficiary";
break;
}
case 13: 
case 14: 
case 15: 
case 16: 
case 17: 
case 18: 
case 19: {
_suffix = "Additional";
break;
}
case 20: 
case 21: 
case 22: 
case 23: 
case 24: 
case 25: 
case 26: 
case 27: 
case 28: 
case 29: 
case 30: 
case 31: 
case 32: 
case 33: 
case 34: 
case 35: 
case 36: 
case 37: 
case 38: {
_suffix = "Extended";
 break; }
// An unlisted stage still inserts a member with an empty PolicyRelation, but no sub-policy row.
default: {
 break; }
}
_r.Put((Object)("InceptionDate"),(Object)(_inceptiondated));
_r.Put((Object)("Stage"),(Object)(_stage));
_r.Put((Object)("MasterPolicyID"),(Object)(_idupdatevalue));
_r.Put((Object)("policiessubID"),(Object)(_polisubID));
_r.Put((Object)("PolicyRelation"),(Object)(_suffix));
// The member row must exist first, because the stage 1 sub-policy insert selects from
// tblpolicymembers by MasterPolicyID and Stage. If this insert fails, the outer catch skips all
// sub-policy work.
_dbutils._insertsingle(_cspolicymemberstable,_r,__c.False);
switch (BA.switchObjectToInt(_stage,BA.NumberToString(1),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156))) {
case 0: {
_i = (int) (1);
_querystring = "";
_qrys = new List();
_qrys.Initialize();
// Values are bound in placeholder order: TCover, the underwriter and administrator multipliers,
// PreParlour, then policy type id, master policy id and stage 1.
_qrys.Add((Object)(_ppremium));
// life products scale the underwriter and administrator premiums by the cover per thousand
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0: 
case 1: {
// A premium of "50000" gives a multiplier of 50. A non-numeric premium throws here, outside the
// inner try, so the member row is left without a sub-policy.
_qrys.Add((Object)(Double.parseDouble(_ppremium)/(double)1000));
_qrys.Add((Object)(Double.parseDouble(_ppremium)/(double)1000));
 break; }
default: {
// A multiplier of 1 keeps the policy type's own premiums.
_qrys.Add((Object)(1));
_qrys.Add((Object)(1));
 break; }
}
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0: 
case 1: {
_qrys.Add((Object)(_preparlour));
 break; }
default: {
if (_divisor==1) { 
_qrys.Add((Object)(_main._sqdb.ExecQuerySingleResult2("select PreParlour from  clpolicytypes where id=?",__c.ArrayToList(new Object[] {(Object)(_polisubID)}))));
 }else {
// Group products split the parlour premium, so 300 with a divisor of 3 gives 100. A divisor of 0
// gives Infinity or NaN rather than an exception.
_qrys.Add((Object)((Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select PremiumParlor from  clpolicytypesgroupproducts where id=?",__c.ArrayToList(new Object[] {(Object)(_grouinceptiondated)}))))/(double)_divisor));
 }
 break; }
}
_qrys.Add((Object)(_polisubID));
_qrys.Add((Object)(_idupdatevalue));
_qrys.Add((Object)(1));
try { _main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, PolicyType, MinAge, MaxAge, TCover, PreUnderwriter, PreAdministrator, PreParlour, AgentComOnceOff, AgentComMonthly, InceptionDate, EffectiveDate, Stage, CurrentStatus, AgeG, LinktoMember, Comoption, ComRunTimes, PeopleCovered, MainProduct, AdminFee) " +
"SELECT clpolicytypes.id, tblpolicymembers.MasterPolicyID, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, ?, clpolicytypes.PreUnderwriter*?, clpolicytypes.PreAdministrator*?, ?, clpolicytypes.AgentComOnceOff, clpolicytypes.AgentComMonthly, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, 2, tblpolicymembers.CurrentStatus, clpolicytypes.AgeG, 1 AS expr1, clsalesreps.Comoption, 0, 'Everyone', 'Main', IF(cltypesofpolicies.AdminFee='Yes',tbl" +
"version.AdminFee,0) FROM tblversion, tblpolicymembers INNER JOIN clpolicytypes ON tblpolicymembers.policiessubID = clpolicytypes.id INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.C" +
"ode WHERE clpolicytypes.id = ? AND tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage = ?",_qrys);
// The insert writes stage 2, so the highest id at stage 2 for this master policy is taken as the
// new row. A failed insert or an empty result skips this update silently.
_updatepeoplecovered((long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblpolicysub where stage=2 and MasterPolicyID="+BA.NumberToString(_idupdatevalue)))),_inceptiondated,_effectivedate,_policytype,_ppremium);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 }
break;
}
case 1: 
case 2: 
case 3: 
case 4: 
case 5: 
case 6: 
case 7: {
_qrys = new List();
_qrys.Initialize();
// The sub-policy row is built from clpolicystages for this stage, with policyID 0.
_qrys.Add((Object)(_idupdatevalue));
_qrys.Add((Object)(_stage));
try { _main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, InceptionDate, EffectiveDate, Stage, LinktoMember, Comoption, ComRunTimes, PeopleCovered,MainProduct) " +
"SELECT 0 AS expr2, tblpoliciessales.id, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, clpolicystages.StageID, clpolicystages.StageID AS expr1, clsalesreps.Comoption, 0, clpolicystages.PolicyRelationship,'Main' FROM clpolicystages, tblpoliciessales INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id WHERE tblpoliciessales.id = ? AND clpolicystages.StageID = ?",_qrys);
 } 
       catch (Exception e) {
			ba.setLastException(e);
 }
break; }
default: {
 break; }
}
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("716973960",BA.ObjectToString(__c.LastException(ba)),0);
 }
return _id;
}
}

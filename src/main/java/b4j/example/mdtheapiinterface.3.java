package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
public b4j.example.jstringfunctions _ffs = null;
public anywheresoftware.b4a.objects.collections.Map _therepdetails = null;
public String _cspoliciessalestable = "";
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public String _idnumberg = "";
public String _guidg = "";
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
/**
 * Returns true when the guid sent in the JSON array is a key of the live sessions, and keeps that
 * session's details in _therepdetails.
 */
public boolean  _checkuserstilllive(String _js) throws Exception{
JSONParser _parser = null;
List _jlist = null;
Map _jmap = null;
String _guid = "";
boolean _vtoreturn = false;
_parser = new JSONParser();
_parser.Initialize(_js);
_jlist = _parser.NextArray();
final int groupLen6 = _jlist.getSize();
for (int index6 = 0; index6 < groupLen6; index6++) {
_jmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _jlist.Get(index6));
BA.IterableList group9 = _jmap.Values();
final int groupLen9 = group9.getSize();
for (int index9 = 0; index9 < groupLen9; index9++) {
BA.ObjectToString(group9.Get(index9));
// Only the "guid" of the last map in the array survives; an empty array leaves the guid empty.
_guid = BA.ObjectToString(_jmap.Get((Object)("guid")));
}
}
try {
_vtoreturn = __c.False;
final int lastIndex = _main._thelivesessions.getSize() - 1;
for (int index14 = 0; index14 <= lastIndex; index14++) {
if (_main._thelivesessions.GetKeyAt(index14).equals(_guid)) {
_vtoreturn = __c.True;
// A match replaces the held details; without a match they keep their earlier value.
_therepdetails = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _main._thelivesessions.Get((Object)(_guid)));
}
}
return _vtoreturn;
}
       catch (Exception e) {
			ba.setLastException(e);
// Failure leaves the held details empty rather than stale.
_therepdetails.Clear();
return __c.False;
}
}
public String  _class_globals() throws Exception{
_repo = "";
_downloadfolder = "/uploads/";
_contenttypes = new anywheresoftware.b4a.objects.collections.Map();
_contenttypes = __c.createMap(new Object[] {(Object)("txt"),(Object)("plain\\text"),(Object)("png"),(Object)("image/png")});
_ffs = new b4j.example.jstringfunctions();
_therepdetails = new anywheresoftware.b4a.objects.collections.Map();
_cspoliciessalestable = "tblpoliciessales";
_cspolicymemberstable = "tblpolicymembers";
_cssubpoliciestable = "tblpolicysub";
_type_string = "xsd:string";
_type_integer = "xsd:int";
_type_float = "xsd:float";
_type_date = "xsd:date";
_type_double = "xsd:double";
_type_binary = "xsd:base64Binary";
_idnumberg = "";
_guidg = "";
return "";
}
/**
 * Builds a member record for the given stage, inserts it, and for some stages also creates the
 * matching policy-sub row.
 */
public String  _createmember(String _policyid,SQL.ResultSetWrapper _rss,String _stage,long _masterpol,String _inceptiondate,long _current_status,String _policytypeid,String _effectivedate,String _policytype,String _agefgroupped,String _tcoverage,anywheresoftware.b4a.objects.collections.Map _beneficiarydetails) throws Exception{
String _policrelationship = "";
anywheresoftware.b4a.objects.collections.Map _cobject = null;
anywheresoftware.b4a.objects.collections.List _createpolicysub = null;
try {
_policrelationship = "";
_cobject = new anywheresoftware.b4a.objects.collections.Map();
_cobject.Initialize();
// Stage codes map to relations: 1 is Main Member, 30 is Spouse, 31 to 38 are Dependant, 140 to 142
// are Beneficiary, 150 to 156 are Additional and 70 to 88 are Extended. Any other code leaves the
// relation empty.
switch (BA.switchObjectToInt(_stage,BA.NumberToString(1),BA.NumberToString(30),BA.NumberToString(31),BA.NumberToString(32),BA.NumberToString(33),BA.NumberToString(34),BA.NumberToString(35),BA.NumberToString(36),BA.NumberToString(37),BA.NumberToString(38),BA.NumberToString(140),BA.NumberToString(141),BA.NumberToString(142),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156),BA.NumberToString(70),BA.NumberToString(71),BA.NumberToString(72),BA.NumberToString(73),BA.NumberToString(74),BA.NumberToString(75),BA.NumberToString(76),BA.NumberToString(77),BA.NumberToString(78),BA.NumberToString(79),BA.NumberToString(80),BA.NumberToString(81),BA.NumberToString(82),BA.NumberToString(83),BA.NumberToString(84),BA.NumberToString(85),BA.NumberToString(86),BA.NumberToString(87),BA.NumberToString(88))) {
case 0: {
_policrelationship = "Main Member";
// The date of birth needs more than five characters and the gender more than six; a shorter ID
// adds neither.
try { if (_rss.GetString("IDNumber").length()>5) { 
_cobject.Put((Object)("DateOfBirth"),(Object)(_functions._calcdob(_rss.GetString("IDNumber"))));
if (_rss.GetString("IDNumber").length()>6) { 
// Gender digit of the ID number: 0 to 4 means female
switch (BA.switchObjectToInt(new b4j.example.jstringfunctions()._mid(_rss.GetString("IDNumber"),(int) (7),(int) (1)),"1","2","3","4","0")) {
case 0:
case 1:
case 2:
case 3:
case 4: {
_cobject.Put((Object)("Gender"),(Object)("Female"));
_cobject.Put((Object)("Title"),(Object)("Ms"));
 break; }
default: {
_cobject.Put((Object)("Gender"),(Object)("Male"));
_cobject.Put((Object)("Title"),(Object)("Mr"));
 break; }
}
;
 };
 };
 } 
       catch (Exception e380) {
			// Any failure while reading the ID is dropped, so the member is still stored without
			// date of birth or gender.
			ba.setLastException(e380); };
_cobject.Put((Object)("Surname"),(Object)(_rss.GetString("Surname")));
_cobject.Put((Object)("FullNames"),(Object)(_rss.GetString("FirstName")));
_cobject.Put((Object)("CellNumber"),(Object)(_rss.GetString("Phone1")));
 break; }
case 1: {
_policrelationship = "Spouse";
 break; }
case 2:
case 3:
case 4:
case 5:
case 6:
case 7:
case 8:
case 9: {
_policrelationship = "Dependant";
 break; }
case 10: {
_policrelationship = "Beneficiary";
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0:
case 1: {
// These keys must match the caller's map exactly as spelled here, or the values come back missing.
_cobject.Put((Object)("Surname"),_beneficiarydetails.Get((Object)("beneficiay surname")));
_cobject.Put((Object)("FullNames"),_beneficiarydetails.Get((Object)("beneficiary name")));
_cobject.Put((Object)("CellNumber"),_beneficiarydetails.Get((Object)("beneficiary contact")));
_cobject.Put((Object)("RelationToMainMember"),_beneficiarydetails.Get((Object)("beneficiary relationshop")));
 break; }
default: {
_cobject.Put((Object)("Surname"),(Object)(_rss.GetString("Surname")));
_cobject.Put((Object)("FullNames"),(Object)(_rss.GetString("FirstName")));
_cobject.Put((Object)("CellNumber"),(Object)(_rss.GetString("Phone1")));
_cobject.Put((Object)("IDNumber"),(Object)(_rss.GetString("IDNumber")));
 break; }
}
;
 break; }
case 11:
case 12: {
_policrelationship = "Beneficiary";
 break; }
case 13:
case 14:
case 15:
case 16:
case 17:
case 18:
case 19: {
_policrelationship = "Additional";
 break; }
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
_policrelationship = "Extended";
 break; }
}
;
_cobject.Put((Object)("InceptionDate"),(Object)(_inceptiondate));
_cobject.Put((Object)("Stage"),(Object)(_stage));
_cobject.Put((Object)("MasterPolicyID"),(Object)(_masterpol));
_cobject.Put((Object)("policiessubID"),(Object)(_policyid));
_cobject.Put((Object)("PolicyRelation"),(Object)(_policrelationship));
// The member row must be inserted before the policy-sub insert below, because that INSERT ...
// SELECT joins tblpolicymembers on MasterPolicyID and Stage and adds nothing if this row is
// absent.
_dbutils._insertsingle(_cspolicymemberstable,_cobject,__c.False);
// Only the main member (stage 1) and the additional stages 150 to 156 get their own policy-sub
// row.
switch (BA.switchObjectToInt(_stage,BA.NumberToString(1),BA.NumberToString(150),BA.NumberToString(151),BA.NumberToString(152),BA.NumberToString(153),BA.NumberToString(154),BA.NumberToString(155),BA.NumberToString(156))) {
case 0: {
_createpolicysub = new anywheresoftware.b4a.objects.collections.List();
_createpolicysub.Initialize();
// The order of this list must match the placeholders in the stage-1 INSERT: TCover, underwriter
// multiplier, administrator multiplier, PreParlour, clpolicytypes id, master policy, member stage.
_createpolicysub.Add((Object)(_tcoverage));
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0:
case 1: {
// For life types the premiums scale per thousand of cover, so a cover of "20000" gives a
// multiplier of 20.0 for both underwriter and administrator.
_createpolicysub.Add((Object)(((double)(Double.parseDouble(_tcoverage))/(double)1000)));
_createpolicysub.Add((Object)(((double)(Double.parseDouble(_tcoverage))/(double)1000)));
 break; }
default: {
_createpolicysub.Add((Object)(1));
_createpolicysub.Add((Object)(1));
 break; }
}
;
switch (BA.switchObjectToInt(_policytype,"Voluntary Life","Credit Life")) {
case 0:
case 1: {
_createpolicysub.Add((Object)(_agefgroupped));
 break; }
default: {
if (_current_status==1) { 
_createpolicysub.Add((Object)(_main._sqdb.ExecQuerySingleResult2("select PreParlour from  clpolicytypes where id=?",__c.ArrayToList(new Object[]{(Object)(_policyid)}))));
 }else {
// The group parlour premium is split by current_status, so a PremiumParlor of 300 with a status of
// 3 stores 100.
_createpolicysub.Add((Object)(((double)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select PremiumParlor from  clpolicytypesgroupproducts where id=?",__c.ArrayToList(new Object[]{(Object)(_policytypeid)}))))/(double)_current_status)));
 };
 break; }
}
;
_createpolicysub.Add((Object)(_policyid));
_createpolicysub.Add((Object)(_masterpol));
_createpolicysub.Add((Object)(1));
try { _main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, PolicyType, MinAge, MaxAge, TCover, PreUnderwriter, PreAdministrator, PreParlour, AgentComOnceOff, AgentComMonthly, InceptionDate, EffectiveDate, Stage, CurrentStatus, AgeG, LinktoMember, Comoption, ComRunTimes, PeopleCovered, MainProduct, AdminFee) SELECT clpolicytypes.id, tblpolicymembers.MasterPolicyID, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, ?, clpolicytypes.PreUnderwriter*?, clpolicytypes.PreAdministrator*?, ?, clpolicytypes.AgentComOnceOff, clpolicytypes.AgentComMonthly, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, 2, tblpolicymembers.CurrentStatus, clpolicytypes.AgeG, 1 AS expr1, clsalesreps.Comoption, 0, 'Everyone', 'Main', IF(cltypesofpolicies.AdminFee='Yes',tblversion.AdminFee,0) FROM tblversion, tblpolicymembers INNER JOIN clpolicytypes ON tblpolicymembers.policiessubID = clpolicytypes.id INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ? AND tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage = ?",_createpolicysub);
// The SELECT writes Stage 2, so the newest stage-2 row for this master policy is taken as the one
// just inserted; a failure here is swallowed by the inner catch.
_updatepeoplecovered((long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblpolicysub where stage=2 and MasterPolicyID="+BA.NumberToString(_masterpol)))),_inceptiondate,_effectivedate,_policytype,_tcoverage);
 } 
       catch (Exception e498) {
			ba.setLastException(e498); };
 break; }
case 1:
case 2:
case 3:
case 4:
case 5:
case 6:
case 7: {
_createpolicysub = new anywheresoftware.b4a.objects.collections.List();
_createpolicysub.Initialize();
// Parameter order matches the placeholders: the sales policy id, then the stage id.
_createpolicysub.Add((Object)(_masterpol));
_createpolicysub.Add((Object)(_stage));
try { _main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysub (policyID, MasterPolicyID, InceptionDate, EffectiveDate, Stage, LinktoMember, Comoption, ComRunTimes, PeopleCovered,MainProduct) SELECT 0 AS expr2, tblpoliciessales.id, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, clpolicystages.StageID, clpolicystages.StageID AS expr1, clsalesreps.Comoption, 0, clpolicystages.PolicyRelationship,'Main' FROM clpolicystages, tblpoliciessales INNER JOIN clsalesreps ON tblpoliciessales.SalesRep = clsalesreps.id WHERE tblpoliciessales.id = ? AND clpolicystages.StageID = ?",_createpolicysub);
 } 
       catch (Exception e540) {
			ba.setLastException(e540); };
 break; }
}
;
 } 
       catch (Exception e585) {
			// Any failure is logged and the method still returns an empty string, so callers
			// cannot tell it failed.
			ba.setLastException(e585);
Common.LogImpl("722282389",BA.ObjectToString(Common.LastException(ba)),0);
 };
return "";
}
}

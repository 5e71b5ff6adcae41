package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4j.object.JavaObject;
import java.lang.reflect.Method;
import java.util.HashMap;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;
import anywheresoftware.b4j.objects.collections.JSONParser;
import anywheresoftware.b4a.keywords.DateTime;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.object.JServlet;
import anywheresoftware.b4a.keywords.Regex;
import anywheresoftware.b4a.randomaccessfile.B4XSerializator;
import anywheresoftware.b4a.keywords.StringBuilderWrapper;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.mdtheapiinterface", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.mdtheapiinterface.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
public b4j.example.jstringfunctions _ffs = null;
public String _cspoliciessalestable = "";
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public b4j.example.dateutils _dateutils = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _addfield(String _ftype,String _fname,String _fvalue) throws Exception{
return "";
}
public String  _base64decode(String _smallbase64str) throws Exception{
String _base64characterset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
String _sbase64coded = "";
JavaObject _jo1 = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _smallbase64str);
// drop every character outside the Base64 alphabet
String _s = BA.ObjectToString(_jo1.RunMethod("replaceAll", new Object[]{"[^ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=]", ""}));
// trailing '=' padding is replaced by 'A' (value 0) and cut off again at the end
String _padding;
// The input must keep at least two Base64 characters after filtering, since charAt(length - 2) is
// read here and throws on shorter strings.
if (_s.charAt(_s.length() - 1) == BA.ObjectToChar("=")) {
if (_s.charAt(_s.length() - 2) == BA.ObjectToChar("=")) {
_padding = "AA";
} else {
_padding = "A";
}
} else {
_padding = "";
}
String _padded = _s.substring(0, _s.length() - _padding.length()) + _padding;
int _last = _padded.length() - 1;
// The step of 4 means any trailing group shorter than four characters throws inside the try, and
// that group is skipped.
for (int _pos = 0; _pos <= _last; _pos += 4) {
try {
// Four 6-bit values pack into 24 bits, e.g. "TWFu": 19<<18 + 22<<12 + 5<<6 + 46 = 5071214 =
// 0x4D616E.
int _sextets = Bit.ShiftLeft(_base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos)))), 18)
+ Bit.ShiftLeft(_base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos + 1)))), 12)
+ Bit.ShiftLeft(_base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos + 2)))), 6)
+ _base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos + 3))));
// Each byte becomes one char (0-255), so multi-byte UTF-8 sequences are not joined back into
// single characters.
String _b1 = BA.ObjectToString(Common.Chr(Bit.And(Bit.ShiftRight(_sextets, 16), 255)));
String _b2 = BA.ObjectToString(Common.Chr(Bit.And(Bit.ShiftRight(_sextets, 8), 255)));
String _b3 = BA.ObjectToString(Common.Chr(Bit.And(_sextets, 255)));
_sbase64coded = _sbase64coded + _b1 + _b2 + _b3;
} catch (Exception e) {
// A failed group is logged with its position and decoding carries on, so the output can silently
// lack bytes.
ba.setLastException(e);
Common.LogImpl("720316187", "Position: " + BA.NumberToString(_pos), 0);
}
}
// Each padding 'A' produced one extra zero byte, so one byte is dropped per '='.
return _sbase64coded.substring(0, _sbase64coded.length() - _padding.length());
}
public String  _base64encode(String _bytes) throws Exception{
byte[] _b = null;
_b = _bytes.getBytes("UTF8");
StringUtils _su = new StringUtils();
return _su.EncodeBase64(_b);
}
/**
 * Per-shop allocation of journal lines, written through the database connection held by main.
 */


/**
 * Rebuilds the shop allocations of one journal line: the old rows are removed, then rows are added
 * on the debit or the credit side by the chosen method. Failures are only logged, and the method
 * always returns an empty string.
 */
public String  _changeallocations(long _updateid,boolean _updaterelateditems,String _automated,double _drbalance,double _crbalance,long _accountid,String _updatesource) throws Exception{
String _updateside = "";
String _entryside = "";
List _parameters = null;
double _amount = 0;
String _qq = "";
// the debit side is updated when the debit balance is the larger one
if (_drbalance>_crbalance) { 
_updateside = BA.ObjectToString(__c.True);}
else {
_updateside = BA.ObjectToString(__c.False);};
// accept short forms of the allocation method
switch (BA.switchObjectToInt(_automated,"e","E","Equal","s","S","Shop","P","p","Pro Rata")) {
case 0: 
case 1: 
case 2: {
_automated = "Equal";
 break; }
case 3: 
case 4: 
case 5: {
_automated = "Shop";
 break; }
case 6: 
case 7: 
case 8: {
_automated = "Pro Rata";
 break; }
}
;
try {
try {
if ((_updateside).equals(BA.ObjectToString(__c.True))) { 
_entryside = "Debit";
 }else {
_entryside = "Credit";
 };
// remove the existing allocations of the journal line
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
// This delete stays done if a later insert fails, so a failed call can leave the line with no
// allocations.
main._sqdb.ExecNonQuery2("delete from tbljournallinesallocations WHERE JournalLineID=? ",_parameters);
if ((_entryside).equals("Debit")) { 
switch (BA.switchObjectToInt(_automated,"Pro Rata","Equal","Shop")) {
case 0: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = 0;
_qq = "";
try {
// balance of the account over all shops; pro rata split by each shop's share of it
try {
// "G" counts as General, "C" as Debtors and "S" as Creditors.
switch (BA.switchObjectToInt(_updatesource,"General","G","CashBook","Inventory","Debtors","C","Creditors","S")) {
case 0: 
case 1: {
// This total uses the same join and filter as the grouped insert below, so the per-shop shares add
// up to the debit balance.
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 2: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 3: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 4: 
case 5: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 6: 
case 7: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(cramount)-Sum(DRAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
}
;
 } 
       catch (Exception e51) {
			// A sum over no rows comes back null and fails to parse, which lands here and leads to
			// the equal split.
			ba.setLastException(e51);
_amount = 0;
 };
// The test is exact, so a balance that nets to exactly zero counts as no balance.
if (_amount==0) { 
// no balance to share by: split equally over all shops
_amount = _drbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
// The amount is put first so the values follow the placeholders in order: Debit, then the journal
// line id.
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code,?, 0 , ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 }else {
// This is a ratio, not an amount: each shop's own balance is multiplied by it in the insert.
// Example: a debit of 300 against a total of 600 gives 0.5, so shops holding 400 and 200 get 200
// and 100.
_amount = _drbalance/(double)_amount;
// The values go in the order ratio, journal line id, account id, which is the order of the three
// placeholders in the insert.
_parameters.InsertAt((int) (0),(Object)(_amount));
_parameters.Add((Object)(_accountid));
_qq = "";
switch (BA.switchObjectToInt(_updatesource,"General","CashBook","Inventory","Debtors","Creditors","G","C","S")) {
case 0: case 5: {
// One row per shop that has transactions on the account; shops without any get no row. The shop's
// own balance is kept in CrBalance.
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 1: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 2: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 3: case 6: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 4: case 7: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, CrBalance, DrBalance ) Select clshops.Code, (Sum(cramount)-Sum(DRAmount))*? As Expr1, 0 As Expr2, ? As Expr3, (Sum(cramount)-Sum(DRAmount)) As wew, 0 As dd FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code;  ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
}
;
 };
 } 
       catch (Exception e193) {
			ba.setLastException(e193);
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = _drbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"
+"\t\t\t\t\t\t  SELECT\n"
+"\t\t\t\t\t\t    clshops.Code,\n"
+"\t\t\t\t\t\t    ?,\n"
+"\t\t\t\t\t\t    0,\n"
+"\t\t\t\t\t\t    ? AS jid\n"
+"\t\t\t\t\t\t  FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 };
 } 
       catch (Exception e203) {
			ba.setLastException(e203);
anywheresoftware.b4a.keywords.Common.LogImpl("723003280",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 1: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = _drbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations (shop, Debit, Credit, JournalLineID)\n"
+"\t\t\t\t\t\t  SELECT\n"
+"\t\t\t\t\t\t    clshops.Code,\n"
+"\t\t\t\t\t\t    ?,\n"
+"\t\t\t\t\t\t    0,\n"
+"\t\t\t\t\t\t    ? AS jid\n"
+"\t\t\t\t\t\t  FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e220) {
			ba.setLastException(e220);
anywheresoftware.b4a.keywords.Common.LogImpl("723003300",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 2: {
try {
_parameters = new List();
_parameters.Initialize();
// Only the current shop gets a row, and it carries the whole debit balance.
_parameters.Add((Object)(main._csshopname));
_parameters.Add((Object)(_drbalance));
_parameters.Add((Object)(_updateid));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,?, 0 , ?);";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e237) {
			ba.setLastException(e237);
anywheresoftware.b4a.keywords.Common.LogImpl("723003312",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
}
;
 };
if ((_entryside).equals("Credit")) { 
switch (BA.switchObjectToInt(_automated,"Pro Rata","Equal","Shop")) {
case 0: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = 0;
_qq = "";
try {
try {
switch (BA.switchObjectToInt(_updatesource,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
// Mirror of the debit side: the balance is taken as debits less credits, and the share goes to the
// Credit column.
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 1: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE claccountstransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 2: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE clinventorytransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 3: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE clcustomertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
case 4: {
_amount = Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT (Sum(dramount)-Sum(crAmount)) AS tcr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE clsuppliertransactions.AccountCode="+BA.NumberToString(_accountid)));
 break; }
}
;
 } 
       catch (Exception e61) {
			ba.setLastException(e61);
_amount = 0;
 };
if (_amount==0) { 
_amount = _crbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 }else {
// Same ratio as on the debit side, applied to the credit balance.
_amount = _crbalance/(double)_amount;
_parameters.InsertAt((int) (0),(Object)(_amount));
_parameters.Add((Object)(_accountid));
_qq = "";
switch (BA.switchObjectToInt(_updatesource,"General","CashBook","Inventory","Debtors","Creditors")) {
case 0: {
// Here the shop's own balance is kept in DrBalance.
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 1: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM claccountstransactions INNER JOIN clshops ON claccountstransactions.StoreCode = clshops.id WHERE (((claccountstransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 2: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clinventorytransactions INNER JOIN clshops ON clinventorytransactions.StoreCode = clshops.id WHERE (((clinventorytransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 3: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clcustomertransactions INNER JOIN clshops ON clcustomertransactions.StoreCode = clshops.id WHERE (((clcustomertransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
case 4: {
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID, DrBalance, CrBalance ) Select clshops.Code, 0 As Expr1, (Sum(dramount)-Sum(crAmount))*? As Expr2, ? As Expr3, (Sum(dramount)-Sum(crAmount)) As wxp2, 0 As rr FROM clsuppliertransactions INNER JOIN clshops ON clsuppliertransactions.StoreCode = clshops.id WHERE (((clsuppliertransactions.AccountCode)=?)) GROUP BY clshops.Code; ";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 break; }
}
;
 };
 } 
       catch (Exception e277) {
			ba.setLastException(e277);
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = _crbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 };
 } 
       catch (Exception e286) {
			ba.setLastException(e286);
anywheresoftware.b4a.keywords.Common.LogImpl("723003380",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 1: {
try {
_parameters = new List();
_parameters.Initialize();
_parameters.Add((Object)(_updateid));
_amount = _crbalance/(long)Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clshops"));
_parameters.InsertAt((int) (0),(Object)(_amount));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) Select clshops.Code, 0 ,?, ? As jid FROM clshops";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e303) {
			ba.setLastException(e303);
anywheresoftware.b4a.keywords.Common.LogImpl("723003392",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
case 2: {
try {
_parameters = new List();
_parameters.Initialize();
// Only the current shop gets a row, and it carries the whole credit balance.
_parameters.Add((Object)(main._csshopname));
_parameters.Add((Object)(_crbalance));
_parameters.Add((Object)(_updateid));
_qq = "";
_qq = _qq+"INSERT INTO tbljournallinesallocations ( shop, Debit, Credit, JournalLineID ) values ( ?,0,? , ?);";
main._sqdb.ExecNonQuery2(_qq,_parameters);
 } 
       catch (Exception e326) {
			ba.setLastException(e326);
anywheresoftware.b4a.keywords.Common.LogImpl("723003403",BA.ObjectToString(__c.LastException(ba)),0);
 };
 break; }
}
;
 };
 } 
       catch (Exception e330) {
			ba.setLastException(e330);
anywheresoftware.b4a.keywords.Common.LogImpl("723003408","problem with allocations",0);
 };
 } 
       catch (Exception e334) {
			ba.setLastException(e334);
anywheresoftware.b4a.keywords.Common.LogImpl("723003412",BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
public double  _checkdouble(String _s,double _v) throws Exception{
// returns _s as a number, or _v when it isn't one
try {
// Null or blank text fails to parse and yields _v; text such as "NaN" parses and is returned as it
// is.
if (true) return Double.parseDouble(_s);
 } 
       catch (Exception e4) {
			ba.setLastException(e4);
if (true) return _v;
 };
return 0;
}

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

/**
 * Writes a sale, then a customer policy, then an audit trail entry, then one member per slot the
 * policy type allows. Always returns "", so failures show only as exceptions.
 */
public String _createthesale(String _logedsalesrep,String _thegroupproductid,String _thegroupproductstage,String _thepolicyid,String _thepaymentmethodid,String _thecustomerid,String _theuserid,String _theusername,String _theprempum,String _thecover,anywheresoftware.b4a.objects.collections.Map _extrafieldsandvalues) throws Exception{
List _bulkadditionprims = new List();
_bulkadditionprims.Initialize();
_bulkadditionprims.Clear();
_bulkadditionprims.Add(_thepaymentmethodid);
Map _fieldsandvalues = new Map();
_fieldsandvalues.Initialize();
SQL.ResultSetWrapper _rscustomer = main._sqdb.ExecQuery2("select *,day(paymentdate) as ddd ,month(paymentdate) as mmm from clcustomers where id=?",
        Common.ArrayToList(new Object[] {_thecustomerid}));
_rscustomer.NextRow();
String _effectivedate = "";
// The same batch id goes on both the sale row and the customer policy row. It is taken before the
// date format is set below.
String _batchid = functions._gettodaysdate();
String _policycategory = main._sqdb.ExecQuerySingleResult2("select PolicyCategorytype from clpolicytypes where id=?",
        Common.ArrayToList(new Object[] {_thepolicyid}));
// The inception date is pushed out by 0, 1 or 2 months depending on the customer's payment day and month
switch (BA.switchObjectToInt(_policycategory, "Voluntary Life", "Credit Life")) {
    case 0:
    case 1:
        {
            _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
            break;
        }
    default:
        try {
            jstringfunctions _strings = new jstringfunctions();
            // The month is read by character position from the date text, so it depends on the
            // date layout the helper returns.
            long _todaymonth = (long) Double.parseDouble(_strings._mid(functions._onlydate(functions._gettodaysdate()), 6, 2));
            long _paymentday = (long) Double.parseDouble(_rscustomer.GetString("ddd"));
            // Only month numbers are compared, ignoring the year. For example, today in month 3
            // with a payment in month 5 gives 2 months if the payment day is 20 and 1 if it is 10.
            // When the payment month is not later, day 20 gives 1 month and day 10 gives 0.
            if (_todaymonth < Double.parseDouble(_rscustomer.GetString("mmm"))) {
                if (_paymentday > 15L) {
                    _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(2)));
                    break;
                }
                _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
                break;
            }
            if (_paymentday > 15L) {
                _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
                break;
            }
            _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(0)));
            break;
        } catch (Exception e) {
            ba.setLastException(e);
            _fieldsandvalues.Put("InceptionDate", functions._returninceptiondate(BA.NumberToString(1)));
            break;
        }
}
String _inceptiondate = BA.ObjectToString(_fieldsandvalues.Get("InceptionDate"));
_fieldsandvalues.Put("PaymentMethodID", _thepaymentmethodid);
_fieldsandvalues.Put("PaymentMethod",
        main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?",
        Common.ArrayToList(new Object[] {_thepaymentmethodid})));
_fieldsandvalues.Put("ShopId", main._csshopid);
_fieldsandvalues.Put("userid", main._cssystemuserid);
_fieldsandvalues.Put("Reference", functions._getnextref("tblpoliciessales", "CF"));
// The date format is process-wide state, so setting it here also affects date formatting after
// this method returns.
DateTime.setDateFormat("yyyy-MM-dd");
_fieldsandvalues.Put("F_Date", functions._gettodaysdate());
_fieldsandvalues.Put("DPeriod", main._cscurrentperiod);
_fieldsandvalues.Put("CustomerID", _thecustomerid);
_fieldsandvalues.Put("Surname", _rscustomer.GetString("Surname"));
_fieldsandvalues.Put("FullNames", _rscustomer.GetString("FirstName"));
_fieldsandvalues.Put("CustomerName", _rscustomer.GetString("Description"));
_fieldsandvalues.Put("CellNumber", _rscustomer.GetString("Phone1"));
_fieldsandvalues.Put("IDNumber", _rscustomer.GetString("IDNumber"));
try {
    // Date of birth needs more than 5 characters of ID number and gender needs more than 6. Any
    // failure here is logged and the sale goes ahead without these fields.
    if (_rscustomer.GetString("IDNumber").length() > 5) {
        _fieldsandvalues.Put("DateOfBirth", functions._calcdob(_rscustomer.GetString("IDNumber")));
        if (_rscustomer.GetString("IDNumber").length() > 6) {
            // The seventh digit of the ID number gives the gender: 0 to 4 is female
            switch (BA.switchObjectToInt(new jstringfunctions()._mid(_rscustomer.GetString("IDNumber"), 7, 1), "1",
                    "2", "3", "4", "0")) {
                case 0:
                case 1:
                case 2:
                case 3:
                case 4:
                    {
                        _fieldsandvalues.Put("Gender", "Female");
                        _fieldsandvalues.Put("Title", "Ms");
                        break;
                    }
                default:
                    {
                        _fieldsandvalues.Put("Gender", "Male");
                        _fieldsandvalues.Put("Title", "Mr");
                        break;
                    }
            }
        }
    }
} catch (Exception e) {
    ba.setLastException(e);
    Common.LogImpl("722216791", BA.ObjectToString(Common.LastException(ba)), 0);
}
// A new sale starts unprocessed, and the sale id lookup below relies on Processed being 0.
_fieldsandvalues.Put("processed", 0);
_fieldsandvalues.Put("Suspended", 0);
_fieldsandvalues.Put("Stage", 1);
_fieldsandvalues.Put("SalesRep", _logedsalesrep);
SQL.ResultSetWrapper _rspolicytype = main._sqdb.ExecQuery2("select * from clpolicytypes where id=?",
        Common.ArrayToList(new Object[] {_thepolicyid}));
_rspolicytype.NextRow();
String _waived;
// A null waiver flag counts as "No".
if (functions._checknull(_rspolicytype.GetString("waitingperiodwaived"), "No").equals("Yes")) {
    _waived = "Yes";
    // If the effective date cannot be worked out, _effectivedate stays "" and is stored on the
    // policy as is.
    try {
        _fieldsandvalues.Put("EffectiveDate",
                functions._returneffectivedate(_inceptiondate, _rspolicytype.GetString("WaitingPeriodIfWaived")));
        _effectivedate = BA.ObjectToString(_fieldsandvalues.Get("EffectiveDate"));
    } catch (Exception e) {
        ba.setLastException(e);
        Common.LogImpl("722216807", BA.ObjectToString(Common.LastException(ba)), 0);
    }
} else {
    _waived = "No";
    try {
        _fieldsandvalues.Put("EffectiveDate", functions._returneffectivedate(_inceptiondate, _rspolicytype.GetString("WaitingPeriodMonth")));
        _effectivedate = BA.ObjectToString(_fieldsandvalues.Get("EffectiveDate"));
    } catch (Exception e) {
        ba.setLastException(e);
        Common.LogImpl("722216816", BA.ObjectToString(Common.LastException(ba)), 0);
    }
}
_fieldsandvalues.Put("MainPolicyID", _thepolicyid);
// Voluntary and Credit Life use the cover passed in, while other categories take the fixed TCover
// of the policy type.
switch (BA.switchObjectToInt(_policycategory, "Voluntary Life", "Credit Life")) {
    case 0:
    case 1:
        {
            _fieldsandvalues.Put("Cover", _thecover);
            break;
        }
    default:
        {
            _fieldsandvalues.Put("Cover", _rspolicytype.GetString("TCover"));
            break;
        }
}
double _cover = BA.ObjectToNumber(_fieldsandvalues.Get("Cover"));
_fieldsandvalues.Put("premiumautoincrease", "No");
// The sale row always records "No" here; the waiver decided above reaches the members through
// _waived.
_fieldsandvalues.Put("waitingperiodwaived", "No");
_fieldsandvalues.Put("PolicyType", _rspolicytype.GetString("PolicyType"));
_fieldsandvalues.Put("Description", _rspolicytype.GetString("Product"));
_fieldsandvalues.Put("PolicyApplicationBatchId", _batchid);
Map _trimmedsale = functions._trimmapofnulls(_fieldsandvalues);
dbutils._insertsingle("tblpoliciessales", _trimmedsale, false);
// The sale id is taken as the highest unprocessed id for this shop and user, so it is only the row
// just inserted while no other unprocessed sale for the same shop and user is added in between.
long _saleid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from tblpoliciessales where shopid="
        + BA.NumberToString(main._csshopid) + " and userid=" + BA.NumberToString(main._cssystemuserid) + " and Processed=0"));
Map _policyfields = new Map();
_policyfields.Initialize();
try {
    _policyfields.Put("InceptionDate", _inceptiondate);
} catch (Exception e) {
    ba.setLastException(e);
}
_policyfields.Put("PolicyApplicationBatchId", _batchid);
_policyfields.Put("EffectiveDate", _effectivedate);
_policyfields.Put("policyID", _saleid);
_policyfields.Put("CustomerID", _thecustomerid);
_policyfields.Put("CurrentStatus", "In progress");
DateTime.setDateFormat("yyyy-MM-dd");
_policyfields.Put("PaymentMethodID", _thepaymentmethodid);
_policyfields.Put("PaymentMethod",
        main._sqdb.ExecQuerySingleResult2("select code from clfuneralpolicyadminprofiles where id=?",
        Common.ArrayToList(new Object[] {_thepaymentmethodid})));
_policyfields.Put("RecuringPaymentID", 0);
_policyfields.Put("SalesRep", _logedsalesrep);
_policyfields.Put("PolicyActive", "No");
// The group product id must parse as a number. Zero or less means no group product, and the policy
// type's own description is used instead.
if (Double.parseDouble(_thegroupproductid) > 0.0) {
    _policyfields.Put("groupProductID", _thegroupproductid);
    _policyfields.Put("groupProductDescription",
            main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypesgroupproducts where id=?",
            Common.ArrayToList(new Object[] {_thegroupproductid})));
    _policyfields.Put("groupProductstage", _thegroupproductstage);
    _policyfields.Put("groupProductstageDescription",
            main._sqdb.ExecQuerySingleResult2("SELECT StageNumber FROM clpolicytypesgroupproductsstages where id=?",
            Common.ArrayToList(new Object[] {_thegroupproductstage})));
} else {
    _policyfields.Put("groupProductID", 0);
    _policyfields.Put("groupProductDescription",
            main._sqdb.ExecQuerySingleResult2("SELECT Description FROM clpolicytypes where id=?",
            Common.ArrayToList(new Object[] {_thepolicyid})));
    _policyfields.Put("groupProductstage", 0);
    _policyfields.Put("groupProductstageDescription", "");
}
_policyfields.Put("SplitPolicy", "No");
// Every member created below is active.
long _activeflag = 1L;
Map _trimmedpolicy = functions._trimmapofnulls(_policyfields);
dbutils._insertsingle("clcustomerpolicies", _trimmedpolicy, false);
// The new policy is likewise taken as the highest id for this customer, so it depends on no other
// policy for the customer being inserted meanwhile.
long _customerpolicyid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerpolicies where CustomerID=?",
        Common.ArrayToList(new Object[] {_thecustomerid})));
long _groupproductid;
// If groupProductID cannot be read, members get 0.
try {
    _groupproductid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select groupProductID from clcustomerpolicies where id="
            + BA.NumberToString(_customerpolicyid)));
} catch (Exception e) {
    ba.setLastException(e);
    _groupproductid = 0L;
}
// Continue the active audit trail entry of the policy, or start a new one if it has none
try {
    // With no active audit row, parsing the empty result throws and control passes to the outer
    // catch, which starts a new chain instead.
    long _audittrailid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="
            + BA.NumberToString(_customerpolicyid)));
    try {
        List _parameters = new List();
        _parameters.Initialize();
        _parameters.Add("Policy Created");
        _parameters.Add(_theuserid);
        _parameters.Add(_theusername);
        _parameters.Add(_audittrailid);
        // The new row copies the policy id and the old status from the current active row, which
        // is then closed; any failure in these two statements is swallowed.
        main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",
                _parameters);
        _parameters.Clear();
        _parameters.Add(_audittrailid);
        main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",
                _parameters);
    } catch (Exception e) {
        ba.setLastException(e);
    }
} catch (Exception e) {
    ba.setLastException(e);
    List _parameters = new List();
    _parameters.Initialize();
    _parameters.Add(_customerpolicyid);
    _parameters.Add("Policy Created");
    _parameters.Add(_theuserid);
    _parameters.Add(_theusername);
    // A new chain has no predecessor, so PreviousStateID is 0 and PreviousStatus is 'Nothing'.
    main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",
            _parameters);
}
List _parameters = new List();
_parameters.Initialize();
_parameters.Clear();
_parameters.Add(_thepolicyid);
SQL.ResultSetWrapper _rstypes = main._sqdb.ExecQuery2("SELECT clpolicytypes.*, cltypesofpolicies.TotalSpouce, cltypesofpolicies.TotalBeneficiaries, cltypesofpolicies.TotalDependants, cltypesofpolicies.TotalAdditional, cltypesofpolicies.TotalExtended FROM clpolicytypes INNER JOIN cltypesofpolicies ON clpolicytypes.PolicyType = cltypesofpolicies.Code WHERE clpolicytypes.id = ?",
        _parameters);
// Member numbers: 1 main member, 30 spouse, 31+ dependants, 150+ additional, 70+ extended, 140+ beneficiaries
if (_rstypes.NextRow()) {
    // Members are created only when the policy type joins to a row in cltypesofpolicies; the main
    // member is always created first.
    _createmember(_thepolicyid, _rscustomer, BA.NumberToString(1L), _saleid, _inceptiondate, _activeflag, BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum,
            BA.NumberToString(_cover), _extrafieldsandvalues);
    if (Double.parseDouble(_rstypes.GetString("TotalSpouce")) > 0.0) {
        _createmember(_thepolicyid, _rscustomer, BA.NumberToString(30L), _saleid, _inceptiondate, _activeflag, BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum,
                BA.NumberToString(_cover), _extrafieldsandvalues);
    }
    if (Double.parseDouble(_rstypes.GetString("TotalDependants")) > 0.0) {
        // Counts are truncated to whole numbers; for example, a total of 3 gives members 31, 32
        // and 33.
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalDependants"));
        for (int _i = 1; _i <= _count; _i++) {
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 30)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
    if (Double.parseDouble(_rstypes.GetString("TotalAdditional")) > 0.0) {
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalAdditional"));
        for (int _i = 1; _i <= _count; _i++) {
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 149)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
    if (Double.parseDouble(_rstypes.GetString("TotalExtended")) > 0.0) {
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalExtended"));
        for (int _i = 1; _i <= _count; _i++) {
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 69)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
    if (Double.parseDouble(_rstypes.GetString("TotalBeneficiaries")) > 0.0) {
        int _count = (int) Double.parseDouble(_rstypes.GetString("TotalBeneficiaries"));
        for (int _i = 1; _i <= _count; _i++) {
            // Beneficiaries start at 140 and additional members at 150, so the two ranges stay
            // apart only while TotalBeneficiaries is at most 10.
            _createmember(_thepolicyid, _rscustomer, BA.NumberToString((long) (_i + 139)), _saleid, _inceptiondate, _activeflag,
                    BA.NumberToString(_groupproductid), _waived, _policycategory, _theprempum, BA.NumberToString(_cover), _extrafieldsandvalues);
        }
    }
}
return "";
}

/**
 * Left-pads with zeros up to _length; for example, 42 with length 5 gives "00042". A number
 * already as long as _length or longer is returned unchanged.
 */
public String _csleadzero(long _number, long _length) throws Exception{
long _currentlength = _ffs._len(BA.NumberToString(_number));
if (_currentlength < _length) {
    String _zeros = "";
    int _count = (int) (_length - _currentlength);
    for (int _i = 1; _i <= _count; _i++) {
        _zeros = _zeros + "0";
    }
    return _zeros + BA.NumberToString(_number);
}
return BA.NumberToString(_number);
}

/**
 * Recalculates the fees on the customer's active 'Funeral Policies' debit order and writes them
 * back to that row. The instalment count arrives as a numeric string. The result is always an
 * empty string.
 */
public String  _dodebitcalcs(long _customerid,String _loinstallments) throws Exception{
long _custmastergroup = 0L;
long _custpaymentplan = 0L;
long _dbprofileid = 0L;
long _dodebitorderid = 0L;
String _dodfeetype_s1 = "";
String _dodfeetype_s2 = "";
double _dodbasicperinstalment_s1 = 0;
double _dodbasicperinstalment_s2 = 0;
double _dodfeeperinstallment_s1 = 0;
double _dodfeeperinstallment_s2 = 0;
double _dodtotalperinstallment_s1 = 0;
double _dodtotalperinstallment_s2 = 0;
double _dodforinstallment = 0;
double _dodfeeperinstallmentsum = 0;
double _dodtotalperinstallmentsum = 0;
double _dodbasicperifcontract_s1 = 0;
double _dodbasicperifcontract_s2 = 0;
double _dodfeeperifcontract_s1 = 0;
double _dodfeeperifcontract_s2 = 0;
double _dodtotalperifcontract_s1 = 0;
double _dodtotalperifcontract_s2 = 0;
double _dodforcontract = 0;
double _dodfeeperifcontractsum = 0;
double _dodtotalperifcontractsum = 0;
long _totalpremiuminstallments = 0L;
SQL.ResultSetWrapper _rslt = null;
double _prem = 0;
String _sql = "";
List _arqs = null;
String _dotype = "";
double _s1 = 0;
double _s2 = 0;
double _threshold1 = 0;
List _qs = null;
// This lookup is outside any try block, so a missing customer or a non-numeric MasterGroup throws
// to the caller.
_custmastergroup = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="+BA.NumberToString(_customerid))));
// a failed lookup of the payment plan or the profile ends the calculation
try {
_custpaymentplan = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select PaymentPlan from clcustomercategory where id="+BA.NumberToString(_custmastergroup))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
if (true) return "";
 };
try {
_dbprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select DebitOrderProfile from clcustomercategory where id="+BA.NumberToString(_custmastergroup))));
 } 
       catch (Exception e) {
			ba.setLastException(e);
if (true) return "";
 };
try {
// If no active debit order matches, the id stays 0 and nothing is written.
_dodebitorderid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select id from clcustomerdebitorders where DOStatus=1 and doCreatedby like 'Funeral Policies' and CustomerID="+BA.NumberToString(_customerid))));
 } 
       catch (Exception e) {
			ba.setLastException(e);_dodebitorderid = (long) (0);
__c.LogImpl("722741023",BA.ObjectToString(__c.LastException(ba)),0);
 };
try {
if (_dodebitorderid>0) { 
_rslt = new SQL.ResultSetWrapper();
_rslt = _main._sqdb.ExecQuery("select * from cldebitorderprofiles where id="+BA.NumberToString(_dbprofileid));
// only the first profile row is used
if (_rslt.NextRow()){
try {
_sql = "SELECT"+__c.CRLF+"  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'"+__c.CRLF+"FROM clcustomerpolicies"+__c.CRLF+"  INNER JOIN tblpolicysub"+__c.CRLF+"  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID"+__c.CRLF+"WHERE clcustomerpolicies.customerID = ?"+__c.CRLF+"AND  clcustomerpolicies.CurrentStatus = 'In progress'"+__c.CRLF+"";
_arqs = new List();
_arqs.Initialize();
_arqs.Add((Object)(_customerid));
// SUM over no rows yields NULL, which fails to parse. The premium then falls back to 0 and the
// update still runs with zero amounts.
_prem = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2(_sql,_arqs));
 } 
       catch (Exception e) {
			ba.setLastException(e);_prem = (double) (0);
__c.LogImpl("722741053",BA.ObjectToString(__c.LastException(ba)),0);
 };
if ((_rslt.GetLong("NumberOfDebitOrders").longValue())==1L) { 
// single debit order: the whole premium goes to the first side
_dotype = _rslt.GetString("DOType");
_dodfeetype_s1 = "";
_dodfeetype_s2 = "";
_dodbasicperinstalment_s1 = _prem;
_dodbasicperinstalment_s2 = 0;
_dodfeeperinstallment_s1 = 0;
_dodfeeperinstallment_s2 = 0;
// The count is parsed as a double and then truncated, so "12.7" becomes 12. Text that is not a
// number throws to the outer catch, and no update is made.
_totalpremiuminstallments = (long)(Double.parseDouble(_loinstallments));
// A DOType outside these three values matches no case, which leaves the fee at 0 and the fee type
// empty.
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_dodfeetype_s1 = _dotype;
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBasic")));
break; }
case 1: {
_dodfeetype_s1 = _dotype;
_dodfeeperinstallment_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("FeeBasic")))/(double)100;
break; }
case 2: {
// In single mode the whole premium is compared to the threshold. A premium equal to the threshold
// uses the Above settings.
if (_prem<Double.parseDouble(_rslt.GetString("Threshold"))) { 
_dodfeetype_s1 = _rslt.GetString("DOType_Below");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBelow")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("FeeBelow")))/(double)100;
break; }
}
;
 }else {
_dodfeetype_s1 = _rslt.GetString("DOType_Above");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeAbove")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("FeeAbove")))/(double)100;
break; }
}
;
 };
break; }
}
;
 }else {
// split debit order: the premium is shared between two sides
_dotype = _rslt.GetString("DOType");
_dodfeetype_s1 = "";
_dodfeetype_s2 = "";
_dodfeeperinstallment_s1 = 0;
_dodfeeperinstallment_s2 = 0;
// Split_s1 is a percentage, and side 2 gets the remainder, so s1 + s2 always equals the premium.
// For example, a premium of 300 with Split_s1 = 40 gives s1 = 120 and s2 = 180.
_s1 = _prem*(double)(Double.parseDouble(_rslt.GetString("Split_s1")))/(double)100;
_s2 = _prem-_s1;
_totalpremiuminstallments = (long)(Double.parseDouble(_loinstallments));
_dodbasicperinstalment_s1 = _s1;
_dodbasicperinstalment_s2 = _s2;
switch (BA.switchObjectToInt(_dotype,"Fixed Cost","Percentage","Hybrid")) {
case 0: {
_dodfeetype_s1 = _dotype;
_dodfeetype_s2 = _dotype;
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBasic")));
// A fixed fee is charged on each side, so the fee sum is twice FeeBasic.
_dodfeeperinstallment_s2 = _dodfeeperinstallment_s1;
break; }
case 1: {
_dodfeetype_s1 = _dotype;
_dodfeetype_s2 = _dotype;
_dodfeeperinstallment_s1 = (_prem*(double)(Double.parseDouble(_rslt.GetString("FeeBasic")))/(double)100)*(double)(Double.parseDouble(_rslt.GetString("Split_s1")))/(double)100;
// The percentage fee is split by both Split_s1 and Split_s2. With a premium of 300, FeeBasic = 5
// and a 40/60 split, the fees are 6 and 9. They add up to the whole-premium fee of 15 only when
// Split_s1 + Split_s2 = 100.
_dodfeeperinstallment_s2 = (_prem*(double)(Double.parseDouble(_rslt.GetString("FeeBasic")))/(double)100)*(double)(Double.parseDouble(_rslt.GetString("Split_s2")))/(double)100;
break; }
case 2: {
// In split mode each side is compared to the threshold on its own, and a percentage fee is taken
// from that side's amount. A side equal to the threshold uses the Above settings.
_threshold1 = (double)(Double.parseDouble(_rslt.GetString("Threshold")));
if (_s1<_threshold1) { 
_dodfeetype_s1 = _rslt.GetString("DOType_Below");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeBelow")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _s1*(double)(Double.parseDouble(_rslt.GetString("FeeBelow")))/(double)100;
break; }
}
;
 }else {
_dodfeetype_s1 = _rslt.GetString("DOType_Above");
switch (BA.switchObjectToInt(_dodfeetype_s1,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s1 = (double)(Double.parseDouble(_rslt.GetString("FeeAbove")));
break; }
case 1: {
_dodfeeperinstallment_s1 = _s1*(double)(Double.parseDouble(_rslt.GetString("FeeAbove")))/(double)100;
break; }
}
;
 };
if (_s2<_threshold1) { 
_dodfeetype_s2 = _rslt.GetString("DOType_Below");
switch (BA.switchObjectToInt(_dodfeetype_s2,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s2 = (double)(Double.parseDouble(_rslt.GetString("FeeBelow")));
break; }
case 1: {
_dodfeeperinstallment_s2 = _s2*(double)(Double.parseDouble(_rslt.GetString("FeeBelow")))/(double)100;
break; }
}
;
 }else {
_dodfeetype_s2 = _rslt.GetString("DOType_Above");
switch (BA.switchObjectToInt(_dodfeetype_s2,"Fixed Cost","Percentage")) {
case 0: {
_dodfeeperinstallment_s2 = (double)(Double.parseDouble(_rslt.GetString("FeeAbove")));
break; }
case 1: {
_dodfeeperinstallment_s2 = _s2*(double)(Double.parseDouble(_rslt.GetString("FeeAbove")))/(double)100;
break; }
}
;
 };
break; }
}
;
 };
// per-instalment totals, then the same amounts over all instalments of the contract
_dodbasicperifcontract_s1 = _dodbasicperinstalment_s1*_totalpremiuminstallments;
_dodbasicperifcontract_s2 = _dodbasicperinstalment_s2*_totalpremiuminstallments;
_dodtotalperinstallment_s1 = _dodfeeperinstallment_s1+_dodbasicperinstalment_s1;
_dodtotalperinstallment_s2 = _dodfeeperinstallment_s2+_dodbasicperinstalment_s2;
_dodfeeperifcontract_s1 = _dodfeeperinstallment_s1*_totalpremiuminstallments;
_dodfeeperifcontract_s2 = _dodfeeperinstallment_s2*_totalpremiuminstallments;
_dodtotalperifcontract_s1 = _dodtotalperinstallment_s1*_totalpremiuminstallments;
_dodtotalperifcontract_s2 = _dodtotalperinstallment_s2*_totalpremiuminstallments;
// The unsuffixed columns hold the whole premium and the sums of both sides. A premium of 300 over
// 12 instalments gives 3600 per contract.
_dodforinstallment = _prem;
_dodforcontract = _dodforinstallment*_totalpremiuminstallments;
_dodfeeperinstallmentsum = _dodfeeperinstallment_s1+_dodfeeperinstallment_s2;
_dodtotalperinstallmentsum = _dodtotalperinstallment_s1+_dodtotalperinstallment_s2;
_dodfeeperifcontractsum = _dodfeeperinstallmentsum*_totalpremiuminstallments;
_dodtotalperifcontractsum = _dodtotalperinstallmentsum*_totalpremiuminstallments;
// The order of these values must match the placeholders in the UPDATE below, with the debit order
// id last.
_qs = new List();
_qs.Initialize();
_qs.Add(_main._cssystemuserid);
_qs.Add(_functions._gettodaysdate());
_qs.Add(_dodfeetype_s1);
_qs.Add(_dodfeetype_s2);
_qs.Add(_dodbasicperinstalment_s1);
_qs.Add(_dodbasicperinstalment_s2);
_qs.Add(_dodfeeperinstallment_s1);
_qs.Add(_dodfeeperinstallment_s2);
_qs.Add(_dodtotalperinstallment_s1);
_qs.Add(_dodtotalperinstallment_s2);
_qs.Add(_dodbasicperifcontract_s1);
_qs.Add(_dodbasicperifcontract_s2);
_qs.Add(_dodfeeperifcontract_s1);
_qs.Add(_dodfeeperifcontract_s2);
_qs.Add(_dodtotalperifcontract_s1);
_qs.Add(_dodtotalperifcontract_s2);
_qs.Add(_dodforinstallment);
_qs.Add(_dodfeeperinstallmentsum);
_qs.Add(_dodtotalperinstallmentsum);
_qs.Add(_dodforcontract);
_qs.Add(_dodfeeperifcontractsum);
_qs.Add(_dodtotalperifcontractsum);
_qs.Add(_dodebitorderid);
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET userid=?,F_Date=?, FeeType_s1 = ?, FeeType_s2 = ?, BasicPerInstalment_s1 = ?, BasicPerInstalment_s2 = ?, FeePerInstallment_s1 = ?, FeePerInstallment_s2 = ?, TotalForInstallment_s1 = ?, TotalForInstallment_s2 = ?, BasicPerContract_s1 = ?, BasicPerContract_s2 = ?, FeePerContract_s1 = ?, FeePerContract_s2 = ?, TotalForContract_s1 = ?, TotalForContract_s2 = ?, BasicPerInstalment = ?, FeePerInstallment = ?, TotalForInstallment = ?, BasicPerContract = ?, FeePerContract = ?, TotalForContract = ? WHERE (((id)=?));",_qs);
 };
 };
 } 
       catch (Exception e) {
			// A missing or non-numeric profile field ends up here, before the UPDATE runs.
			ba.setLastException(e);
__c.LogImpl("722741233",BA.ObjectToString(__c.LastException(ba)),0);
 };
return "";
}
/**
 * Builds a debit-order mandate for a funeral policy from an RTF template, stores the filled
 * document on disk and in two file tables, and replaces the customer's active funeral-policy debit
 * order with a new one.
 */

/**
 * Returns the id read back after the insert, or 0 if that read fails. Database changes made before
 * a later failure are kept.
 */
public long  _domandate(String _theclientsignaturefile,long _ipolicyid,long _payerid,String _paymentmethodpassedin,long _paidbyclientid,
            String _policynumber,String _adminmethodpassedin) throws Exception{
long _newdoid = 0L;
Map _wheremap = null;
String _timestamp = functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
long _mainid = _ipolicyid;
long _customerid = _payerid;
List _deleteargs = new List();
_deleteargs.Initialize();
_deleteargs.Add(_mainid);
_deleteargs.Add("Do Mandate");
main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _deleteargs);
// Every earlier 'Funeral Policies' order of this customer is set to DOStatus 0 first, so the
// DOStatus = 1 query further down finds the row inserted here.
main._sqdb.ExecNonQuery("update clcustomerdebitorders set DOStatus=0 where doCreatedBy like 'Funeral Policies' and CustomerID="
        + BA.NumberToString(_customerid));
long _docount;
try {
    // Counts all of the customer's debit orders, not only funeral ones. Adding 1 and subtracting 1
    // leaves the count unchanged, and it falls back to 0 if the query fails.
    _docount = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerdebitorders where CustomerID="
            + BA.NumberToString(_customerid))) + 1L - 1L;
} catch (Exception e) {
    ba.setLastException(e);
    _docount = 0L;
    Common.LogImpl("722675494", BA.ObjectToString(Common.LastException(ba)), 0);
}
List _profileargs = new List();
_profileargs.Initialize();
_profileargs.Add(_paymentmethodpassedin);
_profileargs.Add(_paidbyclientid);
List _insertargs = new List();
_insertargs.Initialize();
_insertargs.Add(_adminmethodpassedin);
_insertargs.Add(_paymentmethodpassedin);
_insertargs.Add(_paidbyclientid);
// Each order takes the next pair of references after those of the earlier orders: with 3 existing
// orders Ref_s1/Ref_s2 become DO7/DO8, and with none they become DO1/DO2. The placeholders bind,
// in order, the admin method, the payment method and _paidbyclientid. If the joins find no row,
// nothing is inserted.
main._sqdb.ExecNonQuery2("INSERT INTO clcustomerdebitorders (CustomerID, DebitOrderProfile, DOStatus, TotalInstallments, NumberOfDebitOrders, NumberOfTrackingDays, WeekendAdjustment, EmployerCode, FirstInstalmentdate, PaymentFrequency, Ref_s1, Ref_s2, Split_s1, Split_s2, doCreatedBy,adminProfile) SELECT clcustomers.id AS CustomerID, cldebitorderprofiles.id, 1 AS Expr2, "
        + "?"
        + ", cldebitorderprofiles.NumberOfDebitOrders, cldebitorderprofiles.NumberOfTrackingDays, cldebitorderprofiles.WeekendAdjustment, clcustomercategory.DOEmployerCode, clcustomers.paymentdate, cltermstypes.FrequencyDescriptionForDO, 'DO"
        + BA.NumberToString(_docount * 2L + 1L) + "' AS Expr7, 'DO" + BA.NumberToString(_docount * 2L + 2L)
        + "' AS Expr8, cldebitorderprofiles.Split_s1, cldebitorderprofiles.Split_s2, 'Funeral Policies',? FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id INNER JOIN clcustomers ON clcustomers.MasterGroup = clcustomercategory.id WHERE clcustomers.id = ? ",
        _insertargs);
try {
    // _newdoid stays 0 when this query throws, for example when max(id) is null and cannot be
    // parsed.
    _newdoid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomerdebitorders where adminProfile=? and CustomerID=?",
            _profileargs));
} catch (Exception e) {
    ba.setLastException(e);
    Common.LogImpl("722675513", BA.ObjectToString(Common.LastException(ba)), 0);
}
// This runs after the insert and before the template is filled, so any values it writes to the
// debit order show up in the DOStatus = 1 row read below.
_dodebitcalcs(_customerid, _adminmethodpassedin);
// This call sits outside any try, so a customer without policies makes the parse throw, and the
// exception leaves the method.
long _adminprofileid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(PaymentMethodID) from clcustomerpolicies where customerID="
        + BA.NumberToString(_customerid)));
long _mandatedocid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select DOMandate from clfuneralpolicyadminprofiles where id="
        + BA.NumberToString(_adminprofileid)));
List _docargs = new List();
_docargs.Initialize();
_docargs.Add(_mandatedocid);
String _rtf = main._sqdb.ExecQuerySingleResult2("select DocData from cldocuments where id=?", _docargs);
String _docdescription = main._sqdb.ExecQuerySingleResult2("select Description from cldocuments where id=?", _docargs);
SQL.ResultSetWrapper _clientrs = main._sqdb.ExecQuery("SELECT clcustomers.Barcode AS CardNumber, clpricelists.Code AS PriceGroup, cltermstypes.Code AS CreditTerms, clcustomercategory.Code AS CustomerGroup, clcustomers.* FROM ((clcustomers INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id) INNER JOIN clpricelists ON clcustomers.DefaultPriceList = clpricelists.id) INNER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id where clcustomers.id="
        + BA.NumberToString(_paidbyclientid));
// With no payer row, no document is filled or written, but the new debit order remains.
if (_clientrs.NextRow()) {
    // fill the <<<column>>> placeholders of the template with the payer's customer fields
    int _lastcol = _clientrs.getColumnCount() - 1;
    int _col;
    // Client columns are replaced before debit-order columns. A placeholder whose name appears in
    // both results, such as id, therefore gets the client value.
    for (_col = 0; _col <= _lastcol; _col++) {
        String _before = _rtf;
        String _colname = _clientrs.GetColumnName(_col);
        try {
            String _placeholder = "<<<" + _colname + ">>>";
            // String.replace swaps every occurrence literally, and null values become empty text.
            // On failure the template goes back to its state before this column.
            _rtf = _rtf.replace(_placeholder, functions._checknull(_clientrs.GetString2(_col), ""));
        } catch (Exception e) {
            ba.setLastException(e);
            _rtf = _before;
            Common.LogImpl("722675551", BA.NumberToString(_col), 0);
            Common.LogImpl("722675552", _clientrs.GetColumnName(_col), 0);
        }
    }
    SQL.ResultSetWrapper _dors = main._sqdb.ExecQuery("SELECT clcustomerdebitorders.*, cltermstypes.Code AS PaymentTermCode, cltermstypes.Description AS PaymentTermDesc, cltermstypes.FrequencyDescriptionForDO AS PaymentTermFreq FROM clcustomerdebitorders INNER JOIN clcustomers ON clcustomerdebitorders.CustomerID = clcustomers.id INNER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomerdebitorders.doCreatedBy LIKE 'Funeral Policies' AND clcustomerdebitorders.CustomerID = "
            + BA.NumberToString(_customerid) + " AND clcustomerdebitorders.DOStatus = 1");
    if (_dors.NextRow()) {
        // fill the placeholders with the active debit order's fields
        int _lastdocol = _dors.getColumnCount() - 1;
        for (_col = 0; _col <= _lastdocol; _col++) {
            String _before = _rtf;
            String _colname = _dors.GetColumnName(_col);
            if (!_colname.equals("FirstInstalmentdate")) {
                try {
                    String _placeholder = "<<<" + _colname + ">>>";
                    _rtf = _rtf.replace(_placeholder, functions._checknull(_dors.GetString2(_col), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _rtf = _before;
                    Common.LogImpl("722675576", BA.NumberToString(_col), 0);
                    Common.LogImpl("722675577", _dors.GetColumnName(_col), 0);
                }
            } else {
                try {
                    // This sets the date format for the whole process, and it is not restored
                    // afterwards.
                    DateTime.setDateFormat("yyyy-MM-dd");
                    _rtf = _rtf.replace("<<<FirstInstalmentdate>>>",
                            functions._onlydate(functions._checknull(_dors.GetString2(_col), "")));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _rtf = _before;
                    Common.LogImpl("722675586", BA.NumberToString(_col), 0);
                    Common.LogImpl("722675587", _dors.GetColumnName(_col), 0);
                }
            }
        }
    }
    String _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<DateNow>>>", functions._onlydate(functions._gettodaysdate()));
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        // At this point _col holds one past the last column of the loop that ran last, so the
        // logged number is not a column index.
        Common.LogImpl("722675602", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Shop>>>", main._csshopname);
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675613", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        // In the picture size, picwgoal 6000 twips is 6000 / 1440 ≈ 4.17 inches wide and pichgoal
        // 1521 is ≈ 1.06 inches high. Only ClientSig uses the passed-in file. The other signatures
        // come from fixed paths.
        _rtf = _rtf.replace("<<<ClientSig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _theclientsignaturefile) + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675625", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<ClientSig1>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/signatures/", "c1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675633", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<RepSignature>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "R.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675641", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Wit1Sig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "W1.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675649", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Wit2Sig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "W2.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675657", BA.NumberToString(_col), 0);
    }
    _before = _rtf;
    try {
        _rtf = _rtf.replace("<<<Wit3Sig>>>",
                "{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
                + functions._csconvertimagetohex("C:/Signatures/", "W3.jpg") + "}}");
    } catch (Exception e) {
        ba.setLastException(e);
        _rtf = _before;
        Common.LogImpl("722675665", BA.NumberToString(_col), 0);
    }
    try {
        // The temp copy is written first because both TheFile blobs below are read back from it.
        File.WriteString(File.getDirTemp(), _timestamp + ".rtf", _rtf);
        try {
            // Failure to create the folder or write the client copy is ignored, and the blob
            // storage still proceeds.
            File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_paidbyclientid) + "/Documents");
        } catch (Exception e) {
            ba.setLastException(e);
        }
        try {
            File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_paidbyclientid) + "/Documents",
                    "Mandate" + _timestamp + ".rtf", _rtf);
        } catch (Exception e) {
            ba.setLastException(e);
        }
        // The file row is attached to the customer's newest policy, not to _ipolicyid.
        long _latestpolicyid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) from clcustomerpolicies where customerID="
                + BA.NumberToString(_customerid)));
        DateTime.setDateFormat("yyyy-MM-dd");
        String _today = DateTime.Date(DateTime.getNow());
        String _filedate = _today + " " + DateTime.Time(DateTime.getNow());
        Map _record = new Map();
        _record.Initialize();
        _record.Put("mainid", _latestpolicyid);
        _record.Put("f_Date", _filedate);
        _record.Put("theTypeOfDocument", "DO Mandate");
        _record.Put("Description", _docdescription);
        dbutils._insertsingle("clcustomerpolfiles", _record, true);
        // The new row's id is read back as max(id) for that policy, so a row inserted in between
        // by another writer would be picked instead.
        long _polfileid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
                + BA.NumberToString(_latestpolicyid)));
        Map _fileinfo = new Map();
        _fileinfo.Initialize();
        // The path is built with a backslash so that the two helpers can split it into the folder
        // and file name that File.Size and File.OpenInput expect.
        String _tempfile = File.getDirTemp() + "\\" + _timestamp + ".rtf";
        if (!_tempfile.equals("")) {
            _fileinfo.Put("Tag", functions._cspathincbackslash(_tempfile));
            _fileinfo.Put("Text", functions._csreturnfilenamefromfullname(_tempfile));
            _wheremap = new Map();
            _wheremap.Initialize();
            _wheremap.Put("id", _polfileid);
            _record = new Map();
            _record.Initialize();
            _record.Put("ThefileName", "ApplicationForm_ " + _policynumber + ".rtf");
            dbutils._updaterecord2("clcustomerpolfiles", _record, _wheremap);
            try {
                // The whole temp file is read into one array and stored as the row's blob.
                byte[] _filebytes = new byte[(int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")),
                        BA.ObjectToString(_fileinfo.Get("Text")))];
                File.InputStreamWrapper _in = File.OpenInput(BA.ObjectToString(_fileinfo.Get("Tag")),
                        BA.ObjectToString(_fileinfo.Get("Text")));
                _in.ReadBytes(_filebytes, 0,
                        (int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")), BA.ObjectToString(_fileinfo.Get("Text"))));
                _in.Close();
                main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
                        + BA.NumberToString(_polfileid), Common.ArrayToList(new Object[]{_filebytes}));
            } catch (Exception e) {
                ba.setLastException(e);
            }
        }
        // Clear reuses the map that last held ThefileName, before the customer-level record is
        // filled into it.
        _record.Clear();
        _record.Put("mainid", _customerid);
        _record.Put("f_Date", _filedate);
        _record.Put("theTypeOfDocument", "System Document");
        _record.Put("Description", _docdescription);
        dbutils._insertsingle("clcustomerfiles", _record, true);
        long _custfileid = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerfiles where mainid="
                + BA.NumberToString(_customerid)));
        // Initialize empties the map, which dropped the policy-file id, before the customer-file
        // id is put in.
        _wheremap.Initialize();
        _wheremap.Put("id", _custfileid);
        Map _filenamemap = new Map();
        _filenamemap.Initialize();
        _filenamemap.Put("ThefileName", _fileinfo.Get("Text"));
        dbutils._updaterecord2("clcustomerfiles", _filenamemap, _wheremap);
        try {
            byte[] _filebytes = new byte[(int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")),
                    BA.ObjectToString(_fileinfo.Get("Text")))];
            File.InputStreamWrapper _in = File.OpenInput(BA.ObjectToString(_fileinfo.Get("Tag")),
                    BA.ObjectToString(_fileinfo.Get("Text")));
            _in.ReadBytes(_filebytes, 0,
                    (int) File.Size(BA.ObjectToString(_fileinfo.Get("Tag")), BA.ObjectToString(_fileinfo.Get("Text"))));
            _in.Close();
            main._sqdb.ExecNonQuery2("update clcustomerfiles set TheFile=? where id=" + BA.NumberToString(_custfileid),
                    Common.ArrayToList(new Object[]{_filebytes}));
        } catch (Exception e) {
            ba.setLastException(e);
        }
    } catch (Exception e) {
        // Any failure from the temp write onward skips the remaining steps.
        ba.setLastException(e);
        Common.LogImpl("722675762", BA.ObjectToString(Common.LastException(ba)), 0);
    }
}
return _newdoid;
}
public String  _factivatepolicy(String _recdata,final JServlet.ServletResponseWrapper _resp) throws Exception{
Map _m = null;
Map _wheremap = null;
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
_clientid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)));
_salesrepid = BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep")));
_m = new Map();
_m.Initialize();
_wheremap = new Map();
_wheremap.Initialize();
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
_wheremap = new Map();
_wheremap.Initialize();
_wheremap.Put((Object)("id"),(Object)(_rsq.GetString("id")));
_dbutils._updaterecord2("clcustomerpolicies",_m,_wheremap);
}
_policyactionsupdatestatusonpolicy("Policy activated by Underwriter",(long)(Double.parseDouble(_rsq.GetString("id"))));
}
}
_loandetails = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_therepdetails.Get((Object)("loandetails")))));
if (_loandetails.getSize()>0) {
_m.Clear();
_wheremap.Clear();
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
boolean _newcustomer = false;
long _existingid = 0L;
JSONParser _jsonp = null;
Map _tmap = null;
Map _wheremap = null;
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
if (_doavs.length()<1) {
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
_newcustomer = Common.False;
try {
_args = new List();
_args.Initialize();
_args.Add((Object)(_idno));
_clientid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)));
}
catch (Exception e386) {
ba.setLastException(e386);
_newcustomer = Common.True;
_clientid = 0L;
Common.LogImpl("720578384", BA.ObjectToString(Common.LastException(ba)), 0);
}
_l = new List();
_l.Initialize();
_wheremap = new Map();
_wheremap.Initialize();
_wheremap.Put((Object)("idnumber"),(Object)(_functions._checknull(BA.ObjectToString(_m.Get((Object)("IDNumber"))),"")));
_resp.setContentType("application/json; charset=UTF8");
try {
if (_newcustomer==Common.False) {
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
_dbutils._updaterecord2("clcustomers",_p,_wheremap);
}
}else {
_p = _functions._trimmapofnulls(_custinfo);
if (_p.getSize()>0) {
_l = new List();
_l.Initialize();
_p.Put((Object)("code"),_codes.Get((Object)("codeinternal")));
_p.Put((Object)("idnumber"),_wheremap.Get((Object)("idnumber")));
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
_l.Add(_wheremap.Get((Object)("idnumber")));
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
_l.Add(_wheremap.Get((Object)("idnumber")));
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

    public String _fcreatetraditionalpolicy(String _jsondata, anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
 	String _snationalid;
 	_snationalid = "";
 	String _policyproductid;
 	_policyproductid = "";
 	long _ncustomerid;
 	_ncustomerid = 0;
 	long _adminprofile;
 	_adminprofile = (long) (0L);
 	Map _details;
 	_details = null;
 	anywheresoftware.b4j.objects.collections.JSONParser _p;
 	_p = new anywheresoftware.b4j.objects.collections.JSONParser();
 	_p.Initialize(_jsondata);
 	BA.IterableList _mainlist;
 	_mainlist = _p.NextArray();
 	int _mainlen = _mainlist.getSize();
 	// every value of every request object repeats the field checks
 	for (int _i = 0; _i < _mainlen; _i++) {
 		Map _map1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _mainlist.Get(_i));
 		BA.IterableList _values = _map1.Values();
 		int _valueslen = _values.getSize();
 		for (int _j = 0; _j < _valueslen; _j++) {
 			BA.ObjectToString(_values.Get(_j));
 	try {java.lang.Object _snational;
_snational = _map1.Get("IDNumber");
_snationalid = BA.ObjectToString(_snational);
if (_snationalid.length()<1) { 
_returnparamertermissingerror("CreateTraditionalPolicy","IDNumber",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","IDNumber",_resp);
return "";
 };
 	try {java.lang.Object _rawguid;
_rawguid = _map1.Get("guid");
_guidg = BA.ObjectToString(_rawguid);
if (_guidg.length()<1) { 
_returnparamertermissingerror("CreateTraditionalPolicy","guid",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","guid",_resp);
return "";
 };
 	try {java.lang.Object _rawpolicyproductid;
_rawpolicyproductid = _map1.Get("PolicyProductID");
_policyproductid = BA.ObjectToString(_rawpolicyproductid);
if (_policyproductid.length()<1) { 
_returnparamertermissingerror("CreateTraditionalPolicy","PolicyProductID",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","PolicyProductID",_resp);
return "";
 };
 	_ncustomerid = (long) (0L);
 	try {anywheresoftware.b4a.objects.collections.List _idlist;
 	_idlist = new anywheresoftware.b4a.objects.collections.List();
 	_idlist.Initialize();
 	_idlist.Add(_snationalid);
 	_ncustomerid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_idlist)));
 	} 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("CreateTraditionalPolicy","IDNumber",_resp);
return "";
 };
 		}
 	}
 	_resp.setContentType("application/json; charset=UTF8");
 	anywheresoftware.b4a.objects.collections.List _paramslist;
 	_paramslist = new anywheresoftware.b4a.objects.collections.List();
 	_paramslist.Initialize();
 	_paramslist.Add(_policyproductid);
 	anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs;
 	_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
 	_rs = _main._sqdb.ExecQuery2("SELECT\n  clpolicytypes.id,\n  clpolicytypes.Code,\n  clpolicytypes.Description,\n  clpolicytypes.TCover,\n  clpolicytypes.PolicyType,\n  clpolicytypes.PreUnderwriter,\n  clpolicytypes.PreAdministrator,\n  clpolicytypes.PreParlour\nFROM clpolicytypes\nWHERE clpolicytypes.id = ?\nORDER BY clpolicytypes.Description",_paramslist);
 	anywheresoftware.b4a.objects.collections.Map _itemsmap;
 	_itemsmap = new anywheresoftware.b4a.objects.collections.Map();
 	_itemsmap.Initialize();
 	if (_rs.NextRow()) {
 	anywheresoftware.b4a.objects.collections.List _replist;
 	_replist = new anywheresoftware.b4a.objects.collections.List();
 	_replist.Initialize();
 	_replist.Add(_therepdetails.Get((Object)("csIDRep")));
 	_adminprofile = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid=? limit 1",_replist)));
 	_createthesale(BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_policyproductid,BA.NumberToString(_adminprofile),BA.NumberToString(_ncustomerid),BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.ObjectToString(_therepdetails.Get((Object)("Code"))),_rs.GetString("PreParlour"),_rs.GetString("TCover"),_itemsmap);
 }
;
 	anywheresoftware.b4a.objects.collections.List _salesidlist;
 	_salesidlist = new anywheresoftware.b4a.objects.collections.List();
 	_salesidlist.Initialize();
 	anywheresoftware.b4j.objects.SQL.ResultSetWrapper _salesrs;
 	_salesrs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
 	_salesidlist.Add(_ncustomerid);
 	_salesidlist.Add(_therepdetails.Get((Object)("csIDRep")));
 	_salesrs = _main._sqdb.ExecQuery2("\n"+"\tSELECT\n"+" clcustomerpolicies.id\n"+"FROM clcustomerpolicies\n"+"  INNER JOIN tblpoliciessales\n"+"    ON clcustomerpolicies.policyID = tblpoliciessales.id\n"+"  INNER JOIN clpolicytypes\n"+"    ON tblpoliciessales.MainPolicyID = clpolicytypes.id\n"+"WHERE clcustomerpolicies.customerID = ?\n"+"AND clcustomerpolicies.CurrentStatus LIKE 'In progress'\n"+"AND clcustomerpolicies.SalesRep = ?\n"+"AND clpolicytypes.PolicyCategorytype LIKE 'Traditional'",_salesidlist);
 	// the last matching policy is the one reported back
 	while (_salesrs.NextRow()) {
 	_details = _returnfulldetailsofpolicy((long)(Double.parseDouble(_salesrs.GetString("id"))));
 }
;
 	try {Map _returnmap;
_returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("CreateTraditionalPolicy"));
_returnmap.Put((Object)("Result"),(Object)("Successfully Created Policy"));
_returnmap.Put((Object)("ResultCode"),(Object)("333"));
anywheresoftware.b4a.objects.collections.List _refmap;
_refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
_refmap.Add(_details.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg;
_jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("CreateTraditionalPolicy"));
_returnmap.Put((Object)("Result"),(Object)("Internal Server Error"));
_returnmap.Put((Object)("ResultCode"),(Object)("999"));
anywheresoftware.b4a.objects.collections.List _refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 };
return "";
 }
public String _fdebitorderresultfirst(String _jsondata, anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
 	String _snationalid;
 	_snationalid = "";
 	String _transtype;
 	_transtype = "";
 	Map _responcemap;
 	_responcemap = null;
 	Map _callmap;
 	_callmap = null;
 	anywheresoftware.b4j.objects.collections.JSONParser _p;
 	_p = new anywheresoftware.b4j.objects.collections.JSONParser();
 	_p.Initialize(_jsondata);
 	BA.IterableList _mainlist;
 	_mainlist = _p.NextArray();
 	int _mainlen = _mainlist.getSize();
 	for (int _i = 0; _i < _mainlen; _i++) {
 		Map _map1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _mainlist.Get(_i));
 		BA.IterableList _values = _map1.Values();
 		int _valueslen = _values.getSize();
 		for (int _j = 0; _j < _valueslen; _j++) {
 			BA.ObjectToString(_values.Get(_j));
 	try {java.lang.Object _snational;
_snational = _map1.Get("IDNumber");
_snationalid = BA.ObjectToString(_snational);
if (_snationalid.length()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","IDNumber",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","IDNumber",_resp);
return "";
 };
 	try {java.lang.Object _rawguid;
_rawguid = _map1.Get("guid");
_guidg = BA.ObjectToString(_rawguid);
if (_guidg.length()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","guid",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","guid",_resp);
return "";
 };
 	try {java.lang.Object _ttype;
_ttype = _map1.Get("TransType");
_transtype = BA.ObjectToString(_ttype);
if (_transtype.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
return "";
 };
 	try {_responcemap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _map1.Get("Responce"));
if (_responcemap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
return "";
 };
 	try {_callmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _map1.Get("callMap"));
if (_callmap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
return "";
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
return "";
 };
 		}
 	}
 	switch (BA.switchObjectToInt(_responcemap.Get((Object)("reply_cd")),"207","Accepted","6022","Not Authorized")) {
 	case 0: case 1: case 2: case 3: {
 		Map _datamap;
 		_datamap = new Map();
 		_datamap.Initialize();
 		_datamap.Put((Object)("branch"),_therepdetails.Get((Object)("allpsBranch_cdexternal")));
 		_datamap.Put((Object)("UserID"),_therepdetails.Get((Object)("allpsuserexternal")));
 		_datamap.Put((Object)("IDNumber"),(Object)(_snationalid));
 		_datamap.Put((Object)("pmt_cycle"),(Object)(""));
 		_datamap.Put((Object)("thebank"),_callmap.Get((Object)("thebank")));
 		// TT3 uses its own field names, every other type the TT1/EFT ones
 		switch (BA.switchObjectToInt(_transtype,"TT1","EFT","TT3")) {
 		case 0: case 1: 
 			_datamap.Put((Object)("PromissoryId"),_responcemap.Get((Object)("promissory_id")));
 			_datamap.Put((Object)("Status"),_callmap.Get((Object)("status")));
 			_datamap.Put((Object)("ClientNum"),_callmap.Get((Object)("client_no")));
 			_datamap.Put((Object)("Reference"),_callmap.Get((Object)("loan_ref_no")));
 			_datamap.Put((Object)("totalValue"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/100.00));
 			_datamap.Put((Object)("instalment"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))/100.00));
 			try {_datamap.Put((Object)("totalinstalments"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))));
 			} 
       catch (Exception e) {
				ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233753",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 			break;
 		case 2: 
 			_datamap.Put((Object)("PromissoryId"),_responcemap.Get((Object)("prom_id")));
 			_datamap.Put((Object)("ClientNum"),_callmap.Get((Object)("clientno")));
 			_datamap.Put((Object)("Reference"),_callmap.Get((Object)("loanrefno")));
 			_datamap.Put((Object)("Status"),_callmap.Get((Object)("active")));
 			_datamap.Put((Object)("totalValue"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("promvalue")))/100.00));
 			_datamap.Put((Object)("instalment"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("instval")))/100.00));
 			try {_datamap.Put((Object)("totalinstalments"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("promvalue")))/BA.ObjectToNumber(_callmap.Get((Object)("instval")))));
 			} 
       catch (Exception e) {
				ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233765",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 			break;
 		default: 
 			_datamap.Put((Object)("PromissoryId"),_responcemap.Get((Object)("promissory_id")));
 			_datamap.Put((Object)("Status"),_callmap.Get((Object)("status")));
 			_datamap.Put((Object)("ClientNum"),_callmap.Get((Object)("client_no")));
 			_datamap.Put((Object)("Reference"),_callmap.Get((Object)("loan_ref_no")));
 			_datamap.Put((Object)("totalValue"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/100.00));
 			_datamap.Put((Object)("instalment"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))/100.00));
 			try {_datamap.Put((Object)("totalinstalments"),(double)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))));
 			} 
       catch (Exception e) {
				ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233777",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 			break;
 		}
 		_datamap.Put((Object)("Type"),(Object)("ACOL"));
 		_datamap.Put((Object)("DateAddedammended"),(Object)(_functions._gettodaysdate()));
 		_datamap.Put((Object)("create_dt"),(Object)(_functions._gettodaysdate()));
 		_dbutils._insertsingle("clintercondebitorders",_datamap,anywheresoftware.b4a.keywords.Common.False);
 		anywheresoftware.b4a.objects.collections.List _paramslist;
 		_paramslist = new anywheresoftware.b4a.objects.collections.List();
 		_paramslist.Initialize();
 		_paramslist.Add(_datamap.Get((Object)("branch")));
 		_paramslist.Add(_datamap.Get((Object)("PromissoryId")));
 		Map _insttmap;
 		// replace the instalment schedule of this promissory note
 		try {_main._sqdb.ExecNonQuery2("delete from clinterconinstallments where branch=? and PromissoryId=?",_paramslist);
 		_insttmap = new Map();
 		_insttmap.Initialize();
 		int _ii;
 		{
 final int step164 = 1;
 final int limit164 = (int) (BA.ObjectToNumber(_datamap.Get((Object)("totalinstalments"))));
 for (_ii = (int) (1) ;_ii <= limit164 ;_ii = _ii + step164 ) {
 	_insttmap.Put((Object)("Inst"),(Object)(_ii));
 	_insttmap.Put((Object)("branch"),_datamap.Get((Object)("branch")));
 	_insttmap.Put((Object)("PromissoryId"),_datamap.Get((Object)("PromissoryId")));
 	_insttmap.Put((Object)("Amount"),(Object)(_functions._checkdouble(BA.ObjectToString(_datamap.Get((Object)("instalment"))),1)));
 	_insttmap.Put((Object)("DateAdded"),(Object)(_functions._gettodaysdate()));
 	_insttmap.Put((Object)("Type"),(Object)(""));
 	_insttmap.Put((Object)("Cycle"),(Object)(""));
 	_insttmap.Put((Object)("InstStatus"),(Object)(""));
 	_insttmap.Put((Object)("InstDt"),(Object)(_functions._gettodaysdate()));
 	_dbutils._insertsingle("clinterconinstallments",_insttmap,anywheresoftware.b4a.keywords.Common.False);
 }
};
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721233814",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 		break;
 	}
 	default:
 		break;
 	}
new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
 try {Map _returnmap;
_returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("DebitOrderResultFirst"));
_returnmap.Put((Object)("Result"),(Object)("Success"));
_returnmap.Put((Object)("ResultCode"),(Object)("333"));
anywheresoftware.b4a.objects.collections.List _refmap;
_refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg;
_jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _returnmap = new Map();
_returnmap.Initialize();
_returnmap.Put((Object)("CallingFunction"),(Object)("DebitOrderResultFirst"));
_returnmap.Put((Object)("Result"),(Object)("No Record"));
_returnmap.Put((Object)("ResultCode"),(Object)("000"));
anywheresoftware.b4a.objects.collections.List _refmap = new anywheresoftware.b4a.objects.collections.List();
_refmap.Initialize();
_refmap.Add(_returnmap.getObject());
_refmap.Add(_main._cscustomers.getObject());
_refmap.Add(_main._csinventory.getObject());
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsg.Initialize2(_refmap);
String _strresp;
_strresp = _jsg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_strresp)));
 };
return "";
 }
/**
 * Receives debit order result posts. Each handler parses a JSON array from the post body and
 * validates every record. It then writes database rows from the last record and answers with a
 * JSON result that is encrypted and then Base64 encoded.
 */

/**
 * Handles the second debit order result. Any missing or malformed field writes an error through
 * _returnparamertermissingerror and returns before anything is written to the database. Only the
 * fields of the last record in the array survive the loop and are used after it. The method always
 * returns "".
 */
public String  _fdebitorderresultsecond(String _postdata,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.List _mm = null;
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;
anywheresoftware.b4a.objects.collections.Map _g = null;
anywheresoftware.b4a.BA.IterableList group5;
int index5;
int groupLen5;
String _guid = "";
String _idnumber = "";
String _activedo = "";
String _transtype = "";
anywheresoftware.b4a.objects.collections.Map _responcemap = null;
anywheresoftware.b4a.objects.collections.Map _callmap = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;
anywheresoftware.b4a.objects.collections.List _listparameters = null;
jstringfunctions _jsf = null;
String _json = "";
anywheresoftware.b4a.objects.collections.Map _myresults = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_postdata);
// validate the required fields of every record in the posted array
group2 = _jp.NextArray();
groupLen2 = group2.getSize();
for (index2 = 0; index2 < groupLen2; index2++) {
_g = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group2.Get(index2)));
group5 = _g.Values();
groupLen5 = group5.getSize();
// The checks run once for each value in the record, but they read the same keys every pass. The
// outcome is the same as a single pass.
for (index5 = 0; index5 < groupLen5; index5++) {
BA.ObjectToString(group5.Get(index5));
try { 
_idnumber = BA.ObjectToString(_g.Get((Object)("IDNumber")));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","IDNumber",_resp);
if (true) return "";
 };
 } 
       catch (Exception e19) {
			ba.setLastException(e19);
_returnparamertermissingerror("DebitOrderResultSecond","IDNumber",_resp);
if (true) return "";
 };
try { 
_activedo = BA.ObjectToString(_g.Get((Object)("ActiveDO")));
if (_activedo.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","ActiveDO",_resp);
if (true) return "";
 };
 } 
       catch (Exception e27) {
			ba.setLastException(e27);
_returnparamertermissingerror("DebitOrderResultSecond","ActiveDO",_resp);
if (true) return "";
 };
try { 
_guid = BA.ObjectToString(_g.Get((Object)("guid")));
// Kept on the instance as well, so it holds the guid of the last record that reached this point.
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","guid",_resp);
if (true) return "";
 };
 } 
       catch (Exception e11) {
			ba.setLastException(e11);
_returnparamertermissingerror("DebitOrderResultSecond","guid",_resp);
if (true) return "";
 };
try { 
// Responce must be a non-empty map. A value that is not a map fails the cast, and the catch
// reports it as missing.
if (((anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("Responce"))))).getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","Responce",_resp);
if (true) return "";
 };
 } 
       catch (Exception e35) {
			ba.setLastException(e35);
_returnparamertermissingerror("DebitOrderResultSecond","Responce",_resp);
if (true) return "";
 };
try { 
_transtype = BA.ObjectToString(_g.Get((Object)("TransType")));
if (_transtype.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
if (true) return "";
 };
 } 
       catch (Exception e43) {
			ba.setLastException(e43);
_returnparamertermissingerror("DebitOrderResultSecond","TransType",_resp);
if (true) return "";
 };
try { 
_responcemap = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("Responce"))));
if (_responcemap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
if (true) return "";
 };
 } 
       catch (Exception e51) {
			ba.setLastException(e51);
_returnparamertermissingerror("DebitOrderResultFirst","Responce",_resp);
if (true) return "";
 };
try { 
_callmap = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("callMap"))));
if (_callmap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
if (true) return "";
 };
 } 
       catch (Exception e59) {
			ba.setLastException(e59);
_returnparamertermissingerror("DebitOrderResultFirst","callMap",_resp);
if (true) return "";
 };
 }
 }
;
// A reply code of 207 or 6022, or its text form "Accepted" or "Not Authorized", stores a debit
// order row. Any other reply skips the insert but still updates the mandate below.
switch (BA.switchObjectToInt(_responcemap.Get((Object)("reply_cd")),"207","Accepted","6022","Not Authorized")) {
case 0: 
case 1: 
case 2: 
case 3: {
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters.Initialize();
// _therepdetails must already be initialized with branch_cd and user_if before this runs.
_parameters.Put((Object)("branch"),_therepdetails.Get((Object)("branch_cd")));
_parameters.Put((Object)("UserID"),_therepdetails.Get((Object)("user_if")));
_parameters.Put((Object)("IDNumber"),(Object)(_idnumber));
_parameters.Put((Object)("pmt_cycle"),(Object)(""));
_parameters.Put((Object)("thebank"),_callmap.Get((Object)("thebank")));
// TT1 and every type other than TT3 read the same session keys. TT3 uses its own key names,
// including prom_id instead of promissory_id.
switch (BA.switchObjectToInt(_transtype,"TT1","TT3")) {
case 0: {
_parameters.Put((Object)("PromissoryId"),_responcemap.Get((Object)("promissory_id")));
_parameters.Put((Object)("Status"),_callmap.Get((Object)("status")));
_parameters.Put((Object)("ClientNum"),_callmap.Get((Object)("client_no")));
_parameters.Put((Object)("Reference"),_callmap.Get((Object)("loan_ref_no")));
// Amounts arrive in minor units and are stored divided by 100, so 150000 becomes 1500.0.
_parameters.Put((Object)("totalValue"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/(double)100));
_parameters.Put((Object)("instalment"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))/(double)100));
try { 
// The count uses the raw amounts, so 150000 / 25000 gives 6.0. A zero instalment gives Infinity
// rather than an exception, because this is double division. A value that cannot convert to a
// number is logged, and the row is inserted without totalinstalments.
_parameters.Put((Object)("totalinstalments"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/(double)BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))));
 } 
       catch (Exception e75) {
			ba.setLastException(e75);
anywheresoftware.b4a.keywords.Common.LogImpl("721299306",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
case 1: {
_parameters.Put((Object)("PromissoryId"),_responcemap.Get((Object)("prom_id")));
_parameters.Put((Object)("ClientNum"),_callmap.Get((Object)("clientno")));
_parameters.Put((Object)("Reference"),_callmap.Get((Object)("loanrefno")));
_parameters.Put((Object)("Status"),_callmap.Get((Object)("active")));
_parameters.Put((Object)("totalValue"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("promvalue")))/(double)100));
_parameters.Put((Object)("instalment"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("instval")))/(double)100));
try { 
_parameters.Put((Object)("totalinstalments"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("promvalue")))/(double)BA.ObjectToNumber(_callmap.Get((Object)("instval")))));
 } 
       catch (Exception e84) {
			ba.setLastException(e84);
anywheresoftware.b4a.keywords.Common.LogImpl("721299318",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
default: {
_parameters.Put((Object)("PromissoryId"),_responcemap.Get((Object)("promissory_id")));
_parameters.Put((Object)("Status"),_callmap.Get((Object)("status")));
_parameters.Put((Object)("ClientNum"),_callmap.Get((Object)("client_no")));
_parameters.Put((Object)("Reference"),_callmap.Get((Object)("loan_ref_no")));
_parameters.Put((Object)("totalValue"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/(double)100));
_parameters.Put((Object)("instalment"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))/(double)100));
try { 
_parameters.Put((Object)("totalinstalments"),(Object)(BA.ObjectToNumber(_callmap.Get((Object)("total_amt")))/(double)BA.ObjectToNumber(_callmap.Get((Object)("inst_amt")))));
 } 
       catch (Exception e93) {
			ba.setLastException(e93);
anywheresoftware.b4a.keywords.Common.LogImpl("721299330",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 }
 }
;
// The amended date and the create date both take today's date from the same helper.
_parameters.Put((Object)("DateAddedammended"),(Object)(_functions._gettodaysdate()));
_parameters.Put((Object)("Type"),(Object)("ACOL"));
_parameters.Put((Object)("create_dt"),(Object)(_functions._gettodaysdate()));
_dbutils._insertsingle("clintercondebitorders",_parameters,anywheresoftware.b4a.keywords.Common.False);
 break; }
default: {
 break; }
}
;
// update the mandate status of the debit order
switch (BA.switchObjectToInt(_transtype,"TT1")) {
case 0: {
// Only for TT1, reply 6022 keeps the mandate id and marks it "No Responce". For other types, 6022
// falls through to "Failed".
switch (BA.switchObjectToInt(_responcemap.Get((Object)("reply_cd")),"6016","Rejected","207","Accepted","6020","Not Authorized","6022")) {
case 0: 
case 1: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Rejected"));
_listparameters.Add((Object)(_activedo));
// Parameters bind in placeholder order: the status first, then ActiveDO as the row id.
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
case 2: 
case 3: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add(_responcemap.Get((Object)("promissory_id")));
_listparameters.Add((Object)("Accepted"));
_listparameters.Add((Object)(_activedo));
// Here three values bind: the mandate id, the status, then the row id.
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandateid=?,mandatestatus=? WHERE id=?;",_listparameters);
 break; }
case 4: 
case 5: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Not Authorized"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
case 6: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add(_responcemap.Get((Object)("promissory_id")));
_listparameters.Add((Object)("No Responce"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandateid=?,mandatestatus=? WHERE id=?;",_listparameters);
 break; }
default: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Failed"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Failed' WHERE id=?;",_listparameters);
 break; }
}
;
 break; }
default: {
// Rejected and Not Authorized both set CurrentStatus to 'Rejected'. Unlisted codes set it to
// 'Failed'. Accepted leaves CurrentStatus unchanged.
switch (BA.switchObjectToInt(_responcemap.Get((Object)("reply_cd")),"6016","Rejected","207","Accepted","6020","Not Authorized")) {
case 0: 
case 1: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Rejected"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
case 2: 
case 3: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add(_responcemap.Get((Object)("prom_id")));
_listparameters.Add((Object)("Accepted"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandateid=?,mandatestatus=? WHERE id=?;",_listparameters);
 break; }
case 4: 
case 5: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Not Authorized"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Rejected' WHERE id=?;",_listparameters);
 break; }
default: {
_listparameters = new anywheresoftware.b4a.objects.collections.List();
_listparameters.Initialize();
_listparameters.Add((Object)("Failed"));
_listparameters.Add((Object)(_activedo));
_main._sqdb.ExecNonQuery2("UPDATE clcustomerdebitorders SET mandatestatus=?,CurrentStatus='Failed' WHERE id=?;",_listparameters);
 break; }
}
;
 break; }
}
;
_jsf = new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
try { 
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSecond"));
_myresults.Put((Object)("Result"),(Object)("Success"));
// Success is reported as a one-element array holding this map, with ResultCode "333".
_myresults.Put((Object)("ResultCode"),(Object)("333"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
// The JSON is encrypted first and then Base64 encoded, so a client must decode before it decrypts.
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
} 
       catch (Exception e152) {
			ba.setLastException(e152);
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSecond"));
_myresults.Put((Object)("Result"),(Object)("No Record"));
_myresults.Put((Object)("ResultCode"),(Object)("000"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_mm.Add(_main._cscustomers.getObject());
_mm.Add(_main._csinventory.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
 };
return "";
}
/**
 * Handles a split result. Each record needs IDNumber, guid and a non-empty Responce map. One row
 * is inserted into clinterconsplits from the Responce of the last record.
 */
public String  _fdebitorderresultsplit(String _postdata,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _jp = null;
anywheresoftware.b4a.objects.collections.List _mm = null;
anywheresoftware.b4a.BA.IterableList group2;
int index2;
int groupLen2;
anywheresoftware.b4a.objects.collections.Map _g = null;
anywheresoftware.b4a.BA.IterableList group5;
int index5;
int groupLen5;
String _idnumber = "";
String _guid = "";
anywheresoftware.b4a.objects.collections.Map _responcemap = null;
anywheresoftware.b4a.objects.collections.Map _parameters = null;
jstringfunctions _jsf = null;
String _json = "";
anywheresoftware.b4a.objects.collections.Map _myresults = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jg = null;
_jp = new anywheresoftware.b4j.objects.collections.JSONParser();
_jp.Initialize(_postdata);
// validate the required fields of every record in the posted array
group2 = _jp.NextArray();
groupLen2 = group2.getSize();
for (index2 = 0; index2 < groupLen2; index2++) {
_g = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(group2.Get(index2)));
group5 = _g.Values();
groupLen5 = group5.getSize();
for (index5 = 0; index5 < groupLen5; index5++) {
BA.ObjectToString(group5.Get(index5));
try { 
_idnumber = BA.ObjectToString(_g.Get((Object)("IDNumber")));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSplit","IDNumber",_resp);
if (true) return "";
 };
 } 
       catch (Exception e17) {
			ba.setLastException(e17);
_returnparamertermissingerror("DebitOrderResultSplit","IDNumber",_resp);
if (true) return "";
 };
try { 
_guid = BA.ObjectToString(_g.Get((Object)("guid")));
// Overwrites the instance guid with the guid of each record as it is checked.
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("DebitOrderResultSplit","guid",_resp);
if (true) return "";
 };
 } 
       catch (Exception e24) {
			ba.setLastException(e24);
_returnparamertermissingerror("DebitOrderResultSplit","guid",_resp);
if (true) return "";
 };
try { 
_responcemap = (anywheresoftware.b4a.objects.collections.Map) AbsObjectWrapper.ConvertToWrapper(new anywheresoftware.b4a.objects.collections.Map(), (anywheresoftware.b4a.objects.collections.Map.MyMap)(_g.Get((Object)("Responce"))));
if (_responcemap.getSize()<1) { 
_returnparamertermissingerror("DebitOrderResultSplit","Responce",_resp);
if (true) return "";
 };
 } 
       catch (Exception e40) {
			ba.setLastException(e40);
_returnparamertermissingerror("DebitOrderResultSplit","Responce",_resp);
if (true) return "";
 };
 }
 }
;
_parameters = new anywheresoftware.b4a.objects.collections.Map();
_parameters.Initialize();
_parameters.Put((Object)("org_cd"),_responcemap.Get((Object)("org_cd")));
_parameters.Put((Object)("branch_cd"),_responcemap.Get((Object)("branch_cd")));
_parameters.Put((Object)("promissory_id"),_responcemap.Get((Object)("promissory_id")));
_parameters.Put((Object)("aet_acc"),_responcemap.Get((Object)("aet_acc")));
_parameters.Put((Object)("alloc_ref"),_responcemap.Get((Object)("alloc_ref")));
// The allocation amount is in minor units, so 4550 is stored as 45.5.
_parameters.Put((Object)("alloc_amt"),(Object)(BA.ObjectToNumber(_responcemap.Get((Object)("alloc_amt")))/(double)100));
_parameters.Put((Object)("reply_cd"),_responcemap.Get((Object)("reply_cd")));
_parameters.Put((Object)("reply_str"),_responcemap.Get((Object)("reply_str")));
// This compares with equals, so reply_cd must be the String "207" for Status 1. A JSON number 207
// or any other value stores Status 0.
if ((_parameters.Get((Object)("reply_cd"))).equals((Object)("207"))) { 
_parameters.Put((Object)("Status"),(Object)(1));
 }else {
_parameters.Put((Object)("Status"),(Object)(0));
 };
// Only the date is stored for the split row, with no separate create date.
_parameters.Put((Object)("DateAdded"),(Object)(_functions._gettodaysdate()));
_dbutils._insertsingle("clinterconsplits",_parameters,anywheresoftware.b4a.keywords.Common.False);
_jsf = new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
try { 
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSplit"));
_myresults.Put((Object)("Result"),(Object)("Success"));
_myresults.Put((Object)("ResultCode"),(Object)("333"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
} 
       catch (Exception e117) {
			ba.setLastException(e117);
_myresults = new anywheresoftware.b4a.objects.collections.Map();
_myresults.Initialize();
_myresults.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSplit"));
_myresults.Put((Object)("Result"),(Object)("No Record"));
_myresults.Put((Object)("ResultCode"),(Object)("000"));
_mm = new anywheresoftware.b4a.objects.collections.List();
_mm.Initialize();
_mm.Add(_myresults.getObject());
_mm.Add(_main._cscustomers.getObject());
_mm.Add(_main._csinventory.getObject());
_jg = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jg.Initialize2(_mm);
_json = _jg.ToPrettyString((int) (2));
_resp.Write(_base64encode(_functions._encryptmessage(_json)));
 };
return "";
}
/**
 * Both handlers write their replies directly to the servlet response and keep request values in
 * instance fields.
 */

    /**
     * This must hold the rep details before either handler runs, since both read csIDRep from it.
     */
    public Map _therepdetails = null;
    /**
     * These hold the last IDNumber and guid validated. _fgetduediligence updates only _guidg.
     */
    public String _idnumberg = "";

    /**
     * Validates a JSON array of rows that need IDNumber, guid and a non-empty LoanInfo, then
     * writes the debit order details to _resp. On a missing field an error reply is written; the
     * return value is always "".
     */
    public String _fgetdebitorderdetails(String _apireceived, JServlet.ServletResponseWrapper _resp) throws Exception {
        String _idnumber = "";
        Map _loaninfo = null;
        JSONParser _parser = new JSONParser();
        _parser.Initialize(_apireceived);
        new List();
        // The body must be a JSON array at top level. Anything else throws here, before any reply
        // is written, and the exception leaves the method.
        BA.IterableList _firstarray = _parser.NextArray();
        new Map();
        // An empty array runs no check, so _idnumber stays "" for the customer lookup below.
        int groupLen1 = _firstarray.getSize();
        for (int index1 = 0; index1 < groupLen1; index1++) {
            Map _rowmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _firstarray.Get(index1));
            BA.IterableList group4 = _rowmap.Values();
            // A row with no keys runs no check at all. A row with several keys repeats the same
            // checks once per key.
            int groupLen4 = group4.getSize();
            // the same checks run once for every value of the row
            for (int index4 = 0; index4 < groupLen4; index4++) {
                BA.ObjectToString(group4.Get(index4));
                try {
                    // With several rows, the customer lookup after the loop uses the last row's
                    // IDNumber.
                    _idnumber = BA.ObjectToString(_rowmap.Get("IDNumber"));
                    _idnumberg = _idnumber;
                    if (_idnumber.length() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                    return "";
                }
                try {
                    String _guid = BA.ObjectToString(_rowmap.Get("guid"));
                    _guidg = _guid;
                    if (_guid.length() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                    return "";
                }
                try {
                    new Map();
                    // A LoanInfo value that is not a JSON object fails the cast and is reported as
                    // a missing loaninfo.
                    _loaninfo = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _rowmap.Get("LoanInfo"));
                    if (_loaninfo.getSize() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "loaninfo", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "loaninfo", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        long _cscusid = 0L;
        try {
            try {
                List _idparams = new List();
                _idparams.Initialize();
                _idparams.Add(_idnumber);
                // The id comes back as text and is parsed through double before narrowing, so "42"
                // and "42.0" both give 42.
                _cscusid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?", _idparams));
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamertermissingerror("UploadLoanDetails", "IDNumber", _resp);
                return "";
            }
            try {
                BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            _resp.setContentType("application/json; charset=UTF8");
            Map _directdebit = new Map();
            Map _sendemailbody = new Map();
            _directdebit.Initialize();
            _sendemailbody.Initialize();
            long _adminprofileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="
                    + BA.ObjectToString(_therepdetails.Get("csIDRep")) + " limit 1"));
            List _params1 = new List();
            _params1.Initialize();
            _params1.Add(_cscusid);
            // SUM over no matching rows gives NULL, so a customer with no in-progress policy makes
            // this parse throw and the call ends in the "No Record" reply.
            double _prem = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress'\n",
                    _params1));
            new jstringfunctions();
            // The match is exact and case-sensitive: "Bundled" is case 0 and "Standalone" is case
            // 1. Any other value leaves both maps empty but still reports success.
            switch (BA.switchObjectToInt(_therepdetails.Get("voluntarystandaloneorbundled"), "Bundled", "Standalone")) {
                case 0: {
                    _directdebit.Put("BundledorStandAlone", _therepdetails.Get("voluntarystandaloneorbundled"));
                    _directdebit.Put("TransType", _loaninfo.Get("TypeOfAuthentication"));
                    // The premium is sent multiplied by 100. For example, a sum of 150.5 goes out
                    // as 15050.0.
                    _directdebit.Put("installmentamt", _prem * 100.0);
                    // Bundled replies carry a fixed Split type and account code alongside the
                    // amount.
                    _sendemailbody.Put("TransType", "Split");
                    _sendemailbody.Put("aet_acc", "BR_8698");
                    try {
                        _sendemailbody.Put("alloc_amt", _functions._returnint(_prem * 100.0));
                    } catch (Exception e) {
                        ba.setLastException(e);
                        _sendemailbody.Put("alloc_amt", _functions._returnint(_prem * 100.0));
                        Common.LogImpl("721495966", BA.ObjectToString(Common.LastException(ba)), 0);
                    }
                    break;
                }
                case 1: {
                    _directdebit.Put("BundledorStandAlone", _therepdetails.Get("voluntarystandaloneorbundled"));
                    _directdebit.Put("TransType", _loaninfo.Get("TypeOfAuthentication"));
                    // For Standalone, the installment amount goes into the email body map rather
                    // than the direct debit map.
                    _sendemailbody.Put("TransType", _loaninfo.Get("TypeOfAuthentication"));
                    _sendemailbody.Put("installmentamt", _prem * 100.0);
                    break;
                }
                default:
                    break;
            }
            Map _responcecode = new Map();
            _responcecode.Initialize();
            _responcecode.Put("CallingFunction", "UploadClientPostSignature");
            _responcecode.Put("Result", "Success");
            _responcecode.Put("ResultCode", "333");
            // Clients read the reply by position: the result code first, then the direct debit
            // map, then the email body map.
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_directdebit.getObject());
            _responceback.Add(_sendemailbody.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            // Every reply is pretty JSON with indent 2, encrypted, then Base64 encoded. The
            // failure replies use the same wrapping.
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map _responcecode = new Map();
            _responcecode.Initialize();
            _responcecode.Put("CallingFunction", "UploadClientPostSignature");
            _responcecode.Put("Result", "No Record");
            _responcecode.Put("ResultCode", "000");
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_main._cscustomers.getObject());
            _responceback.Add(_main._csinventory.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        }
        return "";
    }

    /**
     * Validates IDNumber and guid per row, then replies with the rep's in-progress policies, due
     * diligence script, supervision flag, checklist questions and client signature setting.
     */
    public String _fgetduediligence(String _apireceived, JServlet.ServletResponseWrapper _resp) throws Exception {
        String _idnumber = "";
        JSONParser _parser = new JSONParser();
        _parser.Initialize(_apireceived);
        new List();
        BA.IterableList _firstarray = _parser.NextArray();
        new Map();
        int groupLen1 = _firstarray.getSize();
        for (int index1 = 0; index1 < groupLen1; index1++) {
            Map _rowmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _firstarray.Get(index1));
            BA.IterableList group5 = _rowmap.Values();
            int groupLen5 = group5.getSize();
            // the same checks run once for every value of the row
            for (int index5 = 0; index5 < groupLen5; index5++) {
                BA.ObjectToString(group5.Get(index5));
                try {
                    _idnumber = BA.ObjectToString(_rowmap.Get("IDNumber"));
                    if (_idnumber.length() < 1) {
                        _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _resp);
                    return "";
                }
                try {
                    String _guid = BA.ObjectToString(_rowmap.Get("guid"));
                    _guidg = _guid;
                    if (_guid.length() < 1) {
                        _returnparamertermissingerror("GetPremiumQuote", "guid", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("GetPremiumQuote", "guid", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        try {
            List _idparams = new List();
            _idparams.Initialize();
            _idparams.Add(_idnumber);
            // The ID number must match exactly; only the first matching customer's id is used.
            long _cscusid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?", _idparams));
            // The rep id filters policies by SalesRep below and selects the supervision row.
            long _repid = BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            List _lpolicies = new List();
            _lpolicies.Initialize();
            Map _result = new Map();
            _result.Initialize();
            new SQL.ResultSetWrapper();
            List _list1 = new List();
            _list1.Initialize();
            _list1.Add(_cscusid);
            _list1.Add(_repid);
            // LEFT OUTER JOIN keeps policies that have no sub rows. Their Prem comes back null and
            // is sent as "".
            SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.groupProductDescription AS 'Product', SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem', clcustomerpolicies.PolicyNumber, tblpolicysub.TCover, clcustomerpolicies.id FROM clcustomerpolicies LEFT OUTER JOIN tblpolicysub ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID WHERE clcustomerpolicies.customerID = ? AND clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? GROUP BY clcustomerpolicies.groupProductDescription, clcustomerpolicies.PolicyNumber, clcustomerpolicies.id ORDER BY clcustomerpolicies.id",
                    _list1);
            while (_rs.NextRow()) {
                Map _entry1 = new Map();
                _entry1.Initialize();
                _list1.Clear();
                _entry1.Put("Product", _functions._checknull(_rs.GetString("Product"), ""));
                _entry1.Put("Prem", _functions._checknull(_rs.GetString("Prem"), ""));
                _entry1.Put("Cover", _functions._checknull(_rs.GetString("TCover"), ""));
                _lpolicies.Add(_entry1.getObject());
            }
            _result.Put("Policies", _lpolicies.getObject());
            new SQL.ResultSetWrapper();
            List _list5 = new List();
            _list5.Initialize();
            _list5.Add(_cscusid);
            String _sqlquery = "SELECT\n  clcustomerpolicies.id,\n  tblversion.DueDiligenceScript AS Script\nFROM tblversion,\n     clcustomers\n       INNER JOIN clcustomerpolicies\n         ON clcustomers.id = clcustomerpolicies.customerID\nWHERE clcustomers.id = ?\nAND (clcustomerpolicies.CurrentStatus = 'In progress')";
            SQL.ResultSetWrapper _rsscript = _main._sqdb.ExecQuery2(_sqlquery, _list5);
            // Only the first returned row is read, so the script comes from one in-progress policy
            // of the customer, and that policy's id is passed to the parser.
            if (_rsscript.NextRow()) {
                try {
                    String _duediligencescript = _functions._checknull(_rsscript.GetString("Script"), "Not");
                    // A null script maps to "Not" and is left out. A stored script whose text is
                    // literally "Not" is left out too.
                    if (!_duediligencescript.equals("Not")) {
                        _result.Put("DueDiligenceScript",
                                _functions._parsecustomerpolicydata(_duediligencescript,
                                (long) Double.parseDouble(_rsscript.GetString("id"))));
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("722478942", BA.ObjectToString(Common.LastException(ba)), 0);
                }
            }
            // Any non-null UnderSupervision value other than exactly "No" counts as supervised, so
            // "Y" or "no" give "Yes". A null value gives "No".
            if (__c.Not(_functions._checknull(_main._sqdb.ExecQuerySingleResult("SELECT clsalesreps.UnderSupervision FROM clsalesreps WHERE clsalesreps.id = "
                    + BA.NumberToString(_repid)), "No").equals("No"))) {
                _result.Put("AdvisorUnderSupervision", "Yes");
            } else {
                _result.Put("AdvisorUnderSupervision", "No");
            }
            new SQL.ResultSetWrapper();
            List _lratings = new List();
            _lratings.Initialize();
            SQL.ResultSetWrapper _rsratings = _main._sqdb.ExecQuery("\n\tSELECT\n  clchecklistssubitems.id,\n  clchecklistssubitems.listid,\n  clchecklistssubitems.ItemsDescription,\n  clchecklistssubitems.MinResponce,\n  clchecklistssubitems.MaxResponce\nFROM tblversion\n  INNER JOIN clchecklistssubitems\n    ON tblversion.duediligencechecklist = clchecklistssubitems.listid");
            while (_rsratings.NextRow()) {
                Map _entry4 = new Map();
                _entry4.Initialize();
                _entry4.Put("checklistid", _rsratings.GetString("listid"));
                _entry4.Put("checklistitemid", _rsratings.GetString("id"));
                _entry4.Put("ItemsDescription", _rsratings.GetString("ItemsDescription"));
                // Missing bounds default to a scale of 1 to 3, and Responce starts empty.
                _entry4.Put("min", _functions._checknull(_rsratings.GetString("MinResponce"), BA.NumberToString(1)));
                _entry4.Put("max", _functions._checknull(_rsratings.GetString("MaxResponce"), BA.NumberToString(3)));
                _entry4.Put("Responce", "");
                _lratings.Add(_entry4.getObject());
            }
            _result.Put("Ratingquestions", _lratings.getObject());
            // This clears AgentSig on the instance's rep details map.
            _therepdetails.Put("AgentSig", "");
            List _list4 = new List();
            _list4.Initialize();
            _list4.Add(_cscusid);
            new SQL.ResultSetWrapper();
            SQL.ResultSetWrapper _rssigns = _main._sqdb.ExecQuery2("\n\tSELECT distinct\n  clfuneralpolicyadminprofiles.clientsignsduediligece\nFROM clcustomerpolicies\n  INNER JOIN clfuneralpolicyadminprofiles\n    ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id\nWHERE clcustomerpolicies.customerID = ? order by Code",
                    _list4);
            String _clientsigns;
            // The client signature setting defaults to "Yes" when no row is found or the value is
            // null.
            if (_rssigns.NextRow()) {
                try {
                    _functions._checknull(_rssigns.GetString("clientsignsduediligece"), "Yes");
                } catch (Exception e) {
                    ba.setLastException(e);
                }
                _clientsigns = _functions._checknull(_rssigns.GetString("clientsignsduediligece"), "Yes");
            } else {
                _clientsigns = "Yes";
            }
            _result.Put("clientsignsduediligece", _clientsigns);
            Map _responcecode = new Map();
            _responcecode.Initialize();
            // A success reply holds two entries: the result code, then the result map.
            _responcecode.Put("CallingFunction", "GetDueDiligence");
            _responcecode.Put("Result", "Success");
            _responcecode.Put("ResultCode", "333");
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_result.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map _responcecode = new Map();
            _responcecode.Initialize();
            _responcecode.Put("CallingFunction", "GetDueDiligence");
            _responcecode.Put("Result", "No Record");
            _responcecode.Put("ResultCode", "000");
            List _responceback = new List();
            _responceback.Initialize();
            _responceback.Add(_responcecode.getObject());
            _responceback.Add(_main._cscustomers.getObject());
            _responceback.Add(_main._csinventory.getObject());
            JSONParser.JSONGenerator _p = new JSONParser.JSONGenerator();
            _p.Initialize2(_responceback);
            String _s = _p.ToPrettyString(2);
            _resp.Write(_base64encode(_functions._encryptmessage(_s)));
        }
        return "";
    }
/**
 * Serves three JSON query calls. Each call reads one request body and writes one reply that is
 * encrypted by _functions._encryptmessage and then Base64-encoded. _therepdetails must hold the
 * caller's details before any call, because every query filters on its "allpsBranch_cdexternal"
 * entry.
 */
	
	/**
	 * Holds the guid of the last request handled. It stays on the instance after the call returns.
	 */
	public String _guidg = "";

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

	// Validates every posted record, then writes the policy details as encrypted, Base64-encoded JSON.
	public String  _fgettraditionalpolicy(String _theposteddata,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper  _resp) throws Exception{
anywheresoftware.b4j.objects.collections.JSONParser _jsonparser1 = null;
anywheresoftware.b4a.objects.collections.List _listofrecords = null;
anywheresoftware.b4a.objects.collections.Map _mymap = null;
String _idnumber = "";
String _guid = "";
String _clientpolicyid = "";
String _resultstr = "";
long _clientid = 0L;
Object _key1 = null;
Object _det = null;
anywheresoftware.b4a.objects.collections.Map _response1 = null;
anywheresoftware.b4a.objects.collections.Map _mapofdetails = null;
anywheresoftware.b4a.objects.collections.List _fnl = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsp = null;
_jsonparser1 = new anywheresoftware.b4j.objects.collections.JSONParser();
_listofrecords = new anywheresoftware.b4a.objects.collections.List();
_mymap = new anywheresoftware.b4a.objects.collections.Map();
_idnumber = "";
_guid = "";
_clientpolicyid = "";
_resultstr = "";
_clientid = (long) (0);
_jsonparser1.Initialize(_theposteddata);
_listofrecords = _jsonparser1.NextArray();
final anywheresoftware.b4a.BA.IterableList group9 = _listofrecords;
final int groupLen9 = group9.getSize()
;int index9 = 0;
;
for (; index9 < groupLen9;index9++){
_mymap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group9.Get(index9));
{
final anywheresoftware.b4a.BA.IterableList group11 = _mymap.Values();
final int groupLen11 = group11.getSize()
;int index11 = 0;
;
for (; index11 < groupLen11;index11++){
_key1 = group11.Get(index11);
BA.ObjectToString(_key1);
try { 
_idnumber = BA.ObjectToString(_mymap.Get((Object)("IDNumber")));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("GetTraditionalPolicy","IDNumber",_resp);
return "";
 };
 } 
       catch (Exception e35) {
			ba.setLastException(e35); 
_returnparamertermissingerror("GetTraditionalPolicy","IDNumber",_resp);
return "";
 };
try { 
_guid = BA.ObjectToString(_mymap.Get((Object)("guid")));
_guidg = _guid;
if (_guid.length()<1) { 
_returnparamertermissingerror("GetTraditionalPolicy","guid",_resp);
return "";
 };
 } 
       catch (Exception e43) {
			ba.setLastException(e43); 
_returnparamertermissingerror("GetTraditionalPolicy","guid",_resp);
return "";
 };
try { 
_clientpolicyid = BA.ObjectToString(_mymap.Get((Object)("ClientPolicyId")));
if (_clientpolicyid.length()<1) { 
_returnparamertermissingerror("GetTraditionalPolicy","ClientPolicyId",_resp);
return "";
 };
 } 
       catch (Exception e51) {
			ba.setLastException(e51); 
_returnparamertermissingerror("GetTraditionalPolicy","ClientPolicyId",_resp);
return "";
 };
_clientid = (long) (0);
try { 
List _args = new List();
_args.Initialize();
_args.Add((Object)(_idnumber));
_clientid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)));
 } 
       catch (Exception e57) {
			ba.setLastException(e57); 
_returnparamertermissingerror("GetTraditionalPolicy","IDNumber",_resp);
return "";
 };
 }
};
 }
;
_resp.setContentType("application/json; charset=UTF8");
_response1 = new anywheresoftware.b4a.objects.collections.Map();
_response1.Initialize();
_mapofdetails = new anywheresoftware.b4a.objects.collections.Map();
_mapofdetails = _returnfulldetailsofpolicy((long)(Double.parseDouble(_clientpolicyid)));
try { 
_response1 = new anywheresoftware.b4a.objects.collections.Map();
_response1.Initialize();
_response1.Put((Object)("CallingFunction"),(Object)("GetTraditionalPolicy"));
_response1.Put((Object)("Result"),(Object)("Successfully Fetched Policy"));
_response1.Put((Object)("ResultCode"),(Object)("333"));
_fnl = new anywheresoftware.b4a.objects.collections.List();
_fnl.Initialize();
_fnl.Add((Object)(_response1.getObject()));
_fnl.Add((Object)(_mapofdetails.getObject()));
_jsp = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsp.Initialize2(_fnl);
_resultstr = _jsp.ToPrettyString((int) (2));
_resultstr = functions._encryptmessage(_resultstr);
_resp.Write(_base64encode(_resultstr));
 } 
       catch (Exception e83) {
			ba.setLastException(e83); 
_response1 = new anywheresoftware.b4a.objects.collections.Map();
_response1.Initialize();
_response1.Put((Object)("CallingFunction"),(Object)("GetTraditionalPolicy"));
_response1.Put((Object)("Result"),(Object)("Internal Server Error"));
_response1.Put((Object)("ResultCode"),(Object)("999"));
_fnl = new anywheresoftware.b4a.objects.collections.List();
_fnl.Initialize();
_fnl.Add((Object)(_response1.getObject()));
_jsp = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsp.Initialize2(_fnl);
_resultstr = _jsp.ToPrettyString((int) (2));
_resultstr = functions._encryptmessage(_resultstr);
_resp.Write(_base64encode(_resultstr));
 };
return "";
}
/**
 * Servlet-side handler that looks up a customer by ID number and writes one or more encrypted,
 * Base64-encoded JSON replies to the response.
 */


    /**
     * Reads a JSON array of maps from the client and answers through _response. The return value
     * is always an empty string. A missing IDNumber writes an error reply and stops early.
     */
    public String _fidcheckcustomer(String _clntsend, JServlet.ServletResponseWrapper _response) throws Exception {
        String idNumber = "";
        SQL.ResultSetWrapper customerRs = null;
        String oneFromNext = "";
        String twoFromNext = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(_clntsend);
        // The body must be a JSON array at the top level. Anything else throws out of this method
        // before any reply is written.
        List received = parser.NextArray();
        int receivedCount = received.getSize();
        // every received map must carry an IDNumber
        for (int i = 0; i < receivedCount; i++) {
            Map item = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) received.Get(i));
            BA.IterableList values = item.Values();
            int valueCount = values.getSize();
            // The check runs once per value in the map, so a map with no entries is never checked.
            // idNumber ends up holding the IDNumber of the last map checked.
            for (int j = 0; j < valueCount; j++) {
                BA.ObjectToString(values.Get(j));
                try {
                    idNumber = BA.ObjectToString(item.Get("IDNumber"));
                    if (idNumber.length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _response);
                    return "";
                } catch (Exception e) {
                    // Any failure while reading IDNumber is answered the same way as a missing
                    // one.
                    ba.setLastException(e);
                    _returnparamertermissingerror("IDCheckCustomer", "IDNumber", _response);
                    return "";
                }
            }
        }
        // Set before the first Write so that it applies to every reply below.
        _response.setContentType("application/json; charset=UTF8");
        Map customerMap = new Map();
        customerMap.Initialize();
        try {
            List idParams = new List();
            idParams.Initialize();
            idParams.Add(idNumber);
            // No matching row yields no single result, so parsing throws and control goes to the
            // outer catch, which sends the No Record reply. The ID number must match exactly.
            long customerId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",
                    idParams));
            List customerParams = new List();
            customerParams.Initialize();
            customerParams.Add(customerId);
            customerRs = main._sqdb.ExecQuery2("SELECT * FROM clcustomers WHERE clcustomers.id = ? ORDER BY clcustomers.IDNumber",
                    customerParams);
            while (customerRs.NextRow()) {
                String nextPaymentDate = "";
                // This query is not filtered by customer. After the loop, nextPaymentDate holds
                // the value from the last category row.
                SQL.ResultSetWrapper categoryRs = main._sqdb.ExecQuery("SELECT clcustomercategory.id, clcustomercategory.Description,date( cltermstypes.CurrentStartDate) AS 'Next payment Date',date(cltermstypes.onefromNextStatment) as 'onefromnext',  cltermstypes.id as 'termid'  FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id");
                List categoryList = new List();
                categoryList.Initialize();
                while (categoryRs.NextRow()) {
                    categoryRs.GetString("Description");
                    nextPaymentDate = functions._checknull(categoryRs.GetString("Next payment Date"), "");
                    long cutoff = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(),
                            5L)));
                    // too close to the next date: take the one after it
                    if (cutoff > DateTime.DateParse(functions._onlydate(nextPaymentDate))) {
                        nextPaymentDate = functions._checknull(categoryRs.GetString("onefromnext"), "");
                    }
                    String description = Common.SmartStringFormatter("", categoryRs.GetString("Description"));
                    categoryList.Add(description + " " + Common.SmartStringFormatter("", categoryRs.GetString("Next payment Date")));
                }
                Common.LogImpl("720512813", customerRs.GetString("id"), 0);
                try {
                    if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT count(id) FROM clcustomerpolicies where CurrentStatus='Policy activated by Underwriter' and customerid="
                            + customerRs.GetString("id"))) > 0L) {
                        customerMap.Put("ExsistingRelationShip", "Yes");
                    } else {
                        customerMap.Put("ExsistingRelationShip", "No");
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("ExsistingRelationShip", "No");
                    Common.LogImpl("720512824", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                SQL.ResultSetWrapper bankRs = main._sqdb.ExecQuery("SELECT id,Code FROM clbanks order by Code");
                List bankCodes = new List();
                bankCodes.Initialize();
                while (bankRs.NextRow()) {
                    bankRs.GetString("Code");
                    bankCodes.Add(bankRs.GetString("Code"));
                }
                List paymentDates = new List();
                paymentDates.Initialize();
                // The customer's own payment date is used, falling back to the category date when
                // it is null. It is then replaced by that date when it falls before the cutoff.
                String paymentDate = functions._onlydate(functions._checknull(customerRs.GetString("paymentdate"), nextPaymentDate));
                long cutoff = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(), 5L)));
                if (cutoff > DateTime.DateParse(functions._onlydate(paymentDate))) {
                    paymentDate = nextPaymentDate;
                }
                try {
                    // a customer without policies gets a choice of upcoming dates
                    if ((long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select count(id) from clcustomerpolicies where customerID="
                            + BA.NumberToString(customerId))) == 0L) {
                        // DateParse below uses this pattern, so every date string it reads must be
                        // in yyyy-MM-dd form.
                        DateTime.setDateFormat("yyyy-MM-dd");
                        long today = DateTime.DateParse(functions._onlydate(functions._gettodaysdate()));
                        long nextDate = DateTime.DateParse(functions._onlydate(nextPaymentDate));
                        DateTime.setDateFormat("yyyy-MM-dd");
                        // days between today and the next payment date
                        long daysUntilNext = (long) ((nextDate - today) / 8.64E07);
                        String twoMonthsAhead = functions._csgetmonthesca(functions._onlydate(functions._gettodaysdate()), 2L);
                        jstringfunctions stringFunctions = new jstringfunctions();
                        stringFunctions._initialize(ba);
                        // Parsing under yyyy-MM-dd only succeeds if the first 8 characters are
                        // "yyyy-MM-". Appending "05" makes the limit the 5th of the month two
                        // months ahead.
                        String limitDateText = stringFunctions._left(twoMonthsAhead, 8L) + "05";
                        long limitDate = DateTime.DateParse(limitDateText);
                        SQL.ResultSetWrapper termRs = main._sqdb.ExecQuery("select * from cltermstypes where id="
                                + customerRs.GetString("MasterGroup"));
                        // The NextRow result is ignored. If there is no row, the GetString calls
                        // throw and are logged. oneFromNext and twoFromNext then keep their
                        // earlier values, which may come from a previous customer row or be empty.
                        termRs.NextRow();
                        try {
                            oneFromNext = functions._checknull(termRs.GetString("onefromNextStatment"), nextPaymentDate);
                        } catch (Exception e) {
                            ba.setLastException(e);
                            Common.LogImpl("720512868", BA.ObjectToString(Common.LastException(ba)), 0);
                        }
                        try {
                            twoFromNext = functions._checknull(termRs.GetString("twofromNextStatment"), nextPaymentDate);
                        } catch (Exception e) {
                            ba.setLastException(e);
                            Common.LogImpl("720512873", BA.ObjectToString(Common.LastException(ba)), 0);
                        }
                        // With fewer than 5 days to go, the next date is skipped and the date
                        // after it is always offered. Any further date is offered only if it falls
                        // before the limit. An unparseable date throws into the catch below,
                        // leaving paymentDates with whatever was already added.
                        if (daysUntilNext < 5L) {
                            paymentDates.Add(oneFromNext);
                            if (DateTime.DateParse(twoFromNext) < limitDate) {
                                paymentDates.Add(twoFromNext);
                            }
                        } else {
                            paymentDates.Add(nextPaymentDate);
                            if (DateTime.DateParse(oneFromNext) < limitDate) {
                                paymentDates.Add(oneFromNext);
                            }
                            if (DateTime.DateParse(twoFromNext) < limitDate) {
                                paymentDates.Add(twoFromNext);
                            }
                        }
                    } else {
                        // A customer who already has policies is offered only the single resolved
                        // payment date.
                        paymentDates.Add(paymentDate);
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("720512896", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                // This No Record reply carries no customer map, unlike the success reply and the
                // reply from the outer catch. Clients must not read the second element as the
                // customer.
                if (customerRs.GetString("IDNumber") == null) {
                    Map header = new Map();
                    header.Initialize();
                    header.Put("CallingFunction", "IDCheckCustomer");
                    header.Put("Result", "No Record");
                    header.Put("ResultCode", "000");
                    List reply = new List();
                    reply.Initialize();
                    reply.Add(header.getObject());
                    reply.Add(main._cscustomers.getObject());
                    reply.Add(main._csinventory.getObject());
                    JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                    generator.Initialize2(reply);
                    String json = generator.ToPrettyString(2);
                    // The reply is encrypted first and then Base64-encoded, so the client must
                    // decode before decrypting.
                    _response.Write(_base64encode(functions._encryptmessage(json)));
                    continue;
                }
                customerMap.Put("FirstName", functions._checknull(customerRs.GetString("FirstName"), ""));
                customerMap.Put("Surname", functions._checknull(customerRs.GetString("Surname"), ""));
                try {
                    List params = new List();
                    params.Initialize();
                    // _therepdetails must be set before this call. Otherwise Get throws and the
                    // field falls back to empty.
                    params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("code",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.clientcode\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("code", "");
                }
                try {
                    List params = new List();
                    params.Initialize();
                    params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("EmployerName",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.Employer\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), ""));
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("EmployerName", "");
                }
                try {
                    List params = new List();
                    params.Initialize();
                    params.Add(_therepdetails.Get("branch_cd"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("codeinternal",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.clientcode\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), ""));
                    // The customer's stored code overwrites the branch lookup just made. Only a
                    // failed lookup sets checkinternalcode to Yes.
                    customerMap.Put("codeinternal", functions._checknull(customerRs.GetString("code"), ""));
                    customerMap.Put("checkinternalcode", "No");
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("codeinternal", "");
                    customerMap.Put("checkinternalcode", "Yes");
                }
                try {
                    List params = new List();
                    params.Initialize();
                    params.Add(_therepdetails.Get("branch_cd"));
                    params.Add(customerRs.GetString("IDNumber"));
                    customerMap.Put("EmployerNameinternal",
                            functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.Employer\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                            params), "AllGroup"));
                    customerMap.Put("checkinternalemployer", "No");
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("EmployerNameinternal", "AllGroup");
                    customerMap.Put("checkinternalemployer", "Yes");
                }
                customerMap.Put("countryofresidence", functions._checknull(customerRs.GetString("countryofresidence"), ""));
                customerMap.Put("IDNumber", functions._checknull(customerRs.GetString("IDNumber"), ""));
                customerMap.Put("Add1", functions._checknull(customerRs.GetString("Add1"), ""));
                customerMap.Put("Add2", functions._checknull(customerRs.GetString("Add2"), ""));
                customerMap.Put("Add3", functions._checknull(customerRs.GetString("Add3"), ""));
                customerMap.Put("Add4", functions._checknull(customerRs.GetString("Add4"), ""));
                customerMap.Put("EmployerContactNumber", functions._checknull(customerRs.GetString("EmployerContactNumber"), ""));
                customerMap.Put("MasterGroup", customerRs.GetString("MasterGroup"));
                // Unlike the lookups above, this query has no local catch. A failure here goes to
                // the outer catch, which answers No Record.
                customerMap.Put("MasterGroupDescription",
                        main._sqdb.ExecQuerySingleResult("select Description from clcustomercategory where id="
                        + customerRs.GetString("MasterGroup")));
                customerMap.Put("Bank", functions._checknull(customerRs.GetString("Bank"), ""));
                customerMap.Put("Branch", functions._checknull(customerRs.GetString("Branch"), ""));
                customerMap.Put("aType", functions._checknull(customerRs.GetString("aType"), ""));
                customerMap.Put("aNumber", functions._checknull(customerRs.GetString("aNumber"), ""));
                customerMap.Put("EmployeeRefNumber", functions._checknull(customerRs.GetString("EmployeeRefNumber"), ""));
                customerMap.Put("Phone1", functions._checknull(customerRs.GetString("Phone1"), ""));
                customerMap.Put("emailaddress", functions._checknull(customerRs.GetString("emailaddress"), ""));
                customerMap.Put("paymentcycle", functions._checknull(customerRs.GetString("paymentcycle"), "Monthly"));
                customerMap.Put("paymentwhen", functions._checknull(customerRs.GetString("paymentwhen"), ""));
                customerMap.Put("preferedComsmethod", functions._checknull(customerRs.GetString("preferedComsmethod"), ""));
                customerMap.Put("paymentDate", paymentDates.getObject());
                customerMap.Put("IsEmployed", functions._checknull(customerRs.GetString("IsEmployed"), ""));
                List policyParams = new List();
                policyParams.Initialize();
                policyParams.Add(customerId);
                policyParams.Add(_therepdetails.Get("csIDRep"));
                try {
                    // limit 1 returns a single in-progress Traditional policy for this customer
                    // and sales rep. If there is none, the value is 0.0, and if the lookup fails
                    // it is the string "0".
                    customerMap.Put("TraditionsPolicyID",
                            functions._checkdouble(main._sqdb.ExecQuerySingleResult2("\n\tSELECT\n  clcustomerpolicies.id\nFROM clcustomerpolicies\n  INNER JOIN tblpoliciessales\n    ON clcustomerpolicies.policyID = tblpoliciessales.id\n  INNER JOIN clpolicytypes\n    ON tblpoliciessales.MainPolicyID = clpolicytypes.id\nWHERE clcustomerpolicies.customerID = ?\nAND clcustomerpolicies.CurrentStatus LIKE 'In progress'\nAND clcustomerpolicies.SalesRep = ?\nAND clpolicytypes.PolicyCategorytype LIKE 'Traditional' limit 1",
                            policyParams), 0.0));
                } catch (Exception e) {
                    ba.setLastException(e);
                    customerMap.Put("TraditionsPolicyID", "0");
                }
                Map header = new Map();
                header.Initialize();
                header.Put("CallingFunction", "IDCheckCustomer");
                header.Put("Result", "Success");
                // "333" marks success and "000" marks No Record. The reply order is header,
                // customer map, then the two lists from main.
                header.Put("ResultCode", "333");
                List reply = new List();
                reply.Initialize();
                reply.Add(header.getObject());
                reply.Add(customerMap.getObject());
                reply.Add(main._cscustomers.getObject());
                reply.Add(main._csinventory.getObject());
                JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
                generator.Initialize2(reply);
                String json = generator.ToPrettyString(2);
                // One reply is written for each customer row, so the response body may hold
                // several encoded messages.
                _response.Write(_base64encode(functions._encryptmessage(json)));
            }
        } catch (Exception e) {
            // unknown customer: answer with a new client code
            ba.setLastException(e);
            // An unknown customer is given a newly generated client code and flagged for both
            // internal checks.
            customerMap.Put("codeinternal", functions._getnextclientcode());
            customerMap.Put("EmployerNameinternal", "AllGroup");
            customerMap.Put("IDNumber", idNumber);
            customerMap.Put("checkinternalcode", "Yes");
            customerMap.Put("checkinternalemployer", "Yes");
            // When the ID lookup at the top failed, customerRs is still null. These calls then
            // throw, and code and EmployerName fall back to empty.
            try {
                List params = new List();
                params.Initialize();
                params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                params.Add(customerRs.GetString("IDNumber"));
                customerMap.Put("code",
                        functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.clientcode\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                        params), ""));
            } catch (Exception e1) {
                ba.setLastException(e1);
                customerMap.Put("code", "");
            }
            try {
                List params = new List();
                params.Initialize();
                params.Add(_therepdetails.Get("allpsBranch_cdexternal"));
                params.Add(customerRs.GetString("IDNumber"));
                customerMap.Put("EmployerName",
                        functions._checknull(main._sqdb.ExecQuerySingleResult2("SELECT\n  clinterconcustomers.Employer\nFROM clinterconcustomers\nWHERE clinterconcustomers.branch = ?\nAND clinterconcustomers.idnumber = ?",
                        params), ""));
            } catch (Exception e1) {
                ba.setLastException(e1);
                customerMap.Put("EmployerName", "");
            }
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "IDCheckCustomer");
            header.Put("Result", "No Record");
            header.Put("ResultCode", "000");
            List reply = new List();
            reply.Initialize();
            reply.Add(header.getObject());
            reply.Add(customerMap.getObject());
            reply.Add(main._cscustomers.getObject());
            reply.Add(main._csinventory.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(reply);
            String json = generator.ToPrettyString(2);
            _response.Write(_base64encode(functions._encryptmessage(json)));
        }
        return "";
    }

public String  _flogin(String _js,JServlet.ServletResponseWrapper _resp) throws Exception{
Map _tp1 = null;
anywheresoftware.b4a.BA.IterableList group1;
int index1;
int groupLen1;
String _s = "";
JSONParser _jsp = null;
JSONParser.JSONGenerator _j = null;
String _uid = "";
String _pwd = "";
String _dop = "";
long _repid = 0L;
String _guid = "";
Map _tsession = null;
Map _sessionmap = null;
Map _result = null;
Map _row = null;
List _res = null;
List _list = null;
List _branchargs = null;
List _employers = null;
List _relationships = null;
List _policytypes = null;
SQL.ResultSetWrapper _rsec = null;
SQL.ResultSetWrapper _rs = null;
int _i = 0;
_jsp = new JSONParser();
_jsp.Initialize(_js);
// the request body is a JSON array of maps holding uid, pwd and dop
group1 = _jsp.NextArray();
index1 = 0;
groupLen1 = group1.getSize();
for (; index1 < groupLen1;index1++){
_tp1 = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) group1.Get(index1));
{
final anywheresoftware.b4a.BA.IterableList group4 = _tp1.Values();
final int groupLen4 = group4.getSize()
;int index4 = 0;
;
// the required fields are checked once for every value in the map
for (; index4 < groupLen4;index4++){
try {
_uid = BA.ObjectToString(_tp1.Get((Object)("uid")));
if (_uid.length()<1) { 
_returnparamertermissingerror("Login","UserName",_resp);
return "";};
 } 
       catch (Exception e14) {
			ba.setLastException(e14);
_returnparamertermissingerror("Login","UserName",_resp);
return "";
 };
try {
_pwd = BA.ObjectToString(_tp1.Get((Object)("pwd")));
if (_pwd.length()<1) { 
_returnparamertermissingerror("Login","Password",_resp);
return "";};
 } 
       catch (Exception e21) {
			ba.setLastException(e21);
_returnparamertermissingerror("Login","Password",_resp);
return "";
 };
try {
_dop = BA.ObjectToString(_tp1.Get((Object)("dop")));
if (_dop.length()<1) { 
_returnparamertermissingerror("Login","Debit Order Provider",_resp);
return "";};
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
_returnparamertermissingerror("Login","Debit Order Provider",_resp);
return "";
 };
 }
};
 }
;
_resp.setContentType("application/json; charset=UTF8");
_list = new List();
_list.Initialize();
_list.Add((Object)(_uid));
_list.Add((Object)(_pwd));
_rs = _main._sqdb.ExecQuery2("SELECT * FROM clsalesreps WHERE UserID=? and UserPswd=?",_list);
if (_rs.NextRow()) { 
_repid = (long) Double.parseDouble(_rs.GetString("id"));
_guid = _uuidv4();
// settings kept on the server for this session
_tsession = new Map();
_tsession.Initialize();
_tsession.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_tsession.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_tsession.Put((Object)("csIDRep"),(Object)(_repid));
_tsession.Put((Object)("cansellcreditlife"),(Object)(functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_tsession.Put((Object)("cansellvoluntarylife"),(Object)(functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_tsession.Put((Object)("cansellstandalone"),(Object)(functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_tsession.Put((Object)("voluntarystandaloneorbundled"),(Object)(functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_tsession.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_tsession.Put((Object)("LoanFixedOrReducing"),(Object)(functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_tsession.Put((Object)("loanamountmethod"),(Object)(functions._checknull(_rs.GetString("loanamountmethod"),"")));
_tsession.Put((Object)("costperinstalmentstandalone"),(Object)(functions._checkdouble(_rs.GetString("costperinstalmentstandalone"),0.0)));
_tsession.Put((Object)("standaloncostfirstinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncostfirstinst"),0.0)));
_tsession.Put((Object)("standaloncostsecondinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncostsecondinst"),0.0)));
_tsession.Put((Object)("standaloncoverfirstinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncoverfirstinst"),0.0)));
_tsession.Put((Object)("standaloncoversecondinst"),(Object)(functions._checkdouble(_rs.GetString("standaloncoversecondinst"),0.0)));
_tsession.Put((Object)("canaddemployers"),(Object)(functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_tsession.Put((Object)("allpsuserinternal"),(Object)(functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_tsession.Put((Object)("allpspwdinternal"),(Object)(functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_tsession.Put((Object)("allpsmachineinternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
_tsession.Put((Object)("user_if"),(Object)("allps-ws"));
_tsession.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_tsession.Put((Object)("product"),(Object)("ExampleProduct"));
_tsession.Put((Object)("version"),(Object)("0.9.28"));
_tsession.Put((Object)("org_cd"),(Object)("YOUR_ORG_CD"));
_tsession.Put((Object)("branch_cd"),(Object)("YOUR_BRANCH_CD"));
_tsession.Put((Object)("allpsorg_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_tsession.Put((Object)("allpsBranch_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_tsession.Put((Object)("allpsuserexternal"),(Object)(functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_tsession.Put((Object)("allpspwdexternal"),(Object)(functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_tsession.Put((Object)("assignedclientcategory"),(Object)(functions._checknull(_rs.GetString("assignedclientcategory"),"0")));
_tsession.Put((Object)("allpsmachineexternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
_tsession.Put((Object)("AdvisorUnderSupervision"),(Object)(functions._checknull(_rs.GetString("UnderSupervision"),"")));
_tsession.Put((Object)("DebitOrderProvider"),(Object)(_dop));
_tsession.Put((Object)("IncludeMandateManagement"),(Object)(functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_tsession.Put((Object)("DefaultTrackingDays"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_tsession.Put((Object)("DefaultWeekendTracking"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_tsession.Put((Object)("IsInitiationFeeUsed"),(Object)(functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_tsession.Put((Object)("FeeAgregationPercent"),(Object)(functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_tsession.Put((Object)("IncomeAndExpenceRequired"),(Object)(functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_tsession.Put((Object)("DefaultMandateCount"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_tsession.Put((Object)("MaxMandateCount"),(Object)(functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
_tsession.Put((Object)("useavs"),(Object)(functions._checknull(_rs.GetString("useavs"),"")));
_tsession.Put((Object)("isCapitalUsed"),(Object)(functions._checknull(_rs.GetString("isCapitalUsed"),"1")));
_tsession.Put((Object)("defaultAuthentication"),(Object)(functions._checknull(_rs.GetString("defaultAuthentication"),"1")));
_tsession.Put((Object)("mandatestatus"),(Object)(functions._checknull(_rs.GetString("mandatestatus"),"1")));
_tsession.Put((Object)("activationmethod"),(Object)(functions._checknull(_rs.GetString("activationmethod"),"1")));
_tsession.Put((Object)("DefaultTrackingDayslocked"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDayslocked"),"No")));
_tsession.Put((Object)("DefaultWeekendTrackinglocked"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTrackinglocked"),"No")));
_tsession.Put((Object)("mandatestatuslocked"),(Object)(functions._checknull(_rs.GetString("mandatestatuslocked"),"No")));
_tsession.Put((Object)("defaultAuthenticationlocked"),(Object)(functions._checknull(_rs.GetString("defaultAuthenticationlocked"),"No")));
_tsession.Put((Object)("DefaultMandateCountlocked"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCountlocked"),"No")));
_tsession.Put((Object)("MandateOptions"),(Object)(functions._checknull(_rs.GetString("MandateOptions"),"Bundled not split \u2013 no separate allowed")));
_tsession.Put((Object)("LMSSystemProvider"),(Object)(functions._checknull(_rs.GetString("LMSSystemProvider"),"Max Money")));
_tsession.Put((Object)("PaycardProvider"),(Object)(functions._checknull(_rs.GetString("PaycardProvider"),"ALLPS")));
_tsession.Put((Object)("CollectionsProvider"),(Object)(functions._checknull(_rs.GetString("CollectionsProvider"),"ALLPS")));
_tsession.Put((Object)("IncludeMandateCreation"),(Object)(functions._checknull(_rs.GetString("IncludeMandateCreation"),"No")));
_tsession.Put((Object)("AllowTT1"),(Object)(functions._checknull(_rs.GetString("AllowTT1"),"Yes")));
_tsession.Put((Object)("AllowTT1Delayed"),(Object)(functions._checknull(_rs.GetString("AllowTT1Delayed"),"Yes")));
_tsession.Put((Object)("AllowSEFT"),(Object)(functions._checknull(_rs.GetString("AllowSEFT"),"Yes")));
_tsession.Put((Object)("AllowEFT"),(Object)(functions._checknull(_rs.GetString("AllowEFT"),"Yes")));
_tsession.Put((Object)("AllowTT3"),(Object)(functions._checknull(_rs.GetString("AllowTT3"),"Yes")));
_tsession.Put((Object)("AllowPaycard"),(Object)(functions._checknull(_rs.GetString("AllowPaycard"),"Yes")));
_tsession.Put((Object)("EWAlletProvider"),(Object)(functions._checknull(_rs.GetString("EWAlletProvider"),"ALLPS")));
_tsession.Put((Object)("AllowEWallet"),(Object)(functions._checknull(_rs.GetString("AllowEWallet"),"Yes")));
_tsession.Put((Object)("AllowSEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowSEFTWithPresence"),"Yes")));
_tsession.Put((Object)("AllowEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowEFTWithPresence"),"Yes")));
_main._thelivesessions.Put((Object)(_guid),(Object)(_tsession.getObject()));
// session data returned to the client
_sessionmap = new Map();
_sessionmap.Initialize();
_sessionmap.Put((Object)("guid"),(Object)(_guid));
_sessionmap.Put((Object)("csIDRep"),(Object)(_repid));
_sessionmap.Put((Object)("Code"),(Object)(_rs.GetString("Code")));
_sessionmap.Put((Object)("Description"),(Object)(_rs.GetString("Description")));
_sessionmap.Put((Object)("cansellcreditlife"),(Object)(functions._checknull(_rs.GetString("cansellcreditlife"),"No")));
_sessionmap.Put((Object)("cansellvoluntarylife"),(Object)(functions._checknull(_rs.GetString("cansellvoluntarylife"),"No")));
_sessionmap.Put((Object)("cansellstandalone"),(Object)(functions._checknull(_rs.GetString("cansellstandalone"),"No")));
_sessionmap.Put((Object)("voluntarystandaloneorbundled"),(Object)(functions._checknull(_rs.GetString("voluntarystandaloneorbundled"),"Bundled")));
_sessionmap.Put((Object)("voluntaryfixedtermorcontinous"),(Object)(functions._checknull(_rs.GetString("voluntaryfixedtermorcontinous"),"Fixed Term")));
_sessionmap.Put((Object)("LoanFixedOrReducing"),(Object)(functions._checknull(_rs.GetString("LoanFixedOrReducing"),"")));
_sessionmap.Put((Object)("loanamountmethod"),(Object)(functions._checknull(_rs.GetString("loanamountmethod"),"")));
_sessionmap.Put((Object)("allpsuserinternal"),(Object)(functions._checknull(_rs.GetString("allpsuserinternal"),"")));
_sessionmap.Put((Object)("allpspwdinternal"),(Object)(functions._checknull(_rs.GetString("allpspwdinternal"),"")));
_sessionmap.Put((Object)("allpsmachineinternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineinternal"),"")));
_sessionmap.Put((Object)("user_if"),(Object)("allps-ws"));
_sessionmap.Put((Object)("integrator"),(Object)("ExampleIntegrator"));
_sessionmap.Put((Object)("product"),(Object)("ExampleProduct"));
_sessionmap.Put((Object)("version"),(Object)("0.9.28"));
_sessionmap.Put((Object)("org_cd"),(Object)("YOUR_ORG_CD"));
_sessionmap.Put((Object)("branch_cd"),(Object)("YOUR_BRANCH_CD"));
_sessionmap.Put((Object)("allpsorg_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsorg_cdexternal"),"")));
_sessionmap.Put((Object)("allpsBranch_cdexternal"),(Object)(functions._checknull(_rs.GetString("allpsBranch_cdexternal"),"")));
_sessionmap.Put((Object)("allpsuserexternal"),(Object)(functions._checknull(_rs.GetString("allpsuserexternal"),"")));
_sessionmap.Put((Object)("allpspwdexternal"),(Object)(functions._checknull(_rs.GetString("allpspwdexternal"),"")));
_sessionmap.Put((Object)("allpsmachineexternal"),(Object)(functions._checknull(_rs.GetString("allpsmachineexternal"),"")));
_sessionmap.Put((Object)("canaddemployers"),(Object)(functions._checknull(_rs.GetString("canaddemployers"),"Yes")));
_sessionmap.Put((Object)("IncludeMandateManagement"),(Object)(functions._checknull(_rs.GetString("IncludeMandateManagement"),"")));
_sessionmap.Put((Object)("DefaultTrackingDays"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDays"),"")));
_sessionmap.Put((Object)("DefaultWeekendTracking"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTracking"),"")));
_sessionmap.Put((Object)("IsInitiationFeeUsed"),(Object)(functions._checknull(_rs.GetString("IsInitiationFeeUsed"),"")));
_sessionmap.Put((Object)("FeeAgregationPercent"),(Object)(functions._checknull(_rs.GetString("FeeAgregationPercent"),"")));
_sessionmap.Put((Object)("IncomeAndExpenceRequired"),(Object)(functions._checknull(_rs.GetString("IncomeAndExpenceRequired"),"")));
_sessionmap.Put((Object)("DefaultMandateCount"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCount"),"1")));
_sessionmap.Put((Object)("MaxMandateCount"),(Object)(functions._checknull(_rs.GetString("MaxMandateCount"),"1")));
_sessionmap.Put((Object)("useavs"),(Object)(functions._checknull(_rs.GetString("useavs"),"")));
_sessionmap.Put((Object)("isCapitalUsed"),(Object)(functions._checknull(_rs.GetString("isCapitalUsed"),"1")));
_sessionmap.Put((Object)("defaultAuthentication"),(Object)(functions._checknull(_rs.GetString("defaultAuthentication"),"1")));
_sessionmap.Put((Object)("mandatestatus"),(Object)(functions._checknull(_rs.GetString("mandatestatus"),"1")));
_sessionmap.Put((Object)("activationmethod"),(Object)(functions._checknull(_rs.GetString("activationmethod"),"1")));
_sessionmap.Put((Object)("user"),(Object)(_uid));
_sessionmap.Put((Object)("pw"),(Object)(_pwd));
_sessionmap.Put((Object)("DefaultTrackingDayslocked"),(Object)(functions._checknull(_rs.GetString("DefaultTrackingDayslocked"),"No")));
_sessionmap.Put((Object)("DefaultWeekendTrackinglocked"),(Object)(functions._checknull(_rs.GetString("DefaultWeekendTrackinglocked"),"No")));
_sessionmap.Put((Object)("mandatestatuslocked"),(Object)(functions._checknull(_rs.GetString("mandatestatuslocked"),"No")));
_sessionmap.Put((Object)("defaultAuthenticationlocked"),(Object)(functions._checknull(_rs.GetString("defaultAuthenticationlocked"),"No")));
_sessionmap.Put((Object)("DefaultMandateCountlocked"),(Object)(functions._checknull(_rs.GetString("DefaultMandateCountlocked"),"No")));
_sessionmap.Put((Object)("MandateOptions"),(Object)(functions._checknull(_rs.GetString("MandateOptions"),"Bundled not split \u2013 no separate allowed")));
_sessionmap.Put((Object)("LMSSystemProvider"),(Object)(functions._checknull(_rs.GetString("LMSSystemProvider"),"Max Money")));
_sessionmap.Put((Object)("PaycardProvider"),(Object)(functions._checknull(_rs.GetString("PaycardProvider"),"ALLPS")));
_sessionmap.Put((Object)("CollectionsProvider"),(Object)(functions._checknull(_rs.GetString("CollectionsProvider"),"ALLPS")));
_sessionmap.Put((Object)("IncludeMandateCreation"),(Object)(functions._checknull(_rs.GetString("IncludeMandateCreation"),"No")));
_sessionmap.Put((Object)("AllowTT1"),(Object)(functions._checknull(_rs.GetString("AllowTT1"),"Yes")));
_sessionmap.Put((Object)("AllowTT1Delayed"),(Object)(functions._checknull(_rs.GetString("AllowTT1Delayed"),"Yes")));
_sessionmap.Put((Object)("AllowSEFT"),(Object)(functions._checknull(_rs.GetString("AllowSEFT"),"Yes")));
_sessionmap.Put((Object)("AllowEFT"),(Object)(functions._checknull(_rs.GetString("AllowEFT"),"Yes")));
_sessionmap.Put((Object)("AllowTT3"),(Object)(functions._checknull(_rs.GetString("AllowTT3"),"Yes")));
_sessionmap.Put((Object)("AllowPaycard"),(Object)(functions._checknull(_rs.GetString("AllowPaycard"),"Yes")));
_sessionmap.Put((Object)("EWAlletProvider"),(Object)(functions._checknull(_rs.GetString("EWAlletProvider"),"ALLPS")));
_sessionmap.Put((Object)("AllowEWallet"),(Object)(functions._checknull(_rs.GetString("AllowEWallet"),"Yes")));
_sessionmap.Put((Object)("UseSignaturePad"),(Object)(functions._checknull(_rs.GetString("UseSignaturePad"),"Yes")));
_sessionmap.Put((Object)("AllowSEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowSEFTWithPresence"),"Yes")));
_sessionmap.Put((Object)("AllowEFTWithPresence"),(Object)(functions._checknull(_rs.GetString("AllowEFTWithPresence"),"Yes")));
// employers of the rep's branch
try {
_employers = new List();
_employers.Initialize();
_branchargs = new List();
_branchargs.Initialize();
_branchargs.Add((Object)(BA.ObjectToString(_sessionmap.Get((Object)("allpsBranch_cdexternal")))));
_rsec = _main._sqdb.ExecQuery2("select employercode from clinterconemployers where branch=?",_branchargs);
while (_rsec.NextRow()) {
_employers.Add((Object)(_rsec.GetString("employercode")));
 }
;
 } 
       catch (Exception e1095) {
			ba.setLastException(e1095);
Common.LogImpl("720447431",BA.ObjectToString(Common.LastException(ba)),0);
 };
// relationship types
try {
_relationships = new List();
_relationships.Initialize();
_rs = _main._sqdb.ExecQuery("SELECT Description frOM clpolicytypesofrelationships order by Description;");
while (_rs.NextRow()) {
_relationships.Add((Object)(_rs.GetString("Description")));
 }
;
 } 
       catch (Exception e1116) {
			ba.setLastException(e1116);
Common.LogImpl("720447445",BA.ObjectToString(Common.LastException(ba)),0);
 };
// traditional policy types assigned to the rep; the list first carries the query parameter
try {
_policytypes = new List();
_policytypes.Initialize();
_policytypes.Add((Object)(_repid));
_rs = _main._sqdb.ExecQuery2("SELECT\n"+
"  clpolicytypes.id,\n"+
"  clpolicytypes.Code,\n"+
"  clpolicytypes.Description,\n"+
"  clpolicytypes.TCover,\n"+
"  clpolicytypes.PolicyType,\n"+
"  clpolicytypes.Script,\n"+
"  clpolicytypes.PolicyCategorytype\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clpolicytypes.PolicyCategorytype = 'Traditional'\n"+
"AND clsalesrepspolicyproducts.salesrepid = ?\n"+
"ORDER BY clpolicytypes.Description",_policytypes);
_policytypes.Clear();
while (_rs.NextRow()) {
_row = new Map();
_row.Initialize();
{
final int limit1408 = (int) (_rs.getColumnCount()-1);
_i = 0;
for (;_i <= limit1408 ;_i++ ) {
_s = _rs.GetColumnName(_i);
_row.Put((Object)(_s),(Object)(functions._checknull(_rs.GetString2(_i),"")));
 }
};
_policytypes.Add((Object)(_row.getObject()));
 }
;
 } 
       catch (Exception e1130) {
			ba.setLastException(e1130);
Common.LogImpl("720447479",BA.ObjectToString(Common.LastException(ba)),0);
 };
_result = new Map();
_result.Initialize();
_result.Put((Object)("CallingFunction"),(Object)("Login"));
_result.Put((Object)("Result"),(Object)("Success"));
_result.Put((Object)("ResultCode"),(Object)("333"));
_res = new List();
_res.Initialize();
_res.Add((Object)(_result.getObject()));
_res.Add((Object)(_sessionmap.getObject()));
_res.Add((Object)(_employers.getObject()));
_res.Add((Object)(_main._cscustomers.getObject()));
_res.Add((Object)(_main._csinventory.getObject()));
_res.Add((Object)(_relationships.getObject()));
_res.Add((Object)(_policytypes.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize2(_res);
_resp.Write(_base64encode(functions._encryptmessage(_j.ToPrettyString(2))));
 }else {
_result = new Map();
_result.Initialize();
_result.Put((Object)("CallingFunction"),(Object)("Login"));
_result.Put((Object)("Result"),(Object)("Login Failed, User login details do not Agree"));
_result.Put((Object)("ResultCode"),(Object)("900"));
_res = new List();
_res.Initialize();
_res.Add((Object)(_result.getObject()));
_j = new JSONParser.JSONGenerator();
_j.Initialize2(_res);
_s = _j.ToPrettyString(2);
// the failure reply is encrypted before encoding
_resp.Write(_base64encode(functions._encryptmessage(_s)));
 };
return "";
}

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
return "";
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
long _adminprofileid = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_therepdetails.Get("csIDRep"))+" limit 1")));
_selectparameters.Clear();
_selectparameters.Add(_adminprofileid);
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
_instmentmap = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) _item.Get("InstallmentInfo"));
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
return "";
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

public String  _fuploadagentsignature(String _jsonobject,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _li = null;
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.Map _rsmap = null;
anywheresoftware.b4a.objects.collections.List _li1 = null;
String _it = "";
String _val = "";
String _partnumber = "";
String _sigpart = "";
long _repid = 0L;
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
try { _sigpart = BA.ObjectToString(_m1.Get((Object)("AgentSignature")));
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAgentSignature","AgentSignature",_resp);
return "";
};
try { _partnumber = BA.ObjectToString(_m1.Get((Object)("PartNumber")));
} catch (Exception e) {
ba.setLastException(e);_returnparamertermissingerror("UploadAgentSignature","PartNumber",_resp);
return "";
};
 }
};
 }
};
_resp.setContentType("application/json; charset=UTF8");
_repid = 0L;
try { 
try { _repid = (long)(BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep"))));
} catch (Exception e) {
ba.setLastException(e);_repid = 0L;};
// The signature arrives in parts; each part is appended to the stored one.
try { _val = BA.ObjectToString(_therepdetails.Get((Object)("AgentSig")));
if (_jstr._len(_sigpart)>0) { 
_newsig = _val+_sigpart;
_therepdetails.Put((Object)("AgentSig"),(Object)(_newsig));
 };
} catch (Exception e) {
ba.setLastException(e);_val = _sigpart;};
_jstr = new jstringfunctions();
_resp.setContentType("application/json; charset=UTF8");
_m.Initialize();
_m.Put((Object)("CallingFunction"),(Object)("UploadAgentSignature"));
_m.Put((Object)("Result"),(Object)("Success"));
_m.Put((Object)("ResultCode"),(Object)("333"));
_m.Put((Object)("PartNumber"),(Object)(_partnumber));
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
_m.Put((Object)("customerid"),(Object)((long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_args)))));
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
long _repid = 0L;
anywheresoftware.b4a.objects.collections.List _args = null;
anywheresoftware.b4a.objects.collections.List _li2 = null;
anywheresoftware.b4a.objects.collections.Map _m1 = null;
anywheresoftware.b4a.objects.collections.Map _masterpoli = null;
anywheresoftware.b4a.objects.collections.Map _trans = null;
SQL.ResultSetWrapper _rs = null;
double _amt = 0;
anywheresoftware.b4a.objects.collections.List _li3 = null;
long _adminprofileid = 0L;
long _debitorderid = 0L;
String _datestamp = "";
String _clientsigfile = "";
String _agentsigfile = "";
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
ba.setLastException(e);_returnparamertermissingerror("UploadLoanDetails","IDNumber",_resp);
return "";};
_repid = 0L;
try { _repid = (long)(BA.ObjectToLongNumber(_therepdetails.Get((Object)("csIDRep"))));
} catch (Exception e) {
ba.setLastException(e);_repid = 0;};
_jstr = new jstringfunctions();
_datestamp = _functions._gettodaysdate().replace("-","").replace(".","").replace(" ","").replace(":","");
// Agent signature image: "a" + rep id + timestamp
_agentsigfile = "a"+BA.NumberToString(_repid)+_datestamp+".jpg";
try { 
_stringutils = new anywheresoftware.b4a.objects.StringUtils();
_imageaagent = _stringutils.DecodeBase64(BA.ObjectToString(_therepdetails.Get((Object)("AgentSig"))));
_ab = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_ab = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp()+_downloadfolder,_agentsigfile,anywheresoftware.b4a.keywords.Common.False);
_ab.WriteBytes(_imageaagent,(int) (0),_imageaagent.length);
_ab.Close();
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("721692510",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
// Client signature image: "c" + rep id + timestamp
_clientsigfile = "c"+BA.NumberToString(_repid)+_datestamp+".jpg";
try { 
_stringutils = new anywheresoftware.b4a.objects.StringUtils();
_imagea = _stringutils.DecodeBase64(BA.ObjectToString(_therepdetails.Get((Object)("ClientSig"))));
_ab1 = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_ab1 = anywheresoftware.b4a.keywords.Common.File.OpenOutput(anywheresoftware.b4a.keywords.Common.File.getDirApp()+_downloadfolder,_clientsigfile,anywheresoftware.b4a.keywords.Common.False);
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
_li3.Add((Object)(_repid));
_li3.Add((Object)(_customerid));
_rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.InceptionDate",_li3);
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
while (_rs.NextRow()) {
_policysysdocumentcreate((long)(Double.parseDouble(_rs.GetString("id"))),_clientsigfile,_customerid,(long)(Double.parseDouble(_rs.GetString("id"))),_idnumber);
 }
;
_masterpoli = new anywheresoftware.b4a.objects.collections.Map();
_trans = new anywheresoftware.b4a.objects.collections.Map();
_masterpoli.Initialize();
_trans.Initialize();
_args = new anywheresoftware.b4a.objects.collections.List();
_args.Initialize();
_args.Add(_therepdetails.Get((Object)("csIDRep")));
_adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid=? limit 1",_args)));
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
_li2.Add((Object)(_customerid));
_li2.Add((Object)(_repid));
_amt = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress' and SalesRep=?\n",_li2));
_jstr = new jstringfunctions();
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("voluntarystandaloneorbundled")),"Bundled","Standalone")) {
case 0: {
_masterpoli.Put((Object)("BundledorStandAlone"),_therepdetails.Get((Object)("voluntarystandaloneorbundled")));
_masterpoli.Put((Object)("TransType"),_loaninfo.Get((Object)("TypeOfAuthentication")));
_masterpoli.Put((Object)("installmentamt"),(Object)(_amt*100));
_trans.Put((Object)("TransType"),(Object)("Split"));
_trans.Put((Object)("aet_acc"),(Object)("BR_8698"));
try { final long _allocamtcents = _functions._returnint(_amt*100);
_trans.Put((Object)("alloc_amt"),(Object)(_allocamtcents));
_trans.Put((Object)("installmentamt"),(Object)(_allocamtcents));
 } 
       catch (Exception e288) {
			ba.setLastException(e288);
final long _allocamtcents = _functions._returnint(_amt*100);
_trans.Put((Object)("alloc_amt"),(Object)(_allocamtcents));
_trans.Put((Object)("installmentamt"),(Object)(_allocamtcents));
anywheresoftware.b4a.keywords.Common.LogImpl("721692629",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 switch (BA.switchObjectToInt(_therepdetails.Get((Object)("MandateOptions")),"Bundled not split and separate allowed","Bundled and split and separate allowed")) {
case 0: 
 case 1: {
if ((_loaninfo.Get((Object)("IsThisASeperateDebitOrder"))).equals((Object)("Yes"))) { 
_rs = new SQL.ResultSetWrapper();
_li2 = new anywheresoftware.b4a.objects.collections.List();
_li2.Initialize();
_li2.Add((Object)(_repid));
_li2.Add((Object)(_customerid));
_rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",_li2);
new anywheresoftware.b4a.objects.collections.List().Initialize();
// Only the first policy is used for the mandate.
while (_rs.NextRow()) {
_debitorderid = _domandate(_clientsigfile,(long)(Double.parseDouble(_rs.GetString("id"))),_customerid,BA.NumberToString(_adminprofileid),_customerid,_idnumber,BA.ObjectToString(_loaninfo.Get((Object)("TotalInstalments"))));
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
_li2.Add((Object)(_repid));
_li2.Add((Object)(_customerid));
_rs = _main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",_li2);
new anywheresoftware.b4a.objects.collections.List().Initialize();
// Only the first policy is used for the mandate.
while (_rs.NextRow()) {
_debitorderid = _domandate(_clientsigfile,(long)(Double.parseDouble(_rs.GetString("id"))),_customerid,BA.NumberToString(_adminprofileid),_customerid,_idnumber,BA.ObjectToString(_loaninfo.Get((Object)("TotalInstalments"))));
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


    public String _fuploadclientpostsignaturetraditional(String _jsonstring, JServlet.ServletResponseWrapper _resp)
            throws Exception {
        String idNumber = "";
        long activeDebitOrder = 0L;
        JSONParser parser = new JSONParser();
        parser.Initialize(_jsonstring);
        BA.IterableList rows = parser.NextArray();
        int rowCount = rows.getSize();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) rows.Get(rowIndex));
            BA.IterableList values = row.Values();
            int valueCount = values.getSize();
            for (int valueIndex = 0; valueIndex < valueCount; valueIndex++) {
                try {
                    idNumber = BA.ObjectToString(row.Get("IDNumber"));
                    _idnumberg = idNumber;
                    if (idNumber.length() < 1) {
                        _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "IDNumber", _resp);
                    return "";
                }
                try {
                    String guid = BA.ObjectToString(row.Get("guid"));
                    _guidg = guid;
                    if (guid.length() >= 1) {
                        continue;
                    }
                    _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                    return "";
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientPostSignature", "guid", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        long customerId = 0L;
        try {
            try {
                List idArgs = new List();
                idArgs.Initialize();
                idArgs.Add(idNumber);
                customerId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2(
                        "select id from clcustomers where idnumber=?", idArgs));
            } catch (Exception e) {
                ba.setLastException(e);
                _returnparamertermissingerror("UploadLoanDetails", "IDNumber", _resp);
                return "";
            }
            long repId;
            try {
                repId = BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
                repId = 0L;
            }
            // Fails into the "No Record" response when the customer has no master group
            long masterGroup = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="
                    + BA.NumberToString(customerId)));
            long customerCategory;
            try {
                customerCategory = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult("select MasterGroup from clcustomers where id="
                        + BA.NumberToString(customerId)));
            } catch (Exception e) {
                ba.setLastException(e);
                customerCategory = 201L;
            }
            new jstringfunctions();
            String currentDate = functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
            // Agent and client signatures are written as base64-decoded images into the download folder
            String agentFileName = "a" + BA.NumberToString(repId) + currentDate + ".jpg";
            try {
                byte[] bytes = new StringUtils().DecodeBase64(BA.ObjectToString(_therepdetails.Get("AgentSig")));
                String folder = File.getDirApp() + _downloadfolder;
                File.OutputStreamWrapper out = File.OpenOutput(folder, agentFileName, false);
                out.WriteBytes(bytes, 0, bytes.length);
                out.Close();
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("721626970", BA.ObjectToString(Common.LastException(ba)), 0);
            }
            String clientFileName = "c" + BA.NumberToString(repId) + currentDate + ".jpg";
            try {
                byte[] bytes = new StringUtils().DecodeBase64(BA.ObjectToString(_therepdetails.Get("ClientSig")));
                String folder = File.getDirApp() + _downloadfolder;
                File.OutputStreamWrapper out = File.OpenOutput(folder, clientFileName, false);
                out.WriteBytes(bytes, 0, bytes.length);
                out.Close();
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("721626982", BA.ObjectToString(Common.LastException(ba)), 0);
            }
            _resp.setContentType("application/json; charset=UTF8");
            List policyArgs = new List();
            policyArgs.Initialize();
            policyArgs.Add(repId);
            policyArgs.Add(customerId);
            SQL.ResultSetWrapper policies = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.InceptionDate",
                    policyArgs);
            while (policies.NextRow()) {
                _policysysdocumentcreate((long) Double.parseDouble(policies.GetString("id")), clientFileName, customerId,
                        (long) Double.parseDouble(policies.GetString("id")), idNumber);
            }
            Map debitOrder = new Map();
            debitOrder.Initialize();
            List adminProfileArgs = new List();
            adminProfileArgs.Initialize();
            adminProfileArgs.Add(BA.ObjectToString(_therepdetails.Get("csIDRep")));
            long adminProfileId = (long) Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid=? limit 1",
                    adminProfileArgs));
            List premiumArgs = new List();
            premiumArgs.Initialize();
            premiumArgs.Add(customerId);
            premiumArgs.Add(repId);
            double premium = Double.parseDouble(main._sqdb.ExecQuerySingleResult2("SELECT\n  SUM(tblpolicysub.AdminFee) + SUM(tblpolicysub.PreParlour) AS 'Prem'\nFROM clcustomerpolicies\n  INNER JOIN tblpolicysub\n  ON clcustomerpolicies.policyID = tblpolicysub.MasterPolicyID\nWHERE clcustomerpolicies.customerID = ?\nAND  clcustomerpolicies.CurrentStatus = 'In progress' and SalesRep=?\n",
                    premiumArgs));
            new jstringfunctions();
            List mandateArgs = new List();
            mandateArgs.Initialize();
            mandateArgs.Add(repId);
            mandateArgs.Add(customerId);
            SQL.ResultSetWrapper mandatePolicies = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.id, clcustomerpolicies.groupProductDescription, clcustomerpolicies.InceptionDate FROM clcustomerpolicies WHERE clcustomerpolicies.CurrentStatus LIKE 'In progress'AND clcustomerpolicies.SalesRep = ? AND clcustomerpolicies.customerID = ? ORDER BY clcustomerpolicies.id",
                    mandateArgs);
            try {
                try {
                    debitOrder.Put("Trackingdays",
                            main._sqdb.ExecQuerySingleResult("SELECT cldebitorderprofiles.NumberOfTrackingDays FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id WHERE clcustomercategory.id ="
                            + BA.NumberToString(customerCategory)));
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("721627153", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                try {
                    debitOrder.Put("Frequency",
                            main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.FrequencyDescriptionForDO FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id ="
                            + BA.NumberToString(customerCategory)));
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("721627159", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                try {
                    String startDate = main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.CurrentStartDate FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id = "
                            + BA.NumberToString(customerCategory));
                    long cutoffDate = DateTime.DateParse(functions._onlydate(functions._csgetdayesca(functions._gettodaysdate(),
                            2L)));
                    // Too close to the current start date: use the following statement date
                    if (cutoffDate > DateTime.DateParse(functions._onlydate(startDate))) {
                        startDate = main._sqdb.ExecQuerySingleResult("SELECT cltermstypes.onefromNextStatment FROM clcustomercategory INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id = "
                                + BA.NumberToString(customerCategory));
                    }
                    debitOrder.Put("StartDate", startDate);
                } catch (Exception e) {
                    ba.setLastException(e);
                    Common.LogImpl("721627169", BA.ObjectToString(Common.LastException(ba)), 0);
                }
                debitOrder.Put("Instalments",
                        main._sqdb.ExecQuerySingleResult(" SELECT  cldebitorderprofiles.TotalInstallments FROM clcustomercategory INNER JOIN cldebitorderprofiles ON clcustomercategory.DebitOrderProfile = cldebitorderprofiles.id INNER JOIN cltermstypes ON clcustomercategory.PaymentPlan = cltermstypes.id WHERE clcustomercategory.id ="
                        + BA.NumberToString(customerCategory)));
            } catch (Exception e) {
                ba.setLastException(e);
                Common.LogImpl("721627173", BA.ObjectToString(Common.LastException(ba)), 0);
            }
            if (mandatePolicies.NextRow()) {
                activeDebitOrder = _domandate(clientFileName, (long) Double.parseDouble(mandatePolicies.GetString("id")), customerId,
                        BA.NumberToString(adminProfileId), customerId, idNumber, BA.ObjectToString(debitOrder.Get("Instalments")));
            }
            debitOrder.Put("installmentamt", premium * 100.0);
            debitOrder.Put("ActiveDO", activeDebitOrder);
            debitOrder.Put("DORef",
                    main._sqdb.ExecQuerySingleResult("select Ref_s1 from clcustomerdebitorders where id="
                    + BA.NumberToString(activeDebitOrder)));
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientPostSignature");
            header.Put("Result", "Success");
            header.Put("ResultCode", "333");
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            response.Add(debitOrder.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientPostSignature");
            header.Put("Result", "No Record");
            header.Put("ResultCode", "000");
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            response.Add(main._cscustomers.getObject());
            response.Add(main._csinventory.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        }
        return "";
    }

    public String _fuploadclientsignature(String _jsonstring, JServlet.ServletResponseWrapper _resp) throws Exception {
        String signature = "";
        String partNumber = "";
        JSONParser parser = new JSONParser();
        parser.Initialize(_jsonstring);
        BA.IterableList rows = parser.NextArray();
        int rowCount = rows.getSize();
        for (int rowIndex = 0; rowIndex < rowCount; rowIndex++) {
            Map row = (Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) rows.Get(rowIndex));
            BA.IterableList values = row.Values();
            int valueCount = values.getSize();
            int valueIndex = 0;
            while (valueIndex < valueCount) {
                try {
                    String idNumber = BA.ObjectToString(row.Get("IDNumber"));
                    _idnumberg = idNumber;
                    if (idNumber.length() < 1) {
                        _returnparamertermissingerror("UploadClientSignature", "IDNumber", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "IDNumber", _resp);
                    return "";
                }
                try {
                    String guid = BA.ObjectToString(row.Get("guid"));
                    _guidg = guid;
                    if (guid.length() < 1) {
                        _returnparamertermissingerror("UploadClientSignature", "guid", _resp);
                        return "";
                    }
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "guid", _resp);
                    return "";
                }
                try {
                    signature = BA.ObjectToString(row.Get("Signature"));
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "AgentSignature", _resp);
                    return "";
                }
                try {
                    partNumber = BA.ObjectToString(row.Get("PartNumber"));
                    valueIndex++;
                } catch (Exception e) {
                    ba.setLastException(e);
                    _returnparamertermissingerror("UploadClientSignature", "PartNumber", _resp);
                    return "";
                }
            }
        }
        _resp.setContentType("application/json; charset=UTF8");
        try {
            try {
                BA.ObjectToLongNumber(_therepdetails.Get("csIDRep"));
            } catch (Exception e) {
                ba.setLastException(e);
            }
            // The client signature arrives in parts; each part is appended to the stored one
            try {
                String clientSig = BA.ObjectToString(_therepdetails.Get("ClientSig"));
                if (new jstringfunctions()._len(signature) > 0L) {
                    String combined = clientSig + signature;
                    _therepdetails.Put("ClientSig", combined);
                }
            } catch (Exception e) {
                ba.setLastException(e);
            }
            new jstringfunctions();
            _resp.setContentType("application/json; charset=UTF8");
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientSignature");
            header.Put("Result", "Success");
            header.Put("ResultCode", "333");
            header.Put("PartNumber", partNumber);
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        } catch (Exception e) {
            ba.setLastException(e);
            Map header = new Map();
            header.Initialize();
            header.Put("CallingFunction", "UploadClientSignature");
            header.Put("Result", "No Record");
            header.Put("ResultCode", "000");
            List response = new List();
            response.Initialize();
            response.Add(header.getObject());
            response.Add(main._cscustomers.getObject());
            response.Add(main._csinventory.getObject());
            JSONParser.JSONGenerator generator = new JSONParser.JSONGenerator();
            generator.Initialize2(response);
            String json = generator.ToPrettyString(2);
            _resp.Write(_base64encode(functions._encryptmessage(json)));
        }
        return "";
    }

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
String _colname = "";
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
return "";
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
_colname = _rst.GetColumnName(_a1);
if ((_colname).equals("Date") == false) { 
try {
_cl = _cl.replace("<<<"+_colname+">>>",_functions._checknull(_rst.GetString2(_a1),""));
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
_colname = _rst.GetColumnName(_a1)+BA.NumberToString(_a2);
if ((_colname).equals("Date") == false) { 
try {
_cl = _cl.replace("<<<"+_colname+">>>",_functions._checknull(_rst.GetString2(_a1),""));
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
_colname = _rst.GetColumnName(_a1)+BA.NumberToString(_a2);
if ((_colname).equals("Date") == false) { 
try {
_cl = _cl.replace("<<<"+_colname+">>>",_functions._checknull(_rst.GetString2(_a1),""));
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
_colname = _rst.GetColumnName(_a1);
try {
_cl = _cl.replace("<<<avs"+_colname+">>>",_functions._checknull(_rst.GetString2(_a1),""));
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
_colname = _rst.GetColumnName(_a1);
try {
_cl = _cl.replace("<<<avs"+_colname+">>>","");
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
_colname = _rst.GetColumnName(_a1);
try {
_cl = _cl.replace("<<<avs"+_colname+">>>","");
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
File.WriteString(File.getDirTemp(),_nowts+"_"+BA.NumberToString(_duediligenceid)+".rtf",_cl);
_dte = "";
DateTime.setDateFormat("yyyy-MM-dd");
_dte = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_themap = new Map();
_themap.Initialize();
_rtfpath = File.getDirTemp()+"\\"+_nowts+"_"+BA.NumberToString(_duediligenceid)+".rtf";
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


// Reads the posted loan details, works out the credit life and voluntary life premiums and covers,
// stores the sales and writes an encrypted JSON response.
public String  _fuploadloandetails(String _therequestbody,final JServlet.ServletResponseWrapper _response) throws Exception{
BA.IterableList _infolist = null;
Map _loaninfo = null;
long _customerreturnedid = 0L;
double _rateperonethousand = 0;
double _loaninstallmentcalculated = 0;
double _cyclefactor = 0;
double _firstmontcostsgd00 = 0;
double _finalrateonesgdoo = 0;
double _cansellcovfirstinstallsgdoo = 0;
double _cansellcovsecondinstallsgdoo = 0;
SQL.ResultSetWrapper _rs2 = null;
List _sqlparams = new List();
double _totalamounttobeinsured = 0;
List _deletionparams = new List();
double _capitalamountg = 0;
double _ratev = 0;
String _policyproductidr = "";
double _firstmontcostonesgd = 0;
double _secondmontcostonesgd = 0;
double _cansellcovfirsttermonesgd = 0;
double _cansellcovsecondmontonesgd = 0;
long _adminprofileid = 0L;
double _coverfactormultiple = 0;
double _premiumforonesgd = 0;
double _coverforonesgd = 0;
double _premiumforonesgdcont = 0;
double _coverforonesgdcont = 0;
double _airtimecover = 0;
double _grocerycover = 0;
double _tombstonecov = 0;
double _admincov = 0;
String _squery = "";

JSONParser _json = new JSONParser();
_json.Initialize(_therequestbody);
_infolist = _json.NextArray();
{
final BA.IterableList _requestitems = _infolist;
final int _requestitemcount = _requestitems.getSize();
// Each request item overwrites the customer, guid and loan info, so the last item in the array is
// the one used. The inner loop repeats the same checks once per value in the item.
for (int _itemindex = 0; _itemindex < _requestitemcount; _itemindex++){
Map _k = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_requestitems.Get(_itemindex))));
final BA.IterableList _itemvalues = _k.Values();
final int _itemvaluecount = _itemvalues.getSize();
for (int _valueindex = 0; _valueindex < _itemvaluecount; _valueindex++){
BA.ObjectToString(_itemvalues.Get(_valueindex));
String _idnumber;
try {
_idnumber = BA.ObjectToString(_k.Get((Object)("IDNumber")));
if (_idnumber.length()<1) { 
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
// The error helper has already written the response, so only an empty string is returned.
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
if (true) return "";
 };
try {
_guidg = BA.ObjectToString(_k.Get((Object)("guid")));
if (_guidg.length()<1) { 
_returnparamertermissingerror("UploadLoanDetails","guid",_response);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","guid",_response);
if (true) return "";
 };
try {
_loaninfo = (Map)(AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap)(_k.Get((Object)("LoanInfo")))));
if (_loaninfo.getSize()<1) { 
_returnparamertermissingerror("UploadLoanDetails","loaninfo",_response);
if (true) return "";
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","CustomerInfo",_response);
if (true) return "";
 };
_customerreturnedid = 0L;
try {
List _customeridparams = new List();
_customeridparams.Initialize();
_customeridparams.Add((Object)(_idnumber));
_customerreturnedid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select id from clcustomers where idnumber=?",_customeridparams)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_returnparamertermissingerror("UploadLoanDetails","IDNumber",_response);
if (true) return "";
 };
 }
 }
}

_response.setContentType("application/json; charset=UTF8");
// These defaults keep all four keys in the response even when no product applies.
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(0));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(0));
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(0));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(0));
// Numeric fields are normalised to doubles, with 0 as the fallback, before any arithmetic reads
// them.
_loaninfo.Put((Object)("Capital"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("Capital"))),0)));
_loaninfo.Put((Object)("Initiation"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("Initiation"))),0)));
_loaninfo.Put((Object)("TotalInstalments"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("TotalInstalments"))),0)));
_loaninfo.Put((Object)("TotalRepaymentAmount"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("TotalRepaymentAmount"))),0)));
_loaninfo.Put((Object)("ServiceFee"),(Object)(_functions._checkdouble(BA.ObjectToString(_loaninfo.Get((Object)("ServiceFee"))),0)));
_deletionparams.Initialize();
_deletionparams.Add((Object)(_customerreturnedid));
_deletionparams.Add(_therepdetails.Get((Object)("csIDRep")));
// In-progress policies for this customer and rep are removed before new sales are created, so a
// repeated upload does not add a second set.
_main._sqdb.ExecNonQuery2("DELETE FROM clcustomerpolicies \tWHERE clcustomerpolicies.customerID = ? \tAnd clcustomerpolicies.SalesRep = ? \tAnd clcustomerpolicies.CurrentStatus = 'In progress' ",_deletionparams);
if ((_therepdetails.Get((Object)("cansellcreditlife"))).equals((Object)("Yes"))) { 
// Repayment cycle expressed in months
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("RepaymentCycle")),"Weekly","Monthly","Monthly by Rule","Once Off","Fortnightly","Two-Weekly","Every 3 months","Every 6 months","Every 12 months")) {
case 0:
_cyclefactor = 0.25;
 break;
case 1:
case 2:
case 3:
_cyclefactor = 1.0;
 break;
case 4:
case 5:
_cyclefactor = 0.5;
 break;
case 6:
_cyclefactor = 3.0;
 break;
case 7:
_cyclefactor = 6.0;
 break;
case 8:
_cyclefactor = 12.0;
 break;
}
;
// Credit life rate per thousand depends on the employment status
try {
// Any value other than "Yes" or "No" leaves the rate at 0, giving a zero premium. Only an
// exception falls back to 4.5.
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("Employed")),"Yes","No")) {
case 0:
_ratev = 5.5;
 break;
case 1:
_ratev = 4.5;
 break;
default:
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_ratev = 4.5;
 };
_capitalamountg = (double)(BA.ObjectToNumber(_loaninfo.Get((Object)("Capital")))+BA.ObjectToNumber(_loaninfo.Get((Object)("Initiation"))));
_loaninstallmentcalculated = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalInstalments")));
_totalamounttobeinsured = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalRepaymentAmount")));
// Fixed premium: per-thousand charge on capital plus initiation, times months per instalment,
// times instalment count. Example: 1200 * 5.5 / 1000 * 1.0 * 12 = 79.2.
_firstmontcostsgd00 = (double)((_capitalamountg*_ratev/(double)1000)*_cyclefactor*_loaninstallmentcalculated);
// Reducing premium: (n+1)/2/n*n is just (n+1)/2, the average remaining term. Example: Capital 1000
// plus Initiation 200 is 1200, rate 5.5, cycle 1.0 and 12 instalments give 6.6 * 6.5 = 42.9,
// against 79.2 for the fixed premium.
_finalrateonesgdoo = (double)((_capitalamountg*_ratev/(double)1000)*_cyclefactor*((_loaninstallmentcalculated+1)/(double)2)/_loaninstallmentcalculated*_loaninstallmentcalculated);
_cansellcovfirstinstallsgdoo = (double)(_totalamounttobeinsured+_firstmontcostsgd00);
_cansellcovsecondinstallsgdoo = (double)(_totalamounttobeinsured+_finalrateonesgdoo);
if ((_therepdetails.Get((Object)("LoanFixedOrReducing"))).equals((Object)("Fixed"))) { 
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(_firstmontcostsgd00));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(_cansellcovfirstinstallsgdoo));
 }else {
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(_finalrateonesgdoo));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(_cansellcovsecondinstallsgdoo));
 };
_sqlparams.Initialize();
// Values are rounded to two decimals before they are stored with the sale and returned.
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifePremium"))),(int)(2))));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifeCover"))),(int)(2))));
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium"))),(int)(2))));
_loaninfo.Put((Object)("CreditLifeCover"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifeCover"))),(int)(2))));
_sqlparams.Add(_therepdetails.Get((Object)("csIDRep")));
_squery = "\n"+
"SELECT\n"+
"  clsalesrepspolicyproducts.*\n"+
"FROM clsalesrepspolicyproducts\n"+
"  INNER JOIN clpolicytypes\n"+
"    ON clsalesrepspolicyproducts.policyproductid = clpolicytypes.id\n"+
"WHERE clsalesrepspolicyproducts.salesrepid = ?\n"+
"AND clpolicytypes.PolicyCategorytype = 'Credit Life'\n";
_rs2 = _main._sqdb.ExecQuery2(_squery,_sqlparams);
if (_rs2.NextRow()==Common.True) { 
_policyproductidr = _rs2.GetString("policyproductid");
_adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_therepdetails.Get((Object)("csIDRep")))+" limit 1")));
// The stored sale gets the premium per instalment, taken from the rounded total. Example: 42.9 /
// 12 = 3.575. With zero instalments the double division gives NaN or Infinity rather than
// throwing.
_createthesale(BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_policyproductidr,BA.NumberToString(_adminprofileid),BA.NumberToString(_customerreturnedid),BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.ObjectToString(_therepdetails.Get((Object)("Code"))),BA.NumberToString((BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium"))))/(double)_loaninstallmentcalculated),BA.ObjectToString(_loaninfo.Get((Object)("CreditLifeCover"))),_loaninfo);
 };
 };
// Only a JSON boolean true matches here. A string "true" does not.
if ((_loaninfo.Get((Object)("SelectVoluntaryLife"))).equals((Object)(Common.True))) { 
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("loanamountmethod")),"Capital","Capital+initiation","Total Repayment Amount")) {
case 0:
_capitalamountg = (double)(BA.ObjectToNumber(_loaninfo.Get((Object)("Capital"))));
 break;
case 1:
_capitalamountg = (double)((BA.ObjectToNumber(_loaninfo.Get((Object)("Capital")))+BA.ObjectToNumber(_loaninfo.Get((Object)("Initiation")))));
 break;
case 2:
// This reads the credit life premium set above, so the credit life block must run first. When the
// rep cannot sell credit life it is still 0 here.
_capitalamountg = (double)((BA.ObjectToNumber(_loaninfo.Get((Object)("TotalRepaymentAmount")))+BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium")))));
 break;
}
;
_sqlparams.Initialize();
// The amount is bound twice so the product band is matched inclusively at both ends, startamount
// <= amount <= endamount.
_sqlparams.Add((Object)(_capitalamountg));
_sqlparams.Add((Object)(_capitalamountg));
_sqlparams.Add(_therepdetails.Get((Object)("csIDRep")));
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("Employed")),"Yes","No")) {
case 0:
_sqlparams.Add((Object)("Employed"));
 break;
case 1:
_sqlparams.Add((Object)("Not Employed"));
 break;
default:
_sqlparams.Add((Object)("Employed"));
 break;
}
;
_squery = "\n"+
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
"";
_rs2 = _main._sqdb.ExecQuery2(_squery,_sqlparams);
if (_rs2.NextRow()==Common.True) { 
_policyproductidr = _rs2.GetString("policyproductid");
_adminprofileid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("SELECT adminprofileid FROM clsalesrepsadminprofile where salesrepid="+BA.ObjectToString(_therepdetails.Get((Object)("csIDRep")))+" limit 1")));
// 10 is the fallback rate handed to _checkdouble when the column is not numeric.
_rateperonethousand = _functions._checkdouble(_rs2.GetString("rateperonethousand"),10);
// Repayment cycle expressed in months
switch (BA.switchObjectToInt(_loaninfo.Get((Object)("RepaymentCycle")),"Weekly","Monthly","Monthly by Rule","Once Off","Fortnightly","Two-Weekly","Every 3 months","Every 6 months","Every 12 months")) {
case 0:
_cyclefactor = 0.25;
 break;
case 1:
case 2:
case 3:
_cyclefactor = 1.0;
 break;
case 4:
case 5:
_cyclefactor = 0.5;
 break;
case 6:
_cyclefactor = 3.0;
 break;
case 7:
_cyclefactor = 6.0;
 break;
case 8:
_cyclefactor = 12.0;
 break;
}
;
_loaninstallmentcalculated = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalInstalments")));
BA.ObjectToNumber(_therepdetails.Get((Object)("costperinstalmentstandalone")));
_firstmontcostonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncostfirstinst")));
_secondmontcostonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncostsecondinst")));
_cansellcovfirsttermonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncoverfirstinst")));
_cansellcovsecondmontonesgd = BA.ObjectToNumber(_therepdetails.Get((Object)("standaloncoversecondinst")));
_totalamounttobeinsured = BA.ObjectToNumber(_loaninfo.Get((Object)("TotalRepaymentAmount")));
_coverfactormultiple = _functions._checkdouble(_rs2.GetString("CoverFactorMultiple"),1);
// Case order here is Reducing, Fixed, the reverse of the later switches. Any other value leaves
// the four extras at 0.
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("LoanFixedOrReducing")),"Reducing","Fixed")) {
case 0:
_airtimecover = _functions._checkdouble(_rs2.GetString("AirtimeReducing"),0);
_grocerycover = _functions._checkdouble(_rs2.GetString("GroceryReducing"),0);
_tombstonecov = _functions._checkdouble(_rs2.GetString("TombStoneReducing"),0);
_admincov = _functions._checkdouble(_rs2.GetString("AdminReducing"),0);
 break;
case 1:
_airtimecover = _functions._checkdouble(_rs2.GetString("AirtimeFixed"),0);
_grocerycover = _functions._checkdouble(_rs2.GetString("GroceryFixed"),0);
_tombstonecov = _functions._checkdouble(_rs2.GetString("TombStoneFixed"),0);
_admincov = _functions._checkdouble(_rs2.GetString("AdminFixed"),0);
 break;
}
;
_therepdetails.Get((Object)("voluntaryfixedtermorcontinous"));
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("voluntarystandaloneorbundled")),"Standalone","Bundled")) {
case 0:
// Any other LoanFixedOrReducing value computes nothing, so VoluntaryLifePremium and
// VoluntaryLifeCover keep the zeros put in earlier.
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("LoanFixedOrReducing")),"Fixed","Reducing")) {
case 0:
// Standalone fixed premium equals rate part * n + first cost + (n-1) * second cost. Example:
// capital 1000, rate 10, cycle 1, 12 instalments, costs 5 and 2 give 120 + 5 + 22 = 147.
_premiumforonesgd = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
// Cover is the insured repayment times the product multiple, plus first and later instalment
// covers, plus the four extra benefit amounts.
_coverforonesgd = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgd));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgd));
 break;
case 1:
// Standalone reducing premium uses the (n+1)/2 average term for the rate part. With the numbers
// above it is 10 * 6.5 + 27 = 92.
_premiumforonesgdcont = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor*((_loaninstallmentcalculated+1)/(double)2)/_loaninstallmentcalculated+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
_coverforonesgdcont = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgdcont));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgdcont));
 break;
}
;
 break;
case 1:
// Bundled products carry no standalone instalment costs or covers
_firstmontcostonesgd = 0;
_secondmontcostonesgd = 0;
_cansellcovfirsttermonesgd = 0;
_cansellcovsecondmontonesgd = 0;
switch (BA.switchObjectToInt(_therepdetails.Get((Object)("LoanFixedOrReducing")),"Fixed","Reducing")) {
case 0:
_premiumforonesgd = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
_coverforonesgd = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgd));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgd));
 break;
case 1:
_premiumforonesgdcont = ((_capitalamountg*_rateperonethousand/(double)1000)*_cyclefactor*((_loaninstallmentcalculated+1)/(double)2)/_loaninstallmentcalculated+(_firstmontcostonesgd+(_loaninstallmentcalculated-1)*_secondmontcostonesgd)/_loaninstallmentcalculated)*_loaninstallmentcalculated;
_coverforonesgdcont = (double)(_totalamounttobeinsured*_coverfactormultiple+(_cansellcovfirsttermonesgd+(_loaninstallmentcalculated-1)*_cansellcovsecondmontonesgd)+_airtimecover+_grocerycover+_tombstonecov+_admincov);
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(_premiumforonesgdcont));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(_coverforonesgdcont));
 break;
}
;
 break;
}
;
 };
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifePremium"))),(int)(2))));
_loaninfo.Put((Object)("CreditLifePremium"),(Object)(Common.Round2(BA.ObjectToNumber(_loaninfo.Get((Object)("CreditLifePremium"))),(int)(2))));
_createthesale(BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.NumberToString(0),BA.NumberToString(0),_policyproductidr,BA.NumberToString(_adminprofileid),BA.NumberToString(_customerreturnedid),BA.ObjectToString(_therepdetails.Get((Object)("csIDRep"))),BA.ObjectToString(_therepdetails.Get((Object)("Code"))),BA.NumberToString((BA.ObjectToNumber(_loaninfo.Get((Object)("VoluntaryLifePremium"))))/(double)_loaninstallmentcalculated),BA.ObjectToString(_loaninfo.Get((Object)("VoluntaryLifeCover"))),_loaninfo);
 }else {
_loaninfo.Put((Object)("VoluntaryLifePremium"),(Object)(0));
_loaninfo.Put((Object)("VoluntaryLifeCover"),(Object)(0));
 };
List _listtowritetofile = new List();
Map _themaploandetails = new Map();
_themaploandetails.Initialize();
// The loan details are attached to the shared rep details map, where later readers of that field
// see them.
_therepdetails.Put((Object)("loandetails"),_loaninfo.getObject());
try {
Map _thejsonstring = new Map();
_thejsonstring.Initialize();
_thejsonstring.Put((Object)("CallingFunction"),(Object)("UploadLoanDetails"));
_thejsonstring.Put((Object)("Result"),(Object)("Successfully Uploaded Loan Details"));
_thejsonstring.Put((Object)("ResultCode"),(Object)("333"));
_listtowritetofile.Initialize();
_listtowritetofile.Add(_thejsonstring.getObject());
_listtowritetofile.Add(_loaninfo.getObject());
JSONParser.JSONGenerator _myjsongen = new JSONParser.JSONGenerator();
_myjsongen.Initialize2(_listtowritetofile);
String _clientreturnstring = _myjsongen.ToPrettyString((int)(2));
// The body is a two-element JSON array, status then loan info, encrypted and then base64 encoded.
// ResultCode 333 marks success and 999 marks failure.
_response.Write(_base64encode(_functions._encryptmessage(_clientreturnstring)));
 } 
       catch (Exception e) {
			ba.setLastException(e);
Map _thejsonstring = new Map();
_thejsonstring.Initialize();
_thejsonstring.Put((Object)("CallingFunction"),(Object)("UploadLoanDetails"));
_thejsonstring.Put((Object)("Result"),(Object)("Internal Server Error"));
_thejsonstring.Put((Object)("ResultCode"),(Object)("999"));
_listtowritetofile = new List();
_listtowritetofile.Initialize();
_listtowritetofile.Add(_thejsonstring.getObject());
JSONParser.JSONGenerator _myjsongen = new JSONParser.JSONGenerator();
_myjsongen.Initialize2(_listtowritetofile);
String _clientreturnstring = _myjsongen.ToPrettyString((int)(2));
_response.Write(_base64encode(_functions._encryptmessage(_clientreturnstring)));
 };
return "";
}

	
	public String  _getnextref (String _ptable,String _pprefix) throws Exception{
String _fref = "";
String _refquery = "";
long _rnlen = 0L;
long _nextvalue = 0L;
anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs = null;
long _r = 0L;
List _args = null;
List _sargs = null;
List _fargs = null;
long _lastid = 0L;
boolean _loop = false;
String _username = "";
String _shop = "";
_fref = "";
_refquery = "";
_rnlen = (long) (0);
_nextvalue = (long) (0);
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_r = 0L;
_args = new List();
_args.Initialize();
_loop = false;
// Only the first three characters of the user and shop names are used, so users sharing them share
// one counter.
_username = _ffs._left(main._csusername,(long) (3));
_shop = _ffs._left(main._csshopname,(long) (3));
// Counter key per prefix, shop and user in table clnumbers
try { _args.Add((Object)(_pprefix+"_"+_shop+"_"+_username));
// If there is no counter row, the result cannot be parsed and control moves to the fallback below.
_nextvalue = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",_args)))+1L;
 } 
       catch (Exception e12) {
			ba.setLastException(e12);
// No counter yet: derive the next number from the last reference in the table
_rnlen = (long) (_ffs._len(_username)+_ffs._len(_shop));
_refquery = " select Reference as ref from "+_ptable+" where reference like ? order by id desc limit 1";
_sargs = new List();
_sargs.Initialize();
_sargs.Add((Object)(_pprefix+"%"+_shop+_username));
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_rs = main._sqdb.ExecQuery2(_refquery,_sargs);
try { if (_rs.NextRow()==__c.True) { 
// The digit count is the reference length minus the shop and user part minus 3. For example,
// "IN000042 ABCJOH" is 15 long, so 15 - 6 - 3 gives 6.
_rnlen = (long) (_ffs._len(_rs.GetString("ref"))-_rnlen-3);
_nextvalue = (long)(Double.parseDouble(_ffs._mid(_rs.GetString("ref"),(int) (3),(int) (_rnlen)))+1);
}else {
// With no earlier reference, numbering starts at 1.
_nextvalue = (long) (1);
 };
_main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values ("+BA.NumberToString(_nextvalue)+",?)",_args);
 } 
       catch (Exception e30) {
			ba.setLastException(e30);
_nextvalue = (long) (1);
 };
 }
// Increase the number until the reference is not used yet
_loop = __c.True;
while (_loop) {
_fref = "";
// The parsing above depends on this layout: prefix, number padded to 6, a space, then shop and
// user.
_fref = _pprefix+_csleadzero(_nextvalue,(long) (6))+" "+_shop+_username;
_lastid = (long) (0);
_fargs = new List();
_fargs.Initialize();
_fargs.Add((Object)(_fref));
try { _r = (long)(Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select count(id) from "+_ptable+" where Reference like ?",_fargs)));
if (_r>0) { 
_nextvalue = (long) (_nextvalue+1);
 }else {
_loop = __c.False;
 };
} 
       catch (Exception e53) {
			ba.setLastException(e53);
_loop = __c.False;
 };
__c.LogImpl("723134273",BA.ObjectToString(__c.LastException(ba)),0);
 }
;
// Stores the number actually returned, so the next call starts one above it.
main._sqdb.ExecNonQuery2("update clnumbers set curnum="+BA.NumberToString(_nextvalue)+" where numchk like ?",_args);
return _pprefix+_csleadzero(_nextvalue,(long) (6))+" "+_shop+_username;
}
/**
 * Servlet request handler for the API. It picks the handler named by TheAction and returns every
 * reply, including errors, in the same encrypted form.
 */

 /**
  * Supplies _encryptmessage for every reply. It must be assigned before _handle runs, because both
  * the normal path and the catch block call it.
  */
 public functions _functions = null;

// Dispatches the request's "TheAction" to its handler; every reply is JSON, encrypted and Base64 encoded.
public String _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
String _theaction = "";
String _params = "";
Object _act = null;
Object _act1 = null;
Object _act2 = null;
String _access_token = "";
// The log runs before the try block, so it records every request, including ones whose parameters
// later fail to decode.
anywheresoftware.b4a.keywords.Common.LogImpl("720119555",BA.ObjectToString(_req),0);
try {
_theaction = _req.GetParameter("TheAction");
_params = _req.GetParameter("Params");
// Params is Base64-decoded once here, before dispatch. Both the session check and the handlers
// receive the decoded text.
_params = _base64decode(_params);
// The index returned here is the position of TheAction in this list, and the case numbers depend
// on that order. Inserting a name anywhere except the end moves every later action to the wrong
// handler. Only an exact match is dispatched, and any other value falls to the default branch.
switch (BA.switchObjectToInt(_theaction,"Login","GetMandates","UpdateMandate","UpdateInstalment","GetPayments","GetPaymentsprom","ActivatePolicy","IDCheckCustomer","ChangedCustomerInfo","GetPremiumQuote","CreateTraditionalPolicy","GetTraditionalPolicy","UpdateMemberDetails","UploadLoanDetails","UploadAVSResults","DebitOrderResultFirst","DebitOrderResultSecond","DebitOrderResultSplit","GetDueDiligence","UploadDueDiligence","UploadClientPostSignature","UploadClientPostSignatureTraditional","TraditionalDODefaults","GetDebitOrderDetails","UploadClientSignature","UploadAgentSignature")) {
case 0: {
// Login is the only action that runs without _checkuserstilllive, so it is the one way to start a
// session.
_flogin(_params,_resp);
 break; }
case 1: {
// The session check reads the decoded Params, so the token must travel inside Params and not as a
// separate request parameter. The same check guards every action from case 1 onward.
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetmandates(_params,_resp);
 }else {
 // Session no longer live: reply with result code 901
Map _x = new Map();
_x.Initialize();
// CallingFunction repeats the action name so the client can match this timeout reply to its
// request.
_x.Put((Object)("CallingFunction"),(Object)("GetMandates"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
// ResultCode is put as a string, so the JSON carries "901" in quotes and not the number 901.
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
// The body is a JSON array that holds one object, not a bare object. Clients read element 0.
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
// An indent of 2 only affects the layout of the JSON text before encryption. It does not change
// the content.
_res = _jsong.ToPrettyString((int)(2));
// The reply is built as JSON, then encrypted, then Base64-encoded. A client must undo these steps
// in reverse order: Base64-decode, decrypt, then parse JSON.
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 2: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fupdatemandate(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UpdateMandate"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 3: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fupdateinstalment(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UpdateInstalment"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 4: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetpayments(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetPayments"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 5: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetpaymentsprom(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetPayments"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 6: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_factivatepolicy(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("ActivatePolicy"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 7: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fidcheckcustomer(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("IDCheckCustomer"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 8: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fchangedcustomerinfo(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("ChangedCustomerInfo"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 9: {
// This test is the reverse of the other cases, but the branches are also swapped. The reply is the
// same: a timed-out body when the session check fails, and the handler otherwise.
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.False) { 
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetPremiumQuote"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 }else {
hdgetpremiumquote _pq = new hdgetpremiumquote(); _pq._initialize(ba); _pq._apireply = this; _pq._fgetpremiumquote(_params,_resp);
 };
 break; }
case 10: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fcreatetraditionalpolicy(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("CreateTraditionalPolicy"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 11: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgettraditionalpolicy(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetTraditionalPolicy"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 12: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fupdatememberdetails(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UpdateMemberDetails"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 13: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadloandetails(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadLoanDetails"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 14: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadavsresults(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadAVSResults"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 15: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fdebitorderresultfirst(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("DebitOrderResultFirst"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 16: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fdebitorderresultsecond(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSecond"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 17: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fdebitorderresultsplit(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("DebitOrderResultSplit"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 18: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetduediligence(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetDueDiligence"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 19: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadduediligence(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadDueDiligence"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 20: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadclientpostsignature(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadClientPostSignature"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 21: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadclientpostsignaturetraditional(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadClientPostSignatureTraditional"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 22: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_ftraditionaldodefaults(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("TraditionalDODefaults"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 23: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fgetdebitorderdetails(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("GetDebitOrderDetails"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 24: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadclientsignature(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadClientSignature"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
case 25: {
if (_checkuserstilllive(_params)==anywheresoftware.b4a.keywords.Common.True) { 
_fuploadagentsignature(_params,_resp);
 }else {
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("CallingFunction"),(Object)("UploadAgentSignature"));
_x.Put((Object)("Result"),(Object)("Session has Timed Out"));
_x.Put((Object)("ResultCode"),(Object)("901"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 };
 break; }
default: {
 // Unknown action: reply with result code 501
Map _x = new Map();
_x.Initialize();
// Unlike the timeout replies, this body has no CallingFunction, because there is no recognised
// action to name.
_x.Put((Object)("Result"),(Object)("Function Not Available"));
_x.Put((Object)("ResultCode"),(Object)("501"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 break; }
}
;
 } 
       catch (Exception e97) {
			// Every exception in the try block is answered with code 999, including one from
			// decoding Params and one from inside a handler. A handler that has already written
			// part of its reply before throwing will have this body written after that output.
			ba.setLastException(e97);
Map _x = new Map();
_x.Initialize();
_x.Put((Object)("Result"),(Object)("Internal Server Error"));
// Code 999 marks a server-side failure, set apart from 901 for a timed-out session and 501 for an
// unknown action.
_x.Put((Object)("ResultCode"),(Object)("999"));
List _temp = new List();
_temp.Initialize();
_temp.Add(_x.getObject());
JSONParser.JSONGenerator _jsong = new JSONParser.JSONGenerator();
_jsong.Initialize2(_temp);
String _res = "";
_res = _jsong.ToPrettyString((int)(2));
// The catch block encrypts and encodes its reply in the same way as the try block. An exception
// raised inside _encryptmessage or _base64encode here is therefore not caught, and it leaves
// _handle.
_resp.Write(_base64encode(_functions._encryptmessage(_res)));
 }
;
 // The result reaches the client only through resp. The returned empty string carries nothing.
 return "";
}
/**
 * Sets up the class instance for ba. It must run before _handle, which uses ba in its catch block.
 */
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}

/**
 * Returns the first <return ...> element's content, or "" when there is no match or an error is
 * raised.
 */
public String  _parsestring(String _substring) throws Exception{
anywheresoftware.b4a.keywords.Regex.MatcherWrapper _match = null;
try {

// Only line feeds (char 10) are stripped; carriage returns stay in the text.
_substring = _substring.replace(BA.ObjectToString(__c.Chr((int) (10))),"");
_match = new anywheresoftware.b4a.keywords.Regex.MatcherWrapper();
// The pattern needs a space after "return", so a bare <return> tag never matches; the lazy group
// stops at the first closing tag.
_match = __c.Regex.Matcher("<return [^>]*>([\\s\\S]*?)<\\/return>",_substring);
if (_match.Find()) { 
if (_match.getGroupCount()>0) { 
// first capture group: the content of the <return> element
if (true) return _match.Group((int) (1));
}else {
if (true) return "";
};
 };
if (true) return "";
 } 
       catch (Exception e16) {
			ba.setLastException(e16); };
return "";
}
/**
 * Returns false when the policy row is missing or on error. Returns true without running rules
 * unless acceptance is "Approved By Underwriter".
 */
public boolean  _policyactionsactivatedbyunderwriter(long _ipolicy) throws Exception{
SQL.ResultSetWrapper _rfind = null;
long _icustomerid = 0L;
boolean _result = false;

_rfind = _main._sqdb.ExecQuery("SELECT clfuneralpolicyadminprofiles.WhenPolAccepted,clcustomers.id, clcustomers.Description FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = "+BA.NumberToString(_ipolicy));
try { if (_rfind.NextRow()) { 
if ((_rfind.GetString("WhenPolAccepted")).equals("Approved By Underwriter")) { 
_icustomerid = (long) (Double.parseDouble(_rfind.GetString("id")));
_result = _policyrunactivatedrules(_ipolicy,_icustomerid,_rfind.GetString("Description"));
 }else {
_result = __c.True;
 };
 };
 } 
       catch (Exception e10) {
			ba.setLastException(e10);
__c.LogImpl("722806542",BA.ObjectToString(__c.LastException(ba)),0);
 };
return _result;
}
public String  _policyactionsupdatestatusonpolicy(String _newstatus,long _ipolicy) throws Exception{
anywheresoftware.b4a.objects.collections.Map _mapvalues = null;
anywheresoftware.b4a.objects.collections.Map _mapwhere = null;
long _previousstateid = 0L;
anywheresoftware.b4a.objects.collections.List _arg = null;

_mapvalues = new anywheresoftware.b4a.objects.collections.Map();
_mapvalues.Initialize();
// A reinstated policy is stored as activated by Underwriter and also gets the policyreinstated
// flag. Statuses not listed here only change CurrentStatus.
switch (BA.switchObjectToInt(_newstatus,"Policy Reinstated","Policy activated by Underwriter","Policy Cancelled","Policy Lapsed","Policy not taken Up")) {
case 0:
_mapvalues.Put((Object)("CurrentStatus"),(Object)("Policy activated by Underwriter"));
_mapvalues.Put((Object)("PolicyActive"),(Object)("Yes"));
_mapvalues.Put((Object)("policyreinstated"),(Object)("Yes"));
 break;
case 1:
_mapvalues.Put((Object)("CurrentStatus"),(Object)("Policy activated by Underwriter"));
_mapvalues.Put((Object)("PolicyActive"),(Object)("Yes"));
 break;
case 2:
case 3:
_mapvalues.Put((Object)("CurrentStatus"),(Object)(_newstatus));
_mapvalues.Put((Object)("PolicyActive"),(Object)("No"));
 break;
case 4:
_mapvalues.Put((Object)("CurrentStatus"),(Object)(_newstatus));
_mapvalues.Put((Object)("PolicyActive"),(Object)("No"));
_mapvalues.Put((Object)("policynottakenup"),(Object)("Yes"));
 break;
default:
_mapvalues.Put((Object)("CurrentStatus"),(Object)(_newstatus));
 break;
}
;
_mapwhere = new anywheresoftware.b4a.objects.collections.Map();
_mapwhere.Initialize();
_mapwhere.Put((Object)("id"),(Object)(_ipolicy));
// The policy row is updated before the audit trail is written, and an audit failure does not undo
// it.
_dbutils._updaterecord2("clcustomerpolicies",_mapvalues,_mapwhere);
try { 
// fails when the policy has no active audit trail entry yet
_previousstateid = (long) (Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select id from clcustomerpolicysaudittrail where Active=1 and customerpolicyid="+BA.NumberToString(_ipolicy))));
// Failures in this block are only logged, so they never fall through to the outer catch and start
// a second trail.
try { _arg = new anywheresoftware.b4a.objects.collections.List();
_arg.Initialize();
_arg.Add((Object)(_newstatus));
_arg.Add((Object)(_main._cssystemuserid));
_arg.Add((Object)(_main._csusername));
_arg.Add((Object)(_previousstateid));
// add the new state, chained to the current active entry
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) SELECT clcustomerpolicysaudittrail.customerpolicyid, now(), clcustomerpolicysaudittrail.id, ?, clcustomerpolicysaudittrail.Status, ?, ?, 1 FROM clcustomerpolicysaudittrail WHERE clcustomerpolicysaudittrail.id = ?",_arg);
_arg.Clear();
_arg.Add((Object)(_previousstateid));
// close the previous entry
_main._sqdb.ExecNonQuery2("update clcustomerpolicysaudittrail set Active=0,F_DateExitState=now() where id=?",_arg);
 } 
       catch (Exception e40) {
			ba.setLastException(e40);
__c.LogImpl("722872112",BA.ObjectToString(__c.LastException(ba)),0);
 };
 } 
       catch (Exception e28) {
			ba.setLastException(e28);
// start a new audit trail for the policy
_arg = new anywheresoftware.b4a.objects.collections.List();
_arg.Initialize();
_arg.Add((Object)(_ipolicy));
_arg.Add((Object)(_newstatus));
_arg.Add((Object)(_main._cssystemuserid));
_arg.Add((Object)("System User"));
// PreviousStateID 0 and PreviousStatus 'Nothing' mark the first entry of a trail.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomerpolicysaudittrail (customerpolicyid, F_DateEnterState,  PreviousStateID, Status, PreviousStatus, UserID, UserName, Active) values (?, now(),0, ?,'Nothing', ?, ?, 1)",_arg);
 };
return "";
}


/**
 * Runs the rules switched on in the admin profile linked to the policy's payment method: raise the
 * risk premium, raise the premium, and move money between the client's accounts. It then posts the
 * journal and, if every step held, marks the policy active. It returns false when no profile row
 * matches, when a balance check fails, or when posting throws. If no rule is "Yes", nothing is
 * written, and the policy is still activated.
 */
public boolean  _policyrunactivatedrules(long _policyid,long _customerid,String _customername) throws Exception{
boolean _result = true;
boolean _journalcreated = false;
long _journalid = 0L;
double _preparlourtotal = 0;
String _fdate = "";
String _ref = "";
SQL.ResultSetWrapper _rsprofile = null;
List _queryfields = null;
Map _mm = null;
try {
_main._sqdb.ExecQuerySingleResult("select PolicyApplicationBatchId from clcustomerpolicies where id="+BA.NumberToString(_policyid));
 } 
       catch (Exception e) {
			ba.setLastException(e);
 };
try {
_checkdouble(_main._sqdb.ExecQuerySingleResult("select repatAmount from tblversion"),0.0);
 } 
       catch (Exception e) {
			ba.setLastException(e);
__c.LogImpl("722937623",BA.ObjectToString(__c.LastException(ba)),0);
 };
// The profile is found through clcustomerpolicies.PaymentMethodID, and only the first returned row
// is read.
_rsprofile = _main._sqdb.ExecQuery2("SELECT clfuneralpolicyadminprofiles.AccRaiseRiskPremium,clfuneralpolicyadminprofiles.AccRaisePremium,clfuneralpolicyadminprofiles.AccRunInterAccount FROM clcustomerpolicies INNER JOIN clfuneralpolicyadminprofiles ON clcustomerpolicies.PaymentMethodID = clfuneralpolicyadminprofiles.id WHERE clcustomerpolicies.id=?",__c.ArrayToList(new Object[]{(Object)(_policyid)}));
if (_rsprofile.NextRow()==__c.True) { 
_queryfields = new List();
_queryfields.Initialize();
// Each flag must equal "Yes" exactly; any other value skips that rule.
if ((_rsprofile.GetString("AccRaiseRiskPremium")).equals("Yes")) { 
// the journal header is created once and shared by both raise blocks
if (_journalcreated==__c.False) { 
// The date part of F_Date follows yyyy-MM-dd. The time part is added from the current time.
DateTime.setDateFormat("yyyy-MM-dd");
_fdate = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
// _ref is kept for later. It becomes JournalRef on the payment record, and it is the SourceDocRef
// that the settle step's balance check sums by.
_ref = _getnextref("tblgeneraljournal","CB");
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ShopId"),(Object)(_main._csshopid));
_mm.Put((Object)("Processed"),(Object)(0));
_mm.Put((Object)("JournalType"),(Object)("CashBook"));
_mm.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_mm.Put((Object)("Reference"),(Object)(_ref));
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_mm.Put((Object)("contradrcr"),(Object)("Debit"));
_mm.Put((Object)("Allocate"),(Object)("Shop"));
_mm.Put((Object)("contraaccountid"),(Object)(0));
_mm.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_mm,__c.True);
// The new header's id is taken as this user's highest journal id, not from the insert. This relies
// on no other journal being added for the same userid in between.
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_journalcreated = __c.True;
 };
// The order must match the placeholders: TransDescription, then the policy id, then the journal
// id.
_queryfields.Add((Object)("Expence raised for Policy. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// Adds one expense line per tblpolicysub row of the master policy. Debit is 0 and Credit is the
// policy type's PreAdministrator. The account is the funeral policy supplier, and jrntype 'S'
// routes the line to the supplier postings.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines ( AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype ) \tSelect tblversion.FuneralPolSupplierID, tblgeneraljournal.id, tblversion.FuneralPolSupplierName,?, 0 AS dd, clpolicytypes.PreAdministrator, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.ExpenceAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty \tFROM tblgeneraljournal, ((tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id) INNER JOIN claccounts ON clpolicytypes.ExpenceAccountID = claccounts.id, (tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id) INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id \tWHERE (((clcustomerpolicies.id)=?) And ((tblgeneraljournal.id)=?)); \t",_queryfields);
_queryfields.Clear();
_queryfields.Add((Object)("Repatriation premium paid to underwriter. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// The repatriation line is written only for policy types with repatYesNo 'Yes'. Its credit is
// tblversion.repatAmount, and the expense account is matched by Code, not by id.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Debit, Credit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT tblversion.repatSupplierId, tblgeneraljournal.id, tblversion.repatSupplier, ?, 0 AS dd, tblversion.repatAmount, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clsuppliers.Description, 'S' AS jrnty FROM tblgeneraljournal, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.repatSupplierId = clsuppliers.id INNER JOIN claccounts ON tblversion.repatExpenseAccount = claccounts.Code WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ? AND clpolicytypes.repatYesNo LIKE 'Yes'\t",_queryfields);
 };
if ((_rsprofile.GetString("AccRaisePremium")).equals("Yes")) { 
if (_journalcreated==__c.False) { 
DateTime.setDateFormat("yyyy-MM-dd");
_fdate = DateTime.Date(DateTime.getNow())+" "+DateTime.Time(DateTime.getNow());
_ref = _getnextref("tblgeneraljournal","CB");
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ShopId"),(Object)(_main._csshopid));
_mm.Put((Object)("Processed"),(Object)(0));
_mm.Put((Object)("JournalType"),(Object)("CashBook"));
_mm.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_mm.Put((Object)("Reference"),(Object)(_ref));
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_mm.Put((Object)("contradrcr"),(Object)("Debit"));
_mm.Put((Object)("Allocate"),(Object)("Shop"));
_mm.Put((Object)("contraaccountid"),(Object)(0));
_mm.Put((Object)("contraaccount"),(Object)(""));
_dbutils._insertsingle("tblgeneraljournal",_mm,__c.True);
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
_journalcreated = __c.True;
 };
// The list may still hold the risk block's values, or be empty if that block was skipped.
_queryfields.Clear();
_queryfields.Add((Object)("Income raised for Policy. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// Credit is listed before Debit here, so "0 AS dd" lands in Credit and PreParlour in Debit: the
// customer is debited. jrntype 'C' routes the line to the customer postings.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.PreParlour, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, clpolicytypes.IncomeAccountID, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.VatTypeFuneralPol = clvattpes.id INNER JOIN clsuppliers ON tblversion.FuneralPolSupplierID = clsuppliers.id, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id INNER JOIN claccounts ON clpolicytypes.IncomeAccountID = claccounts.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_queryfields);
_queryfields.Clear();
_queryfields.Add((Object)("Policy Admin fee raised for Policy. Client "+_customername));
_queryfields.Add((Object)(_policyid));
_queryfields.Add((Object)(_journalid));
// The admin fee is also a customer debit. Its VAT type and account come from the tblversion admin
// fee settings, with the account matched by Code.
_main._sqdb.ExecNonQuery2("INSERT INTO tblgeneraljournallines (AccountID, JournalID, AccountDescription, TransDescription, Credit, Debit, vattypeid, Vattype, VatRate, Allocations, contraaccountid, contraaccount, F_Date, DPeriod, AccDescription, jrntype) SELECT clcustomers.id, tblgeneraljournal.id, clcustomers.Code, ?, 0 AS dd, tblpolicysub.AdminFee, clvattpes.id, clvattpes.Code, clvattpes.VatRate, 'Shop' AS aa, claccounts.id AS expr1, claccounts.Code, tblgeneraljournal.F_Date, tblgeneraljournal.DPeriod, clcustomers.Description, 'C' AS jrnty FROM tblgeneraljournal, tblversion INNER JOIN clvattpes ON tblversion.AdminFeeVatAccount = clvattpes.id INNER JOIN claccounts ON tblversion.AdminFeeAccount = claccounts.Code, tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id WHERE clcustomerpolicies.id = ? AND tblgeneraljournal.id = ?",_queryfields);
_queryfields.Clear();
// This query's WHERE names the journal id before the policy id, so the values are added in that
// order.
_queryfields.Add((Object)(_journalid));
_queryfields.Add((Object)(_policyid));
try {
// A sum over no rows cannot be parsed, and the catch turns it into 0.
_preparlourtotal = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("SELECT Sum(clpolicytypes.PreParlour) AS tot FROM tblgeneraljournal, (tblpolicysub INNER JOIN clcustomerpolicies ON tblpolicysub.MasterPolicyID = clcustomerpolicies.policyID) INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id     WHERE (((tblgeneraljournal.id)=?) And ((clcustomerpolicies.id)=?));     ",_queryfields));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_preparlourtotal = 0;
 };
 };
// _preparlourtotal is only set in the premium block. If that block did not run, the total stays 0
// and no transfer is made.
if ((_rsprofile.GetString("AccRunInterAccount")).equals("Yes")) { 
boolean _transferopen = false;
try {
// cash policies are not moved between the client's accounts
if ((_main._sqdb.ExecQuerySingleResult("select PaymentMethod from clcustomerpolicies where id="+BA.NumberToString(_policyid))).equals("Cash Policy") == false && _preparlourtotal>0) { 
_queryfields.Clear();
// Everything from here to the balance check commits or rolls back as one unit.
_main._sqdb.BeginTransaction();
_transferopen = true;
// The "CT" reference ties the two customer rows to this transfer for the balance check below.
String _transferref = _getnextref("tblcustomerinteraccounttransfers","CT");
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ShopId"),(Object)(_main._csshopid));
_mm.Put((Object)("userid"),(Object)(_main._cssystemuserid));
_mm.Put((Object)("Reference"),(Object)(_transferref));
DateTime.setDateFormat("yyyy-MM-dd");
// _fdate is always set by now. A positive total only comes from the premium block, and that block
// creates the journal header first.
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("DPeriod"),(Object)(_main._cscurrentperiod));
_mm.Put((Object)("CustomerID"),(Object)(_customerid));
_mm.Put((Object)("CustomerName"),(Object)(_customername));
_mm.Put((Object)("Description"),(Object)("Policy charged to Client"));
_mm.Put((Object)("processed"),(Object)(0));
_mm.Put((Object)("AccountFrom"),(Object)("Transactional Account"));
_mm.Put((Object)("AccountTo"),(Object)("Funeral Policy Account"));
_mm.Put((Object)("Amount"),(Object)(_checkdouble(BA.NumberToString(_preparlourtotal),0.0)));
Map _m = _trimmapofnulls(_mm);
_dbutils._insertsingle("tblcustomerinteraccounttransfers",_m,__c.False);
// The transfer's id is taken as the newest unprocessed transfer of this shop and user, which is
// the one just inserted.
long _resultid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) from tblcustomerinteraccounttransfers where shopid="+BA.NumberToString(_main._csshopid)+" and userid="+BA.NumberToString(_main._cssystemuserid)+" and Processed=0")));
_queryfields.Add((Object)(_resultid));
// The first row debits the Transactional Account: Amount goes to DRAmount and 0 to CRAmount.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountFrom, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_queryfields);
// The second row lists cRAmount before dRAmount, so the same Amount credits the Funeral Policy
// Account. For 150.00, the rows give debit 150.00 and credit 150.00.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending, TransDescription, AccountCode, subaccount, StoreCode, UserID, SourceDocRef, FDate, DPeriod, DRCR, cRAmount, dRAmount )                 Select 1 As pdn, tblcustomerinteraccounttransfers.Description, tblcustomerinteraccounttransfers.CustomerID, tblcustomerinteraccounttransfers.AccountTo, tblcustomerinteraccounttransfers.shopid, tblcustomerinteraccounttransfers.userid, tblcustomerinteraccounttransfers.Reference, tblcustomerinteraccounttransfers.F_Date, tblcustomerinteraccounttransfers.DPeriod, 'CR' AS Expr2, tblcustomerinteraccounttransfers.Amount, 0 AS Expr3                 FROM tblcustomerinteraccounttransfers                 WHERE (((tblcustomerinteraccounttransfers.id)=?));                 ",_queryfields);
Map _processedmap = new Map();
_processedmap.Initialize();
_processedmap.Put((Object)("Processed"),(Object)(1));
Map _wheremap = new Map();
_wheremap.Initialize();
_wheremap.Put((Object)("id"),(Object)(_resultid));
// The transfer is flagged processed before the balance check. A rollback undoes the flag as well.
_dbutils._updaterecord2("tblcustomerinteraccounttransfers",_processedmap,_wheremap);
double _debitsum = 0;
try {
// Rows with AccountCode 0 or less are left out of both sums. A sum over no rows falls back to 0.
_debitsum = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from clcustomertransactions where AccountCode>0 and SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_transferref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_debitsum = 0;
 };
double _creditsum = 0;
try {
_creditsum = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from clcustomertransactions where AccountCode>0 and  SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_transferref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_creditsum = 0;
 };
// the transfer only stands when debits and credits balance
if (_debitsum==_creditsum) { 
// The map is reused. Clearing it drops the transfer fields before the payment record is built.
_mm.Clear();
DateTime.setDateFormat("yyyy-MM-dd");
_mm.Put((Object)("F_Date"),(Object)(_fdate));
_mm.Put((Object)("policyid"),(Object)(_policyid));
// JournalRef links this payment to the CB journal raised above.
_mm.Put((Object)("JournalRef"),(Object)(_ref));
_mm.Put((Object)("Amount"),(Object)(_checkdouble(BA.NumberToString(_preparlourtotal),0.0)));
_mm.Put((Object)("Paid"),(Object)("No"));
_mm.Put((Object)("CashBackDone"),(Object)("No"));
_mm.Put((Object)("AgentCommPaid"),(Object)("No"));
_mm.Put((Object)("Reversed"),(Object)("No"));
_mm.Put((Object)("UnpaidCycleActive"),(Object)("No"));
_dbutils._insertsingle("clcustomerpoliciesjournalpayments",_mm,__c.False);
// The commit covers the transfer, both customer rows, the processed flag and the payment record.
_main._sqdb.TransactionSuccessful();
_transferopen = false;
 }else {
_main._sqdb.Rollback();
_transferopen = false;
// False here stops the policy activation, but the journal is still settled below.
_result = __c.False;
 };
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Errors in the transfer are logged and undo an open transfer; _result is left as it was.
__c.LogImpl("722937878",BA.ObjectToString(__c.LastException(ba)),0);
if (_transferopen) _main._sqdb.Rollback();
 };
 };
// settle the journal
if (_journalcreated==__c.True) { 
// The journal id is read again as this user's highest journal id, under the same rule as when the
// header was created.
_journalid = (long)(Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as theid from tblgeneraljournal where userid="+BA.NumberToString(_main._cssystemuserid))));
// Allocations must exist before posting, because every insert below joins
// tbljournallinesallocations. A line with no allocation posts nothing. This loop runs before
// BeginTransaction, so its writes are not undone by the rollback below.
SQL.ResultSetWrapper _rsjournallines = _main._sqdb.ExecQuery("select * from \ttblgeneraljournallines where JournalID="+BA.NumberToString(_journalid));
while (_rsjournallines.NextRow()) {
_changeallocations((long)(Double.parseDouble(_rsjournallines.GetString("id"))),__c.False,"Shop",Double.parseDouble(_rsjournallines.GetString("Debit")),Double.parseDouble(_rsjournallines.GetString("Credit")),(long)(Double.parseDouble(_rsjournallines.GetString("AccountID"))),_rsjournallines.GetString("jrnType"));
 }
;
try {
_main._sqdb.BeginTransaction();
_queryfields.Clear();
_queryfields.Add((Object)(_journalid));
// Each jrntype is posted in three ways. The full amount goes to a control or ledger account on one
// side. The net amount goes to the contra account on the other side, through swapped CR and DR
// columns. The VAT goes to the Vat account, also on the other side. The lines raised in this
// method use 'S' and 'C' only.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G' ;  ",_queryfields);
// The net amount is amount - amount*vatrate/(vatrate+100), and the VAT is
// amount*vatrate/(vatrate+100). For 115.00 at rate 15, the VAT is 15.00 and the net is 100.00.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='G'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='G'; ",_queryfields);
// claccounts is cross-joined, so one row is written per account with FinancialCat 'Suppliers'. The
// journal only balances when exactly one such account exists; the same holds for 'Vat' and
// 'Customers'.
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Suppliers' and tblgeneraljournallines.jrntype='S'; ",_queryfields);
// This is the supplier subledger entry. It is not in claccountstransactions, so the balance check
// does not see it.
_main._sqdb.ExecNonQuery2("INSERT INTO clsuppliertransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='S'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='S'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM claccounts, ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Customers' and tblgeneraljournallines.jrntype='C'; ",_queryfields);
// The customer subledger entry is always booked to the 'Funeral Policy Account' subaccount.
_main._sqdb.ExecNonQuery2("INSERT INTO clcustomertransactions ( pending,subaccount, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, DRAmount, CRAmount ) Select 1 As pdn,'Funeral Policy Account', tblgeneraljournallines.TransDescription, tblgeneraljournallines.AccountID, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit, tbljournallinesallocations.Credit FROM ((tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code) INNER JOIN clvattpes ON tblgeneraljournallines.vattypeid = clvattpes.id WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, tblgeneraljournallines.contraaccountid, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.Debit-tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit-tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? and tblgeneraljournallines.jrntype='C'; ",_queryfields);
_main._sqdb.ExecNonQuery2("INSERT INTO claccountstransactions ( pending, TransDescription, AccountCode, StoreCode, UserID, VatType, SourceDocRef, FDate, DPeriod, DRCR, CRAmount, DRAmount ) Select 1 As pdn, tblgeneraljournallines.TransDescription, claccounts.id, clshops.id, tblgeneraljournal.userid, tblgeneraljournallines.vattypeid, tblgeneraljournal.Reference, tblgeneraljournallines.F_Date, tblgeneraljournal.DPeriod, tblgeneraljournal.contradrcr, tbljournallinesallocations.debit*vatrate/(vatrate+100) As ss, tbljournallinesallocations.credit*vatrate/(vatrate+100) As cs FROM claccounts, (tbljournallinesallocations INNER JOIN (tblgeneraljournallines INNER JOIN tblgeneraljournal ON tblgeneraljournallines.JournalID = tblgeneraljournal.id) ON tbljournallinesallocations.JournalLineID = tblgeneraljournallines.id) INNER JOIN clshops ON tbljournallinesallocations.shop = clshops.Code WHERE tblgeneraljournallines.JournalID=? AND claccounts.FinancialCat='Vat' and tblgeneraljournallines.jrntype='C'; ",_queryfields);
_mm = new Map();
_mm.Initialize();
_mm.Put((Object)("ID"),(Object)(_journalid));
double _debitsum = 0;
try {
// The check sums every claccountstransactions row carrying this journal's reference with
// AccountCode above 0. A sum over no rows becomes 0.
_debitsum = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(dramount) as debit from claccountstransactions where AccountCode>0 and SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_ref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_debitsum = 0;
 };
double _creditsum = 0;
try {
_creditsum = Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select sum(cramount) as credit from claccountstransactions where AccountCode>0 and  SourceDocRef=?",__c.ArrayToList(new Object[]{(Object)(_ref)})));
 } 
       catch (Exception e) {
			ba.setLastException(e);
_creditsum = 0;
 };
// the journal is only marked processed when debits and credits balance
if (_debitsum==_creditsum) { 
Map _mm1 = new Map();
_mm1.Initialize();
_mm1.Put((Object)("Processed"),(Object)(1));
Map _mm2 = new Map();
_mm2.Initialize();
_mm2.Put((Object)("id"),(Object)(_journalid));
_dbutils._updaterecord2("tblgeneraljournal",_mm1,_mm2);
_main._sqdb.TransactionSuccessful();
 }else {
_main._sqdb.Rollback();
// Only the postings and the flag are undone here. The header and lines written before
// BeginTransaction remain, with Processed left at 0.
_result = __c.False;
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
// Any error while posting undoes all the postings and blocks the activation.
_main._sqdb.Rollback();
_result = __c.False;
 };
 };
// The policy becomes active only when neither balance check failed and posting did not throw.
if (_result) { 
_main._sqdb.ExecNonQuery("update clcustomerpolicies set PolicyActive='Yes' where ID="+BA.NumberToString(_policyid));
 };
 }else {
// With no admin profile for the payment method, nothing is written and the policy stays as it was.
_result = __c.False;
 };
return _result;
}
/**
 * Builds the policy application document from an RTF template, stores it on disk and in
 * clcustomerpolfiles, and links the file to the policy.
 */


	/**
	 * Fills the template's <<<...>>> placeholders from customer, policy, member, plan, cover and
	 * check data. It always returns an empty string, and when the policy has no payment method it
	 * does nothing but the delete.
	 */
	public String _policysysdocumentcreate(long _id, String _signaturefile, long _customerid, long _policyid, String _customername) throws Exception {
		// Dashes, dots, spaces and colons are stripped so that the timestamp can be used in file
		// names.
		String _todaytag = _functions._gettodaysdate().replace("-", "").replace(".", "").replace(" ", "").replace(":", "");
		List _lst = new List();
		_lst.Initialize();
		_lst.Add(_policyid);
		_lst.Add("System Document");
		// Earlier system documents for this policy are removed first, so regenerating leaves only
		// the record inserted near the end.
		_main._sqdb.ExecNonQuery2("delete from clcustomerpolfiles where mainid=? and theTypeOfDocument like ?", _lst);
		new jstringfunctions();
		long _masterpolicyid = 0L;
		double _firstpremium = 0.0;
		String _paymentmethodid = _main._sqdb.ExecQuerySingleResult("SELECT clcustomerpolicies.PaymentMethodID\tFROM clcustomerpolicies WHERE clcustomerpolicies.id="
				+ BA.NumberToString(_policyid));
		// An empty payment method id skips the whole document build.
		if (_paymentmethodid != null && !_paymentmethodid.equals("")) {
			long _paymentmethod = (long) Double.parseDouble(_paymentmethodid);
			List _params = new List();
			_params.Initialize();
			_params.Add(_paymentmethodid);
			// The template comes from the admin profile whose id equals the policy's payment
			// method id.
			String _documenttext = _main._sqdb.ExecQuerySingleResult2("select ApplicationFormTemplate from clfuneralpolicyadminprofiles where id=?",
					_params);
			String _documentdescription = "ProFormaApplicationForm";
			_params.Clear();
			_params.Add(_customerid);
			SQL.ResultSetWrapper _sqcl = _main._sqdb.ExecQuery2("SELECT clcustomers.Barcode AS CardNumber, cltermstypes.Code AS PaymentPlan, clcustomercategory.Code AS EmployerCode, clcustomercategory.Description AS EmployerDescription, clcustomers.*, clcustomers.CreditLimit AS ClientLimit, clcustomercategory.Code AS CustomerGroup FROM clcustomers LEFT OUTER JOIN clcustomercategory ON clcustomers.MasterGroup = clcustomercategory.id LEFT OUTER JOIN cltermstypes ON clcustomers.PaymentTerms = cltermstypes.id WHERE clcustomers.id = ?",
					_params);
			// When the customer row is missing, nothing is written. The system documents deleted
			// above stay deleted and no new one is created.
			if (_sqcl.NextRow()) {
				int _columnx;
				// Customer fields: <<<Column>>>
				int _limit = _sqcl.getColumnCount() - 1;
				for (_columnx = 0; _columnx <= _limit; _columnx++) {
					String _key = _sqcl.GetColumnName(_columnx);
					try {
						// String.replace swaps every occurrence. Columns that appear in several
						// passes are filled by the earliest pass, because later passes no longer
						// find the placeholder.
						_documenttext = _documenttext.replace("<<<" + _key + ">>>", _functions._checknull(_sqcl.GetString2(_columnx), ""));
					} catch (Exception e) {
						ba.setLastException(e);
						__c.LogImpl("722609968", BA.NumberToString(_columnx), 0);
						__c.LogImpl("722609969", _sqcl.GetColumnName(_columnx), 0);
					}
				}
				_params.Clear();
				_params.Add(_policyid);
				SQL.ResultSetWrapper _sqcn = _main._sqdb.ExecQuery2("SELECT tblpolicysub.AgeG, tblpolicymembers.Stage, clcustomerpolicies.id, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicymembers.CellNumber, tblpolicysub.TCover AS Cover, tblpoliciessales.PolicyType, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpoliciessales.Description, tblpolicysub.PreParlour AS Premium, clcustomerpolicies.id AS expr1, tblpolicymembers.MasterPolicyID, tblpolicymembers.Gender, tblpolicymembers.Age, clpolicytypes.Code AS pCode, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpoliciessales.PaymentMethod AS PolicyProfileType, clsalesreps.Description AS agentDescription FROM tblpolicysub INNER JOIN tblpolicymembers INNER JOIN tblpoliciessales ON tblpolicymembers.MasterPolicyID = tblpoliciessales.id AND tblpolicysub.MasterPolicyID = tblpoliciessales.id INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id WHERE tblpolicysub.Stage LIKE '2'AND tblpolicymembers.Stage LIKE '1'AND clcustomerpolicies.id = ?",
						_params);
				// Main policy fields: <<<Column>>>, dates as yyyy-MM-dd
				if (_sqcn.NextRow()) {
					// The later member, plan, cover and pb queries all use this id. If there is no
					// main policy row, it stays 0.
					_masterpolicyid = (long) Double.parseDouble(_sqcn.GetString("MasterPolicyID"));
					_limit = _sqcn.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqcn.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								// DateTime's date format is shared state. After this method it
								// stays yyyy-MM-dd for any later caller.
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<" + _key + ">>>",
										_functions._onlydate(_functions._checknull(_sqcn.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								_documenttext = _documenttext.replace("<<<" + _key + ">>>", _functions._checknull(_sqcn.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610000", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610001", _sqcn.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					double _mainpremium = _firstpremium + _functions._checkdouble(_sqcn.GetString("Premium"), 0.0);
				}
				_params.Clear();
				_params.Add(_masterpolicyid);
				SQL.ResultSetWrapper _sqmem = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct, tblpolicymembers.MasterPolicyID ,tblpolicymembers.RelationToMainMember\t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				// Member fields by stage: <<<ColumnStage>>>
				while (_sqmem.NextRow()) {
					// The stage number is appended to the column name. For example, Surname for
					// stage 1 fills <<<Surname1>>>.
					String _stage = _sqmem.GetString("Stage");
					_limit = _sqmem.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqmem.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<" + _key + _stage + ">>>",
										_functions._onlydate(_functions._checknull(_sqmem.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							{
								String _key2 = _key + _stage;
								try {
									// A value whose text reads "null" leaves its placeholder in
									// the document. Only stages 30 to 160 are blanked later, so a
									// placeholder for a lower stage stays in the output as
									// written.
									if (!_sqmem.GetString2(_columnx).equals("null")) {
										_documenttext = _documenttext.replace("<<<" + _key2 + ">>>", _functions._checknull(_sqmem.GetString2(_columnx), ""));
									}
								} catch (Exception e) {
									ba.setLastException(e);
									__c.LogImpl("722610039", BA.NumberToString(_columnx), 0);
									__c.LogImpl("722610040", _sqmem.GetColumnName(_columnx), 0);
								}
								break;
							}
						}
					}
				}
				SQL.ResultSetWrapper _sqclear = _main._sqdb.ExecQuery2("SELECT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.InceptionDate, tblpolicymembers.EffectiveDate, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreUnderwriter AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, clpolicytypes.Description, clpolicytypes.Code, tblpolicymembers.MasterPolicyID,tblpolicymembers.RelationToMainMember, clpolicytypes.Description AS pDescription, clpolicytypes.Product AS pProduct \t\t\tFROM (tblpolicymembers LEFT JOIN tblpolicysub ON (tblpolicymembers.Stage = tblpolicysub.Stage) And (tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID)) LEFT JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id \t\t\tWHERE tblpolicymembers.MasterPolicyID=?; \t\t\t",
						_params);
				// Blank out member placeholders for stages 30 to 160
				if (_sqclear.NextRow()) {
					// 131 stage numbers from 30 to 160 inclusive, each combined with every column
					// name.
					for (int _i = 30; _i <= 160; _i++) {
						String _stage = BA.NumberToString(_i);
						int _limit2 = _sqclear.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit2; _columnx++) {
							String _key = _sqclear.GetColumnName(_columnx) + _stage;
							try {
								_documenttext = _documenttext.replace("<<<" + _key + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610062", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610063", _sqclear.GetColumnName(_columnx), 0);
							}
						}
					}
				}
				double _totalpremium = 0.0;
				_params.Clear();
				_params.Add(_masterpolicyid);
				SQL.ResultSetWrapper _sqplan = _main._sqdb.ExecQuery2("SELECT tblpoliciessales.InceptionDate, tblpoliciessales.EffectiveDate, tblpolicysub.TCover AS Cover, tblpoliciessales.premiumautoincrease, tblpoliciessales.waitingperiodwaived, tblpolicysub.PreParlour AS Premium, clpolicytypes.Code AS Code, clpolicytypes.Description AS Description, tblpoliciessales.PaymentMethod AS PolicyProfileType, clpolicytypes.PolicyType, clpolicytypes.MinAge, clpolicytypes.MaxAge, clpolicytypes.TCover FROM tblpoliciessales INNER JOIN clcustomerpolicies ON tblpoliciessales.id = clcustomerpolicies.policyID INNER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID INNER JOIN clpolicytypes ON tblpolicysub.policyID = clpolicytypes.id WHERE tblpoliciessales.id = ?",
						_params);
				// Plan fields by row number: <<<ppColumnN>>>
				long _ppindex = 1L;
				while (_sqplan.NextRow()) {
					_limit = _sqplan.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqplan.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<pp" + _key + BA.NumberToString(_ppindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqplan.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								_documenttext = _documenttext.replace("<<<pp" + _key + BA.NumberToString(_ppindex) + ">>>",
										_functions._checknull(_sqplan.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610099", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610100", _sqplan.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					_ppindex += 1L;
					// A Premium that does not parse counts as 0. For example, premiums 100 and
					// 50.5 give a TotalPremium of 150.5.
					_totalpremium += _functions._checkdouble(_sqplan.GetString("Premium"), 0.0);
				}
				// Blank out the remaining plan placeholders
				for (int _mm = 0; _mm <= 10; _mm++) {
					int _limit2 = _sqplan.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit2; _columnx++) {
						String _key = "pp" + _sqplan.GetColumnName(_columnx) + BA.NumberToString(_ppindex);
						try {
							_documenttext = _documenttext.replace("<<<" + _key + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							__c.LogImpl("722610118", BA.NumberToString(_columnx), 0);
							__c.LogImpl("722610119", _sqplan.GetColumnName(_columnx), 0);
						}
					}
					_ppindex += 1L;
				}
				_params.Clear();
				_params.Add(_masterpolicyid);
				SQL.ResultSetWrapper _sqcover = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicysub.TCover AS Cover, tblpolicysub.PreParlour AS Premium, tblpolicysub.AgeG, tblpolicysub.Stage, tblpolicymembers.RelationToMainMember, tblpolicysubcovers.DefaultMinAge, tblpolicysubcovers.AccidentalCover, tblpolicysubcovers.EffectiveDate, tblpolicysubcovers.RiderCover, tblpolicysubcovers.waitingperiodmonth, tblpolicysubcovers.CoverAmount, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers RIGHT OUTER JOIN tblpolicysub ON tblpolicymembers.MasterPolicyID = tblpolicysub.MasterPolicyID RIGHT OUTER JOIN tblpolicysubcovers ON tblpolicysub.id = tblpolicysubcovers.policysubid AND tblpolicymembers.Stage = tblpolicysubcovers.stage WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Surname IS NOT NULL",
						_params);
				// Cover fields by row number: <<<pcColumnN>>> and <<<PcColumnN>>>
				long _pcindex = 1L;
				while (_sqcover.NextRow()) {
					_limit = _sqcover.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqcover.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								String _replaced = _documenttext.replace("<<<pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqcover.GetString2(_columnx), "")));
								// Both the "pc" and "Pc" prefixes are filled from the same value,
								// so templates may use either spelling.
								_documenttext = _replaced.replace("<<<Pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqcover.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								String _replaced = _documenttext.replace("<<<pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._checknull(_sqcover.GetString2(_columnx), ""));
								_documenttext = _replaced.replace("<<<Pc" + _key + BA.NumberToString(_pcindex) + ">>>",
										_functions._checknull(_sqcover.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610152", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610153", _sqcover.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					_pcindex += 1L;
				}
				// Blank out the remaining cover placeholders
				for (int _mm = 0; _mm <= 13; _mm++) {
					int _limit2 = _sqcover.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit2; _columnx++) {
						String _key = _sqcover.GetColumnName(_columnx);
						try {
							_documenttext = _documenttext.replace("<<<pc" + _key + BA.NumberToString(_pcindex) + ">>>", "")
									.replace("<<<Pc" + _key + BA.NumberToString(_pcindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							__c.LogImpl("722610170", BA.NumberToString(_columnx), 0);
							__c.LogImpl("722610171", _sqcover.GetColumnName(_columnx), 0);
						}
					}
					_pcindex += 1L;
				}
				_params.Clear();
				_params.Add(_masterpolicyid);
				// Only members with stages 140 to 149 and a non-null surname are listed, so pb
				// numbering counts just those members.
				SQL.ResultSetWrapper _sqpb = _main._sqdb.ExecQuery2("SELECT DISTINCT tblpolicymembers.Stage, tblpolicymembers.MaritalStatus, tblpolicymembers.Surname, tblpolicymembers.Title, tblpolicymembers.FullNames, tblpolicymembers.IDNumber, tblpolicymembers.DateOfBirth, tblpolicymembers.CellNumber, tblpolicymembers.Gender, tblpolicymembers.Age, tblpolicymembers.RelationToMainMember, tblpolicymembers.DisabledYN, tblpolicymembers.StudenYN, tblpolicymembers.PolicyRelation, tblpolicymembers.InceptionDate FROM tblpolicymembers WHERE tblpolicymembers.MasterPolicyID = ? AND tblpolicymembers.Stage BETWEEN 140 AND 149 AND tblpolicymembers.Surname IS NOT null",
						_params);
				// Members of stages 140 to 149 by row number: <<<pbColumnN>>>
				long _pbindex = 1L;
				while (_sqpb.NextRow()) {
					_limit = _sqpb.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit; _columnx++) {
						String _key = _sqpb.GetColumnName(_columnx);
						switch (BA.switchObjectToInt(_key, "InceptionDate", "EffectiveDate", "DateOfBirth")) {
						case 0:
						case 1:
						case 2:
							try {
								DateTime.setDateFormat("yyyy-MM-dd");
								_documenttext = _documenttext.replace("<<<pb" + _key + BA.NumberToString(_pbindex) + ">>>",
										_functions._onlydate(_functions._checknull(_sqpb.GetString2(_columnx), "")));
							} catch (Exception e) {
								ba.setLastException(e);
							}
							break;
						default:
							try {
								_documenttext = _documenttext.replace("<<<pb" + _key + BA.NumberToString(_pbindex) + ">>>",
										_functions._checknull(_sqpb.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610203", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610204", _sqpb.GetColumnName(_columnx), 0);
							}
							break;
						}
					}
					_pbindex += 1L;
				}
				// Blank out the remaining pb placeholders
				for (int _mm = 0; _mm <= 10; _mm++) {
					int _limit2 = _sqpb.getColumnCount() - 1;
					for (_columnx = 0; _columnx <= _limit2; _columnx++) {
						String _key = _sqpb.GetColumnName(_columnx);
						try {
							_documenttext = _documenttext.replace("<<<pb" + _key + BA.NumberToString(_pbindex) + ">>>", "");
						} catch (Exception e) {
							ba.setLastException(e);
							__c.LogImpl("722610221", BA.NumberToString(_columnx), 0);
							__c.LogImpl("722610222", _sqpb.GetColumnName(_columnx), 0);
						}
					}
					_pbindex += 1L;
				}
				_params.Clear();
				_params.Add(_customerid);
				// Latest AVS check of the customer: <<<avsColumn>>>, blanked when none is found
				try {
					// If the customer has no check, max(id) gives no number and parsing throws.
					// The catch branch then blanks the avs placeholders, using column names from
					// any single row.
					long _avsid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult2("select max(id) from clcustomeravschecks where customerid=?",
							_params));
					SQL.ResultSetWrapper _sqavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks where id="
							+ BA.NumberToString(_avsid));
					if (_sqavs.NextRow()) {
						_limit = _sqavs.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit; _columnx++) {
							String _key = _sqavs.GetColumnName(_columnx);
							try {
								_documenttext = _documenttext.replace("<<<avs" + _key + ">>>", _functions._checknull(_sqavs.GetString2(_columnx), ""));
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610245", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610246", _sqavs.GetColumnName(_columnx), 0);
							}
						}
					} else {
						_limit = _sqavs.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit; _columnx++) {
							String _key = _sqavs.GetColumnName(_columnx);
							try {
								_documenttext = _documenttext.replace("<<<avs" + _key + ">>>", "");
							} catch (Exception e) {
								ba.setLastException(e);
								__c.LogImpl("722610259", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610260", _sqavs.GetColumnName(_columnx), 0);
							}
						}
					}
				} catch (Exception e) {
					ba.setLastException(e);
					// This row is read only for its column names. If the table is empty, the avs
					// placeholders stay in the document.
					SQL.ResultSetWrapper _sqavs = _main._sqdb.ExecQuery("SELECT *,F_Date as DateOfAVS from clcustomeravschecks limit 1");
					if (_sqavs.NextRow()) {
						_limit = _sqavs.getColumnCount() - 1;
						for (_columnx = 0; _columnx <= _limit; _columnx++) {
							String _key = _sqavs.GetColumnName(_columnx);
							try {
								_documenttext = _documenttext.replace("<<<avs" + _key + ">>>", "");
							} catch (Exception e1) {
								ba.setLastException(e1);
								__c.LogImpl("722610277", BA.NumberToString(_columnx), 0);
								__c.LogImpl("722610278", _sqavs.GetColumnName(_columnx), 0);
							}
						}
					}
				}
				try {
					// The sum of the plan premiums is written in BA number formatting.
					_documenttext = _documenttext.replace("<<<TotalPremium>>>", BA.NumberToString(_totalpremium));
				} catch (Exception e) {
					ba.setLastException(e);
				}
				try {
					_documenttext = _documenttext.replace("<<<DateNow>>>", _functions._onlydate(_functions._gettodaysdate()));
				} catch (Exception e) {
					ba.setLastException(e);
					__c.LogImpl("722610306", BA.NumberToString(_columnx), 0);
				}
				try {
					_documenttext = _documenttext.replace("<<<Shop>>>", _main._csshopname);
				} catch (Exception e) {
					ba.setLastException(e);
					__c.LogImpl("722610317", BA.NumberToString(_columnx), 0);
				}
				// Client signature embedded as an RTF jpeg picture
				try {
					// The values follow the RTF picture syntax. picwgoal6000 and pichgoal1521 are
					// twips, about 4.17 by 1.06 inches at 1440 twips per inch, and picscalex51 and
					// picscaley81 scale the picture to 51 and 81 percent.
					_documenttext = _documenttext.replace("<<<ClientSig>>>",
							"{\\rtf1{\\pict\\jpegblip\\picscalex51\\picscaley81\\piccropl0\\piccropr0\\piccropt0\\piccropb0\\picw300\\pich75\\picwgoal6000\\pichgoal1521\\jpegblip "
							+ _functions._csconvertimagetohex(File.getDirApp() + _downloadfolder, _signaturefile) + "}}");
				} catch (Exception e) {
					ba.setLastException(e);
					__c.LogImpl("722610329", BA.NumberToString(_columnx), 0);
				}
				__c.LogImpl("722610378", "Just before file upload", 0);
				try {
					// The temp copy is written first because the blob stored below is read back
					// from this file.
					File.WriteString(File.getDirTemp(), _todaytag + ".rtf", _documenttext);
					__c.LogImpl("722610383", "Wrote file to disk", 0);
					DateTime.setDateFormat("yyyy-MM-dd");
					String _datestamp = DateTime.Date(DateTime.getNow());
					_datestamp = _datestamp + " " + DateTime.Time(DateTime.getNow());
					try {
						// A failure to create the folder is ignored. The write below then fails
						// silently as well, and the database record is still created.
						File.MakeDir(File.getDirApp(), "ClientDownloads/" + BA.NumberToString(_customerid) + "/Documents");
					} catch (Exception e) {
						ba.setLastException(e);
					}
					try {
						File.WriteString(File.getDirApp() + "/ClientDownloads/" + BA.NumberToString(_customerid) + "/Documents",
								"Policy Application" + _todaytag + ".rtf", _documenttext);
					} catch (Exception e) {
						ba.setLastException(e);
					}
					Map _mfile = new Map();
					_mfile.Initialize();
					_mfile.Put("mainid", _policyid);
					_mfile.Put("f_Date", _datestamp);
					_mfile.Put("theTypeOfDocument", "System Document");
					_mfile.Put("Description", _documentdescription);
					// The record is inserted before the file contents exist, and TheFile is set in
					// a second update.
					_dbutils._insertsingle("clcustomerpolfiles", _mfile, __c.True);
					// The new record's id is taken as the highest id for this policy. This holds
					// only while no other row for the same policy is inserted in between.
					long _polfileid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select max(id) as thii from clcustomerpolfiles where mainid="
							+ BA.NumberToString(_policyid)));
					__c.LogImpl("722610408", "Just added record", 0);
					Map _mtemp = new Map();
					_mtemp.Initialize();
					// The temp path is built with a backslash separator. It is then split into
					// folder and name, which are stored under Tag and Text for the File calls
					// below.
					String _tempfile = File.getDirTemp() + "\\" + _todaytag + ".rtf";
					if (!_tempfile.equals("")) {
						_mtemp.Put("Tag", _functions._cspathincbackslash(_tempfile));
						new jstringfunctions();
						_mtemp.Put("Text", _functions._csreturnfilenamefromfullname(_tempfile));
						Map _wheremap = new Map();
						_wheremap.Initialize();
						_wheremap.Put("id", _polfileid);
						Map _updatemap = new Map();
						_updatemap.Initialize();
						// The stored file name includes the customer name as given, including any
						// spaces.
						_updatemap.Put("ThefileName", "ApplicationForm_ " + _customername + ".rtf");
						_dbutils._updaterecord2("clcustomerpolfiles", _updatemap, _wheremap);
						// Store the written document in the record as a blob
						try {
							// The buffer is sized to the whole file, and the cast to int limits
							// this to files under 2 GB.
							byte[] _thebatextfile = new byte[(int) File.Size(BA.ObjectToString(_mtemp.Get("Tag")),
									BA.ObjectToString(_mtemp.Get("Text")))];
							File.InputStreamWrapper _rs = File.OpenInput(BA.ObjectToString(_mtemp.Get("Tag")),
									BA.ObjectToString(_mtemp.Get("Text")));
							_rs.ReadBytes(_thebatextfile, 0,
									(int) File.Size(BA.ObjectToString(_mtemp.Get("Tag")),
									BA.ObjectToString(_mtemp.Get("Text"))));
							_rs.Close();
							// The document bytes are stored as a parameter, while the row id is
							// concatenated into the statement.
							_main._sqdb.ExecNonQuery2("update clcustomerpolfiles set TheFile=? where id="
									+ BA.NumberToString(_polfileid), __c.ArrayToList(new Object[]{_thebatextfile}));
						} catch (Exception e) {
							ba.setLastException(e);
						}
					}
				} catch (Exception e) {
					// Any failure from the temp write onward ends the save. It is only logged, and
					// the method still returns an empty string.
					ba.setLastException(e);
					__c.LogImpl("722610440", BA.ObjectToString(__c.LastException(ba)), 0);
				}
			}
		}
		return "";
	}


	/**
	 * Reads only the bytes available at call time as one serialized object. Any failure is logged
	 * and yields null instead of throwing.
	 */
	public Object _readobject(File.InputStreamWrapper In) throws Exception {
		B4XSerializator b4XSerializator1 = new B4XSerializator();
		try {
			byte TheBytes[] = new byte[In.BytesAvailable()];
			Object TheObjectBack1;
			In.ReadBytes(TheBytes, 0, TheBytes.length);
			TheObjectBack1 = b4XSerializator1.ConvertBytesToObject(TheBytes);
			Common.LogImpl("720185096", BA.ObjectToString(TheObjectBack1), 0);
			return TheObjectBack1;
		} catch (Exception e) {
			ba.setLastException(e);
			Common.LogImpl("720185099", BA.ObjectToString(Common.LastException(ba)), 0);
			return null;
		}

	}

	/**
	 * Returns a map keyed by table name: the policy row as a map, the sales, members and
	 * sub-policies as lists of maps, each sub carrying its covers, plus "agemethod".
	 */
	public Map _returnfulldetailsofpolicy( long PolID) throws Exception{
		Map _detailsoftpolicy = null;
		Map _policy = null;
		Map _premium = null;
		Map _policysub = null;
		int _cols =0;
		List _sqlargs = null;
		List _premiums = null;
		List _policymems = null;
		List _policysubs = null;
		List _subcovers = null;
		String _colname = "";
		int _colindex =0;
		String _agemethod = "";
		long _underwriterid =0;
		
		
		_detailsoftpolicy = new Map();
		_detailsoftpolicy.Initialize();
		 
		 
		 _sqlargs = new List();
		 _sqlargs.Initialize();
		  _sqlargs.Add(PolID);
		 SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("\n"+
							 "	SELECT\n"+ 
							 "  *\n"+
							 "FROM clcustomerpolicies\n"+ 
							 "WHERE id= ?\n", _sqlargs);
		 // Only the first matching policy row is read. The later queries take policyID from this
		 // same row.
		 _rs.NextRow();
		_policy = new Map();
		_policy.Initialize();
		
		// Keys are the column names as returned, and every value is read as a string. The three
		// child tables below follow the same rule.
		for (_cols = 0; _cols<=_rs.getColumnCount()-1; _cols++) {
			_colname = _rs.GetColumnName(_cols) ;
			
			_policy.Put(_colname ,  functions._checknull(_rs.GetString2(_cols), ""));
			 
			 }
		_detailsoftpolicy.Put("clcustomerpolicies", _policy.getObject());
		 
			
		_sqlargs.Clear();
		 _sqlargs.Add(_rs.GetString("policyID"));
		SQL.ResultSetWrapper _rssales = _main._sqdb.ExecQuery2("select * from tblpoliciessales where id=?", _sqlargs);
		_premiums = new List();
		_premiums.Initialize();
		 
		while (_rssales.NextRow()){
			_premium = new Map();
			_premium.Initialize();
			for (_colindex = 0; _colindex<=_rssales.getColumnCount()-1; _colindex++) {
			_colname = _rssales.GetColumnName(_colindex) ;
			
			_premium.Put(_colname ,  functions._checknull(_rssales.GetString2(_colindex), ""));
			 
			 }
			 _premiums.Add(_premium.getObject());
		 }
		_detailsoftpolicy.Put("tblpoliciessales", _premiums.getObject());
		 
		
		
		_sqlargs.Clear();
		 _sqlargs.Add(_rs.GetString("policyID"));
		
		SQL.ResultSetWrapper _rsmembers = _main._sqdb.ExecQuery2("select * from tblpolicymembers where MasterPolicyID=?", _sqlargs);
		_policymems = new List();
		_policymems.Initialize();
		
		while (_rsmembers.NextRow()){
			// The variable is reused, but a new map is made for each row, so entries already added
			// to the list are not changed.
			_premium = new Map();
			_premium.Initialize();
			for (_colindex = 0; _colindex<=_rsmembers.getColumnCount()-1; _colindex++) {
				_colname = _rsmembers.GetColumnName(_colindex);
				
				_premium.Put(_colname ,  functions._checknull(_rsmembers.GetString2(_colindex), ""));
				 
				}
			_policymems.Add(_premium.getObject());
			 
			}
		_detailsoftpolicy.Put("tblpolicymembers", _policymems.getObject());

		_sqlargs.Clear();
		 _sqlargs.Add(_rs.GetString("policyID"));
		
		SQL.ResultSetWrapper _rssubs = _main._sqdb.ExecQuery2("select * from tblpolicysub where MasterPolicyID=?", _sqlargs);
		_policysubs = new List();
		_policysubs.Initialize();
		 
		while (_rssubs.NextRow()){
			_policysub = new Map();
			_policysub.Initialize();
			for (_colindex = 0; _colindex<=_rssubs.getColumnCount()-1; _colindex++) {
				_colname = _rssubs.GetColumnName(_colindex);
				
				_policysub.Put(_colname ,  functions._checknull(_rssubs.GetString2(_colindex), ""));
				 
				}
			_policysubs.Add(_policysub.getObject());
			
			
		// This runs once per sub-policy row, using that row's own id. _subcovers is rebuilt each
		// time, so covers never leak between subs.
		_sqlargs.Clear();
		 _sqlargs.Add(_rssubs.GetString("id"));
		
		SQL.ResultSetWrapper _rscovers = _main._sqdb.ExecQuery2("select * from tblpolicysubcovers where policysubid=?", _sqlargs);
		_subcovers = new List();
		_subcovers.Initialize();
		 
		while (_rscovers.NextRow()){
			
			_premium = new Map();
			_premium.Initialize();
			
			for (_colindex = 0; _colindex<=_rscovers.getColumnCount()-1; _colindex++) {
				_colname = _rscovers.GetColumnName(_colindex);
				
				_premium.Put(_colname ,  functions._checknull(_rscovers.GetString2(_colindex), ""));
				 
				}
			_subcovers.Add(_premium.getObject());
			 
			}
			// the covers are attached to the sub-policy entry already added to the list
			_policysub.Put("tblpolicysubcovers", _subcovers.getObject());
		 
		}
		_detailsoftpolicy.Put("tblpolicysub", _policysubs.getObject());
		
		try {
			// PolID is also used as the clpolicytypes id here. The result is parsed as a double
			// before the cast, so a value like "3.0" becomes 3. A missing row or non-numeric text
			// throws and ends up in the catch.
			_underwriterid = (long) Double.parseDouble(_main._sqdb.ExecQuerySingleResult("select UnderwriterID from clpolicytypes where id="+BA.NumberToString(PolID)));
			_agemethod = functions._checknull(_main._sqdb.ExecQuerySingleResult("Select AgeCalcMethod from clunderwriters where id="+BA.NumberToString(_underwriterid)), "Age next Birthday");
			
			
		} catch (Exception e1) {
			ba.setLastException(e1);
			// This is the same default as in the lookup above, so every failure path still puts a
			// usable agemethod in the result.
			_agemethod = "Age next Birthday";
		}
		 
		_detailsoftpolicy.Put("agemethod",_agemethod);
		return _detailsoftpolicy;
	}

	/**
	 * The error body is a one-element JSON list, encrypted and then base64 encoded before writing.
	 * ResultCode is sent as the string "402". The return value is always empty.
	 */
	public String _returnparamerterformaterror(String callingfunction, String parameterthaterrored, JServlet.ServletResponseWrapper Resp) throws Exception{
		Map _error =  null;
		List _errors = null;
		String _trimmedjsonstring = "";
		
		_error = new Map();
		_error.Initialize();
		
		_error.Put("CallingFunction", callingfunction);
		_error.Put("Result", "Parameter "+parameterthaterrored+" format is incorrect!");
		_error.Put("ResultCode", "402");
		
		_errors = new List();
		_errors.Initialize();
		
		_errors.Add(_error.getObject());
		
		JSONParser.JSONGenerator generator =  new JSONParser.JSONGenerator();
		 
		generator.Initialize2(_errors);
		
		_trimmedjsonstring = generator.ToPrettyString(2);
		
		_trimmedjsonstring = _base64encode(functions._encryptmessage(_trimmedjsonstring));
		Resp.Write(_trimmedjsonstring);
		
		return "";
	}
	
	/**
	 * This has the same shape as the format error, but with ResultCode "401" and a "missing"
	 * message.
	 */
	public String _returnparamertermissingerror(String callingfunction, String parameterthaterrored, JServlet.ServletResponseWrapper Resp) throws Exception{
		Map _error =  null;
		List _errors = null;
		String _trimmedjsonstring = "";
		
		_error = new Map();
		_error.Initialize();
		
		_error.Put("CallingFunction", callingfunction);
		_error.Put("Result", "Parameter "+parameterthaterrored+" is missing!");
		_error.Put("ResultCode", "401");
		
		_errors = new List();
		_errors.Initialize();
		
		_errors.Add(_error.getObject());
		
		JSONParser.JSONGenerator generator =  new JSONParser.JSONGenerator();
		 
		generator.Initialize2(_errors);
		
		_trimmedjsonstring = generator.ToPrettyString(2);
		
		_trimmedjsonstring = _base64encode(functions._encryptmessage(_trimmedjsonstring));
		Resp.Write(_trimmedjsonstring);
		
		return "";
	}

//serializes an object and writes its bytes to the given stream
public String _sendobject(Object ObjectToSave, File.OutputStreamWrapper outstrem) throws Exception{
		B4XSerializator b4XSerializator1 = new B4XSerializator();
		 
		byte[] _objbytes;
		// Whatever the serializer throws is passed on to the caller, and nothing is written in
		// that case.
		_objbytes = b4XSerializator1.ConvertObjectToBytes(ObjectToSave);
		 outstrem.WriteBytes(_objbytes, 0, _objbytes.length);
		
		return "";
	}

/**
 * Returns null when no customer has this idnumber. Otherwise it returns the endpoint, host,
 * operation name and SOAP body, without sending anything.
 */
public Map _testavs(String idnumber) throws Exception {
	Map _res;
	_res = new Map();
	_res.Initialize();
	jstringfunctions _jfunction =  new jstringfunctions();

	String _urlws ="";
	String _hostname ="";
	String _thefunctionname = "";
	String _data = "";
	
	List _sqlargs = new List();
	_sqlargs.Initialize();
	_sqlargs.Add(idnumber);
	SQL.ResultSetWrapper _rs = _main._sqdb.ExecQuery2("select * from clcustomers where idnumber=?", _sqlargs);
	// Only the first customer row with this idnumber is used.
	if (_rs.NextRow()) {
		_urlws = "https://avs.nupay.co.za/wsAVSR/wsAVSR.asmx";
		_thefunctionname = "accountValidate";
		_hostname = "avs.nupay.co.za";
		
		//builds the SOAP request for the account validation call
		_data = Common.SmartStringFormatter("", "<?xml version=\"1.0\" encoding=\"utf-8\"?>") +
			"\n" + 
			Common.SmartStringFormatter("", "<soap:Envelope xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xmlns:xsd=\"http://www.w3.org/2001/XMLSchema\" xmlns:soap=\"http://schemas.xmlsoap.org/soap/envelope/\">") +
			"\n" + 
			Common.SmartStringFormatter("", "<soap:Body>") +
			"\n" + 
			"<" + Common.SmartStringFormatter("", _thefunctionname) + " xmlns=\"https://www.nupay.co.za/\">" + 
			"\n" + 
			Common.SmartStringFormatter("", "<card_acceptor>") + Common.SmartStringFormatter("", "CARD_ACCEPTOR_PLACEHOLDER") + Common.SmartStringFormatter("", "</card_acceptor>")+ "\n"+ 
			Common.SmartStringFormatter("", "<user_id>") + Common.SmartStringFormatter("", "USER_ID_PLACEHOLDER") + Common.SmartStringFormatter("", "</user_id>") +
			"\n"+ 
			Common.SmartStringFormatter("", "<password>") + Common.SmartStringFormatter("", "PASSWORD_PLACEHOLDER") + Common.SmartStringFormatter("", "</password>")+ 
			"\n" + 
			Common.SmartStringFormatter("", "<request_id>") + Common.SmartStringFormatter("", "0")+Common.SmartStringFormatter("", "</request_id>") + "\n" + 
			Common.SmartStringFormatter("", "<recieveBank>") + Common.SmartStringFormatter("xml", _main._sqdb.ExecQuerySingleResult("select nupayavsCode from clbanks where id="+_rs.GetString("BankID"))) + Common.SmartStringFormatter("", "</recieveBank>") + "\n" + 
			Common.SmartStringFormatter("", "<recieveBranch>") +  Common.SmartStringFormatter("xml", _rs.GetString("Branch")) + Common.SmartStringFormatter("", "</recieveBranch>") + "\n" + 
			Common.SmartStringFormatter("", "<recieveAccno>") +  Common.SmartStringFormatter("xml", _rs.GetString("aNumber")) + Common.SmartStringFormatter("", "</recieveAccno>") + "\n" + 
			Common.SmartStringFormatter("", "<accType>") + Common.SmartStringFormatter("", "00") + Common.SmartStringFormatter("", "</accType>") + "\n" + 
			Common.SmartStringFormatter("", "<idno>") +  Common.SmartStringFormatter("xml", _rs.GetString("IDNumber")) + Common.SmartStringFormatter("", "</idno>") + "\n" + 
			Common.SmartStringFormatter("", "<initials>") +  Common.SmartStringFormatter("xml", _jfunction._left(_rs.GetString("FirstName"),1)) + Common.SmartStringFormatter("", "</initials>") + "\n" + 
			Common.SmartStringFormatter("", "<name>") +  Common.SmartStringFormatter("xml", _rs.GetString("Surname")) + Common.SmartStringFormatter("", "</name>") + "\n" + 
			Common.SmartStringFormatter("", "<accDebits>") +  Common.SmartStringFormatter("", "Y") + Common.SmartStringFormatter("", "</accDebits>") + "\n" + 
			Common.SmartStringFormatter("", "<accCredits>") + Common.SmartStringFormatter("", "Y") + Common.SmartStringFormatter("", "</accCredits>") + "\n" + 
			Common.SmartStringFormatter("", "<accLenght>") +  Common.SmartStringFormatter("", "Y") + Common.SmartStringFormatter("", "</accLenght>") + "\n" + 
			Common.SmartStringFormatter("", "</") + Common.SmartStringFormatter("", _thefunctionname) + ">" + "\n" +
			Common.SmartStringFormatter("", "</soap:Body>") + "\n" + 
			Common.SmartStringFormatter("", "</soap:Envelope>");
		
		_res.Put("UrlWS", _urlws);
		_res.Put("thefunctionName",_thefunctionname );
		_res.Put("HostName", _hostname);
		_res.Put("Data", _data);
		return _res;
	}
	
	return null;
}

public Map _trimmapofnulls(Map themap) throws Exception {
	//copies the map, leaving out entries whose value is null or the string "null"
	Map _nonullmap = null;
	int _cnt =0;
	_nonullmap = new Map();
	_nonullmap.Initialize();
	// An empty map yields an empty, initialized map.
	for (_cnt = 0; _cnt<=themap.getSize()-1; _cnt++) {
		// A failing entry is logged by key and skipped, and the loop continues with the next
		// index.
		try {
			// equals("null") matches only the four-letter string, so an empty string is kept. For
			// example, {a:"x", b:"null", c:null} becomes {a:"x"}.
			if (themap.GetValueAt(_cnt)!= null && !themap.GetValueAt(_cnt).equals("null")) {
				 _nonullmap.Put(themap.GetKeyAt(_cnt), themap.GetValueAt(_cnt));
			}
		} catch (Exception e1) {
			ba.setLastException(e1);
			Common.LogImpl("723265292", "Key that fails id "+BA.ObjectToString(themap.GetKeyAt(_cnt)), 0);
		}
	}
	return _nonullmap;
}


/**
 * Replaces every cover of one policy sub with copies of the covers defined for its policyID. The
 * effective date is shifted by the waiting period, and each new cover is then linked to a member.
 * Always returns "".
 */
public String  _updatepeoplecovered(long _policysubid,String _effectivedate,String _waived,String _covertype,String _covercategory) throws Exception{
Object _record = null;
List _params = null;
long _id = 0L;
SQL.ResultSetWrapper _rs_rs = null;
_record = null;
_id = 0L;
_rs_rs = new SQL.ResultSetWrapper();
_rs_rs = _main._sqdb.ExecQuery("select * from tblpolicysub where id="+BA.NumberToString(_policysubid));
// When no tblpolicysub row has this id, nothing is deleted or inserted.
if (_rs_rs.NextRow()) { 
// rebuild the covers of this policy sub from the policy type's covers
_main._sqdb.ExecNonQuery("delete from tblpolicysubcovers where id>0 and policysubid="+BA.NumberToString(_policysubid));
// The match is exact and case-sensitive. Case 0 is "Voluntary Life" and case 1 is "Credit Life",
// and both share one body. Any other text goes to the default.
switch (BA.switchObjectToInt(_covertype,"Voluntary Life","Credit Life")) {
case 0: 
case 1: {
// the cover amount is given by the caller
switch (BA.switchObjectToInt(_rs_rs.GetString("Stage"),BA.NumberToString(2))) {
// Case 0 is a sub whose Stage is the text "2". It gets the policy type's covers of every stage.
// Any other stage takes only the covers of its own stage.
case 0: {
// The order must match the placeholders: sub id, then _covercategory (bound to CoverAmount),
// effective date, policyID. Adding a value shifts every later bind.
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_covercategory));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
try {
try {
// a waived waiting period uses WaitingPeriodIfWaived
if ((_waived).equals("Yes")) { 
// DATE_ADD moves the effective date forward by the cover's month count. A count of 0 keeps the
// date, and 6 puts it six months later.
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			// When the inner insert throws, including when _waived is null, the insert runs again
			// with waitingperiodmonth. A second failure is only logged, so the caller still gets
			// "".
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722347850",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
default: {
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_covercategory));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
_params.Add((Object)(_rs_rs.GetString("Stage")));
try {
try {
// Only the exact text "Yes" selects WaitingPeriodIfWaived.
if ((_waived).equals("Yes")) { 
// In the stage-filtered inserts, waitingperiodmonth comes before RiderCover, in both the column
// list and the select. Keep the two lists in the same order.
_main._sqdb.ExecNonQuery2("\n"+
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
"  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722347917",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 } 
}
   break; }
default: {
// the cover amount comes from the policy type's covers
switch (BA.switchObjectToInt(_rs_rs.GetString("Stage"),BA.NumberToString(2))) {
case 0: {
// The amount comes from clpolicytypescovers here, so there is one bind fewer: sub id, effective
// date, policyID.
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
try {
try {
if ((_waived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, RiderCover, waitingperiodmonth)\n"+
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
"  WHERE clpolicytypescovers.policyid = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722347984",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 break; }
default: {
_params = new List();
_params.Initialize();
_params.Add((Object)(_policysubid));
_params.Add((Object)(_effectivedate));
_params.Add((Object)(_rs_rs.GetString("policyID")));
_params.Add((Object)(_rs_rs.GetString("Stage")));
try {
try {
if ((_waived).equals("Yes")) { 
_main._sqdb.ExecNonQuery2("\n"+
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
"  AND clpolicytypescovers.stage = ?",_params);
 }else {
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
_main._sqdb.ExecNonQuery2("INSERT INTO tblpolicysubcovers (policysubid, CoverAmount, stage, AccidentalCover, DefaultMinAge, DefaultMaxAge, EffectiveDate, waitingperiodmonth, RiderCover)\n"+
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
"  AND clpolicytypescovers.stage = ?",_params);
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);
anywheresoftware.b4a.keywords.Common.LogImpl("722348050",BA.ObjectToString(anywheresoftware.b4a.keywords.Common.LastException(ba)),0);
 };
 } 
}
   break; }
}
;
 };
// link each new cover to the member of the same stage
try {
_params.Clear();
_params.Add((Object)(_policysubid));
// Only covers with no memberid are matched, joined on stage to members of the same MasterPolicyID.
// If several members share a stage, a cover row comes back once per member, and the last update
// wins.
_rs_rs = _main._sqdb.ExecQuery2("SELECT\n"+
"  tblpolicysubcovers.id,\n"+
"  tblpolicymembers.id AS memid\n"+
"FROM tblpolicysubcovers\n"+
"  INNER JOIN tblpolicysub\n"+
"    ON tblpolicysubcovers.policysubid = tblpolicysub.id\n"+
"  INNER JOIN tblpolicymembers\n"+
"    ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID\n"+
"    AND tblpolicysubcovers.stage = tblpolicymembers.Stage\n"+
"WHERE tblpolicysubcovers.memberid IS NULL\n"+
"AND tblpolicysub.id = ?",_params);
_params.Clear();
while (_rs_rs.NextRow()) {
// The values go in the same order as the placeholders in the update: memid for memberid, then id.
// The list is cleared after the SELECT and after each update so each row starts empty.
_params.Add((Object)(_rs_rs.GetString("memid")));
_params.Add((Object)(_rs_rs.GetString("id")));
_main._sqdb.ExecNonQuery2("update tblpolicysubcovers set memberid=? where id=?",_params);
_params.Clear();
 }
;
 } 
       catch (Exception e) {
			// Failures while linking members are recorded but not logged or rethrown.
			ba.setLastException(e);
 };
return "";
}
/**
 * Builds a 36-character id: 32 random hex digits in groups of 8-4-4-4-12, joined by hyphens.
 */
public String  _uuidv4() throws Exception{
int _length = 0;
int _unicode = 0;
StringBuilderWrapper _stb = null;
_length = 0;
_stb = new StringBuilderWrapper();
_stb.Initialize();
{
final Object[] group2 = new Object[]{(Object)(8),(Object)(4),(Object)(4),(Object)(4),(Object)(12)};
final int groupLen2 = group2.length
;int index2 = 0;
;
for (; index2 < groupLen2;index2++){
_length = (int)(BA.ObjectToNumber(group2[index2]));
// Adds a hyphen before every group except the first.
if (_stb.getLength()>0) { 
_stb.Append("-");};
{
final int step5 = 1;
final int limit5 = _length;
for (int i = 1 ;(step5 > 0 && i <= limit5) || (step5 < 0 && i >= limit5) ;i = ((int)(0 + i + step5))  ) {
_unicode = 0;
// random hex digit as an ASCII code
_unicode = anywheresoftware.b4a.keywords.Common.Rnd((int) (0),(int) (16));
if (_unicode<10) { 
_unicode = (int) (_unicode+48);
 }else {
_unicode = (int) (_unicode+55);
 };
// variant digit
if (_stb.getLength()==19) { 
_unicode = anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("8"));
 };
// version digit
if (_stb.getLength()==14) { 
_unicode = anywheresoftware.b4a.keywords.Common.Asc(BA.ObjectToChar("4"));
 };
_stb.Append(BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Chr(_unicode)));
 }
};
 }
};
// The digits are built in upper case, so the lowering makes every letter a to f.
return _stb.ToString().toLowerCase();
}
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

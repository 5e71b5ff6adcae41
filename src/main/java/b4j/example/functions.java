package b4j.example;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4j.objects.SQL;

import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.security.SecureRandom;
import java.time.LocalDate;
import java.time.LocalDateTime;
import java.time.format.DateTimeFormatter;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/**
 * Static code module of shared helpers: null and number checks, dates, paths, the reply encryption,
 * the Authorization decoding, reference numbers and template fill-in.
 */
public class functions {
private static String _enckeytext = null;
private static final SecureRandom _random = new SecureRandom();

public static String _process_globals() throws Exception{
return "";
}
/**
 * Returns _v, or _def when _v is null. Empty text and the text "null" are returned as they are.
 */
public static String  _checknull(String _v,String _def) throws Exception{
if (_v == null) return _def;
return _v;
}
/**
 * Returns _s as a number, or _def when it does not parse (null and blank text included).
 */
public static double  _checkdouble(String _s,double _def) throws Exception{
try {
return Double.parseDouble(_s);
 } 
       catch (Exception e) {
return _def;
 }
}
/**
 * Rounds to the nearest whole number, so 28.999... gives 29.
 */
public static long  _returnint(double _v) throws Exception{
return Math.round(_v);
}
/**
 * Encrypts a reply. Scheme: AES/CBC/PKCS5Padding; the key is the first 16 bytes of the SHA-256 of
 * the UTF-8 text under the WebappVars.ini key "EncryptionKey" (default "posdata-finapi-key", written
 * back to the file when missing; read once per run). A random 16-byte IV is put in front of the
 * cipher bytes, and the result is the Base64 text of IV + cipher bytes. To decrypt: Base64-decode,
 * take the first 16 bytes as IV, AES-CBC-decrypt the rest with that key, read the bytes as UTF-8.
 * Never throws and never returns null: a failure is logged and gives "".
 */
public static String  _encryptmessage(String _json) throws Exception{
try {
if (_enckeytext == null) _enckeytext = BA.ObjectToString(main._csvar._getini("EncryptionKey","posdata-finapi-key"));
byte[] _key = java.util.Arrays.copyOf(MessageDigest.getInstance("SHA-256").digest(_enckeytext.getBytes(StandardCharsets.UTF_8)),16);
byte[] _iv = new byte[16];
_random.nextBytes(_iv);
Cipher _c = Cipher.getInstance("AES/CBC/PKCS5Padding");
_c.init(Cipher.ENCRYPT_MODE,new SecretKeySpec(_key,"AES"),new IvParameterSpec(_iv));
byte[] _enc = _c.doFinal(_json.getBytes(StandardCharsets.UTF_8));
byte[] _out = new byte[16 + _enc.length];
System.arraycopy(_iv,0,_out,0,16);
System.arraycopy(_enc,0,_out,16,_enc.length);
return java.util.Base64.getEncoder().encodeToString(_out);
 } 
       catch (Exception e) {
Common.LogImpl("79001001","encryptmessage: "+BA.ObjectToString(e),0);
return "";
 }
}
/**
 * The Authorization value less its scheme: Base64 of "userid:pwd" (trimmed first). Returns a new
 * map with "userid" and "pwd", or an empty map when the text does not decode. Never throws.
 */
public static Map  _splitoutauth(String _token) throws Exception{
Map _m = new Map();
_m.Initialize();
try {
String _s = new String(java.util.Base64.getDecoder().decode(_token.trim()),StandardCharsets.UTF_8);
int _i = _s.indexOf(":");
if (_i > -1) { 
_m.Put((Object)("userid"),(Object)(_s.substring(0,_i)));
_m.Put((Object)("pwd"),(Object)(_s.substring(_i + 1)));
 };
 } 
       catch (Exception e) {
Common.LogImpl("79001002","splitoutauth: "+BA.ObjectToString(e),0);
 }
return _m;
}
/**
 * Decodes Base64 text to its bytes; characters outside the Base64 alphabet (line breaks) are skipped.
 */
public static byte[]  _base64decodetobyte(String _s) throws Exception{
return java.util.Base64.getMimeDecoder().decode(_s);
}
/**
 * Returns a new map without the entries whose value is null or the text "null"; the input is not
 * changed. A failing entry is logged and skipped.
 */
public static Map  _trimmapofnulls(Map _source) throws Exception{
Map _trimmed = new Map();
_trimmed.Initialize();
for (int _i = 0; _i <= _source.getSize() - 1; _i++) {
try {
if (_source.GetValueAt(_i) != null && !_source.GetValueAt(_i).equals("null")) { 
_trimmed.Put(_source.GetKeyAt(_i),_source.GetValueAt(_i));
 };
 } 
       catch (Exception e) {
Common.LogImpl("79001003","Key that fails id "+BA.ObjectToString(_source.GetKeyAt(_i)),0);
 }
}
return _trimmed;
}
/**
 * Now as "yyyy-MM-dd HH:mm:ss".
 */
public static String  _gettodaysdate() throws Exception{
return LocalDateTime.now().format(DateTimeFormatter.ofPattern("yyyy-MM-dd HH:mm:ss"));
}
/**
 * The date part of a date or date-time text (yyyy-MM-dd..., '/' also accepted) as "yyyy-MM-dd".
 * Throws when the text does not start with a date ("" included).
 */
public static String  _onlydate(String _dt) throws Exception{
Matcher _mt = Pattern.compile("^\\s*(\\d{4})[-/](\\d{1,2})[-/](\\d{1,2})").matcher(_dt);
if (!_mt.find()) throw new Exception("Not a date: "+_dt);
return LocalDate.of(Integer.parseInt(_mt.group(1)),Integer.parseInt(_mt.group(2)),Integer.parseInt(_mt.group(3))).toString();
}
/**
 * The date _days days after the date in _dt, as "yyyy-MM-dd".
 */
public static String  _csgetdayesca(String _dt,long _days) throws Exception{
return LocalDate.parse(_onlydate(_dt)).plusDays(_days).toString();
}
/**
 * The date _months months after the date in _dt, as "yyyy-MM-dd".
 */
public static String  _csgetmonthesca(String _dt,long _months) throws Exception{
return LocalDate.parse(_onlydate(_dt)).plusMonths(_months).toString();
}
/**
 * The first day of the month _monthsahead months after the current month, as "yyyy-MM-dd"
 * ("0" gives the first of this month).
 */
public static String  _returninceptiondate(String _monthsahead) throws Exception{
return LocalDate.now().withDayOfMonth(1).plusMonths((long) Double.parseDouble(_monthsahead)).toString();
}
/**
 * The inception date plus the waiting period in months, as "yyyy-MM-dd". Throws on a null or
 * non-numeric period.
 */
public static String  _returneffectivedate(String _inceptiondate,String _waitingmonths) throws Exception{
return LocalDate.parse(_onlydate(_inceptiondate)).plusMonths((long) Double.parseDouble(_waitingmonths)).toString();
}
/**
 * Date of birth from a South African ID number (YYMMDD...), as "yyyy-MM-dd". A two-digit year above
 * the current one is taken as 19YY, otherwise 20YY. Throws on an ID that does not start with a date.
 */
public static String  _calcdob(String _idnumber) throws Exception{
int _yy = Integer.parseInt(_idnumber.substring(0,2));
int _century = (_yy > LocalDate.now().getYear() % 100) ? 1900 : 2000;
return LocalDate.of(_century + _yy,Integer.parseInt(_idnumber.substring(2,4)),Integer.parseInt(_idnumber.substring(4,6))).toString();
}
/**
 * The folder part of a full path: the text before its last '\' or '/'.
 */
public static String  _cspathincbackslash(String _full) throws Exception{
return _full.substring(0,Math.max(0,Math.max(_full.lastIndexOf("\\"),_full.lastIndexOf("/"))));
}
/**
 * The file name part of a full path (see _cspathincbackslash).
 */
public static String  _csreturnfilenamefromfullname(String _full) throws Exception{
return _full.substring(Math.max(_full.lastIndexOf("\\"),_full.lastIndexOf("/")) + 1);
}
/**
 * The hex text (lower case) of a file's bytes, for \jpegblip pictures in RTF. Throws when the file
 * cannot be read.
 */
public static String  _csconvertimagetohex(String _dir,String _file) throws Exception{
return java.util.HexFormat.of().formatHex(java.nio.file.Files.readAllBytes(new java.io.File(_dir,_file).toPath()));
}
/**
 * Next reference for _table: prefix + 6-digit number + " " + first 3 characters of the shop name
 * + first 3 of the user name, e.g. "CF000042 TheAPI". The counter is the clnumbers row with numchk
 * prefix_shop_user; without one it continues from the last such reference in _table.
 */
public static String  _getnextref(String _table,String _prefix) throws Exception{
String _user = jstringfunctions._left(main._csusername,(long) (3));
String _shop = jstringfunctions._left(main._csshopname,(long) (3));
return _nextnumber(_prefix+"_"+_shop+"_"+_user,_table,"Reference",_prefix," "+_shop+_user);
}
/**
 * Next policy number: prefix + 6-digit number, unused in clcustomerpolicies.PolicyNumber; the
 * counter is the clnumbers row with numchk = prefix. A failure is logged and gives "".
 */
public static String  _getnextpolref(String _prefix) throws Exception{
try {
return _nextnumber(_prefix,"clcustomerpolicies","PolicyNumber",_prefix,"");
 } 
       catch (Exception e) {
Common.LogImpl("79001004","getnextpolref: "+BA.ObjectToString(e),0);
return "";
 }
}
/**
 * Next client code: "C" + 6-digit number, unused in clcustomers.code; the counter is the clnumbers
 * row with numchk "ClientCode". A failure is logged and gives "".
 */
public static String  _getnextclientcode() throws Exception{
try {
return _nextnumber("ClientCode","clcustomers","code","C","");
 } 
       catch (Exception e) {
Common.LogImpl("79001005","getnextclientcode: "+BA.ObjectToString(e),0);
return "";
 }
}
/**
 * The counter in clnumbers (numchk) plus one, or, with no counter row, one more than the number in
 * the last _column value of _table that has this prefix and suffix (1 when there is none; the row is
 * then created). The number is raised until _prefix + 6 digits + _suffix is unused in _column, and
 * the counter is set to it.
 */
private static synchronized String  _nextnumber(String _numchk,String _table,String _column,String _prefix,String _suffix) throws Exception{
List _args = new List();
_args.Initialize();
_args.Add((Object)(_numchk));
long _next = 1L;
String _cur = main._sqdb.ExecQuerySingleResult2("select curnum from clnumbers where numchk like ?",_args);
if (_cur != null) { 
_next = (long) (Double.parseDouble(_cur)) + 1L;
 }else {
List _largs = new List();
_largs.Initialize();
_largs.Add((Object)(_prefix+"%"+_suffix));
String _last = main._sqdb.ExecQuerySingleResult2("select `"+_column+"` from `"+_table+"` where `"+_column+"` like ? order by id desc limit 1",_largs);
try {
_next = (long) (Double.parseDouble(_last.substring(_prefix.length(),_last.length() - _suffix.length()).trim())) + 1L;
 } 
       catch (Exception e) {
_next = 1L;
 }
List _iargs = new List();
_iargs.Initialize();
_iargs.Add((Object)(_next));
_iargs.Add((Object)(_numchk));
main._sqdb.ExecNonQuery2("insert into clnumbers (curnum,numchk) values (?,?)",_iargs);
 };
String _ref = "";
while (true) {
_ref = _prefix+String.format("%06d",_next)+_suffix;
List _rargs = new List();
_rargs.Initialize();
_rargs.Add((Object)(_ref));
if ((long) (Double.parseDouble(main._sqdb.ExecQuerySingleResult2("select count(*) from `"+_table+"` where `"+_column+"` like ?",_rargs))) == 0L) break;
_next = _next + 1L;
}
List _uargs = new List();
_uargs.Initialize();
_uargs.Add((Object)(_next));
_uargs.Add((Object)(_numchk));
main._sqdb.ExecNonQuery2("update clnumbers set curnum=? where numchk like ?",_uargs);
return _ref;
}
/**
 * Fills a policy template for clcustomerpolicies.id _policyid, as hdactivatepolicies' local
 * routine does: each ^^^X^^^ field of the fixed list takes its column (the first of that name in the
 * row, so Description is the rep's; fields with no column of their own take the policy's
 * PaymentMethod), ^^^ClientSig^^^ and ^^^AgentSig^^^ take the rep's latest signatures, then the
 * markers "^^^", "<<<" and ">>>" left over are removed. _format and _extra are not used.
 */
public static String  _parsepolicy(String _template,long _policyid,String _format,String _extra) throws Exception{
List _params = new List();
_params.Initialize();
_params.Add((Object)(_policyid));
SQL.ResultSetWrapper _policy = main._sqdb.ExecQuery2("SELECT clcustomers.id, clsalesreps.Code, clsalesreps.Description, clsalesrepsstructure.ParentName, clsalesrepsstructure_1.ParentName, clsalesreps.LatestAgentSign, clsalesreps.LatestClientSign, clsalesreps.ContactNumber, clcustomerpolicies.PolicyNumber, tblpolicysub.TCover, tblpolicysub.PreUnderwriter, tblpolicysub.PreAdministrator, tblpolicysub.PreParlour, tblpolicysub.AdminFee, tblpolicysub.JoiningFee, clcustomerpolicies.*, clcustomers.*, clsalesreps.Branch, tblpoliciessales.*, tblpolicysub.*, tblpolicymembers.* FROM clcustomerpolicies LEFT OUTER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id LEFT OUTER JOIN tblpoliciessales ON clcustomerpolicies.policyID = tblpoliciessales.id LEFT OUTER JOIN tblpolicysub ON tblpoliciessales.id = tblpolicysub.MasterPolicyID LEFT OUTER JOIN tblpolicymembers ON tblpolicysub.MasterPolicyID = tblpolicymembers.MasterPolicyID INNER JOIN clsalesreps ON clcustomerpolicies.SalesRep = clsalesreps.id LEFT OUTER JOIN clsalesrepsstructure ON clsalesreps.id = clsalesrepsstructure.ChildID LEFT OUTER JOIN clsalesrepsstructure clsalesrepsstructure_1 ON clsalesrepsstructure.ParentID = clsalesrepsstructure_1.ChildID WHERE clcustomerpolicies.id = ?",_params);
_policy.NextRow();
String _text = _template;
try {
for (String[] _field : new String[][] {{"SalManName","Description"},{"SalManAddress","PaymentMethod"},{"SalManCellNumber","ContactNumber"},{"ClientSurname","Surname"},{"ClientName","FirstName"},{"ClientIdnumber","idnumber"},{"ClientDOB","ClientDOB"},{"ClientGender","ClientGender"},{"ClientCode","PaymentMethod"},{"ClientAddLine1","add1"},{"ClientAddLine2","add2"},{"ClientAddSuburb","ClientAddSuburb"},{"ClientAddTown","add3"},{"ClientAddCode","add4"},{"ClientTelCell","Phone1"},{"Certificatenumber","PolicyNumber"},{"VoluntaryLifeCover","PaymentMethod"},{"VoluntaryLifeBaseCover","PaymentMethod"},{"AirTimeBenefit","PaymentMethod"},{"TombstoneBenefit","PaymentMethod"},{"GroceryBenefit","PaymentMethod"},{"FuneralAssistance","PaymentMethod"},{"LoanApplicationDate","PaymentMethod"},{"PREMA","PaymentMethod"},{"PREMB","PaymentMethod"},{"PREMC","PaymentMethod"},{"PREMD","PaymentMethod"},{"ClientSignature","PaymentMethod"},{"AgentSignature","PaymentMethod"},{"ManagingRepresentative","ParentName"}}) {
_text = _text.replace("^^^"+_field[0]+"^^^",_checknull(_policy.GetString(_field[1]),""));
}
 } 
       catch (Exception e) {
_text = _template;
 }
try {
_text = _text.replace("^^^ClientSig^^^",_checknull(_policy.GetString("LatestClientSign"),""));
 } 
       catch (Exception e) {
_text = _text.replace("^^^ClientSig^^^","");
 }
try {
_text = _text.replace("^^^AgentSig^^^",_checknull(_policy.GetString("LatestAgentSign"),""));
 } 
       catch (Exception e) {
_text = _text.replace("^^^AgentSig^^^","");
 }
_policy.Close();
return _text.replace("^^^","").replace("<<<","").replace(">>>","");
}
/**
 * Fills the due-diligence script for clcustomerpolicies.id _customerpolicyid: each <<<column>>>
 * takes that column of the policy, its customer and its sale (the first column of a name wins; null
 * gives ""). With no such policy the script is returned unchanged.
 */
public static String  _parsecustomerpolicydata(String _script,long _customerpolicyid) throws Exception{
List _params = new List();
_params.Initialize();
_params.Add((Object)(_customerpolicyid));
SQL.ResultSetWrapper _rs = main._sqdb.ExecQuery2("SELECT clcustomerpolicies.*, clcustomers.*, tblpoliciessales.* FROM clcustomerpolicies LEFT OUTER JOIN clcustomers ON clcustomerpolicies.customerID = clcustomers.id LEFT OUTER JOIN tblpoliciessales ON clcustomerpolicies.policyID = tblpoliciessales.id WHERE clcustomerpolicies.id = ?",_params);
String _text = _script;
if (_rs.NextRow()) { 
for (int _i = 0; _i <= _rs.getColumnCount() - 1; _i++) {
_text = _text.replace("<<<"+_rs.GetColumnName(_i)+">>>",_checknull(_rs.GetString2(_i),""));
}
 };
_rs.Close();
return _text;
}
}

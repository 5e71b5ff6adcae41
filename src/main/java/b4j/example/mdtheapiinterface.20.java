package b4j.example;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4j.objects.SQL;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{

	public Common __c = null;
	
	public jstringfunctions _ffs=null;
	public main _main=null;
	public String  _getnextref (String _ptable,String _pprefix) throws Exception{
String _fref = "";
String _sref = "";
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
_sref = "";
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
_sref = " select Reference as ref from "+_ptable+" where reference like ? order by id desc limit 1";
_sargs = new List();
_sargs.Initialize();
_sargs.Add((Object)(_pprefix+"%"+_shop+_username));
_rs = new anywheresoftware.b4j.objects.SQL.ResultSetWrapper();
_rs = main._sqdb.ExecQuery2(_sref,_sargs);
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
 };
__c.LogImpl("723134273",BA.ObjectToString(__c.LastException(ba)),0);
 }
;
// Stores the number actually returned, so the next call starts one above it.
main._sqdb.ExecNonQuery2("update clnumbers set curnum="+BA.NumberToString(_nextvalue)+" where numchk like ?",_args);
return _pprefix+_csleadzero(_nextvalue,(long) (6))+" "+_shop+_username;
}
}

package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

/**
 * Static code module for the database: opens the shared connection main._sqdb and writes rows from
 * maps (keys are column names) with parameterized SQL.
 */
public class dbutils {

public static String _process_globals() throws Exception{
return "";
}
/**
 * (Re)opens main._sqdb with the MariaDB driver. URL, user and password come from WebappVars.ini
 * (keys DBUrl, DBUser, DBPassword; defaults jdbc:mariadb://127.0.0.1:3306/posdata, posdata,
 * posdata, written back when missing). An open connection is closed first. A failure is logged and
 * not thrown.
 */
public static String  _checkcollection() throws Exception{
try {
if (main._sqdb.IsInitialized()) main._sqdb.Close();
 } 
       catch (Exception e) {
Common.LogImpl("79002001","close database: "+BA.ObjectToString(e),0);
 }
try {
String _url = BA.ObjectToString(main._csvar._getini("DBUrl","jdbc:mariadb://127.0.0.1:3306/posdata"));
String _user = BA.ObjectToString(main._csvar._getini("DBUser","posdata"));
String _password = BA.ObjectToString(main._csvar._getini("DBPassword","posdata"));
main._sqdb.Initialize2("org.mariadb.jdbc.Driver",_url,_user,_password);
 } 
       catch (Exception e) {
Common.LogImpl("79002002","open database: "+BA.ObjectToString(e),0);
 }
return "";
}
/**
 * Inserts one row: every key of _fields is a column. With _owntransaction true the insert runs in
 * its own transaction (committed, or rolled back and the error rethrown); with false nothing is
 * begun or committed, so it joins the caller's transaction. Throws on failure.
 */
public static String  _insertsingle(String _table,Map _fields,boolean _owntransaction) throws Exception{
StringBuilder _cols = new StringBuilder();
StringBuilder _marks = new StringBuilder();
List _args = new List();
_args.Initialize();
for (int _i = 0; _i <= _fields.getSize() - 1; _i++) {
if (_i > 0) { _cols.append(","); _marks.append(","); }
_cols.append("`").append(BA.ObjectToString(_fields.GetKeyAt(_i))).append("`");
_marks.append("?");
_args.Add(_fields.GetValueAt(_i));
}
String _sql = "INSERT INTO `"+_table+"` ("+_cols+") VALUES ("+_marks+")";
if (!_owntransaction) { 
main._sqdb.ExecNonQuery2(_sql,_args);
return "";
 };
main._sqdb.BeginTransaction();
try {
main._sqdb.ExecNonQuery2(_sql,_args);
main._sqdb.TransactionSuccessful();
 } 
       catch (Exception e) {
main._sqdb.Rollback();
throw e;
 }
return "";
}
/**
 * Inserts one row per map of the list (each a Map.MyMap), all in one transaction; rolled back and
 * rethrown on failure. A null or empty list inserts nothing.
 */
public static String  _insertmaps(String _table,List _listofmaps) throws Exception{
if (_listofmaps == null || !_listofmaps.IsInitialized() || _listofmaps.getSize() == 0) return "";
main._sqdb.BeginTransaction();
try {
for (int _i = 0; _i <= _listofmaps.getSize() - 1; _i++) {
_insertsingle(_table,(Map) AbsObjectWrapper.ConvertToWrapper(new Map(), (Map.MyMap) (_listofmaps.Get(_i))),false);
}
main._sqdb.TransactionSuccessful();
 } 
       catch (Exception e) {
main._sqdb.Rollback();
throw e;
 }
return "";
}
/**
 * UPDATE _table SET each key of _fields WHERE every key of _where equals its value. Commits nothing
 * itself, so it joins the caller's transaction.
 */
public static String  _updaterecord2(String _table,Map _fields,Map _where) throws Exception{
StringBuilder _sql = new StringBuilder("UPDATE `"+_table+"` SET ");
List _args = new List();
_args.Initialize();
for (int _i = 0; _i <= _fields.getSize() - 1; _i++) {
_sql.append(_i > 0 ? ", `" : "`").append(BA.ObjectToString(_fields.GetKeyAt(_i))).append("`=?");
_args.Add(_fields.GetValueAt(_i));
}
for (int _i = 0; _i <= _where.getSize() - 1; _i++) {
_sql.append(_i > 0 ? " AND `" : " WHERE `").append(BA.ObjectToString(_where.GetKeyAt(_i))).append("`=?");
_args.Add(_where.GetValueAt(_i));
}
main._sqdb.ExecNonQuery2(_sql.toString(),_args);
return "";
}
/**
 * Whether the query _rs found a row; the result set is closed either way.
 */
public static boolean  _hasrow(anywheresoftware.b4j.objects.SQL.ResultSetWrapper _rs) throws Exception{
boolean _found = _rs.NextRow();
_rs.Close();
return _found;
}
}

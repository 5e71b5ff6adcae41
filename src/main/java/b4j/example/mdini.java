/*
 * Keeps key-value settings in a Map mirrored to a file in the application directory. _initialize
 * must run first: it sets the file name and loads the file, creating an empty one if it is absent.
 * A read scans the map and writes the default back when the result equals it. Each put changes the
 * map and rewrites the whole file, with lists stored as JSON text.
 */
package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import anywheresoftware.b4a.objects.streams.File;
import anywheresoftware.b4j.objects.collections.JSONParser;

import java.lang.reflect.Method;
import java.util.HashMap;

public class mdini extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;

    /**
     * The BA is created only once per instance. The sub table is loaded by reflection once per
     * class and shared through the static htSubs.
     */
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.mdini", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
            
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", mdini.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public Common __c = null;
    public Map _finimap = null;
    public String _finifile = "";
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;
    public httputils2service _httputils2service = null;

    public String _class_globals() throws Exception{
// map of the configuration file
_finimap = new anywheresoftware.b4a.objects.collections.Map();
// name of the ini file
_finifile = "";
return "";
}
/**
 * Deletes the file only. _finimap keeps its entries, and the next put writes them back to disk.
 */
public String  _deleteini() throws Exception{
File.Delete(File.getDirApp(),_finifile);
return "";
}
/**
 * Changes only the in-memory map; the removal reaches the file on the next _putini, _putinilist or
 * _saveini.
 */
public String  _delini(String _key) throws Exception{
_finimap.Remove((Object)(_key));
return "";
}
public Object  _getini(String _key,Object _def) throws Exception{
Object _value = null;
int _i = 0;
_value = new Object();
_value = _def;
{
final int step3 = 1;
// With an empty map the limit is -1 and the loop body never runs, so the default is returned and
// written.
final int limit3 = (int) (_finimap.getSize()-1);
 for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))  ) {
if ((_finimap.GetKeyAt(_i)).equals((Object)(_key))) { 
_value = _finimap.GetValueAt(_i);
 };
 }
};
// a missing key is stored with its default value
if (java.util.Objects.equals(_value, _def)) { 
// Equality, not absence, triggers the write, so a key that already holds its default value also
// rewrites the file.
_putini(_key,_def);
 };
return _value;
}
public List  _getinilist(String _key,List _def) throws Exception{
List _value = null;
int _i = 0;
_value = new List();
_value = _def;
{
final int step3 = 1;
final int limit3 = (int) (_finimap.getSize()-1);
 for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))  ) {
if ((_finimap.GetKeyAt(_i)).equals((Object)(_key))) { 
// The stored value is the list's JSON text (see _putinilist), read back as a B4X List.
JSONParser _parser = new JSONParser();
_parser.Initialize(BA.ObjectToString(_finimap.GetValueAt(_i)));
_value = _parser.NextArray();
 };
 }
};
// a missing key is stored with its default value
if ((_value).equals((Object)(_def))) { 
_putinilist(_key,_def);
 };
return _value;
}
public Map  _initialize(BA ba,String _configfile) throws Exception{
innerInitialize(ba);
_finifile = _configfile;
// read the ini file into memory
_readini();
return null;
}
public String  _putini(String _key,Object _value) throws Exception{
_finimap.Put((Object)(_key),_value);
// Each put rewrites the whole file, so after a successful put the file matches the map.
_saveini();
return "";
}
public String  _putinilist(String _key,List _value) throws Exception{
// stored as JSON text, which the map file keeps and _getinilist reads back after a restart
JSONParser.JSONGenerator _json = new JSONParser.JSONGenerator();
_json.Initialize2(_value);
_finimap.Put((Object)(_key),(Object)(_json.ToString()));
_saveini();
return "";
}
public String  _readini() throws Exception{
_finimap.Initialize();
if (File.Exists(File.getDirApp(),_finifile)) { 
// ReadMap replaces the map created above, so the loaded entries are its only contents.
_finimap = File.ReadMap(File.getDirApp(),_finifile);
 }else {
// Writing the empty map creates the file, so the next start takes the read branch.
File.WriteMap(File.getDirApp(),_finifile,_finimap);
 };
return "";
}
public String  _saveini() throws Exception{
File.WriteMap(File.getDirApp(),_finifile,_finimap);
return "";
}
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		// Records the sender and reports every sub as not handled here.
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}

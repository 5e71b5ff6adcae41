package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

public class mdexternalcall extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static java.util.HashMap<String, java.lang.reflect.Method> htSubs;
	private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.mdexternalcall", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.mdexternalcall.class).invoke(this, new Object[] {null});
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
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;

public String _addfield(String _fieldstring,String _fieldtype,String _fieldvalue) throws Exception{
return "";
}
public String _ahandle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _request,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _response) throws Exception{
String _papikey = "";
String _pjson = "";
String _param = "";
Object _params = null;
Object _o1 = null;
String _psid = "";
String _action = "";
String _ret = "";
String _out = "";
anywheresoftware.b4a.objects.collections.Map _m = null;
anywheresoftware.b4a.objects.collections.List _list = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _generator = null;
_readobject(_request.getInputStream());
anywheresoftware.b4a.keywords.Common.LogImpl("716449549",BA.ObjectToString(_request),0);
try {
_ret = "";
_action = _request.GetParameter("TheAction");
_param = _request.GetParameter("Params");
// Dispatch on the requested action name
switch (BA.switchObjectToInt(_action,"GetRules","GetPremiumQuote","Ping","UploadAgentSignature","UploadClientSignature","UploadDueDiligence","ActivatePolicies")) {
case 0: {
_fgetrules(_param,_response);
 break; }
case 1: {
_fgetpremiumquote(_param,_response);
 break; }
case 2: {
_response.Write("Pong");
 break; }
case 3: {
_fuploadagentsignature(_param,_response);
 break; }
case 4: {
_fuploadclientsignature(_param,_response);
 break; }
case 5: {
_fuploadduediligence(_param,_response);
 break; }
case 6: {
_factivatepolicy(_param,_response);
 break; }
default: {
_m = new anywheresoftware.b4a.objects.collections.Map();
_list = new anywheresoftware.b4a.objects.collections.List();
_m.Initialize();
_m.Put((Object)("Result"),(Object)("Function Not Available"));
_m.Put((Object)("ResultCode"),(Object)("501"));
_list.Initialize();
_list.Add((Object)(_m.getObject()));
_generator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_generator.Initialize2(_list);
_out = "";
_out = _generator.ToPrettyString((int) (2));
_response.Write(_out);
 break; }
}
;
 } 
       catch (Exception e97) {
			ba.setLastException(e97);
_m = new anywheresoftware.b4a.objects.collections.Map();
_list = new anywheresoftware.b4a.objects.collections.List();
_m.Initialize();
_m.Put((Object)("Result"),(Object)("Internal Server Error"));
_m.Put((Object)("ResultCode"),(Object)("999"));
_list.Initialize();
_list.Add((Object)(_m.getObject()));
_generator = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_generator.Initialize2(_list);
_out = "";
_out = _generator.ToPrettyString((int) (2));
_response.Write(_out);
 } 
       return "";
}
}

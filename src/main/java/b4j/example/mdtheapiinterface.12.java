package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
	public String _guidg = "";
	public main _main = null;
	public functions _functions = null;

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
}

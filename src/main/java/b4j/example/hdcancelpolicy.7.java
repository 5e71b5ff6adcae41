package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.keywords.Common;

public class hdcancelpolicy extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    
	public anywheresoftware.b4a.keywords.Common __c = null;

/**
 * Writes a 400 reply by echoing the caller's request map back with reply_cd and reply_str added.
 * The map is changed in place, so the caller sees both keys afterwards.
 */
public String  _returnerror(anywheresoftware.b4a.objects.collections.Map _request,String _body,String _error,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
// The code goes out as the string "400", so the JSON holds a quoted value, not a number.
_request.Put((Object)("reply_cd"),(Object)(("400")));
_request.Put((Object)("reply_str"),(Object)(_error));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_request.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_request);
// Reassigning _body only changes the local copy; the caller's string stays as it was.
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
/**
 * Unlike the 400 replies, this builds a fresh map, so nothing from _request is echoed in the
 * output.
 */
public String  _returnloginerror(String _request,String _body,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.Map _parent = null;
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_parent = new anywheresoftware.b4a.objects.collections.Map();
_parent.Initialize();
_parent.Put((Object)("reply_str"),(Object)("Login Failed, User login details do not Agree"));
_parent.Put((Object)("reply_cd"),(Object)(("307")));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_parent.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_parent);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
public String  _returnparamerterformaterror(anywheresoftware.b4a.objects.collections.Map _request,String _body,String _parameter,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_request.Put((Object)("reply_cd"),(Object)(("400")));
// The parameter name is placed into the message, so "id" gives "Parameter id format is
// incorrect!".
_request.Put((Object)("reply_str"),(Object)("Parameter "+_parameter+" format is incorrect!"));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_request.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_request);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
public String  _returnparamertermissingerror(anywheresoftware.b4a.objects.collections.Map _request,String _body,String _parameter,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
anywheresoftware.b4a.objects.collections.List _parent1 = null;
anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator _jsong = null;
_request.Put((Object)("reply_cd"),(Object)(("400")));
_request.Put((Object)("reply_str"),(Object)("Parameter "+_parameter+" is missing!"));
_parent1 = new anywheresoftware.b4a.objects.collections.List();
_parent1.Initialize();
_parent1.Add((Object)(_request.getObject()));
_jsong = new anywheresoftware.b4j.objects.collections.JSONParser.JSONGenerator();
_jsong.Initialize(_request);
_body = _jsong.ToPrettyString((int) (2));
_resp.Write(_body);
return "";
}
/**
 * Returns a new map and leaves the input unchanged. An empty input gives an empty, initialized
 * map.
 */
public anywheresoftware.b4a.objects.collections.Map  _trimmapofnulls(anywheresoftware.b4a.objects.collections.Map _tartsoap) throws Exception{
int _i = 0;
anywheresoftware.b4a.objects.collections.Map _tartsoap2 = null;
_tartsoap2 = new anywheresoftware.b4a.objects.collections.Map();
_tartsoap2.Initialize();
{
final int step3 = 1;
final int limit3 = (int) (_tartsoap.getSize()-1);
for (_i = (int) (0); (step3 > 0 && _i <= limit3) || (step3 < 0 && _i >= limit3); _i = ((int)(0 + _i + step3))) {
// A failure on one entry is logged with its key and skipped, so the rest is still copied. Only the
// exact lowercase text "null" is dropped.
try {
// keep only entries whose value is neither null nor the text "null"
if (_tartsoap.GetValueAt(_i) != null && !_tartsoap.GetValueAt(_i).equals("null")) {
_tartsoap2.Put(_tartsoap.GetKeyAt(_i),_tartsoap.GetValueAt(_i));
 };
 } 
       catch (Exception e) {
			ba.setLastException(e);Common.LogImpl("712648460","Key that fails id " + BA.ObjectToString(_tartsoap.GetKeyAt(_i)),0);
 };
 }
};
return _tartsoap2;
}
/**
 * The sender is recorded, then SubNotFound is always returned, so no sub is found by name here.
 */
@Override
public Object callSub(String sub, Object sender, Object[] args) throws Exception {
BA.senderHolder.set(sender);
return BA.SubDelegator.SubNotFound;
}
}

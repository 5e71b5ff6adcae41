package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;

import java.lang.reflect.Method;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.util.HashMap;

/**
 * One HTTP job: posts a text body with the JDK's HTTP client and, when the answer is in, raises
 * jobdone on its target with itself as the parameter.
 */
public class httpjob extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;
    private static final HttpClient _client = HttpClient.newBuilder().followRedirects(HttpClient.Redirect.NORMAL).build();

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.httpjob", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", httpjob.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public httpjob() {
    }

    public String _jobname = "";
    /** True when the server answered with a 2xx status. */
    public boolean _success = false;
    public Object _target = null;
    private BA _targetba = null;
    private String _response = "";

public String _class_globals() throws Exception{
_jobname = "";
_success = false;
return "";
}
/**
 * _ba is the target's BA: jobdone is raised through it, on _target.
 */
public String  _initialize(BA _ba,String _name,Object _targetmodule) throws Exception{
innerInitialize(_ba);
_jobname = _name;
_target = _targetmodule;
_targetba = _ba;
return "";
}
/**
 * Posts _text (UTF-8, as application/x-www-form-urlencoded) to _link and returns at once. When the
 * answer is in, or the post failed, _success and the response text are set and jobdone is raised.
 */
public String  _poststring(String _link,String _text) throws Exception{
HttpRequest _request = HttpRequest.newBuilder(URI.create(_link))
        .header("Content-Type","application/x-www-form-urlencoded")
        .POST(HttpRequest.BodyPublishers.ofString(_text)).build();
_client.sendAsync(_request,HttpResponse.BodyHandlers.ofString()).whenComplete((_resp, _err) -> {
if (_err != null) { 
_success = false;
Common.LogImpl("79003002","httpjob "+_link+": "+BA.ObjectToString(_err),0);
 }else {
_response = _resp.body();
_success = _resp.statusCode() / 100 == 2;
if (!_success) Common.LogImpl("79003003","httpjob "+_link+": HTTP "+_resp.statusCode(),0);
 };
try {
_targetba.raiseEvent(this,"jobdone",new Object[] {this});
 } 
       catch (Exception e) {
Common.LogImpl("79003001","jobdone: "+BA.ObjectToString(e),0);
 }
});
return "";
}
/**
 * The response body as text ("" before the answer or after a failure).
 */
public String  _getstring() throws Exception{
return _response;
}
/**
 * Lets go of the response.
 */
public String  _release() throws Exception{
_response = "";
return "";
}
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}

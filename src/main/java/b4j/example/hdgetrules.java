/*
 * Handles a GetRules request by reading the raw body, decoding it as UTF-8 and passing it with the
 * response to a new mdexternalcall, which writes the answer. innerInitialize gives each instance
 * its own StandardBA, fills the static sub table htSubs once for the class, then runs the globals
 * hook.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4j.object.JServlet;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * Handler class registered at /ws_finapi/GetRules.json.
 */
public class hdgetrules extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.hdgetrules", this);
            // The reflective scan runs only while htSubs is still null; later instances reuse the
            // stored table.
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
            
        }
        // In shell mode the globals hook is invoked by reflection, otherwise raised as an event.
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", hdgetrules.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public Common __c = null;
    public dateutils _dateutils = null;
    public main _main = null;
    public dbutils _dbutils = null;
    public functions _functions = null;
    public httputils2service _httputils2service = null;

    public String _class_globals() throws Exception{
return "";
}
/**
 * The body is a JSON array such as [{"auth":"<Base64 of userid:pwd>"}]; mdexternalcall._fgetrules
 * answers it.
 */
public String  _handle(JServlet.ServletRequestWrapper _req,JServlet.ServletResponseWrapper _resp) throws Exception{
byte[] _body = null;
mdexternalcall _ext = null;
// The whole body is read into memory first; an empty body gives an empty string.
_body = Common.Bit.InputStreamToBytes(_req.getInputStream().getObject());
_ext = new mdexternalcall();
_ext._initialize(ba);
_ext._fgetrules(Common.BytesToString(_body,(int) (0),_body.length,"UTF8"),_resp);
return "";
}
/**
 * Sets up the BA and the shared sub table before any request is handled.
 */
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		// Records the sender, then always reports SubNotFound, so no sub is resolved by name here.
		return BA.SubDelegator.SubNotFound;
	}
}

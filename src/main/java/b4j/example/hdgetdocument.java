/*
 * Sends a file from the ClientDownloads folder under the application directory as an attachment,
 * in answer to a GET whose f parameter names the file. _class_globals fills the
 * extension-to-content-type map, and _handle looks up each file's extension in it through
 * _getextension. Only txt, png and pdf files are sent; any other existing file gets a 500 reply.
 */
package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

public class hdgetdocument extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;

    private void innerInitialize(BA ba) throws Exception {
        if (this.ba == null) {
            this.ba = new StandardBA("b4j.example", "b4j.example.hdgetdocument", this);
            if (htSubs == null) {
                this.ba.loadHtSubs(getClass());
                htSubs = this.ba.htSubs;
            }
            this.ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(this.ba)) {
            getClass().getMethod("_class_globals", hdgetdocument.class).invoke(this, new Object[]{null});
        } else {
            this.ba.raiseEvent2(null, true, "class_globals", false);
        }
    }

public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
public jstringfunctions _ffs = null;
public b4j.example.dateutils _dateutils = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _class_globals() throws Exception{
_repo = "";
_contenttypes = new anywheresoftware.b4a.objects.collections.Map();
_downloadfolder = "/uploads/";
// Keys are lower-case and lookups match them exactly, so a name ending in .PDF is refused as
// unsupported.
_contenttypes = anywheresoftware.b4a.keywords.Common.createMap(new Object[] {(Object)("txt"),(Object)("text/plain"),(Object)("png"),(Object)("image/png"),(Object)("pdf"),(Object)("application/pdf")});
_ffs = new jstringfunctions();
return "";
}
/**
 * Returns the text after the last dot, e.g. report.v2.pdf gives pdf. A name with no dot, or whose
 * first dot is its first character such as .hidden.txt, gives the string form of Null, which
 * matches no key in the content-type map.
 */
public String  _getextension(String _filename) throws Exception{
String[] _splits = null;
if (_filename.indexOf(".")>0) { 
_splits = anywheresoftware.b4a.keywords.Common.Regex.Split("\\.",_filename);
return _splits[_splits.length-1];
 }else {
return BA.ObjectToString(anywheresoftware.b4a.keywords.Common.Null);
 }
}
public String  _handle(anywheresoftware.b4j.object.JServlet.ServletRequestWrapper _req,anywheresoftware.b4j.object.JServlet.ServletResponseWrapper _resp) throws Exception{
String _fn = "";
String _ext = "";
anywheresoftware.b4a.objects.streams.File.InputStreamWrapper _in = null;
anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper _out = null;
// Any method other than GET is refused before the parameter is even read.
if ((_req.getMethod()).equals("GET") == false) { 
_resp.SendError((int) (500),"method not supported.");
return "";
 };
_fn = _req.GetParameter("f");
// only plain file names inside the download folder are served
if (_fn == null || _fn.contains("..") || _fn.contains("/") || _fn.contains("\\")) {
_resp.SendError((int) (404),"file not found");
return "";
 };
// Existence is checked first, so a missing file gets 404 while an existing file of an unlisted
// type gets 500.
if (anywheresoftware.b4a.keywords.Common.File.Exists(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/ClientDownloads",_fn)) { 
_ext = _getextension(_fn);
if (_contenttypes.ContainsKey((Object)(_ext))) { 
// Headers are set before any bytes are copied, because once the servlet response body has been
// written the headers can no longer change.
_resp.setContentType(BA.ObjectToString(_contenttypes.Get((Object)(_ext))));
_resp.SetHeader("Content-disposition","attachment; filename="+anywheresoftware.b4a.keywords.Common.SmartStringFormatter("",(Object)(_fn)));
_in = new anywheresoftware.b4a.objects.streams.File.InputStreamWrapper();
_in = anywheresoftware.b4a.keywords.Common.File.OpenInput(anywheresoftware.b4a.keywords.Common.File.getDirApp()+"/ClientDownloads",_fn);
_out = new anywheresoftware.b4a.objects.streams.File.OutputStreamWrapper();
_out = _resp.getOutputStream();
// Copies the file from disk straight into the response stream, without first loading the whole
// file into memory.
anywheresoftware.b4a.keywords.Common.File.Copy2((java.io.InputStream)(_in.getObject()),(java.io.OutputStream)(_out.getObject()));
 }else {
_resp.SendError((int) (500),"unsupported content type");
 };
 }else {
_resp.SendError((int) (404),"file not found");
 };
return "";
}
public String  _initialize(anywheresoftware.b4a.BA ba) throws Exception{
innerInitialize(ba);
return "";
}

    @Override
    public Object callSub(String s, Object o, Object[] os) throws Exception {
        BA.senderHolder.set(o);
        return BA.SubDelegator.SubNotFound;
    }
}

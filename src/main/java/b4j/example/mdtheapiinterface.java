package b4j.example;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.keywords.Bit;
import anywheresoftware.b4a.keywords.Common;
import anywheresoftware.b4a.objects.StringUtils;
import anywheresoftware.b4j.object.JavaObject;

import java.lang.reflect.Method;
import java.util.HashMap;

public class mdtheapiinterface extends B4AClass.ImplB4AClass implements BA.SubDelegator{
    public static HashMap<String, Method> htSubs;
    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.mdtheapiinterface", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba)) 
			   this.getClass().getMethod("_class_globals", b4j.example.mdtheapiinterface.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

 public anywheresoftware.b4a.keywords.Common __c = null;
public String _repo = "";
public String _downloadfolder = "";
public anywheresoftware.b4a.objects.collections.Map _contenttypes = null;
public b4j.example.jstringfunctions _ffs = null;
public anywheresoftware.b4a.objects.collections.Map _therepdetails = null;
public String _cspoliciessalestable = "";
public String _cspolicymemberstable = "";
public String _cssubpoliciestable = "";
public String _type_string = "";
public String _type_integer = "";
public String _type_float = "";
public String _type_date = "";
public String _type_double = "";
public String _type_binary = "";
public String _idnumberg = "";
public String _guidg = "";
public b4j.example.dateutils _dateutils = null;
public b4j.example.main _main = null;
public b4j.example.dbutils _dbutils = null;
public b4j.example.functions _functions = null;
public b4j.example.httputils2service _httputils2service = null;
public String  _addfield(String _ftype,String _fname,String _fvalue) throws Exception{
return "";
}
public String  _base64decode(String _smallbase64str) throws Exception{
String _base64characterset = "ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/";
String _sbase64coded = "";
JavaObject _jo1 = (JavaObject) AbsObjectWrapper.ConvertToWrapper(new JavaObject(), _smallbase64str);
// drop every character outside the Base64 alphabet
String _s = BA.ObjectToString(_jo1.RunMethod("replaceAll", new Object[]{"[^ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/=]", ""}));
// trailing '=' padding is replaced by 'A' (value 0) and cut off again at the end
String _padding;
// The input must keep at least two Base64 characters after filtering, since charAt(length - 2) is
// read here and throws on shorter strings.
if (_s.charAt(_s.length() - 1) == BA.ObjectToChar("=")) {
if (_s.charAt(_s.length() - 2) == BA.ObjectToChar("=")) {
_padding = "AA";
} else {
_padding = "A";
}
} else {
_padding = "";
}
String _padded = _s.substring(0, _s.length() - _padding.length()) + _padding;
int _last = _padded.length() - 1;
// The step of 4 means any trailing group shorter than four characters throws inside the try, and
// that group is skipped.
for (int _pos = 0; _pos <= _last; _pos += 4) {
try {
// Four 6-bit values pack into 24 bits, e.g. "TWFu": 19<<18 + 22<<12 + 5<<6 + 46 = 5071214 =
// 0x4D616E.
int _sextets = Bit.ShiftLeft(_base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos)))), 18)
+ Bit.ShiftLeft(_base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos + 1)))), 12)
+ Bit.ShiftLeft(_base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos + 2)))), 6)
+ _base64characterset.indexOf(BA.ObjectToString(Character.valueOf(_padded.charAt(_pos + 3))));
// Each byte becomes one char (0-255), so multi-byte UTF-8 sequences are not joined back into
// single characters.
String _b1 = BA.ObjectToString(Common.Chr(Bit.And(Bit.ShiftRight(_sextets, 16), 255)));
String _b2 = BA.ObjectToString(Common.Chr(Bit.And(Bit.ShiftRight(_sextets, 8), 255)));
String _b3 = BA.ObjectToString(Common.Chr(Bit.And(_sextets, 255)));
_sbase64coded = _sbase64coded + _b1 + _b2 + _b3;
} catch (Exception e) {
// A failed group is logged with its position and decoding carries on, so the output can silently
// lack bytes.
ba.setLastException(e);
Common.LogImpl("720316187", "Position: " + BA.NumberToString(_pos), 0);
}
}
// Each padding 'A' produced one extra zero byte, so one byte is dropped per '='.
return _sbase64coded.substring(0, _sbase64coded.length() - _padding.length());
}
public String  _base64encode(String _bytes) throws Exception{
byte[] _b = null;
_b = _bytes.getBytes("UTF8");
StringUtils _su = new StringUtils();
return _su.EncodeBase64(_b);
}
}

package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;

import java.lang.reflect.Method;
import java.util.HashMap;

/**
 * VB-style string helpers (Mid, Len, Left). The helpers do not need _initialize, so a bare
 * new jstringfunctions() can call them.
 */
public class jstringfunctions extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.jstringfunctions", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", jstringfunctions.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public jstringfunctions() {
    }

public String _class_globals() throws Exception{
return "";
}
/**
 * Optional: the helpers work without it.
 */
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Like VB's Mid: _length characters from the 1-based position _start. The range is clamped to the
 * text, so a start past the end or a negative length gives "".
 */
public static String  _mid(String _text,int _start,int _length) throws Exception{
int _from = Math.min(Math.max(_start - 1, 0), _text.length());
int _to = Math.min(_text.length(), _from + Math.max(_length, 0));
return _text.substring(_from,_to);
}
/**
 * The number of characters of the text.
 */
public static long  _len(String _text) throws Exception{
return _text.length();
}
/**
 * The first _count characters, or the whole text when it is shorter.
 */
public static String  _left(String _text,long _count) throws Exception{
return _text.substring(0,(int) Math.min(_text.length(), Math.max(_count, 0)));
}
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}

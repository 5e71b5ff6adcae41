package b4j.example;

import anywheresoftware.b4a.B4AClass;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.StandardBA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;

import java.io.StringReader;
import java.lang.reflect.Method;
import java.util.HashMap;
import javax.xml.parsers.DocumentBuilderFactory;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.xml.sax.InputSource;

/**
 * Turns an XML document into nested maps with the JDK's XML parser: an element with child elements
 * becomes a Map.MyMap of its children, a child element that repeats becomes a java.util.List, and an
 * element without child elements becomes its text. Attributes are left out; names are kept as written
 * (prefix included).
 */
public class xml2map extends B4AClass.ImplB4AClass implements BA.SubDelegator {
    public static HashMap<String, Method> htSubs;

    private void innerInitialize(BA _ba) throws Exception {
        if (ba == null) {
            ba = new StandardBA("b4j.example", "b4j.example.xml2map", this);
            if (htSubs == null) {
                ba.loadHtSubs(this.getClass());
                htSubs = ba.htSubs;
            }
            ba.htSubs = htSubs;
        }
        if (BA.isShellModeRuntimeCheck(ba))
			this.getClass().getMethod("_class_globals", xml2map.class).invoke(this, new Object[] {null});
        else
            ba.raiseEvent2(null, true, "class_globals", false);
    }

    public xml2map() {
    }

public String _class_globals() throws Exception{
return "";
}
public String  _initialize(BA ba) throws Exception{
innerInitialize(ba);
return "";
}
/**
 * Parses _xml and returns a map with one key, the root element's name. Its value is always a
 * Map.MyMap of the root's children (empty for an empty root, e.g. a NewDataSet without Table rows).
 * Throws on text that is not XML.
 */
public Map  _parse(String _xml) throws Exception{
DocumentBuilderFactory _dbf = DocumentBuilderFactory.newInstance();
_dbf.setFeature("http://xml.org/sax/features/external-general-entities", false);
_dbf.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
_dbf.setFeature("http://apache.org/xml/features/nonvalidating/load-external-dtd", false);
_dbf.setXIncludeAware(false);
Element _rootelement = _dbf.newDocumentBuilder().parse(new InputSource(new StringReader(_xml))).getDocumentElement();
Map _root = new Map();
_root.Initialize();
_root.Put((Object)(_rootelement.getNodeName()),(Object)(_children(_rootelement).getObject()));
return _root;
}
/**
 * The values under _key in _parent as a list: empty when the key is missing, the single value
 * wrapped when it occurs once, the elements when it repeats.
 */
public List  _getelements(Map _parent,String _key) throws Exception{
List _result = new List();
_result.Initialize();
Object _value = _parent.Get((Object)(_key));
if (_value instanceof java.util.List) { 
for (Object _item : (java.util.List<?>) _value) _result.Add(_item);
 }else if (_value != null) { 
_result.Add(_value);
 };
return _result;
}
/**
 * The child elements of _element as a map; a name seen again turns its value into a java.util.List.
 */
@SuppressWarnings("unchecked")
private Map  _children(Element _element) throws Exception{
Map _m = new Map();
_m.Initialize();
for (Node _n = _element.getFirstChild(); _n != null; _n = _n.getNextSibling()) {
if (_n.getNodeType() != Node.ELEMENT_NODE) continue;
Element _child = (Element) _n;
Object _value = _haschildelements(_child) ? _children(_child).getObject() : _child.getTextContent();
Object _old = _m.Get((Object)(_child.getNodeName()));
if (_old == null) { 
_m.Put((Object)(_child.getNodeName()),_value);
 }else if (_old instanceof java.util.ArrayList) { 
((java.util.List<Object>) _old).add(_value);
 }else { 
java.util.List<Object> _l = new java.util.ArrayList<>();
_l.add(_old);
_l.add(_value);
_m.Put((Object)(_child.getNodeName()),_l);
 };
}
return _m;
}
private static boolean _haschildelements(Element _element) {
for (Node _n = _element.getFirstChild(); _n != null; _n = _n.getNextSibling()) if (_n.getNodeType() == Node.ELEMENT_NODE) return true;
return false;
}
    @Override
	public Object callSub(String sub, Object sender, Object[] args) throws Exception {
		BA.senderHolder.set(sender);
		return BA.SubDelegator.SubNotFound;
	}
}

// Stand-in for the B4J runtime library: JSON text <-> Map.MyMap / java.util.List, keeping key order (org.json tokenizer).
package anywheresoftware.b4j.objects.collections;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.math.BigDecimal;
import java.math.BigInteger;
import java.util.ArrayList;
import java.util.Collection;
import org.json.JSONObject;
import org.json.JSONTokener;

public class JSONParser {
	private String text;

	public void Initialize(String text) {
		this.text = text;
	}

	public Map NextObject() {
		Map m = new Map();
		m.setObject((Map.MyMap) parse('{'));
		return m;
	}

	public List NextArray() {
		List l = new List();
		l.setObject((java.util.List<Object>) parse('['));
		return l;
	}

	private Object parse(char open) {
		JSONTokener t = new JSONTokener(text);
		if (t.nextClean() != open)
			throw t.syntaxError("JSON text must start with '" + open + "'");
		t.back();
		return value(t);
	}

	/** Objects become Map.MyMap (in document order), arrays ArrayList, numbers Integer/Long/Double. */
	private static Object value(JSONTokener t) {
		char c = t.nextClean();
		if (c == '{') {
			Map.MyMap m = new Map.MyMap();
			if (t.nextClean() == '}')
				return m;
			t.back();
			while (true) {
				String key = String.valueOf(value(t));
				if (t.nextClean() != ':')
					throw t.syntaxError("Expected ':'");
				m.put(key, value(t));
				c = t.nextClean();
				if (c == '}')
					return m;
				if (c != ',')
					throw t.syntaxError("Expected ',' or '}'");
			}
		}
		if (c == '[') {
			ArrayList<Object> l = new ArrayList<>();
			if (t.nextClean() == ']')
				return l;
			t.back();
			while (true) {
				l.add(value(t));
				c = t.nextClean();
				if (c == ']')
					return l;
				if (c != ',')
					throw t.syntaxError("Expected ',' or ']'");
			}
		}
		t.back();
		Object v = t.nextValue();
		if (v == JSONObject.NULL)
			return null;
		if (v instanceof BigDecimal || v instanceof BigInteger || v instanceof Float)
			return ((Number) v).doubleValue();
		return v;
	}

	public static class JSONGenerator {
		private Object root;

		public void Initialize(Map map) {
			root = map.getObject();
		}

		public void Initialize2(List list) {
			root = list.getObject();
		}

		public String ToString() {
			StringBuilder sb = new StringBuilder();
			write(sb, root, -1, 0);
			return sb.toString();
		}

		public String ToPrettyString(int indent) {
			StringBuilder sb = new StringBuilder();
			write(sb, root, indent, 0);
			return sb.toString();
		}

		/** indent < 0: compact. */
		private static void write(StringBuilder sb, Object v, int indent, int level) {
			if (v instanceof java.util.Map || v instanceof Collection) {
				boolean isMap = v instanceof java.util.Map;
				Collection<?> items = isMap ? ((java.util.Map<?, ?>) v).entrySet() : (Collection<?>) v;
				sb.append(isMap ? '{' : '[');
				boolean first = true;
				for (Object item : items) {
					if (!first)
						sb.append(',');
					first = false;
					newline(sb, indent, level + 1);
					if (isMap) {
						java.util.Map.Entry<?, ?> e = (java.util.Map.Entry<?, ?>) item;
						sb.append(JSONObject.quote(String.valueOf(e.getKey()))).append(indent < 0 ? ":" : ": ");
						item = e.getValue();
					}
					write(sb, item, indent, level + 1);
				}
				if (!first)
					newline(sb, indent, level);
				sb.append(isMap ? '}' : ']');
			} else if (v == null || v instanceof Boolean)
				sb.append(v);
			else if (v instanceof Number)
				sb.append(JSONObject.numberToString((Number) v));
			else
				sb.append(JSONObject.quote(v.toString()));
		}

		private static void newline(StringBuilder sb, int indent, int level) {
			if (indent >= 0)
				sb.append('\n').append(" ".repeat(indent * level));
		}
	}
}

// Stand-in for the B4J runtime library: the keywords (all static) used by the generated code.
package anywheresoftware.b4a.keywords;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.collections.Map;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.concurrent.ThreadLocalRandom;

public class Common {
	public static final boolean True = true;
	public static final boolean False = false;
	public static final String CRLF = "\n";
	public static final Object Null = null;
	public static final anywheresoftware.b4a.objects.streams.File File = new anywheresoftware.b4a.objects.streams.File();
	public static final Bit Bit = new Bit();
	public static final Regex Regex = new Regex();

	public static class ResumableSubWrapper extends AbsObjectWrapper<BA.ResumableSub> {
	}

	public static void LogImpl(String id, String msg, int color) {
		System.out.println(msg);
	}

	public static void LogDebug(String msg) {
		System.out.println(msg);
	}

	public static Exception LastException(BA ba) {
		return ba.getLastException();
	}

	public static List ArrayToList(Object[] values) {
		List l = new List();
		l.setObject(new ArrayList<>(Arrays.asList(values)));
		return l;
	}

	public static Map createMap(Object[] keysAndValues) {
		Map m = new Map();
		m.Initialize();
		for (int i = 0; i + 1 < keysAndValues.length; i += 2)
			m.Put(keysAndValues[i], keysAndValues[i + 1]);
		return m;
	}

	/** "UTF8" is taken as UTF-8. */
	public static Charset charset(String name) {
		return Charset.forName(name.equalsIgnoreCase("UTF8") ? "UTF-8" : name);
	}

	public static String BytesToString(byte[] data, int start, int length, String charset) {
		return new String(data, start, length, charset(charset));
	}

	public static int Asc(char c) {
		return c;
	}

	public static char Chr(int code) {
		return (char) code;
	}

	public static boolean Not(boolean b) {
		return !b;
	}

	/** A random int from min (inclusive) to max (exclusive). */
	public static int Rnd(int min, int max) {
		return ThreadLocalRandom.current().nextInt(min, max);
	}

	public static double Round2(double d, int places) {
		if (Double.isNaN(d) || Double.isInfinite(d))
			return d;
		return BigDecimal.valueOf(d).setScale(places, RoundingMode.HALF_UP).doubleValue();
	}

	/** Format "" gives the value as text (numbers as NumberToString); "xml" also escapes it for XML. */
	public static String SmartStringFormatter(String format, Object value) {
		String s;
		if (value instanceof Double || value instanceof Float)
			s = BA.NumberToString(((Number) value).doubleValue());
		else
			s = BA.ObjectToString(value);
		if (format.equalsIgnoreCase("xml"))
			s = s.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
		return s;
	}

	/** Blocks the calling thread and runs the queued events (timer ticks, resumed subs) on it. */
	public static void StartMessageLoop(BA ba) {
		BA.runLoop();
	}

	public static void ExitApplication() {
		System.exit(0);
	}

	/** Records rs as waiting for event from sender; it is resumed on the message loop when the event comes. */
	public static void WaitFor(String event, BA ba, BA.ResumableSub rs, Object sender) {
		if (sender instanceof ResumableSubWrapper)
			sender = ((ResumableSubWrapper) sender).getObject();
		BA.waitFor(event, ba, rs, sender);
	}

	/** Ends rs with value: raises "complete" for whoever waits on it. */
	public static void ReturnFromResumableSub(BA.ResumableSub rs, Object value) {
		BA.fire(rs, "complete", new Object[] { value });
	}
}

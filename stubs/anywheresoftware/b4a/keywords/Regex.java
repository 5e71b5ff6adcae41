// Stand-in for the B4J runtime library: regular expressions over java.util.regex.
package anywheresoftware.b4a.keywords;

import java.util.regex.Pattern;

public class Regex {
	public static MatcherWrapper Matcher(String pattern, String text) {
		return Matcher2(pattern, 0, text);
	}

	public static MatcherWrapper Matcher2(String pattern, int flags, String text) {
		MatcherWrapper w = new MatcherWrapper();
		w.m = Pattern.compile(pattern, flags).matcher(text);
		return w;
	}

	public static String[] Split(String pattern, String text) {
		return Pattern.compile(pattern).split(text);
	}

	public static class MatcherWrapper {
		private java.util.regex.Matcher m;

		public boolean Find() {
			return m.find();
		}

		public String Group(int index) {
			return m.group(index);
		}

		public int getGroupCount() {
			return m.groupCount();
		}
	}
}

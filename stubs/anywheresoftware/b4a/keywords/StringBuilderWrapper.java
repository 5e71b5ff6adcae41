// Stand-in for the B4J runtime library: a string builder.
package anywheresoftware.b4a.keywords;

public class StringBuilderWrapper {
	private StringBuilder sb;

	public void Initialize() {
		sb = new StringBuilder();
	}

	public StringBuilderWrapper Append(String s) {
		sb.append(s);
		return this;
	}

	public int getLength() {
		return sb.length();
	}

	public String ToString() {
		return sb.toString();
	}
}

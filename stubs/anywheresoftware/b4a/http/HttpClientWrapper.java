// Stand-in for the B4J runtime library: only the HTTP response type that the project names.
package anywheresoftware.b4a.http;

import anywheresoftware.b4a.keywords.Common;

public class HttpClientWrapper {
	public static class HttpResponeWrapper {
		private byte[] body = new byte[0];

		public String GetString(String charset) {
			return new String(body, Common.charset(charset));
		}
	}
}

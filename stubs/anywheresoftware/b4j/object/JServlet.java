// Stand-in for the B4J runtime library: request/response wrappers over jakarta.servlet.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.objects.collections.List;
import anywheresoftware.b4a.objects.streams.File;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.io.PrintWriter;
import java.util.ArrayList;
import java.util.Collections;

public class JServlet {
	private static String utf8(String s) {
		return s == null ? null : s.replaceAll("(?i)UTF8", "UTF-8");
	}

	public static class ServletRequestWrapper {
		private final HttpServletRequest req;

		public ServletRequestWrapper(HttpServletRequest req) {
			this.req = req;
		}

		/** The header's values; empty when the header is absent. */
		public List GetHeaders(String name) {
			List l = new List();
			l.setObject(new ArrayList<>(Collections.list(req.getHeaders(name))));
			return l;
		}

		/**
		 * A missing parameter gives null in this stub, unlike B4J, which gives an empty string.
		 */
		public String GetParameter(String name) {
			return req.getParameter(name);
		}

		public File.InputStreamWrapper getInputStream() throws IOException {
			File.InputStreamWrapper w = new File.InputStreamWrapper();
			w.setObject(req.getInputStream());
			return w;
		}

		public String getMethod() {
			return req.getMethod();
		}
	}

	public static class ServletResponseWrapper {
		private final HttpServletResponse resp;
		private PrintWriter writer;

		public ServletResponseWrapper(HttpServletResponse resp) {
			this.resp = resp;
		}

		/** Appends text; UTF-8 unless the content type names another charset. */
		public void Write(String text) throws IOException {
			if (writer == null) {
				String ct = resp.getContentType();
				if (ct == null || !ct.toLowerCase().contains("charset"))
					resp.setCharacterEncoding("UTF-8");
				writer = resp.getWriter();
			}
			writer.write(text);
		}

		public void setContentType(String type) {
			resp.setContentType(utf8(type));
		}

		public void setCharacterEncoding(String charset) {
			resp.setCharacterEncoding(utf8(charset));
		}

		public void SendError(int code, String message) throws IOException {
			resp.sendError(code, message);
		}

		public void SetHeader(String name, String value) {
			resp.setHeader(name, value);
		}

		public File.OutputStreamWrapper getOutputStream() throws IOException {
			File.OutputStreamWrapper w = new File.OutputStreamWrapper();
			w.setObject(resp.getOutputStream());
			return w;
		}
	}
}

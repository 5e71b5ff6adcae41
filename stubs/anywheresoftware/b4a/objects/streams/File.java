// Stand-in for the B4J runtime library: files, folders and stream wrappers (all members static).
package anywheresoftware.b4a.objects.streams;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.objects.collections.Map;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;

public class File {
	public static String getDirApp() {
		return System.getProperty("user.dir");
	}

	public static String getDirTemp() {
		return System.getProperty("java.io.tmpdir");
	}

	private static java.io.File f(String dir, String name) {
		return new java.io.File(dir, name);
	}

	public static String Combine(String dir, String name) {
		return f(dir, name).getPath();
	}

	public static boolean Exists(String dir, String name) {
		return f(dir, name).exists();
	}

	public static boolean Delete(String dir, String name) {
		return f(dir, name).delete();
	}

	/** Creates the nested folders; a failure is ignored. */
	public static void MakeDir(String parent, String dir) {
		f(parent, dir).mkdirs();
	}

	public static long Size(String dir, String name) {
		return f(dir, name).length();
	}

	public static InputStreamWrapper OpenInput(String dir, String name) throws IOException {
		InputStreamWrapper w = new InputStreamWrapper();
		w.setObject(new FileInputStream(f(dir, name)));
		return w;
	}

	public static OutputStreamWrapper OpenOutput(String dir, String name, boolean append) throws IOException {
		OutputStreamWrapper w = new OutputStreamWrapper();
		w.setObject(new FileOutputStream(f(dir, name), append));
		return w;
	}

	public static void WriteString(String dir, String name, String text) throws IOException {
		Files.writeString(f(dir, name).toPath(), text, StandardCharsets.UTF_8);
	}

	public static void WriteBytes(String dir, String name, byte[] data) throws IOException {
		Files.write(f(dir, name).toPath(), data);
	}

	/** One key=value line per entry, in the map's order; \ and line breaks are escaped. */
	public static void WriteMap(String dir, String name, Map map) throws IOException {
		ArrayList<String> lines = new ArrayList<>();
		for (java.util.Map.Entry<Object, Object> e : map.getObject().entrySet())
			lines.add(esc(String.valueOf(e.getKey())) + "=" + esc(String.valueOf(e.getValue())));
		Files.write(f(dir, name).toPath(), lines, StandardCharsets.UTF_8);
	}

	/**
	 * A line is split only at its first =, and only # starts a comment line. The B4J ReadMap and
	 * WriteMap use the java.util.Properties format, which also takes : as a separator and ! for
	 * comments, and escapes more characters.
	 */
	public static Map ReadMap(String dir, String name) throws IOException {
		Map m = new Map();
		m.Initialize();
		for (String line : Files.readAllLines(f(dir, name).toPath(), StandardCharsets.UTF_8)) {
			int eq = line.indexOf('=');
			if (eq > 0 && !line.startsWith("#"))
				m.Put(unesc(line.substring(0, eq).trim()), unesc(line.substring(eq + 1)));
		}
		return m;
	}

	private static String esc(String s) {
		return s.replace("\\", "\\\\").replace("\n", "\\n").replace("\r", "\\r");
	}

	private static String unesc(String s) {
		StringBuilder sb = new StringBuilder();
		for (int i = 0; i < s.length(); i++) {
			char c = s.charAt(i);
			char n = i + 1 < s.length() ? s.charAt(i + 1) : 0;
			if (c == '\\' && (n == '\\' || n == 'n' || n == 'r')) {
				sb.append(n == 'n' ? '\n' : n == 'r' ? '\r' : '\\');
				i++;
			} else
				sb.append(c);
		}
		return sb.toString();
	}

	/** Copies everything and closes both streams. */
	public static void Copy2(InputStream in, OutputStream out) throws IOException {
		try (in; out) {
			in.transferTo(out);
		}
	}

	public static class InputStreamWrapper extends AbsObjectWrapper<InputStream> {
		public int ReadBytes(byte[] buffer, int start, int length) throws IOException {
			return getObject().read(buffer, start, length);
		}

		public int BytesAvailable() throws IOException {
			return getObject().available();
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}

	public static class OutputStreamWrapper extends AbsObjectWrapper<OutputStream> {
		public void WriteBytes(byte[] data, int start, int length) throws IOException {
			getObject().write(data, start, length);
		}

		public void Close() throws IOException {
			getObject().close();
		}
	}
}

// Stand-in for the B4J runtime library: the HTTP server (Jetty), one new handler object per request.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.BA;
import jakarta.servlet.http.HttpServlet;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import java.io.IOException;
import java.lang.reflect.InvocationTargetException;
import java.util.LinkedHashMap;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.servlet.DefaultServlet;
import org.eclipse.jetty.servlet.ServletContextHandler;
import org.eclipse.jetty.servlet.ServletHolder;

public class ServerWrapper {
	private BA ba;
	private int port;
	private String staticFolder;
	private final LinkedHashMap<String, String> handlers = new LinkedHashMap<>();

	public void Initialize(BA ba, String eventName) {
		this.ba = ba;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setStaticFilesFolder(String folder) {
		staticFolder = folder;
	}

	/** The class b4j.example.<className in lower case> is looked up at request time. */
	public void AddHandler(String path, String className, boolean singleThreaded) {
		// singleThreaded is ignored here, so every handler runs on Jetty's request threads, unlike
		// B4J, which runs single-threaded handlers on the main thread.
		handlers.put(path, "b4j.example." + className.toLowerCase());
	}

	/** Starts Jetty and returns. */
	public void Start() throws Exception {
		Server server = new Server(port);
		ServletContextHandler ctx = new ServletContextHandler();
		ctx.setContextPath("/");
		for (java.util.Map.Entry<String, String> h : handlers.entrySet())
			ctx.addServlet(new ServletHolder(new Handler(h.getValue())), h.getKey());
		if (staticFolder != null && new java.io.File(staticFolder).isDirectory()) {
			ctx.setResourceBase(staticFolder);
			ServletHolder files = new ServletHolder(new DefaultServlet());
			files.setInitParameter("dirAllowed", "false");
			ctx.addServlet(files, "/");
		}
		server.setHandler(ctx);
		server.start();
	}

	private class Handler extends HttpServlet {
		private final String className;

		Handler(String className) {
			this.className = className;
		}

		@Override
		protected void service(HttpServletRequest req, HttpServletResponse resp) throws IOException {
			Class<?> c;
			try {
				c = Class.forName(className);
			} catch (ClassNotFoundException e) {
				resp.sendError(404, "No handler class " + className);
				return;
			}
			try {
				Object h = c.getDeclaredConstructor().newInstance();
				c.getMethod("_initialize", BA.class).invoke(h, ba);
				c.getMethod("_handle", JServlet.ServletRequestWrapper.class, JServlet.ServletResponseWrapper.class)
						.invoke(h, new JServlet.ServletRequestWrapper(req), new JServlet.ServletResponseWrapper(resp));
			} catch (Exception e) {
				Throwable t = e instanceof InvocationTargetException ? e.getCause() : e;
				t.printStackTrace();
				if (!resp.isCommitted())
					resp.sendError(500, String.valueOf(t));
			}
		}
	}
}

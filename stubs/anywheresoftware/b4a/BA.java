// Stand-in for the B4J runtime library: sub table, event dispatch, message loop and resumable-sub waits.
package anywheresoftware.b4a;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Objects;
import java.util.WeakHashMap;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

public abstract class BA {
	public HashMap<String, Method> htSubs;
	public static final ThreadLocal<Object> senderHolder = new ThreadLocal<>();
	private final Object instance;
	private Exception lastException;

	protected BA(Object instance) {
		this.instance = instance;
	}

	public interface SubDelegator {
		Object SubNotFound = new Object();
		Object callSub(String sub, Object sender, Object[] args) throws Exception;
	}

	public interface IterableList {
		Object Get(int index);
		int getSize();
	}

	public abstract static class ResumableSub {
		public int state;
		public int catchState;
		public abstract void resume(BA ba, Object[] result) throws Exception;
	}

	/** Subs are the methods named _xxx, keyed by xxx in lower case. */
	public void loadHtSubs(Class<?> cls) {
		htSubs = new HashMap<>();
		for (Method m : cls.getDeclaredMethods()) {
			if (m.getName().startsWith("_")) {
				m.setAccessible(true);
				htSubs.put(m.getName().substring(1).toLowerCase(), m);
			}
		}
	}

	public Object raiseEvent(Object sender, String event, Object... params) {
		return raiseEvent2(sender, false, event, false, params);
	}

	/** A waiting resumable sub gets the event first; otherwise the sub named by the event is called, if any. */
	public Object raiseEvent2(Object sender, boolean allowDuringPause, String event, boolean throwIfMissing, Object... params) {
		String name = event.toLowerCase();
		boolean resumed = fire(sender, name, params);
		Method m = htSubs == null ? null : htSubs.get(name);
		if (resumed || m == null)
			return null;
		try {
			senderHolder.set(sender);
			return m.invoke(Modifier.isStatic(m.getModifiers()) ? null : instance, params);
		} catch (InvocationTargetException e) {
			Throwable c = e.getCause();
			throw c instanceof RuntimeException ? (RuntimeException) c : new RuntimeException(c);
		} catch (IllegalAccessException e) {
			throw new RuntimeException(e);
		}
	}

	public void setLastException(Exception e) {
		lastException = e;
	}

	public Exception getLastException() {
		return lastException;
	}

	public static boolean isShellModeRuntimeCheck(BA ba) {
		return false;
	}

	public static void printException(Throwable e, boolean context) {
		e.printStackTrace();
	}

	// ---- the message loop (Common.StartMessageLoop runs it) ----
	private static final BlockingQueue<Runnable> queue = new LinkedBlockingQueue<>();

	public static void post(Runnable r) {
		queue.add(r);
	}

	public static void runLoop() {
		while (true) {
			try {
				queue.take().run();
			} catch (InterruptedException e) {
				return;
			} catch (Throwable t) {
				t.printStackTrace();
			}
		}
	}

	// ---- resumable subs waiting for events ----
	private static final class Waiter {
		final String event; final Object key; final BA ba; final ResumableSub rs;
		Waiter(String event, Object key, BA ba, ResumableSub rs) { this.event = event; this.key = key; this.ba = ba; this.rs = rs; }
	}
	private static final ArrayList<Waiter> waiters = new ArrayList<>();
	/** Events raised by a sender before anybody waited for them: sender -> {event, params}. */
	private static final WeakHashMap<Object, Object[]> early = new WeakHashMap<>();

	private static void resumeLater(BA ba, ResumableSub rs, Object[] params) {
		post(() -> {
			try {
				rs.resume(ba, params);
			} catch (Exception e) {
				e.printStackTrace();
			}
		});
	}

	/** Records rs as waiting for event from key (null key: any sender). */
	public static synchronized void waitFor(String event, BA ba, ResumableSub rs, Object key) {
		event = event.toLowerCase();
		Object[] e = key == null ? null : early.get(key);
		if (e != null && e[0].equals(event)) {
			early.remove(key);
			resumeLater(ba, rs, (Object[]) e[1]);
		} else
			waiters.add(new Waiter(event, key, ba, rs));
	}

	/** Resumes the sub waiting for this event from this sender; true if there was one. */
	public static synchronized boolean fire(Object key, String event, Object[] params) {
		if (key instanceof AbsObjectWrapper && ((AbsObjectWrapper<?>) key).getObject() instanceof ResumableSub)
			key = ((AbsObjectWrapper<?>) key).getObject();
		for (Waiter w : waiters) {
			if (w.event.equals(event) && (w.key == null || w.key == key)) {
				waiters.remove(w);
				resumeLater(w.ba, w.rs, params);
				return true;
			}
		}
		if (key != null)
			early.put(key, new Object[] { event, params });
		return false;
	}

	// ---- conversions used by the generated code ----
	public static String ObjectToString(Object o) {
		return String.valueOf(o);
	}

	public static String NumberToString(long n) {
		return Long.toString(n);
	}

	public static String NumberToString(double d) {
		if (Double.isNaN(d) || Double.isInfinite(d))
			return Double.toString(d);
		if (d == Math.rint(d) && Math.abs(d) < 1e18)
			return Long.toString((long) d);
		return BigDecimal.valueOf(d).stripTrailingZeros().toPlainString();
	}

	public static double ObjectToNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).doubleValue();
		return Double.parseDouble(String.valueOf(o).trim());
	}

	public static long ObjectToLongNumber(Object o) {
		if (o instanceof Number)
			return ((Number) o).longValue();
		String s = String.valueOf(o).trim();
		try {
			return Long.parseLong(s);
		} catch (NumberFormatException e) {
			return (long) Double.parseDouble(s);
		}
	}

	public static char ObjectToChar(Object o) {
		if (o instanceof Character)
			return (Character) o;
		return String.valueOf(o).charAt(0);
	}

	/** Index of the first value equal to test, or -1. */
	public static int switchObjectToInt(Object test, Object... values) {
		for (int i = 0; i < values.length; i++)
			if (Objects.equals(test, values[i]))
				return i;
		return -1;
	}
}

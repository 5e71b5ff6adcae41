// Stand-in for the B4J runtime library: an insertion-ordered map wrapper (safe to share between threads).
package anywheresoftware.b4a.objects.collections;

import anywheresoftware.b4a.AbsObjectWrapper;
import anywheresoftware.b4a.BA;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedHashMap;

public class Map extends AbsObjectWrapper<java.util.Map<Object, Object>> {
	public static class MyMap extends LinkedHashMap<Object, Object> {
	}

	@Override
	public MyMap getObject() {
		return (MyMap) super.getObject();
	}

	/** A java.util.Map that is not a MyMap is copied into one. */
	@Override
	public void setObject(java.util.Map<Object, Object> m) {
		if (m != null && !(m instanceof MyMap)) {
			MyMap copy = new MyMap();
			copy.putAll(m);
			m = copy;
		}
		super.setObject(m);
	}

	public void Initialize() {
		setObject(new MyMap());
	}

	public Object Put(Object key, Object value) {
		MyMap m = getObject();
		// Each call here locks the map while it works. The B4J Map does no locking.
		synchronized (m) {
			return m.put(key, value);
		}
	}

	public Object Get(Object key) {
		MyMap m = getObject();
		synchronized (m) {
			return m.get(key);
		}
	}

	public boolean ContainsKey(Object key) {
		MyMap m = getObject();
		synchronized (m) {
			return m.containsKey(key);
		}
	}

	public Object Remove(Object key) {
		MyMap m = getObject();
		synchronized (m) {
			return m.remove(key);
		}
	}

	public void Clear() {
		MyMap m = getObject();
		synchronized (m) {
			m.clear();
		}
	}

	public int getSize() {
		MyMap m = getObject();
		synchronized (m) {
			return m.size();
		}
	}

	public Object GetKeyAt(int index) {
		MyMap m = getObject();
		synchronized (m) {
			Iterator<Object> it = m.keySet().iterator();
			for (int i = 0; i < index; i++)
				it.next();
			return it.next();
		}
	}

	public Object GetValueAt(int index) {
		MyMap m = getObject();
		synchronized (m) {
			Iterator<Object> it = m.values().iterator();
			for (int i = 0; i < index; i++)
				it.next();
			return it.next();
		}
	}

	/** A snapshot of the values, in insertion order. */
	public List Values() {
		MyMap m = getObject();
		List l = new List();
		synchronized (m) {
			l.setObject(new ArrayList<>(m.values()));
		}
		return l;
	}
}

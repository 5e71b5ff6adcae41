// Stand-in for the B4J runtime library: base of the wrappers around a plain Java object.
package anywheresoftware.b4a;

public abstract class AbsObjectWrapper<T> {
	private Object object;

	@SuppressWarnings("unchecked")
	public T getObject() {
		return (T) object;
	}

	public void setObject(T o) {
		object = o;
	}

	public boolean IsInitialized() {
		return object != null;
	}

	/** Puts o (not a copy) into the wrapper and returns the wrapper. */
	@SuppressWarnings({ "unchecked", "rawtypes" })
	public static <W extends AbsObjectWrapper<?>> W ConvertToWrapper(W wrapper, Object o) {
		((AbsObjectWrapper) wrapper).setObject(o);
		return wrapper;
	}

	/** Two wrappers are equal when they hold the same object. */
	@Override
	public boolean equals(Object o) {
		return o instanceof AbsObjectWrapper && ((AbsObjectWrapper<?>) o).object == object;
	}

	@Override
	public int hashCode() {
		return System.identityHashCode(object);
	}
}

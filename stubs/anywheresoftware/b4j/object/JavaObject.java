// Stand-in for the B4J runtime library: calls a method of the wrapped object by reflection.
package anywheresoftware.b4j.object;

import anywheresoftware.b4a.AbsObjectWrapper;
import java.lang.reflect.Method;

public class JavaObject extends AbsObjectWrapper<Object> {
	/** The first public method with this name and arity whose parameters accept the arguments. */
	public Object RunMethod(String name, Object[] args) throws Exception {
		Object target = getObject();
		if (args == null)
			args = new Object[0];
		for (Method m : target.getClass().getMethods()) {
			if (!m.getName().equals(name) || m.getParameterCount() != args.length)
				continue;
			Class<?>[] types = m.getParameterTypes();
			boolean fits = true;
			for (int i = 0; i < args.length && fits; i++)
				fits = args[i] == null ? !types[i].isPrimitive()
						: types[i].isPrimitive() || types[i].isInstance(args[i]);
			if (fits)
				return m.invoke(target, args);
		}
		throw new NoSuchMethodException(name);
	}
}

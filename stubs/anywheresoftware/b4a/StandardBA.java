// Stand-in for the B4J runtime library: the BA of one module or class instance.
package anywheresoftware.b4a;

public class StandardBA extends BA {
	public StandardBA(String packageName, String className, Object instance) {
		super(instance);
	}
}

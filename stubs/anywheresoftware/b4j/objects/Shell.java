// Stand-in for the B4J runtime library: runs an external program and waits for it to end.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.objects.collections.List;
import java.util.ArrayList;

public class Shell {
	private final ArrayList<String> command = new ArrayList<>();

	public void Initialize(String eventName, String executable, List args) {
		command.clear();
		command.add(executable);
		if (args != null && args.IsInitialized())
			for (int i = 0; i < args.getSize(); i++)
				command.add(String.valueOf(args.Get(i)));
	}

	/** Runs the program in the working folder until it ends; its outcome is ignored. The callers give no time limit (-1). */
	public void RunSynchronous(long timeout) throws Exception {
		new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start().waitFor();
	}
}

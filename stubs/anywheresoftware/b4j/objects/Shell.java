// Stand-in for the B4J runtime library: starts an external program and does not wait for it.
package anywheresoftware.b4j.objects;

import anywheresoftware.b4a.BA;
import anywheresoftware.b4a.objects.collections.List;
import java.io.IOException;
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

	/** Starts the program in the working folder; its outcome is ignored. */
	public void Run(BA ba, long timeout) throws IOException {
		new ProcessBuilder(command).redirectOutput(ProcessBuilder.Redirect.DISCARD)
				.redirectError(ProcessBuilder.Redirect.DISCARD).start();
	}
}

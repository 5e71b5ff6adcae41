// Stand-in for the B4J runtime library: bit operations and reading a whole stream.
package anywheresoftware.b4a.keywords;

import java.io.IOException;
import java.io.InputStream;

public class Bit {
	public static byte[] InputStreamToBytes(InputStream in) throws IOException {
		return in.readAllBytes();
	}

	public static int And(int a, int b) {
		return a & b;
	}

	public static int Or(int a, int b) {
		return a | b;
	}

	public static int ShiftLeft(int a, int n) {
		return a << n;
	}

	public static int ShiftRight(int a, int n) {
		return a >> n;
	}
}

// Stand-in for the B4J runtime library: string to bytes.
package anywheresoftware.b4a.agraham.byteconverter;

import anywheresoftware.b4a.keywords.Common;

public class ByteConverter {
	public byte[] StringToBytes(String s, String charset) {
		return s.getBytes(Common.charset(charset));
	}
}

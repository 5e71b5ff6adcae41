// Stand-in for the B4J runtime library: Base64 through the JDK.
package anywheresoftware.b4a.objects;

import java.util.Base64;

public class StringUtils {
	public String EncodeBase64(byte[] data) {
		return Base64.getEncoder().encodeToString(data);
	}

	/** Line breaks and other non-Base64 characters are skipped. */
	public byte[] DecodeBase64(String text) {
		return Base64.getMimeDecoder().decode(text);
	}
}

package common.codec;

import java.net.URLEncoder;

/**
 * The register code's wire form: every byte URL-encoded, so the code goes into a query as it is.
 */
public final class Encoder {
	/** A single control byte, e.g. 2 and 3 around the register code. */
	public static String marker(int code) {
		return encode(new byte[] { (byte) code });
	}

	public static String encode(byte[] data) {
		try {
			// ISO-8859-1 maps each byte to one char and back
			return URLEncoder.encode(new String(data, "ISO-8859-1"), "ISO-8859-1");
		} catch (java.io.UnsupportedEncodingException e) {
			return "";
		}
	}
}

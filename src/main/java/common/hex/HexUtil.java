package common.hex;

/**
 * Its only use hides the ad server's address from a reader. That string is not decoded here: this
 * always fails, and AdServerClient.serverUrl stays empty.
 */
public final class HexUtil {
	public static byte[] decode(String hex) {
		throw new UnsupportedOperationException("hidden string: not decoded");
	}
}

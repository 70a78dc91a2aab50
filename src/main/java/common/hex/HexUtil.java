package common.hex;

/**
 * Its only use hides the ad server's address from a reader. By the owner's rule that string is
 * not decoded: this always fails, and AdServerClient.serverUrl stays empty.
 */
public final class HexUtil {
	public static byte[] decode(String hex) {
		throw new UnsupportedOperationException("hidden string: not decoded");
	}
}

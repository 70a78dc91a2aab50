package XDR;

/**
 * A message that cannot be encoded or decoded (wrong identifier, bad offset or length).
 */
public class XDRException extends Exception {
	/**
	 * Carries only text; causes are passed in as their toString.
	 */
	public XDRException(String message) {
		super(message);
	}
}

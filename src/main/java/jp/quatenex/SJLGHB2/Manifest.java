/*
 * Holds this package's C2D_MESSAGE permission name as a constant string.
 */
package jp.quatenex.SJLGHB2;

public final class Manifest {
	public static final class permission {
		public static final String C2D_MESSAGE = "jp.quatenex.SJLGHB2.permission.C2D_MESSAGE";
	}
}

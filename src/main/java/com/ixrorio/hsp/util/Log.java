package com.ixrorio.hsp.util;

/**
 * Log of the HSP SDK: every tag is prefixed with "HSP" so the SDK's lines can be told apart.
 */
public final class Log {
	/**
	 * "HSP." + "HSPUiLauncher" logs under the tag "HSP.HSPUiLauncher".
	 */
	private static final String PREFIX = "HSP.";

	private Log() {
	}

	public static void v(String tag, String msg) {
		// String.valueOf writes a null message as "null", since android.util.Log throws on a null
		// one.
		android.util.Log.v(PREFIX + tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg) {
		android.util.Log.d(PREFIX + tag, String.valueOf(msg));
	}

	public static void d(String tag, String msg, Throwable t) {
		android.util.Log.d(PREFIX + tag, String.valueOf(msg), t);
	}

	public static void i(String tag, String msg) {
		android.util.Log.i(PREFIX + tag, String.valueOf(msg));
	}

	public static void i(String tag, String msg, Throwable t) {
		android.util.Log.i(PREFIX + tag, String.valueOf(msg), t);
	}

	public static void w(String tag, String msg) {
		android.util.Log.w(PREFIX + tag, String.valueOf(msg));
	}

	public static void w(String tag, String msg, Throwable t) {
		android.util.Log.w(PREFIX + tag, String.valueOf(msg), t);
	}

	public static void e(String tag, String msg) {
		android.util.Log.e(PREFIX + tag, String.valueOf(msg));
	}

	public static void e(String tag, String msg, Throwable t) {
		android.util.Log.e(PREFIX + tag, String.valueOf(msg), t);
	}
}

package com.ixrorio.hsp.util;

import android.os.Build;

public final class AndroidVersionUtil {
	private AndroidVersionUtil() {
	}

	/**
	 * True from API level 11 (Honeycomb) on.
	 */
	public static boolean isHoneyCombAndAbove() {
		return Build.VERSION.SDK_INT >= Build.VERSION_CODES.HONEYCOMB;
	}
}

package com.ixrorio.hsp.util;

/**
 * The launching server's time of its last answer, sent back with the next request.
 */
public final class TimestampUtil {
	private static final String KEY = "lnc_notice_timestamp";

	private TimestampUtil() {
	}

	/** "" before the first save. */
	public static String loadLncNoticeTimestamp() {
		return PreferenceUtil.getPreferences().getString(KEY, "");
	}

	public static void saveLncNoticeTimestamp(long timestamp) {
		// Stored as a decimal string. commit() writes before it returns.
		PreferenceUtil.getPreferences().edit().putString(KEY, Long.toString(timestamp)).commit();
	}
}

package com.ixrorio.hsp.util;

import java.util.TimeZone;

public final class TimeZoneUtil {
	private TimeZoneUtil() {
	}

	/** The device's offset from UTC now, e.g. "UTC+09:00". */
	public static String getUTCTimeZoneString() {
		// Any daylight saving now in force is included. An offset of -210 minutes gives
		// "UTC-03:30".
		int minutes = TimeZone.getDefault().getOffset(System.currentTimeMillis()) / 60000;
		return String.format("UTC%c%02d:%02d", minutes < 0 ? '-' : '+', Math.abs(minutes) / 60, Math.abs(minutes) % 60);
	}
}

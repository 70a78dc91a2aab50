package com.ixrorio.hsp.util;

import java.util.Locale;

public final class LocaleUtil {
	private LocaleUtil() {
	}

	public static String getLanguage() {
		// The default locale's language code. getCountry gives an empty string when the locale
		// names no country.
		return Locale.getDefault().getLanguage();
	}

	public static String getCountry() {
		return Locale.getDefault().getCountry();
	}
}

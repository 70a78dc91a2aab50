package com.ixrorio.hsp.util;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.util.Map;

public final class StringUtil {
	private StringUtil() {
	}

	public static boolean isEmpty(String str) {
		return str == null || str.length() == 0;
	}

	/** UTF-8 URL encoding; a null value gives "". */
	public static String getUrlEncodedString(String str) {
		if (str == null) {
			return "";
		}
		try {
			return URLEncoder.encode(str, "UTF-8");
		} catch (UnsupportedEncodingException e) {
			// Every JVM must support UTF-8, so this is not reached in practice.
			throw new IllegalStateException(e);
		}
	}

	/** base?name=value&... with each value URL-encoded, in the map's order. */
	public static String makeRequestURLString(String base, Map<String, String> params) {
		StringBuilder url = new StringBuilder(base);
		// A base that already has a query gets '&'. For example, "a?x=1" with {y: "b c"} gives
		// "a?x=1&y=b+c".
		char separator = base.indexOf('?') < 0 ? '?' : '&';
		for (Map.Entry<String, String> param : params.entrySet()) {
			// Only values are encoded, so keys must already be URL-safe. A null value gives
			// "name=".
			url.append(separator).append(param.getKey()).append('=').append(getUrlEncodedString(param.getValue()));
			separator = '&';
		}
		return url.toString();
	}
}

package com.ixrorio.hsp.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.ixrorio.hsp.ui.ResourceUtil;

/**
 * The SDK's own preferences file.
 */
public final class PreferenceUtil {
	private static final String NAME = "hsp_preferences";

	private PreferenceUtil() {
	}

	public static SharedPreferences getPreferences() {
		// MODE_PRIVATE keeps the file readable by this app only. All callers share this one file.
		return ResourceUtil.getContext().getSharedPreferences(NAME, Context.MODE_PRIVATE);
	}
}

package com.ixrorio.hspls.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The saved login record (JSON text) of one login server client, in the preferences file
 * "<prefix>_login".
 */
public class PreferenceUtil {
    private static final String KEY_LOGIN = "login";

    public static String getLoginPreference(Context context, String prefix, int mode) {
        return getPreferences(context, prefix, mode).getString(KEY_LOGIN, null);
    }

    public static void setLoginPreference(Context context, String json, String prefix, int mode) {
        getPreferences(context, prefix, mode).edit().putString(KEY_LOGIN, json).commit();
    }

    private static SharedPreferences getPreferences(Context context, String prefix, int mode) {
        return context.getSharedPreferences(prefix + "_login", mode);
    }
}

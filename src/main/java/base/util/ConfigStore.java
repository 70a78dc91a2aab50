package base.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Named key/value settings of the ad SDK, kept in the SharedPreferences file of that name.
 */
public final class ConfigStore {
    private final SharedPreferences prefs;

    public ConfigStore(Context ctx, String name) {
        // MODE_PRIVATE: only this app reads the file.
        prefs = ctx.getSharedPreferences(name, Context.MODE_PRIVATE);
    }

    public long getLong(String key) {
        // A missing key reads as 0, the same as a stored 0.
        return prefs.getLong(key, 0);
    }

    public void putLong(String key, long value) {
        // commit writes to disk before returning, so every put blocks the calling thread.
        prefs.edit().putLong(key, value).commit();
    }

    public String getString(String key, String def) {
        return prefs.getString(key, def);
    }

    public void putString(String key, String value) {
        prefs.edit().putString(key, value).commit();
    }

    public int getInt(String key, int def) {
        return prefs.getInt(key, def);
    }

    public void putInt(String key, int value) {
        prefs.edit().putInt(key, value).commit();
    }

    public boolean getBoolean(String key, boolean def) {
        return prefs.getBoolean(key, def);
    }

    public void putBoolean(String key, boolean value) {
        prefs.edit().putBoolean(key, value).commit();
    }
}

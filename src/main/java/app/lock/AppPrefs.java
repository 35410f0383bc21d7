/*
 * Wraps one SharedPreferences file with typed getters and putters, so callers read and write
 * settings by key without handling editors. The single-argument constructor binds the app's
 * default preferences file. Each put or remove opens an editor, changes one key and commits it
 * with apply.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

public final class AppPrefs
{
    public final SharedPreferences preferences;

    public AppPrefs(Context context)
    {
        this.preferences = PreferenceManager.getDefaultSharedPreferences(context);
    }

    // Falls back to an int read for values that were stored as int.
    public long getLong(String key, long defaultValue) {
        try {
            return preferences.getLong(key, defaultValue);
        } catch (ClassCastException e) {
            return preferences.getInt(key, (int)defaultValue);
        }
    }

    public String getString(String key, String defaultValue) { return preferences.getString(key, defaultValue); }

    public boolean getBoolean(String key, boolean defaultValue) { return preferences.getBoolean(key, defaultValue); }

    public void remove(String key) {
        // apply updates the in-memory map at once and writes to disk in the background, so a
        // following get sees the change and registered change listeners are notified.
        SharedPreferences.Editor editor = preferences.edit();
        editor.remove(key);
        editor.apply();
    }

    public void putLong(String key, long value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong(key, value);
        editor.apply();
    }

    public void putInt(String key, int value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putInt(key, value);
        editor.apply();
    }

    public void putString(String key, String value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(key, value);
        editor.apply();
    }

    public void putBoolean(String key, boolean value) {
        SharedPreferences.Editor editor = preferences.edit();
        editor.putBoolean(key, value);
        editor.apply();
    }

    // Opens the "iab" preferences file instead of the default one; the int only selects this overload.
    public AppPrefs(Context context, int unused)
    {
        this.preferences = context.getSharedPreferences("iab", Context.MODE_MULTI_PROCESS);
    }
}

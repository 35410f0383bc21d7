/*
 * Reads from the default preferences whether a lock has been set up and which unlock mode it uses,
 * mapping the stored mode string to an enum.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;

import androidx.preference.PreferenceManager;

import app.util.KeyValueHashMap;
import app.util.KeyValueMap;

public final class LockModeHelper {
    public enum LockMode
    {
        PATTERN,
        PINLOCK,
    }

    public static boolean hasLockSetup(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);
        return !sp.getString("lockHash", "").isEmpty();
    }

    public static KeyValueHashMap<String, LockMode> modes = null;
    /**
     * Builds the string-to-mode table on the first call and returns the same instance afterward.
     * The method is synchronized so concurrent first calls create the table once.
     */
    public synchronized static KeyValueMap<String, LockMode> getModes() {
        if (modes != null) return modes;

        modes = new KeyValueHashMap<>();
        modes.put("0", LockMode.PATTERN);
        modes.put("1", LockMode.PINLOCK);
        return modes;
    }

    /**
     * A missing key yields an empty string that matches no entry, and an unknown value matches
     * none either, so both fall back to PATTERN. For example, "1" gives PINLOCK.
     */
    public static LockMode getLockMode(Context context)
    {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        String modeName = sp.getString("lockMode", "");
        LockMode mode = null;
        if (modeName != null) mode = getModes().get(modeName);

        return mode == null ? LockMode.PATTERN : mode;
    }
}

/*
 * Reacts to a change of the dark-theme mode list by posting a DarkThemeRecreateTask on the
 * fragment's handler with a 100 ms delay. Returning true lets the list store its new value before
 * the task runs.
 */
package app.intruders;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

public final class DarkThemeModeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final Activity activity;

    public DarkThemeModeListener(final SettingsFragment fragment, final FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.handler.postDelayed(new DarkThemeRecreateTask(this), 100);
        return true;
    }
}

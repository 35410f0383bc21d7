/*
 * Reacts to a change of the dark-theme switch by posting an AppThemeRecreateTask on the fragment's
 * handler with a 100 ms delay. Returning true lets the preference store the new value before the
 * task runs.
 */
package app.intruders;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

public final class AppThemeListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final Activity activity;

    public AppThemeListener(final SettingsFragment fragment, final FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.handler.postDelayed(new AppThemeRecreateTask(this), 100);
        return true;
    }
}

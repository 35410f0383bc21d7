/*
 * Reacts to a change of the unlock prompt delay by posting an UnlockPromptTask on the fragment's
 * handler with a 100 ms delay. Returning true lets the list store the new value before the task
 * reads it.
 */
package app.intruders;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

public final class UnlockPromptDelayListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final Activity activity;

    public UnlockPromptDelayListener(final SettingsFragment fragment, final FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceChange(Preference preference, Object newValue) {
        fragment.handler.postDelayed(new UnlockPromptTask(this), 100);
        return true;
    }
}

package app.intruders;

import android.app.Activity;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import java.io.Serializable;

public final class AppThemeListener implements Preference.c_2 {
    public final SettingsFragment fragment;
    public final Activity activity;

    public AppThemeListener(final SettingsFragment fragment, final FragmentActivity activity) {
        this.fragment = fragment;
        this.activity = activity;
    }

    @Override
    public final boolean a(Serializable newValue) {
        // The recreate runs 100 ms later on the fragment's handler, after this callback has
        // returned true.
        fragment.handler.postDelayed(new AppThemeRecreateTask(this), 100);
        return true;
    }
}

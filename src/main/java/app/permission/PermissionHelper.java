package app.permission;

import android.Manifest;
import android.content.pm.PackageManager;

import androidx.core.content.ContextCompat;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.PreferenceFragmentCompat;
import androidx.preference.TwoStatePreference;

/**
 * Keeps the switches that need a runtime permission in step with the grant: turning one on asks
 * for the permission first, and a switch whose permission is missing is turned off.
 */
public final class PermissionHelper {
    /**
     * Switch key and the permission it needs; the row index is the request code.
     */
    public static final String[][] PERMISSIONS = {
            {"shotIntruders", Manifest.permission.CAMERA},
    };

    public FragmentActivity activity;
    public PreferenceFragmentCompat fragment;

    /**
     * Called once the fragment's preferences are loaded; keys missing from its XML are skipped.
     */
    public void attach(FragmentActivity activity, PreferenceFragmentCompat fragment) {
        this.activity = activity;
        this.fragment = fragment;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            final TwoStatePreference pref = fragment.findPreference(PERMISSIONS[i][0]);
            if (pref != null)
                pref.setOnPreferenceChangeListener(new RequestListener(i));
        }
    }

    public boolean isGranted(int index) {
        return ContextCompat.checkSelfPermission(activity, PERMISSIONS[index][1])
                == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * Turns off each switch whose permission is not granted (it may have been revoked meanwhile).
     */
    public void refresh() {
        if (fragment == null)
            return;
        for (int i = 0; i < PERMISSIONS.length; i++) {
            final TwoStatePreference pref = fragment.findPreference(PERMISSIONS[i][0]);
            if (pref != null && pref.isChecked() && !isGranted(i))
                pref.setChecked(false);
        }
    }

    /**
     * After the permission dialog: a granted permission turns its switch on, a denied one leaves
     * it off.
     */
    public void onRequestResult(int requestCode) {
        if (fragment == null || requestCode < 0 || requestCode >= PERMISSIONS.length)
            return;
        final TwoStatePreference pref = fragment.findPreference(PERMISSIONS[requestCode][0]);
        if (pref != null && isGranted(requestCode))
            pref.setChecked(true);
    }

    /**
     * Lets a switch turn on only when its permission is granted; otherwise asks for it and keeps
     * the switch off until the result arrives.
     */
    public final class RequestListener implements Preference.OnPreferenceChangeListener {
        public final int index;

        public RequestListener(int index) {
            this.index = index;
        }

        @Override
        public boolean onPreferenceChange(Preference preference, Object newValue) {
            if (!(Boolean) newValue || isGranted(index))
                return true;
            fragment.requestPermissions(new String[]{PERMISSIONS[index][1]}, index);
            return false;
        }
    }
}

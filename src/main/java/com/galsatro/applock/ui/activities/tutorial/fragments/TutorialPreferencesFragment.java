/*
 * Shows the tutorial preference screen loaded from XML and lets a PermissionHelper track
 * permissions: the helper is attached once the preferences exist, refreshed on each resume and
 * given the request code of every permission result.
 */
package com.galsatro.applock.ui.activities.tutorial.fragments;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceFragmentCompat;

import app.permission.PermissionHelper;

public class TutorialPreferencesFragment extends PreferenceFragmentCompat
{
    public final PermissionHelper permissionHelper = new PermissionHelper();

    @Override
    public final void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        // Only the request code is passed on; the permission names and grant results are left
        // unused.
        permissionHelper.onRequestResult(requestCode);
    }

    @Override
    public final void onResume() {
        super.onResume();
        permissionHelper.refresh();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        addPreferencesFromResource(com.galsatro.applock.R.xml.preferences_tutorial);

        // Runs after the tutorial preference XML has been loaded.
        permissionHelper.attach(getActivity(), this);
    }
}

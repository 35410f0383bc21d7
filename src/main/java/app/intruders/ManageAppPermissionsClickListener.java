/*
 * Opens the app's system settings page through PermissionUtils. It passes the fragment's current
 * activity, which getActivity returns as null while the fragment is detached.
 */
package app.intruders;

import android.view.View;

import app.lock.util.PermissionUtils;

public final class ManageAppPermissionsClickListener implements View.OnClickListener {
    public final SettingsFragment fragment;

    public ManageAppPermissionsClickListener(final SettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public final void onClick(View v) {
        // Also attached below API 23, where this button is hidden.
        PermissionUtils.openAppSettings(fragment.getActivity());
    }
}

package app.intruders;

import android.view.View;

import app.lock.util.PermissionUtils;

public final class OverlayPermissionClickListener implements View.OnClickListener {
    public final SettingsFragment host;

    public OverlayPermissionClickListener(SettingsFragment settingsFragment) {
        host = settingsFragment;
    }

    @Override
    public void onClick(View view) {
        // host.getActivity() is read on each click, not stored when the listener is created.
        PermissionUtils.requestOverlayPermission(host.getActivity());
    }
}

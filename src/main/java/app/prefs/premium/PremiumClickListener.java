package app.prefs.premium;

import android.view.View;

import launcher.AppLockLauncher;

/**
 * Tapping a premium label calls AppLockLauncher.launch with the fragment's activity and 1.
 */
public final class PremiumClickListener implements View.OnClickListener {
    public final LockablePreferenceFragment.LockedPreferenceListener listener;

    public PremiumClickListener(LockablePreferenceFragment.LockedPreferenceListener listener) {
        this.listener = listener;
    }

    @Override
    public final void onClick(View v) {
        AppLockLauncher.launch(listener.fragment.getActivity(), 1);
    }
}

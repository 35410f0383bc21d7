package app.intruders;

import android.view.View;

import com.galsatro.applock.ui.activities.tutorial.TutorialCustomPowerManagement;

public final class TutorialClickListener implements View.OnClickListener {
    public final SettingsFragment host;
    public final TutorialCustomPowerManagement.VendorPowerOption tutorialAction;

    public TutorialClickListener(SettingsFragment settingsFragment, TutorialCustomPowerManagement.VendorPowerOption tutorialAction) {
        host = settingsFragment;
        this.tutorialAction = tutorialAction;
    }

    @Override
    public void onClick(View view) {
        androidx.fragment.app.FragmentActivity fa = host.getActivity();
        // host.getActivity() is read at click time. Whether any settings screen opens depends on
        // tutorialAction.
        tutorialAction.tryOpenSettings(fa);
    }
}

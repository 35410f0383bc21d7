/*
 * Click handler on the settings screen that hands the current activity to one vendor power option,
 * which may then open that vendor's power settings.
 */
package app.intruders;

import android.view.View;

import com.galsatro.applock.ui.activities.tutorial.TutorialCustomPowerManagement;

public final class CustomPowerManagementClickListener implements View.OnClickListener {
    public final SettingsFragment host;
    /**
     * Fixed at construction, while the activity is looked up again on each click.
     */
    public final TutorialCustomPowerManagement.VendorPowerOption powerOption;

    public CustomPowerManagementClickListener(SettingsFragment settingsFragment, TutorialCustomPowerManagement.VendorPowerOption powerOption) {
        host = settingsFragment;
        this.powerOption = powerOption;
    }

    @Override
    public void onClick(View view) {
        // host.getActivity() is read at click time. Whether any settings screen opens depends on
        // powerOption.
        powerOption.tryOpenSettings(host.getActivity());
    }
}

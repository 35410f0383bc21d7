/*
 * Opens the system battery optimization settings when the view is clicked, on API 23 and up; on
 * older versions the click does nothing.
 */
package app.intruders;

import android.app.Activity;
import android.content.Intent;
import android.os.Build;
import android.provider.Settings;
import android.view.View;

public final class BatteryOptimizationClickListener implements View.OnClickListener {
    public final SettingsFragment host;

    public BatteryOptimizationClickListener(SettingsFragment settingsFragment) {
        host = settingsFragment;
    }

    @Override
    public void onClick(View view) {
        Activity activity = host.getActivity();

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Intent intent = new Intent();
            intent.setAction(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS);
            // Any exception from startActivity, such as there being no screen for the action, is
            // dropped, so the click simply has no effect.
            try { activity.startActivity(intent); } catch (Exception e) { }
        }
    }
}

/*
 * Click handler that opens a SettingsFragment in the host's MainActivity, with
 * shotIntrudersPending set to 1 before the fragment is shown.
 */
package prompts;

import android.content.DialogInterface;

import com.galsatro.applock.ui.activities.MainActivity;
import com.galsatro.applock.ui.activities.MainActivity.PremiumPromptHost;

import app.intruders.SettingsFragment;

public final class ShowPremiumFragmentListener implements DialogInterface.OnClickListener {
    public final PremiumPromptManager owner;

    public ShowPremiumFragmentListener(PremiumPromptManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The cast holds because the manager's constructor only accepts a PremiumPromptHost as its
        // host.
        MainActivity activity = ((PremiumPromptHost)owner.host).activity;
        SettingsFragment fragment = new SettingsFragment();
        // The intruder-photo switch is marked before the fragment is shown, with flags true then false.
        fragment.shotIntrudersPending = 1;
        activity.showFragment(fragment, true, false);
    }
}

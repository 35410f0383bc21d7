/*
 * Click handler that reaches the host activity through the callback's manager and shows a new
 * IntrudersFragment with flags false then true.
 */
package prompts;

import android.content.DialogInterface;

import com.galsatro.applock.ui.activities.MainActivity.PremiumPromptHost;

import app.intruders.IntrudersFragment;

public final class ShowPremiumInfoFromPrefsListener implements DialogInterface.OnClickListener {
    public final SelfieLimitCallback callback;

    public ShowPremiumInfoFromPrefsListener(SelfieLimitCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The cast holds because the manager's constructor only accepts a PremiumPromptHost.
        PremiumPromptHost host = (PremiumPromptHost) callback.owner.host;
        IntrudersFragment fragment = new IntrudersFragment();
        host.activity.showFragment(fragment, false, true);
    }
}

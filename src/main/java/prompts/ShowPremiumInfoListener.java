/*
 * Click handler that shows a new IntrudersFragment in the host activity with flags false then
 * true. It matches ShowPremiumInfoFromPrefsListener, but reaches the manager directly instead of
 * through a SelfieLimitCallback.
 */
package prompts;

import android.content.DialogInterface;

import com.galsatro.applock.ui.activities.MainActivity.PremiumPromptHost;

import app.intruders.IntrudersFragment;

public final class ShowPremiumInfoListener implements DialogInterface.OnClickListener {
    public final PremiumPromptManager owner;

    public ShowPremiumInfoListener(PremiumPromptManager owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        PremiumPromptHost host = (PremiumPromptHost) owner.host;
        IntrudersFragment fragment = new IntrudersFragment();
        host.activity.showFragment(fragment, false, true);
    }
}

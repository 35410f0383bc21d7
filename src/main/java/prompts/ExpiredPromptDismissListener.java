/*
 * Click handler for an expired-prompt button. It sets the stored premiumExpiredDialogTimestamp to
 * -1, then records the prompt as dismissed, so the shown count stays unchanged.
 */
package prompts;

import android.content.DialogInterface;

import app.lock.AppPrefs;

public final class ExpiredPromptDismissListener implements DialogInterface.OnClickListener {
    public final PremiumPromptManager owner;
    public final AppPrefs prefs;

    public ExpiredPromptDismissListener(PremiumPromptManager owner, AppPrefs prefs) {
        this.owner = owner;
        this.prefs = prefs;
    }
    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // -1 replaces the timestamp outright, while the open and snooze listeners push it a day
        // forward.
        this.prefs.putLong("premiumExpiredDialogTimestamp", -1L);
        PremiumPromptManager.recordShown(owner, true);
    }
}

/*
 * Click handler that snoozes the expired prompt. It stores a timestamp one day after the captured
 * one and records the prompt as dismissed, so the shown count stays the same.
 */
package prompts;

import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import app.lock.AppPrefs;

public final class ExpiredPromptSnoozeListener implements DialogInterface.OnClickListener {
    public final PremiumPromptManager owner;
    public final AppPrefs prefs;
    public final long timestamp;

    public ExpiredPromptSnoozeListener(PremiumPromptManager owner, AppPrefs prefs, long timestamp) {
        this.owner = owner;
        this.prefs = prefs;
        this.timestamp = timestamp;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        long newTimestamp = timestamp + TimeUnit.DAYS.toMillis(1);
        prefs.putLong("premiumExpiredDialogTimestamp", newTimestamp);
        // true leaves shownCount and the interstitial show time untouched and only reschedules the
        // next prompt.
        PremiumPromptManager.recordShown(owner, true);
    }
}

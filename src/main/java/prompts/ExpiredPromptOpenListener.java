/*
 * Click handler that opens the premium flow from the expired prompt. It moves the stored
 * expiry-dialog timestamp one day past the captured one, records a counted showing, then calls
 * AppLockLauncher with mode 1 from the activity.
 */
package prompts;

import android.app.Activity;
import android.content.DialogInterface;

import java.util.concurrent.TimeUnit;

import app.lock.AppPrefs;
import launcher.AppLockLauncher;

public final class ExpiredPromptOpenListener implements DialogInterface.OnClickListener {
    public final PremiumPromptManager owner;
    public final AppPrefs prefs;
    public final long timestamp;
    public final Activity activity;

    public ExpiredPromptOpenListener(PremiumPromptManager owner, AppPrefs prefs, long timestamp, Activity activity) {
        this.owner = owner;
        this.prefs = prefs;
        this.timestamp = timestamp;
        this.activity = activity;
    }

    @Override
    public void onClick(DialogInterface dialogInterface, int which) {
        // The day is added to the timestamp captured at construction, not to the current time;
        // e.g. 1,000 plus 86,400,000 gives 86,401,000.
        long newTimestamp = timestamp + TimeUnit.DAYS.toMillis(1);
        prefs.putLong("premiumExpiredDialogTimestamp", newTimestamp);
        // false means not dismissed, so recordShown also increments shownCount and stamps the
        // interstitial show time.
        PremiumPromptManager.recordShown(owner, false);
        AppLockLauncher.launch(activity, 1);
    }
}

/*
 * Dismiss handler that clears the manager's promptShowing flag and then stores the callback's
 * captured timestamp as lastSelfiesCountTimestamp. The saved value is therefore the capture time,
 * not the dismissal time.
 */
package prompts;

import android.content.DialogInterface;

public final class SaveSelfieTimestampListener implements DialogInterface.OnDismissListener {
    public final SelfieLimitCallback selfieLimit;

    public SaveSelfieTimestampListener(SelfieLimitCallback selfieLimit) {
        this.selfieLimit = selfieLimit;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        selfieLimit.owner.promptShowing = false;
        selfieLimit.owner.prefs.putLong("lastSelfiesCountTimestamp", selfieLimit.timestamp);
    }
}

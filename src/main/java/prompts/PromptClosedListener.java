/*
 * Dismiss handler that clears the owner's promptShowing flag, doing exactly what
 * PremiumDismissListener and PromptDismissListener do.
 */
package prompts;

import android.content.DialogInterface;

public final class PromptClosedListener implements DialogInterface.OnDismissListener {
    public final PremiumPromptManager owner;

    public PromptClosedListener(PremiumPromptManager owner) {
        this.owner = owner;
    }
    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        owner.promptShowing = false;
    }
}

package app.billing.purchase;

import com.galsatro.applock.ui.activities.tutorial.PremiumCloseRunnable;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;

import launcher.AppLockLauncher;

/**
 * Shows the error message of a purchase flow that ended without success.
 */
public final class PurchaseResultRunnable implements Runnable {
    public final BillingManager.PurchaseFlow flow;
    public final String errorMessage;

    public PurchaseResultRunnable(BillingManager.PurchaseFlow flow, String errorMessage) {
        this.flow = flow;
        this.errorMessage = errorMessage;
    }

    @Override
    public void run() {
        // The cast holds because PurchaseFlow only accepts this listener type. The message is
        // empty after a user cancel and is shown with a close runnable for the same screen.
        TutorialPremium.PurchaseListener listener = (TutorialPremium.PurchaseListener) flow.listener;
        TutorialPremium premiumActivity = listener.owner;
        PremiumCloseRunnable closeRunnable = new PremiumCloseRunnable(premiumActivity);
        AppLockLauncher.showMessage(premiumActivity, errorMessage, closeRunnable);
    }
}

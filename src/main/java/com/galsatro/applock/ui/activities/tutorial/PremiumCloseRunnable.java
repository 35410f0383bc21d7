/*
 * Runnable that, when run, leaves the premium screen through TutorialPremium.exitPremium for the
 * screen it was given.
 */
package com.galsatro.applock.ui.activities.tutorial;

public final class PremiumCloseRunnable implements Runnable {
    public final TutorialPremium owner;

    public PremiumCloseRunnable(TutorialPremium owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TutorialPremium.exitPremium(owner);
    }
}

/*
 * Runnable that calls TutorialPremium.exitPremium on its screen; the premium screen hands it to
 * showMessage when SKU details fail to load.
 */
package com.galsatro.applock.ui.activities.tutorial;

public final class PremiumExitRunnable implements Runnable {
    public final TutorialPremium owner;

    public PremiumExitRunnable(TutorialPremium owner) {
        this.owner = owner;
    }

    @Override
    public final void run() {
        TutorialPremium.exitPremium(owner);
    }
}

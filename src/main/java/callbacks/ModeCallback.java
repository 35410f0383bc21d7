package callbacks;

import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

/**
 * Hands the entries of a lock mode controller back to the create-lock screen.
 */
public final class ModeCallback {
    public final TutorialCreateLock activity;

    public ModeCallback(TutorialCreateLock activity) {
        this.activity = activity;
    }

    /**
     * The first entry was taken: on to the confirmation page.
     */
    public final void onEntered() {
        activity.goToNextPage();
    }

    /**
     * The second entry matched the first: the hash is handed on and stored by the last page.
     */
    public final void onConfirmed(String hash) {
        activity.pendingHash = hash;
        activity.goToNextPage();
    }
}

package modes;

import android.view.View;
import android.widget.Toast;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

import callbacks.ModeCallback;

/**
 * Entry of one lock mode on the create-lock pages: builds the entry view, keeps the first entry
 * (create page) and checks the second one against it (verify page).
 */
public abstract class LockModeController {
    public final TutorialCreateLock activity;
    public final ModeCallback callback;
    // Hash of the entry made on the create page; null until then.
    public String firstEntry;

    public LockModeController(TutorialCreateLock activity, ModeCallback callback) {
        this.activity = activity;
        this.callback = callback;
    }

    public abstract View createView();

    public abstract int firstPageLabel();

    public abstract int secondPageLabel();

    /**
     * Empties the entry view after a refused entry.
     */
    public abstract void clearEntry();

    /**
     * Takes the hash of a finished entry, as Lock compares it.
     */
    public final void onEntry(String hash) {
        if (activity.pager.getCurrentItem() == 1) {
            firstEntry = hash;
            callback.onEntered();
        } else if (hash.equals(firstEntry)) {
            callback.onConfirmed(hash);
        } else {
            Toast.makeText(activity, R.string.msg_lock_mismatch, Toast.LENGTH_LONG).show();
            clearEntry();
        }
    }
}

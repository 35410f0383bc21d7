package common;

import android.app.Dialog;
import android.content.DialogInterface;

import com.galsatro.applock.ui.activities.DialogActivity;

/**
 * Forgets a dismissed dialog of a DialogActivity and finishes the activity once none is left.
 */
public final class DialogDismissListener implements DialogInterface.OnDismissListener {
    public final DialogActivity activity;
    public final Dialog dialog;

    public DialogDismissListener(DialogActivity activity, Dialog dialog) {
        this.activity = activity;
        this.dialog = dialog;
    }

    @Override
    public void onDismiss(DialogInterface dialogInterface) {
        activity.shownDialogs.remove(dialog);
        if (activity.shownDialogs.isEmpty())
            activity.finish();
    }
}

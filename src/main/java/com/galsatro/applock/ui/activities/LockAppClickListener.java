package com.galsatro.applock.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.ContextThemeWrapper;

import applist.AppEntry;
import app.lock.LockedAppsStore;
import prompts.AppLimitDialog;

/**
 * Dialog button handler that marks appEntry's package as locked. Any button it is attached to
 * triggers the lock, because which is not checked.
 */
public final class LockAppClickListener implements DialogInterface.OnClickListener {
    public final Context context;
    public final AppEntry appEntry;
    public final Context themedContext;
    public final DialogActivity.DialogCreatedListener callback;

    public LockAppClickListener(Context context, AppEntry appEntry,
                            Context themedContext, DialogActivity.DialogCreatedListener callback) {
        this.context = context;
        this.appEntry = appEntry;
        this.themedContext = themedContext;
        this.callback = callback;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        //Show an error dialog if the app could not be locked
        if (!new LockedAppsStore(false, context).setLocked(appEntry.packageName, true)) {
            // The callback receives the error dialog before it is shown, so it can still adjust
            // it.
            Dialog errDlg = AppLimitDialog.createDialog(themedContext);
            if (callback != null)
                callback.onDialogCreated(errDlg);
            errDlg.show();
        }
    }
}

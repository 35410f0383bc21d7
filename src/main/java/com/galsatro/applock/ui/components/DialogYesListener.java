/*
 * Runs the stored unlock check when the dialog button it is bound to is pressed; the reported
 * button index is ignored.
 */
package com.galsatro.applock.ui.components;

import android.content.DialogInterface;

    public final class DialogYesListener implements DialogInterface.OnClickListener {
        public final Runnable action;

        public DialogYesListener(UnlockCheckTask task) {
            this.action = task;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            action.run();
        }
    }

/*
 * Confirms the second dialog for exempt packages by running the task's unlock action directly;
 * running the task itself would raise the same dialog again.
 */
package com.galsatro.applock.ui.components;

import android.content.DialogInterface;

    public final class GooglePlayConfirmListener implements android.content.DialogInterface.OnClickListener {

        public final UnlockCheckTask task;

        public GooglePlayConfirmListener(UnlockCheckTask task) {
            this.task = task;
        }

        @Override
        public final void onClick(DialogInterface dialog, int which) {
            task.unlockAction.run();
        }
    }

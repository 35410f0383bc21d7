/*
 * Applies one lock or unlock of a package from an app list cell. It then refreshes the cell's lock
 * icon and, unless the lock state is silent, shows a short toast naming the app. The cell's click
 * listener builds this task and runs it either at once or after the unlock confirmations.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.widget.Toast;

import com.galsatro.applock.R;

    public final class CellToggleTask implements Runnable {

        public final PackageCellClickListener clickListener;
        public final String packageName;
        public final Context context;
        public final boolean locked;
        public final AppPackageCell.LockStateProvider lockState;

        public CellToggleTask(PackageCellClickListener clickListener, AppPackageCell.LockStateProvider lockState, String packageName, boolean locked, Context context) {
            this.clickListener = clickListener;
            this.lockState = lockState;
            this.packageName = packageName;
            this.locked = locked;
            this.context = context;
        }

        @Override
        public final void run()
        {
            // The icon update and the toast follow only when setLocked returns true; on false the
            // cell is left exactly as it was.
            if (lockState.setLocked(packageName, locked))
            {
                AppPackageCell cell = clickListener.cell;
                cell.updateLockIcon(locked);

                if (!lockState.isSilent()) {
                    int messageId = locked ? R.string.toast_locked : R.string.toast_unlocked;

                    // The toast is formatted with the label currently shown in the cell, not with
                    // the package name.
                    Object[] formatArgs = {clickListener.cell.nameView.getText()};

                    Toast.makeText(context, context.getString(messageId, formatArgs), Toast.LENGTH_SHORT).show();
                }
            }
        }
    }

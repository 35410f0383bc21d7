/*
 * Toggles the lock state of the package shown in an app list cell when the cell is clicked.
 * Locking runs the toggle task at once. Unlocking goes through UnlockCheckTask, first behind a
 * confirmation dialog unless the lock state is silent.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.galsatro.applock.R;

    public final class PackageCellClickListener implements View.OnClickListener {

        public final AppPackageCell cell;

        public PackageCellClickListener(AppPackageCell cell) {
            this.cell = cell;
        }

        @Override
        public final void onClick(View view)
        {
            AppPackageCell cell = this.cell;
            // The target state is the inverse of the current one, so a locked package is unlocked
            // and an unlocked package is locked.
            boolean lock = !cell.lockState.isLocked(cell.appInfo.packageName);
            Context context = cell.getContext();
            String packageName = cell.appInfo.packageName;
            CellToggleTask toggleTask = new CellToggleTask(this, cell.lockState, packageName, lock, context);
            if (!lock) {
                UnlockCheckTask unlockCheckTask = new UnlockCheckTask(this, packageName, toggleTask);
                if (!cell.lockState.isSilent())
                {
                    AlertDialog.Builder builder = new AlertDialog.Builder(cell.getContext());
                    String message = context.getString(R.string.msg_unlock_app, new Object[] {
                            cell.appInfo.label
                    });
                    builder.setMessage(message);
                    // The no button sits in the positive slot and only closes the dialog; yes is
                    // the negative button and starts the unlock check.
                    builder.setPositiveButton(R.string.btn_no, null);
                    builder.setNegativeButton(R.string.btn_yes, new DialogYesListener(unlockCheckTask));
                    builder.show();
                    return;
                }
                unlockCheckTask.run();
                return;
            } else
            {
                toggleTask.run();
                return;
            }
        }
    }

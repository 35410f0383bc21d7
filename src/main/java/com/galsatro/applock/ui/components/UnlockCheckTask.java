/*
 * Runs the unlock of a package from an app list cell. Packages listed in
 * ExemptPackages.exemptPackages get a second confirmation: a dialog is shown, and its yes button
 * runs the unlock action through GooglePlayConfirmListener. Any other package is unlocked at once.
 */
package com.galsatro.applock.ui.components;

import androidx.appcompat.app.AlertDialog;

import com.galsatro.applock.R;

import app.lock.ExemptPackages;
import util.ArrayUtils;

    public final class UnlockCheckTask implements Runnable {

        public final Runnable unlockAction;
        public final String packageName;
        public final PackageCellClickListener clickListener;

        public UnlockCheckTask(PackageCellClickListener clickListener, String packageName, CellToggleTask unlockAction) {
            this.clickListener = clickListener;
            this.packageName = packageName;
            this.unlockAction = unlockAction;
        }

        @Override
        public final void run()
        {
            // Unlocking one of these packages asks for a second confirmation
            if (ArrayUtils.contains(packageName, ExemptPackages.exemptPackages)) {

                AlertDialog.Builder builder = new AlertDialog.Builder(clickListener.cell.getContext());
                builder.setMessage(R.string.msg_unlock_settings_googleplay);
                // As in the first dialog, no is the positive button and closes the dialog without
                // unlocking.
                builder.setPositiveButton(R.string.btn_no, null);
                builder.setNegativeButton(R.string.btn_yes, new GooglePlayConfirmListener(this));
                builder.show();
            } else {
                unlockAction.run();
            }
        }
    }

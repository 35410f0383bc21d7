/*
 * Runs the wrapped DeviceAdminRunnable when the dialog button is clicked, whatever the dialog or
 * button.
 */
package app.intruders;

import android.content.DialogInterface;

public final class NegativeDialogListener implements DialogInterface.OnClickListener {
    public final Runnable action;

    public NegativeDialogListener(DeviceAdminRunnable action) {
        this.action = action;
    }

    @Override
    public void onClick(DialogInterface dialog, int which) {
        action.run();
    }
}

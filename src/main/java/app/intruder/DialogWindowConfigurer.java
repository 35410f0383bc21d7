/*
 * Makes dialogs created by DialogActivity draw over other apps, using TYPE_APPLICATION_OVERLAY
 * from Android O and TYPE_SYSTEM_ALERT before it.
 */
package app.intruder;

import android.app.Dialog;
import android.os.Build;
import android.view.WindowManager;

import com.galsatro.applock.ui.activities.DialogActivity;

public final class DialogWindowConfigurer implements DialogActivity.DialogCreatedListener {
    @Override
    public void onDialogCreated(Dialog dialog) {
        // A dialog without a window is left unchanged.
        if (dialog.getWindow() != null)
            dialog.getWindow().setType((Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) ?
                    WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY :
                    WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
    }
}

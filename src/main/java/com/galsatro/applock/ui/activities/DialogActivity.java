/*
 * Shows a one-off alert dialog chosen by the intent's "mode" extra, with the "data" extra as its
 * subject. The only mode, LOCK_PROPOSAL, takes a package name and asks whether that app should be
 * locked. The static createDialog builds the dialog for any Context and hands it to a callback
 * before returning it. onCreate's callback attaches a DialogDismissListener and records the dialog
 * in shownDialogs, then shows it. If the mode or dialog is missing, the activity finishes at once.
 */
package com.galsatro.applock.ui.activities;

import android.app.Dialog;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.ContextThemeWrapper;

import com.galsatro.applock.R;

import androidx.appcompat.app.AppCompatActivity;

import app.base.BaseActivity;
import common.DialogDismissListener;

import java.io.Serializable;
import java.util.HashSet;

import applist.AppEntry;

public class DialogActivity extends AppCompatActivity {
    public interface DialogCreatedListener {
        void onDialogCreated(Dialog dialog);
    }

    /**
     * Filled by onCreate's callback; being a set, adding the same dialog twice keeps one entry.
     */
    public final HashSet<Dialog> shownDialogs = new HashSet<>();

    /**
     * Returns null unless mode is LOCK_PROPOSAL, object is a String and the package resolves; on
     * success callback is called before the return, so it must not be null.
     */
    public static androidx.appcompat.app.AlertDialog createDialog(Context context, DialogMode mode, Serializable object, DialogCreatedListener callback) {
        if (mode == DialogMode.LOCK_PROPOSAL && object instanceof String) {
            //The object is referring to a package name
            final String appId = (String) object;

            final PackageManager pm = context.getPackageManager();

            AppEntry data = null;
            // Any Throwable, such as NameNotFoundException for an uninstalled package, leaves data
            // null and makes the method return null.
            try {
                data = new AppEntry(pm, pm.getApplicationInfo(appId, 0));
            } catch (Throwable ignore) {

            }

            if (data == null)
                return null;

            // Wraps the caller's context in the app's dark or light theme so the dialog follows
            // the user's setting whatever theme the caller has.
            final Context ctx = new ContextThemeWrapper(context, BaseActivity.isDark(context) ? R.style.AppThemeDark : R.style.AppThemeLight);
            final androidx.appcompat.app.AlertDialog.Builder alertDialogBuilder = new androidx.appcompat.app.AlertDialog.Builder(ctx);

            // Falls back to the system default activity icon when the entry has none.
            final Drawable appIcon = data.icon != null ? data.icon : pm.getDefaultActivityIcon();

            alertDialogBuilder.setIcon(appIcon);
            alertDialogBuilder.setTitle(data.label);
            alertDialogBuilder.setMessage(R.string.msg_new_app_instaled);
            // The listener gets both the original context and the themed one, plus the same
            // callback; "No" has no listener, so it only closes the dialog.
            alertDialogBuilder.setPositiveButton(R.string.btn_yes, new LockAppClickListener(context, data, ctx, callback));
            alertDialogBuilder.setNegativeButton(R.string.btn_no, null);

            //On dialog created
            final androidx.appcompat.app.AlertDialog dialog = alertDialogBuilder.create();
            callback.onDialogCreated(dialog);

            return dialog;
        }
        return null;
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(null);

        final Serializable modeSerial = getIntent().getSerializableExtra("mode");
        // A missing or wrongly typed mode ends the activity without showing anything.
        if (!(modeSerial instanceof DialogMode)) {
            finish();
            return;
        }

        final DialogMode mode = (DialogMode) modeSerial;

        final Serializable object = getIntent().getSerializableExtra("data");
        Dialog dialog = createDialog(this, mode, object, new DialogCreatedListener() {
            @Override
            public void onDialogCreated(Dialog dlg) {
                //Set a listener, so that when the dialog will be dismissed, we handle
                //it correctly
                dlg.setOnDismissListener(new DialogDismissListener(DialogActivity.this, dlg));
                shownDialogs.add(dlg);
            }
        });
        // Finishing here keeps the activity from staying up with no dialog.
        if (dialog == null) {
            finish();
            return;
        }

        dialog.show();
    }

    @Override
    public final void onStart() {
        super.onStart();
    }

    @Override
    public final void onStop() {
        super.onStop();
    }

    public enum DialogMode {
        LOCK_PROPOSAL
    }
}

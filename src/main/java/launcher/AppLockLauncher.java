package launcher;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.appcompat.app.AlertDialog;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;

import app.base.BaseActivity;

/**
 * Base of the premium screen: how it was opened, its name in analytics, and the message dialog it
 * ends its errors with.
 */
public abstract class AppLockLauncher extends BaseActivity {
    public static final String EXTRA_LAUNCH_MODE = "launchMode";

    /**
     * 0: a tutorial step (the tutorial navigator starts it without a mode); 1: opened from the app
     * (drawer, settings, locked-apps counter, limit dialog, expired prompt); 2: the timed offer.
     */
    public int launchMode;

    /** Opens the premium screen with a launch mode. */
    public static void launch(Context context, int mode) {
        Intent intent = new Intent(context, TutorialPremium.class);
        intent.putExtra(EXTRA_LAUNCH_MODE, mode);
        if (!(context instanceof Activity)) {
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        launchMode = getIntent().getIntExtra(EXTRA_LAUNCH_MODE, 0);
        super.onCreate(savedInstanceState);
    }

    /** The screen's name in analytics events, after how it was opened. */
    public String getScreenName() {
        switch (launchMode) {
            case 0:
                return "tutorial";
            case 2:
                return "offer";
            default:
                return "app";
        }
    }

    /**
     * Shows the message and runs onDismiss when the dialog is closed. An empty message (a user's
     * cancel) shows nothing and runs onDismiss at once.
     */
    public static void showMessage(Activity activity, String message, final Runnable onDismiss) {
        if (TextUtils.isEmpty(message)) {
            onDismiss.run();
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(message)
                .setPositiveButton(R.string.btn_ok, null)
                .setOnDismissListener(new DialogInterface.OnDismissListener() {
                    @Override
                    public void onDismiss(DialogInterface dialog) {
                        onDismiss.run();
                    }
                })
                .show();
    }
}

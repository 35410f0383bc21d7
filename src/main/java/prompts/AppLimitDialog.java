/*
 * Builds, without showing, an alert with the app-limit message; OK only closes it, while the
 * premium button hands the context to PremiumClickListener.
 */
package prompts;

import android.app.AlertDialog;
import android.content.Context;

import com.galsatro.applock.R;

public final class AppLimitDialog {
    public static AlertDialog createDialog(Context context) {
        return new AlertDialog.Builder(context)
        .setMessage(R.string.error_app_limit_reached)
        .setNegativeButton(R.string.btn_ok, null)
        .setPositiveButton(R.string.btn_go_premium, new PremiumClickListener(context))
        .create();
    }
}

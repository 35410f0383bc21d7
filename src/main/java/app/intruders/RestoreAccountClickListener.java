/*
 * Handles a tap on the restore-account preference. It reads the stored restore account from
 * AppPrefs and, only if one is set, shows a dialog asking the user to confirm its credentials. A
 * confirmed result sets the "accountForRestoreChange" flag. With no stored account, the tap shows
 * nothing.
 */
package app.intruders;

import android.app.Activity;
import android.content.DialogInterface;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;

import app.lock.AppPrefs;

import com.galsatro.applock.R;
import com.galsatro.applock.data.RestoreAccount;

public final class RestoreAccountClickListener implements Preference.OnPreferenceClickListener {
    public final AppPrefs prefs;
    public final Activity activity;

    public RestoreAccountClickListener(final AppPrefs prefs, final FragmentActivity activity) {
        this.prefs = prefs;
        this.activity = activity;
    }

    @Override
    public final boolean onPreferenceClick(Preference preference) {
        // A missing key yields the empty default, which skips parsing and leaves restoreAccount
        // null.
        final String stored = prefs.getString("accountForRestore", "");
        // The stored value holds two parts separated by "####".
        RestoreAccount restoreAccount;
        int separatorIndex;
        // Only the first separator splits the value. For example, "a####b####c" has separatorIndex
        // 1, giving "a" and, from index 1 + 4 = 5, "b####c". A value without "####" yields null,
        // as an empty one does.
        if (!stored.isEmpty() && (separatorIndex = stored.indexOf("####")) != -1) {
            restoreAccount = new RestoreAccount(stored.substring(0, separatorIndex),
                    stored.substring(separatorIndex + 4));
        } else {
            restoreAccount = null;
        }
        if (restoreAccount != null) {
            final AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // restoreAccount is assigned in two branches and so is not effectively final. This
            // final copy is what the anonymous listener can capture.
            final RestoreAccount existingRestoreAccount = restoreAccount;
            builder.setPositiveButton(R.string.btn_ok, new DialogInterface.OnClickListener() {
                @Override
                public final void onClick(DialogInterface dialogInterface,
                                          int i) {
                    // The outcome comes back through the listener. Only a true result writes the
                    // flag, and a false result leaves the preferences untouched.
                    existingRestoreAccount.confirmCredentials(activity, new RestoreAccount.ConfirmResultListener() {
                        @Override
                        public final void onResult(boolean result) {
                            if (result)
                                prefs.putBoolean(
                                        "accountForRestoreChange", true);
                        }
                    });
                }
            });
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.setMessage(R.string.msg_validate_before_change);
            builder.show();
        }

        // Returning false reports the click as unhandled, so the preference's own click handling
        // still proceeds after the dialog is shown.
        return false;
    }
}

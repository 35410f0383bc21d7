package app.intruders;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.galsatro.applock.R;

import java.io.Serializable;

/**
 * Asks for confirmation before device admin is turned on or off.
 */
public final class AdminToggleListener implements Preference.c_2 {
    public final Activity adminActivity;
    public final TwoStatePreference preference;

    public AdminToggleListener(final FragmentActivity adminActivity,
                               final TwoStatePreference preference) {
        this.adminActivity = adminActivity;
        this.preference = preference;
    }

    @Override
    public final boolean a(Serializable newValue) {
        final boolean isNewValueTrue = (Boolean) newValue;
        final DeviceAdminRunnable onAnswerClick = new DeviceAdminRunnable(this, isNewValueTrue);

        // Turning admin on puts the action on the positive button; turning it off puts it on the
        // negative "yes" button, with cancel as the positive one.
        if (isNewValueTrue) {
            //Enable admin is selected
            AlertDialog.Builder builder = new AlertDialog.Builder(adminActivity);
            builder.b(R.string.msg_enable_admin_warn);
            builder.d(R.string.btn_ok_got_it, new PositiveDialogListener(onAnswerClick));
            builder.c(R.string.btn_cancel, null);
            builder.e();
        } else {
            //Disable admin is selected
            AlertDialog.Builder builder = new AlertDialog.Builder(adminActivity);
            builder.b(R.string.msg_disable_admin_warn);
            builder.d(R.string.btn_cancel, null);
            builder.c(R.string.btn_yes, new NegativeDialogListener(onAnswerClick));
            builder.e();
        }

        // Always false, whatever the dialog answer; the other change listeners in this package
        // return true.
        return false;
    }
}

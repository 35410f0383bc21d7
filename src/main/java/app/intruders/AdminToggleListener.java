/*
 * Turns each flip of the device-admin switch into a confirmation dialog instead of an immediate
 * change. Both branches share one DeviceAdminRunnable that carries the requested state. For
 * enabling, the positive "got it" button runs it through PositiveDialogListener. For disabling,
 * the button roles are swapped, and the negative "yes" button runs it through
 * NegativeDialogListener. The switch itself never changes here. Its shown state is set elsewhere,
 * and SettingsFragment.onResume resets it from the live admin status.
 */
package app.intruders;

import android.app.Activity;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.Preference;
import androidx.preference.TwoStatePreference;

import com.galsatro.applock.R;

public final class AdminToggleListener implements Preference.OnPreferenceChangeListener {
    public final SettingsFragment fragment;
    public final Activity adminActivity;
    public final TwoStatePreference preference;

    public AdminToggleListener(final SettingsFragment fragment,
                               final FragmentActivity adminActivity,
                               final TwoStatePreference preference) {
        this.fragment = fragment;
        this.adminActivity = adminActivity;
        this.preference = preference;
    }

    @Override
    public final boolean onPreferenceChange(Preference changed, Object newValue) {
        // The switch delivers a Boolean. Unboxing a null here would throw a NullPointerException.
        final boolean isNewValueTrue = (Boolean) newValue;
        // The runnable is built before the branch so each dialog gets the same requested state,
        // true or false.
        final DeviceAdminRunnable onAnswerClick = new DeviceAdminRunnable(this, isNewValueTrue);

        if (isNewValueTrue) {
            //Enable admin is selected
            AlertDialog.Builder builder = new AlertDialog.Builder(adminActivity);
            builder.setMessage(R.string.msg_enable_admin_warn);
            builder.setPositiveButton(R.string.btn_ok_got_it, new PositiveDialogListener(onAnswerClick));
            builder.setNegativeButton(R.string.btn_cancel, null);
            builder.show();
        } else {
            //Disable admin is selected
            AlertDialog.Builder builder = new AlertDialog.Builder(adminActivity);
            builder.setMessage(R.string.msg_disable_admin_warn);
            builder.setPositiveButton(R.string.btn_cancel, null);
            // "Yes" sits on the negative button, so the confirming action is wired through
            // NegativeDialogListener rather than the positive one.
            builder.setNegativeButton(R.string.btn_yes, new NegativeDialogListener(onAnswerClick));
            builder.show();
        }

        // Returning false rejects the change, so the preference keeps its old value until a dialog
        // answer or the next resume updates it.
        return false;
    }
}

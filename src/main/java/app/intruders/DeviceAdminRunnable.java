/*
 * Turns this app's device administrator component, OnDeviceAdmin, on or off. Enabling starts the
 * system add-admin screen with an explanation string; disabling removes the active admin. In both
 * cases the fragment is told the requested state right after the call, not after the user answers
 * the system screen.
 */
package app.intruders;

import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;

import com.galsatro.applock.R;
import com.galsatro.applock.service.OnDeviceAdmin;

public final class DeviceAdminRunnable
        implements Runnable {
    public final AdminToggleListener owner;
    public final boolean enable;

    public DeviceAdminRunnable(AdminToggleListener adminToggleListener, boolean enable) {
        owner = adminToggleListener;
        this.enable = enable;
    }

    @Override
    public void run() {
        Activity activity = owner.adminActivity;
        ComponentName componentName = new ComponentName(activity, OnDeviceAdmin.class);

        if (enable) {
            Intent intent = new Intent(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN);
            intent.putExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN, componentName);
            intent.putExtra(DevicePolicyManager.EXTRA_ADD_EXPLANATION, activity.getText(R.string.pref_summary_enableDeviceAdmin));
            activity.startActivity(intent);
        } else {
            DevicePolicyManager devicePolicyManager = (DevicePolicyManager) activity.getSystemService(Context.DEVICE_POLICY_SERVICE);
            // getSystemService may return null; then no admin is removed, but updateAdminState
            // still runs.
            if (devicePolicyManager != null) {
                devicePolicyManager.removeActiveAdmin(componentName);
            }
        }
        owner.fragment.updateAdminState(enable);
    }
}

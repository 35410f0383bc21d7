/*
 * Builds the in-app settings screen from the preferences_inapp XML and wires each preference to a
 * small listener class in this package. onCreatePreferences runs first: it attaches the
 * PermissionHelper and the listeners, hides options that the API level or device does not support,
 * and fills in the restore-account summary. onResume then refreshes the permission state, the
 * lock-mode summary and the device-admin switch from the live system. It also serves a one-time
 * request to turn on the intruder-photo switch. Listeners post their delayed tasks on the shared
 * handler, and permission results are passed on to the helper.
 */
package app.intruders;

import android.accounts.Account;
import android.annotation.SuppressLint;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;

import androidx.annotation.NonNull;
import androidx.fragment.app.FragmentActivity;
import androidx.preference.ListPreference;
import androidx.preference.Preference;
import androidx.preference.PreferenceManager;
import androidx.preference.SwitchPreferenceCompat;
import androidx.preference.TwoStatePreference;

import app.lock.AppPrefs;
import app.lock.LockModeHelper;
import app.lock.util.PermissionUtils;
import app.permission.PermissionHelper;
import app.prefs.premium.LockablePreferenceFragment;

import com.galsatro.applock.data.RestoreAccount;
import com.galsatro.applock.service.OnDeviceAdmin;
import com.galsatro.applock.ui.activities.tutorial.TutorialCustomPowerManagement;
import com.galsatro.applock.ui.preferences.ButtonPreference;

public class SettingsFragment extends LockablePreferenceFragment implements PermissionResultHandler {
    /**
     * Attached in onCreatePreferences with this fragment as its result handler, then refreshed
     * from both onResume and refresh().
     */
    public final PermissionHelper permissionHelper = new PermissionHelper();
    /**
     * The no-argument Handler binds to the Looper of the thread that creates the fragment. The 100
     * ms tasks posted by the listeners run on that thread.
     */
    public final Handler handler = new Handler();
    /**
     * Non-zero means the intruder-photo switch should be scrolled to once; onResume() sets it back to 0
     * whether or not the switch was found.
     */
    public int shotIntrudersPending = 0;

    /**
     * Only a ButtonPreference receives the listener. Any other type, or a null from a failed
     * lookup, fails the instanceof test and is skipped.
     */
    public static void setButtonClickListener(Preference pref, View.OnClickListener listener) {
        if (pref instanceof ButtonPreference) {
            ((ButtonPreference) pref).clickListener = listener;
        }
    }

    /**
     * Only the request code reaches the helper; it reads the grant itself.
     */
    @Override
    public final void onRequestPermissionsResult(int requestCode,
                                                 @NonNull String[] permissions,
                                                 @NonNull int[] grantResults) {
        permissionHelper.onRequestResult(requestCode);
    }

    @Override
    @SuppressLint("RestrictedApi")
    public final void onResume() {
        super.onResume();
        // May be null while the fragment is detached. Only the device-admin block below checks for
        // that.
        FragmentActivity activity = getActivity();
        permissionHelper.refresh();
        Preference lockModePref = findPreference("lockMode");
        if (lockModePref != null) {
            // Lock modes other than PATTERN and PINLOCK leave this preference unchanged.
            switch (LockModeHelper.getLockMode(getActivity())) {
                case PATTERN:
                    lockModePref.setSummary(getString(com.galsatro.applock.R.string.pref_option_lockMode_pattern));
                    break;
                case PINLOCK:
                    lockModePref.setSummary(getString(com.galsatro.applock.R.string.pref_option_lockMode_pinlock));
                    break;
            }
        }
        if (shotIntrudersPending != 0) {
            final SwitchPreferenceCompat pref = findPreference("shotIntruders");
            // Nothing is done when the switch is already on; the counter is still cleared below.
            if (pref != null && !pref.isChecked()) {
                // Scrolls the switch into view before clicking it, so the user sees it change.
                scrollToPreference(pref);

                // performClick goes through the preference's normal click path, so the switch
                // toggles on and its change listener runs as if tapped. The RestrictedApi
                // suppression on this method covers this library-restricted call.
                pref.performClick();
            }
            // Clearing the request after the first attempt keeps later resumes from repeating the
            // scroll and click.
            shotIntrudersPending = 0;
        }
        if (activity != null) {
            final TwoStatePreference pref = findPreference("enableDeviceAdmin");
            if (pref != null) {
                final DevicePolicyManager devicePolicyManager =
                        (DevicePolicyManager) activity
                                .getSystemService(Context.DEVICE_POLICY_SERVICE);

                // Reads the live admin status for the OnDeviceAdmin component. This overrides any
                // value shown earlier by updateAdminState or stored by the preference.
                boolean isAdminActive = devicePolicyManager.isAdminActive(new ComponentName(activity, OnDeviceAdmin.class));
                pref.setChecked(isAdminActive);
                // A fresh listener bound to the current activity replaces the previous one on each
                // resume.
                pref.setOnPreferenceChangeListener(new AdminToggleListener(this, activity, pref));
            }
        }
    }

    @Override
    public final void onStart() {
        super.onStart();
        // Runs on every start, so the title is restored whenever the screen comes back into view.
        getActivity().setTitle(requireContext().getString(com.galsatro.applock.R.string.title_settings));
    }

    /**
     * Shows the requested device-admin state at once; onResume sets it from the live state again.
     */
    public final void updateAdminState(boolean enabled) {
        // If the switch is missing from the hierarchy, the call leaves the screen as it is.
        final TwoStatePreference pref = findPreference("enableDeviceAdmin");
        if (pref != null)
            pref.setChecked(enabled);
    }

    @Override
    public final void refresh() {
        // Called through PermissionResultHandler. It re-reads the permission state without the
        // rest of the onResume work.
        permissionHelper.refresh();
    }

    @Override
    public final void onCreatePreferences(Bundle savedInstanceState, String rootKey) {
        // Must run before any findPreference call below, because every lookup depends on the
        // inflated hierarchy.
        addPreferencesFromResource(com.galsatro.applock.R.xml.preferences_inapp);
        final FragmentActivity mainActivity = getActivity();
        final AppPrefs prefs = new AppPrefs(mainActivity);

        // Attaching here, before any button can request a permission, lets results be routed back
        // through this fragment.
        permissionHelper.attach(mainActivity, this);

        // A tap on lock mode opens the lock-creation tutorial. The summary is filled in separately
        // in onResume.
        findPreference("lockMode").setOnPreferenceClickListener(new TutorialLauncherListener(mainActivity));

        final TwoStatePreference appThemeIsDarkPref = findPreference("appThemeIsDark");
        // Exactly one theme control is visible: the switch below API 29 and the mode list from API
        // 29 on. Both still get listeners.
        appThemeIsDarkPref.setVisible(Build.VERSION.SDK_INT < Build.VERSION_CODES.Q);
        appThemeIsDarkPref.setOnPreferenceChangeListener(new AppThemeListener(this, mainActivity));

        final ListPreference appDarkThemeModePref = findPreference("darkThemeMode");
        appDarkThemeModePref.setVisible(Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q);
        appDarkThemeModePref.setOnPreferenceChangeListener(new DarkThemeModeListener(this, mainActivity));

        final ListPreference unlockPromptDelayPref = findPreference("unlockPromptDelay");
        // The listener applies the new delay to the locker service once the list has stored it.
        unlockPromptDelayPref.setOnPreferenceChangeListener(new UnlockPromptDelayListener(this, mainActivity));

        // The restore-account summary is set only at the end of this method, not in onResume.
        findPreference("restoreAccount").setOnPreferenceClickListener(new RestoreAccountClickListener(prefs, mainActivity));
        setButtonClickListener(findPreference("goToToS"), new TermsOfServiceClickListener(this));
        setButtonClickListener(findPreference("goToPP"), new PrivacyPolicyClickListener(this));

        final Preference subscriptionsPref = findPreference("goToManageSubscriptions");
        if (subscriptionsPref instanceof ButtonPreference)
            ((ButtonPreference)subscriptionsPref).clickListener =
                    new ManageSubscriptionsClickListener(mainActivity);

        final Preference appPermissions = findPreference("goToAppPermissions");
        // Below API 23 the button is hidden, but its click listener is still attached.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            appPermissions.setVisible(false);
        setButtonClickListener(appPermissions, new ManageAppPermissionsClickListener(this));

        final Preference appOverlaySettings = findPreference("goToAppOverlaySettings");
        // As with app permissions, this button is hidden below API 23 but still receives its click
        // listener.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M)
            appOverlaySettings.setVisible(false);
        setButtonClickListener(appOverlaySettings, new OverlayPermissionClickListener(this));

        final Preference customPowerManagement = findPreference("goToCustomPowerManagement");
        final TutorialCustomPowerManagement.VendorPowerOption powerOption =
                TutorialCustomPowerManagement.findPowerOption(getActivity());
        // A null result means no vendor-specific power option was found for this device, so the
        // button is hidden and gets no listener.
        if (powerOption == null)
            customPowerManagement.setVisible(false);
        else {
            setButtonClickListener(customPowerManagement, new CustomPowerManagementClickListener(this, powerOption));
        }

        final Preference ignoreBatteryOptimization = findPreference("goToIgnoreBatteryOptimization");
        // The button is shown and wired only when PermissionUtils reports the battery-optimization
        // setting as available.
        if (!PermissionUtils.isBatteryOptimizationSettingAvailable(requireContext()))
            ignoreBatteryOptimization.setVisible(false);
        else
            setButtonClickListener(ignoreBatteryOptimization, new BatteryOptimizationClickListener(this));

        Preference restoreAccountPref = findPreference("restoreAccount");
        if (restoreAccountPref != null) {
            Context context = requireContext();
            // Reads the same "accountForRestore" key as RestoreAccountClickListener, here from the
            // default shared preferences.
            String stored = PreferenceManager.getDefaultSharedPreferences(context)
                    .getString("accountForRestore", "");
            // The stored value holds two parts separated by "####".
            int separatorIndex;
            Account account;
            // This uses the same split on the first "####" as the click listener. An empty value
            // or one without the separator leaves account null and shows the not-set summary.
            if (!stored.isEmpty() && (separatorIndex = stored.indexOf("####")) != -1) {
                account = new RestoreAccount(stored.substring(0, separatorIndex),
                        stored.substring(separatorIndex + 4));
            } else {
                account = null;
            }
            if (account != null)
                restoreAccountPref.setSummary(account.name);
            else
                restoreAccountPref.setSummary(restoreAccountPref.getContext().getString(com.galsatro.applock.R.string.pref_summary_restoreAccount_notSet));
        }
    }
}

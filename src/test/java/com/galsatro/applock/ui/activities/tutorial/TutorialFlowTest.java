/*
 * Walks the first-run tutorial from AppRunner.launch through each step screen while faking the
 * system state every step checks. That state comes from shadows: AppOpsManager for usage access,
 * ShadowSettings for the overlay permission, PowerManager for battery optimisation, ShadowBuild
 * for the device maker, and PackageManager for installed apps. A step whose condition already
 * holds is expected to skip itself, and a step that waits for a permission is followed with
 * awaitScreen's polling. pickAccount stands in for the system account chooser by feeding a result
 * back to the step. The last test reaches the account step again from settings, after the current
 * account is confirmed.
 */
package com.galsatro.applock.ui.activities.tutorial;

import static com.galsatro.applock.ui.activities.tutorial.TutorialKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.AppOpsManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.PowerManager;
import android.os.Process;
import android.widget.ListView;
import android.widget.TextView;

import com.google.android.material.navigation.NavigationView;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.MainActivity;

import app.intruders.SettingsFragment;
import app.lock.LockedAppsStore;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

/** Jobs 2 and 15: the first-run tutorial, step by step from the app's start, and the recovery account. */
@RunWith(RobolectricTestRunner.class)
public class TutorialFlowTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /**
     * Sets the usage-stats app op for this app's uid and package. MODE_DEFAULT makes the step
     * treat access as missing, while MODE_ALLOWED grants it.
     */
    private void setUsageAccess(int mode) {
        shadowOf(context.getSystemService(AppOpsManager.class)).setMode(AppOpsManager.OPSTR_GET_USAGE_STATS,
                Process.myUid(), context.getPackageName(), mode);
    }

    /** Taps the step's button: the system's account picker covers the step, then answers with the account chosen. */
    private void pickAccount(AppRunner app, String name) {
        app.activity().findViewById(R.id.action_button).performClick();
        // The step starts the picker for a result; the pending request is kept so the answer can
        // be matched to its intent.
        final ShadowActivity.IntentForResult picker = shadowOf(app.activity()).getNextStartedActivityForResult();
        assertEquals("android.accounts.ChooseTypeAndAccountActivity",
                shadowOf(context).getNextStartedActivity().getComponent().getClassName());
        // While the picker covers it, the step is paused and stopped, then restarted. The result
        // is delivered before resume, in the order a device uses.
        app.front.pause().stop().restart();
        // The step stores the name and type joined as "name####type", as the assertion after the
        // call shows.
        final Intent chosen = new Intent().putExtra(AccountManager.KEY_ACCOUNT_NAME, name)
                .putExtra(AccountManager.KEY_ACCOUNT_TYPE, "com.google");
        shadowOf(app.activity()).receiveResult(picker.intent, Activity.RESULT_OK, chosen);
        app.front.resume();
        app.follow();
    }

    @Test
    public void firstStartWalksEveryStepInOrderToTheMainScreen() throws Exception {
        freshProcess();
        // A new user: usage access not granted yet (the shadow's default is "allowed").
        setUsageAccess(AppOpsManager.MODE_DEFAULT);
        // An installed mail app, one of the recommended ones.
        final ComponentName mail = new ComponentName("com.google.android.gm", "com.google.android.gm.Main");
        // The mail app needs both an activity and a MAIN/LAUNCHER filter to count as a launchable
        // app for the recommended list.
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(mail);
        final IntentFilter launcher = new IntentFilter(Intent.ACTION_MAIN);
        launcher.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(context.getPackageManager()).addIntentFilterForActivity(mail, launcher);
        final AppRunner app = AppRunner.launch();
        assertEquals(TutorialWelcome.class, app.activity().getClass());
        tap(app, R.id.action_button);

        assertEquals(TutorialCreateLock.class, app.activity().getClass());
        createPinLock(app, "1234");

        assertEquals(TutorialBindAccount.class, app.activity().getClass());
        pickAccount(app, "owner@example.com");
        // The picked account is saved in the same joined form that storeSetUp writes.
        assertEquals("owner@example.com####com.google", prefs().getString("accountForRestore", ""));

        assertEquals(TutorialUsageAccess.class, app.activity().getClass());
        // The button only opens the system screen. Access is granted afterwards, and the step's
        // background watcher notices it later, so awaitScreen polls up to 50 times, 50 ms apart.
        tap(app, R.id.action_button);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        awaitScreen(app, TutorialOverlay.class);

        tap(app, R.id.action_button);
        // Overlay permission is granted after the tap, as a user would do on the system screen.
        ShadowSettings.setCanDrawOverlays(true);
        // No known vendor here: the power management step skips itself.
        awaitScreen(app, TutorialAdditionalSettings.class);

        // Battery optimisation is set as ignored before the tap, so the step can end as soon as
        // its button is pressed.
        shadowOf(context.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(context.getPackageName(), true);
        tap(app, R.id.action_button);

        assertEquals(TutorialRecommended.class, app.activity().getClass());
        // Accepting the settings dialog records that it was shown and locks the system settings
        // app.
        answerDialog(R.string.msg_lock_settings, DialogInterface.BUTTON_POSITIVE);
        assertTrue(prefs().getBoolean("lockSettingsGPDialogShown", false));
        assertTrue(new LockedAppsStore(false, context).isLocked("com.android.settings"));
        final ListView list = app.activity().findViewById(R.id.list);
        // The list fills in the background, so it is polled, up to 50 times at 50 ms, until it
        // holds a header and one app.
        for (int i = 0; i < 50 && list.getChildCount() < 2; i++) {
            Thread.sleep(50);
            app.follow();
        }
        // Its header, then the app: tapping its lock locks it.
        assertEquals("com.google.android.gm", ((TextView) list.getChildAt(1).findViewById(R.id.name)).getText().toString());
        list.getChildAt(1).findViewById(R.id.lock_btn).performClick();
        assertTrue(new LockedAppsStore(false, context).isLocked("com.google.android.gm"));
        tap(app, R.id.action_button);

        assertEquals(TutorialPremium.class, app.activity().getClass());
        tap(app, R.id.close);

        // The main screen opens, unlocked by the lock just made.
        assertTrue(prefs().getBoolean("tutorialCompleted", false));
        assertEquals(MainActivity.class, app.activity().getClass());
        assertFalse(app.activity().isFinishing());
    }

    @Test
    public void satisfiedStepsSkipThemselves() {
        // A PIN lock and a bound account exist, but tutorialCompleted is false, so launch still
        // opens the tutorial.
        storeSetUp("1234", false);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);

        final AppRunner app = AppRunner.launch();
        assertEquals(TutorialWelcome.class, app.activity().getClass());
        tap(app, R.id.action_button);
        // Lock, account, usage access, overlay and vendor power settings are all in place.
        assertEquals(TutorialAdditionalSettings.class, app.activity().getClass());
    }

    @Test
    public void aKnownVendorsPowerScreenOpensAndTheStepEndsOnReturn() {
        storeSetUp("1234", false);
        setUsageAccess(AppOpsManager.MODE_ALLOWED);
        ShadowSettings.setCanDrawOverlays(true);
        // The Xiaomi maker, together with its autostart screen being installed, makes the vendor
        // power step appear with its Xiaomi title.
        ShadowBuild.setManufacturer("Xiaomi");
        final ComponentName autostart = new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity");
        shadowOf(context.getPackageManager()).addActivityIfNotPresent(autostart);

        final AppRunner app = AppRunner.launch();
        tap(app, R.id.action_button);
        assertEquals(TutorialCustomPowerManagement.class, app.activity().getClass());
        assertEquals(context.getString(R.string.tutorial_cpm_xiaomi_0),
                ((TextView) app.activity().findViewById(R.id.title)).getText().toString());
        app.activity().findViewById(R.id.action_button).performClick();
        assertEquals(autostart, shadowOf(context).getNextStartedActivity().getComponent());

        // Back from the vendor's screen.
        app.front.pause().stop().restart().resume();
        app.follow();
        assertEquals(TutorialAdditionalSettings.class, app.activity().getClass());
    }

    @Test
    public void changingTheRecoveryAccountNeedsTheCurrentCredentials() {
        // The authenticator lets the account confirmation succeed, unlike the restore test that
        // leaves it out.
        storeSetUp("1234", true);
        shadowOf(AccountManager.get(context)).addAuthenticator("com.google");
        final AppRunner app = AppRunner.launch();
        enterPin(app.activity().getWindow().getDecorView(), "1234");
        app.follow();
        final MainActivity main = (MainActivity) app.activity();

        // Drawer, Settings, "recovery account": the current account is confirmed first.
        ((NavigationView) main.findViewById(R.id.nav_view)).getMenu().performIdentifierAction(R.id.mi_settings, 0);
        app.follow();
        final SettingsFragment settings = (SettingsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        settings.findPreference("restoreAccount").performClick();
        // Accepting the dialog confirms the current account; on success, accountForRestoreChange
        // is set so that the account step opens next.
        answerDialog(R.string.msg_validate_before_change, DialogInterface.BUTTON_POSITIVE);
        app.follow();
        assertTrue(prefs().getBoolean("accountForRestoreChange", false));

        // Back on the main screen the account step opens above it, once.
        app.front.pause().stop().restart().resume();
        app.follow();
        assertEquals(TutorialBindAccount.class, app.activity().getClass());
        pickAccount(app, "other@example.com");

        assertEquals("other@example.com####com.google", prefs().getString("accountForRestore", ""));
        // The flag is cleared once the new account is stored, which is why the step opens only
        // once.
        assertFalse(prefs().getBoolean("accountForRestoreChange", false));
        // Nothing follows it: the screen in front is the finished step.
        assertEquals(TutorialBindAccount.class, app.activity().getClass());
        assertTrue(app.activity().isFinishing());
    }
}

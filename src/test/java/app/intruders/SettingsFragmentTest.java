/*
 * Robolectric tests for the Settings screen of the unlocked app. setUp() writes the preferences of
 * a finished setup with a PIN lock and a bound account, and resets static fields so each test
 * starts from the same values. Each test unlocks with unlock() and reaches the screen through
 * openSettings(), or through the intruder hint, then finds preference rows with row(). It checks
 * what follows through stored preferences, started intents read with nextStarted(), or dialogs
 * answered with press(). The main looper only moves when idle() advances it, so each step that
 * posts work is followed by an idle.
 */
package app.intruders;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.accounts.AccountManager;
import android.app.Activity;
import android.app.admin.DevicePolicyManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Looper;
import android.provider.Settings;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.ListPreference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.preference.TwoStatePreference;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.service.OnDeviceAdmin;
import com.galsatro.applock.ui.activities.LockActivity;
import com.galsatro.applock.ui.activities.MainActivity;
import com.galsatro.applock.ui.activities.tutorial.TutorialBindAccount;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;
import com.galsatro.applock.ui.activities.tutorial.TutorialCustomPowerManagement;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.lock.util.PermissionUtils;
import lockui.PinLockLayout;

/** Job 13: Settings, opened from the drawer of the unlocked app. */
@RunWith(RobolectricTestRunner.class)
public class SettingsFragmentTest {
    /**
     * The default preference store, the one the app reads, so tests can seed keys and read them
     * back directly.
     */
    final Context context = RuntimeEnvironment.getApplication();
    final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    /**
     * Set by unlock() and openSettings(); the helpers that use them need those to have run.
     */
    AppRunner app;
    SettingsFragment settings;

    @Before
    public void setUp() {
        // State of a fresh process with a finished tutorial, a PIN lock and a bound account.
        LockerService.lastPackageName = null;
        PermissionUtils.batteryOptimizationSupported = null;
        TutorialCustomPowerManagement.vendorOptions = null;
        // lockMode "1" is the value the screen summarises as "PIN". The account value joins a name
        // and a type with "####", and the summary shows only the name.
        prefs.edit().putBoolean("tutorialCompleted", true).putString("lockMode", "1")
                .putString("lockHash", PinLockLayout.hashPin("1234"))
                .putString("accountForRestore", "owner@example.com####com.google").commit();
    }

    /** Starts the app and unlocks it with the PIN. */
    MainActivity unlock() {
        // Because a lock is stored, the launch must show LockActivity first.
        app = AppRunner.launch();
        assertEquals(LockActivity.class, app.activity().getClass());
        // Presses the PIN's digit buttons, found by their text anywhere in the window.
        for (String digit : new String[]{"1", "2", "3", "4"})
            button(app.activity().getWindow().getDecorView(), digit).performClick();
        // app.follow() must then make app.activity() the activity the unlock started, which the
        // cast expects to be MainActivity.
        app.follow();
        return (MainActivity) app.activity();
    }

    /** Opens Settings from the drawer of the unlocked app. */
    void openSettings() {
        final MainActivity main = unlock();
        // Runs the drawer item directly, without opening the drawer.
        main.navigationView.getMenu().performIdentifierAction(R.id.mi_settings, 0);
        app.follow();
        settings = shownSettings();
    }

    SettingsFragment shownSettings() {
        // Ten steps of 100 ms, a full second in all.
        for (int i = 0; i < 10; i++)
            idle(100); // the fragment's enter animation, step by step
        return (SettingsFragment) ((MainActivity) app.activity()).getSupportFragmentManager()
                .findFragmentById(R.id.container);
    }

    static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs each task that falls due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(ms));
    }

    /** The first button under view, or the one showing text. */
    static Button button(View view, String text) {
        // Depth-first in child order: a null text matches any button. The result is null when no
        // button matches.
        if (view instanceof Button && (text == null || text.contentEquals(((Button) view).getText())))
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Button found = button(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The row the list shows for a preference, scrolled into view. */
    View row(String key) {
        // Asks the preference adapter for the key's position, scrolls there and idles so a holder
        // exists; without the scroll, findViewHolderForAdapterPosition could return null for a row
        // off screen.
        final RecyclerView list = settings.getListView();
        final int position = ((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition(key);
        list.scrollToPosition(position);
        idle(100);
        return list.findViewHolderForAdapterPosition(position).itemView;
    }

    Intent nextStarted() {
        // Takes the next intent the current activity started and removes it from the shadow's
        // queue, so each call sees a new one.
        return shadowOf(app.activity()).getNextStartedActivity();
    }

    static void press(int button) {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(button).performClick();
        idle(100);
    }

    @Test
    public void drawerOpensSettingsAndChangeLockStartsLockCreation() {
        openSettings();
        assertEquals("Settings", app.activity().getTitle().toString());
        assertEquals("PIN", settings.findPreference("lockMode").getSummary().toString());
        assertEquals("owner@example.com", settings.findPreference("restoreAccount").getSummary().toString());
        // API 29+: the theme list shows, the old switch does not; no known vendor, no power button.
        assertFalse(settings.findPreference("appThemeIsDark").isVisible());
        assertTrue(settings.findPreference("darkThemeMode").isVisible());
        assertFalse(settings.findPreference("goToCustomPowerManagement").isVisible());

        // Changing the lock opens lock creation marked fromSetup, and that new activity must not
        // be finishing.
        row("lockMode").performClick();
        app.follow();
        assertEquals(TutorialCreateLock.class, app.activity().getClass());
        assertTrue(((TutorialCreateLock) app.activity()).fromSetup);
        assertFalse(app.activity().isFinishing());
    }

    @Test
    public void intruderHintOpensSettingsAndTurnsSelfiesOn() {
        // The empty-intruders hint's positive button opens Settings directly; the fragment's
        // shotIntrudersPending field is expected to be 0, with a camera permission request
        // started.
        unlock().hintManager.appHasEmptyIntrudersSection();
        press(AlertDialog.BUTTON_POSITIVE);
        settings = shownSettings();
        assertEquals(0, settings.shotIntrudersPending);
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(app.activity()).getLastRequestedPermission().requestedPermissions[0]);
    }

    @Test
    public void darkThemeChoiceRecreatesTheScreenDark() {
        openSettings();
        final Activity before = app.activity();
        // The default theme mode gives a light theme before the choice is made.
        assertTrue(isLightTheme(before));
        row("darkThemeMode").performClick();
        idle(100);
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 2, 2); // "Dark"
        idle(100);
        // The "Dark" item is stored as "dark".
        assertEquals("dark", prefs.getString("darkThemeMode", null));

        // Robolectric's recreate() waits for a frame, which a paused Choreographer never gives it.
        ShadowChoreographer.setPaused(false);
        idle(200); // the recreate is posted 100 ms later
        assertNotSame(before, app.activity());
        assertFalse(isLightTheme(app.activity()));
    }

    /**
     * Resolves appcompat's isLightTheme attribute in the activity's theme; a nonzero data value
     * means true.
     */
    static boolean isLightTheme(Activity activity) {
        final TypedValue value = new TypedValue();
        activity.getTheme().resolveAttribute(androidx.appcompat.R.attr.isLightTheme, value, true);
        return value.data != 0;
    }

    @Test
    public void selfiesSwitchAsksForTheCameraAndFollowsTheGrant() {
        openSettings();
        final TwoStatePreference selfies = settings.findPreference("shotIntruders");

        // Denied: the switch stays off.
        row("shotIntruders").performClick();
        assertEquals(Manifest.permission.CAMERA,
                shadowOf(app.activity()).getLastRequestedPermission().requestedPermissions[0]);
        assertFalse(selfies.isChecked());
        answerPermission(PackageManager.PERMISSION_DENIED);
        assertFalse(prefs.getBoolean("shotIntruders", false));

        // Granted: the switch turns on and is stored.
        row("shotIntruders").performClick();
        // The grant is also recorded on the application, so a later permission check agrees with
        // the answer.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.CAMERA);
        answerPermission(PackageManager.PERMISSION_GRANTED);
        assertTrue(selfies.isChecked());
        assertTrue(prefs.getBoolean("shotIntruders", false));

        // Revoked meanwhile: a result reaching MainActivity turns it off again.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.CAMERA);
        ((MainActivity) app.activity()).onActivityResult(1, Activity.RESULT_OK, null);
        assertFalse(prefs.getBoolean("shotIntruders", true));
    }

    /** The system's permission dialog answers the request the activity started. */
    void answerPermission(int result) {
        final ShadowActivity activity = shadowOf(app.activity());
        // The request's own intent comes from the next activity started for result, and the answer
        // carries the names and results under the extra keys the platform uses for permission
        // requests.
        activity.receiveResult(activity.getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent()
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_NAMES", new String[]{Manifest.permission.CAMERA})
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
        idle(100);
    }

    @Test
    public void deviceAdminDialogLeadsToTheAddAdminScreenOrRemovesTheAdmin() {
        openSettings();
        final TwoStatePreference admin = settings.findPreference("enableDeviceAdmin");
        final ComponentName component = new ComponentName(context, OnDeviceAdmin.class);
        // For a free user the row is disabled; its switch hands the new value to its listener.
        admin.callChangeListener(true);
        // Confirming leads to the system's add-admin screen for OnDeviceAdmin, and the switch
        // shows on meanwhile.
        press(AlertDialog.BUTTON_POSITIVE);
        final Intent intent = nextStarted();
        assertEquals(DevicePolicyManager.ACTION_ADD_DEVICE_ADMIN, intent.getAction());
        assertEquals(component, intent.getParcelableExtra(DevicePolicyManager.EXTRA_DEVICE_ADMIN));
        assertTrue(admin.isChecked());

        // Back from the system screen without adding: the switch follows the real state.
        app.front.pause().resume();
        assertFalse(admin.isChecked());

        final DevicePolicyManager dpm = context.getSystemService(DevicePolicyManager.class);
        // Making the admin active in the shadow means the next resume shows the switch on.
        shadowOf(dpm).setActiveAdmin(component);
        app.front.pause().resume();
        assertTrue(admin.isChecked());
        admin.callChangeListener(false);
        press(AlertDialog.BUTTON_NEGATIVE); // "Yes"
        // Confirming the removal deactivates the admin and turns the switch off.
        assertFalse(dpm.isAdminActive(component));
        assertFalse(admin.isChecked());
    }

    @Test
    public void unlockPromptDelayChoiceIsAppliedAtOnce() {
        openSettings();
        final ListPreference delay = settings.findPreference("unlockPromptDelay");
        // For a free user the row is disabled; its list hands the choice to its listener.
        if (delay.callChangeListener("-1"))
            delay.setValue("-1");
        // Idles 200 ms so the change's handling runs; the choice -1 is stored as a string, and the
        // activation state becomes -1L.
        idle(200);
        assertEquals("-1", prefs.getString("unlockPromptDelay", null));
        assertEquals(-1L, prefs.getLong("lockerActivationState", 0));
    }

    @Test
    public void freeUserPremiumRowsAreDisabledAndTheLabelOpensPremium() {
        openSettings();
        // Each premium row is disabled and shows the premium label; the selfies row, which is
        // free, hides the label.
        for (String key : new String[]{"lockoutEnabled", "unlockPromptDelay", "enableDeviceAdmin"}) {
            assertFalse(key, settings.findPreference(key).isEnabled());
            assertEquals(key, View.VISIBLE, row(key).findViewById(R.id.premium_label).getVisibility());
        }
        assertEquals(View.GONE, row("shotIntruders").findViewById(R.id.premium_label).getVisibility());

        row("lockoutEnabled").performClick();
        // Clicking the disabled row changes nothing.
        assertFalse(prefs.getBoolean("lockoutEnabled", false));
        row("lockoutEnabled").findViewById(R.id.premium_label).performClick();
        final Intent intent = nextStarted();
        assertEquals(TutorialPremium.class.getName(), intent.getComponent().getClassName());
        // The label opens TutorialPremium with launchMode 1.
        assertEquals(1, intent.getIntExtra("launchMode", 0));
    }

    @Test
    public void restoreAccountConfirmedMarksItForChange() {
        // Registers an authenticator for the stored account's type in the shadow AccountManager
        // before the screen opens.
        shadowOf(AccountManager.get(context)).addAuthenticator("com.google");
        openSettings();
        row("restoreAccount").performClick();
        press(AlertDialog.BUTTON_POSITIVE);
        assertTrue(prefs.getBoolean("accountForRestoreChange", false));
        // Back from the system's confirm screen, the tutorial's account step takes the change.
        app.front.pause().stop().restart().resume();
        app.follow();
        assertEquals(TutorialBindAccount.class, app.activity().getClass());
    }

    @Test
    public void eachButtonFiresTheIntentItsListenerBuilds() {
        // The manufacturer matches the vendor whose autostart screen is registered next, so the
        // vendor power button shows.
        ShadowBuild.setManufacturer("Xiaomi");
        final PackageManager pm = context.getPackageManager();
        shadowOf(pm).addActivityIfNotPresent(new ComponentName("com.miui.securitycenter",
                "com.miui.permcenter.autostart.AutoStartManagementActivity"));
        // Lets both per-package intents resolve in the shadow package manager to the system
        // settings screen that settingsScreen() describes.
        shadowOf(pm).addResolveInfoForIntent(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + context.getPackageName())), settingsScreen());
        shadowOf(pm).addResolveInfoForIntent(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                Uri.parse("package:" + context.getPackageName())), settingsScreen());
        openSettings();
        final String pkg = context.getPackageName();

        Intent intent = click("goToToS");
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        assertEquals(context.getString(R.string.link_tos), intent.getDataString());
        assertEquals(context.getString(R.string.link_pp), click("goToPP").getDataString());
        assertEquals("https://play.google.com/store/account/subscriptions?package=" + pkg,
                click("goToManageSubscriptions").getDataString());
        intent = click("goToAppPermissions");
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
        intent = click("goToAppOverlaySettings");
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, intent.getAction());
        assertEquals("package:" + pkg, intent.getDataString());
        // The vendor button targets the registered security-center package.
        assertEquals("com.miui.securitycenter",
                click("goToCustomPowerManagement").getComponent().getPackageName());
        // Per the assertion, the battery button fires the general optimization settings action,
        // not the per-package request registered above.
        assertEquals(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS,
                click("goToIgnoreBatteryOptimization").getAction());
    }

    /**
     * A ResolveInfo naming the system settings package and activity, enough for the shadow package
     * manager to return it.
     */
    static ResolveInfo settingsScreen() {
        final ResolveInfo info = new ResolveInfo();
        info.activityInfo = new ActivityInfo();
        info.activityInfo.packageName = "com.android.settings";
        info.activityInfo.name = "com.android.settings.Settings";
        info.activityInfo.applicationInfo = new ApplicationInfo();
        info.activityInfo.applicationInfo.packageName = "com.android.settings";
        return info;
    }

    Intent click(String key) {
        // Presses the first button in the row, then returns the intent that press started.
        button(row(key), null).performClick();
        return nextStarted();
    }
}

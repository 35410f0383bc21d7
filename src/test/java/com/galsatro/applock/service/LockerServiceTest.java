/*
 * Runs the app through AppRunner and works on the LockerService instance it started. Foreground
 * changes are fed in as usage-stats events, and the test waits until the poller has seen each one
 * before reading whether a LockActivity was started for it. Snoozes are written through
 * ActivationState and end either on screen-off broadcasts or through the unique work
 * AppLockEnableLocker, whose delay the WorkManager test driver marks as met. Package-added and
 * boot broadcasts drive the new-app offer and the service's start. setUp stores the tutorial as
 * done and LOCKED as the only locked package.
 */
package com.galsatro.applock.service;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.WindowManager;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.DialogActivity;
import com.galsatro.applock.ui.activities.LockActivity;
import com.galsatro.applock.ui.activities.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSettings;
import org.robolectric.shadows.ShadowUsageStatsManager;

import java.time.Duration;
import java.util.List;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import app.lock.util.ForegroundApp;

/** Jobs 5, 12 and 16: the locker service as the app starts it, and the rules they rest on. */
@RunWith(RobolectricTestRunner.class)
public class LockerServiceTest {
    private static final String LOCKED = "com.example.locked";
    private final Application context = RuntimeEnvironment.getApplication();
    private final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(context);
    private AppRunner app;
    private LockerService service;

    @Before
    public void setUp() {
        // A synchronous executor runs enqueued work on the calling thread, and the test driver can
        // then mark a work's delay as met on demand.
        WorkManagerTestInitHelper.initializeTestWorkManager(context,
                new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        // static state of the app outlives a test in the same sandbox
        LockerService.lastPackageName = null;
        // Without overlay permission the new-app offer goes through DialogActivity; the limit test
        // turns the permission on to get overlay dialogs instead.
        ShadowSettings.setCanDrawOverlays(false);
        ForegroundApp.lastForeground = null;
        // state the tutorial, the lock job and the apps list store
        prefs.edit().putBoolean("tutorialCompleted", true).putString("lockHash", "1234")
                .putString("appPackagesState", LOCKED).commit();
    }

    /** Frames run only as the clock moves (AppRunner), and a pending frame holds back other messages. */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private void launch() {
        app = AppRunner.launch();
        // This is the instance AppRunner built when the app started the service; it is null if the
        // app never started it.
        service = (LockerService) app.services.get(LockerService.class);
    }

    /** Brings a component to the front as usage stats report it and waits until the poller has seen it. */
    private Intent bringToFront(String pkg, String cls) throws InterruptedException {
        final ComponentName component = new ComponentName(pkg, cls);
        final ForegroundAppPoller poller = service.getForegroundAppPoller();
        // only the main looper starts a query: wait for the one under way before touching its data
        for (int i = 0; i < 400 && poller.pollTask.state.running; i++) {
            Thread.sleep(5);
        }
        final UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        // The pause moves the clock on, so the new event's timestamp lies after every earlier one
        // and it is the newest foreground move.
        Thread.sleep(2);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(cls)
                .setTimeStamp(System.currentTimeMillis()).setEventType(UsageEvents.Event.MOVE_TO_FOREGROUND).build());
        // Cleared so the loop below cannot be satisfied by an earlier report, as when the same
        // component is brought to the front twice in a row.
        ForegroundApp.lastForeground = null;
        // Each round runs 200 ms of main-looper time, then sleeps 5 ms of real time. It stops
        // after at most 400 rounds, or once the poller has reported this component and no query is
        // running.
        for (int i = 0; i < 400 && !(component.equals(ForegroundApp.lastForeground) && !poller.pollTask.state.running); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            Thread.sleep(5);
        }
        assertEquals(component, ForegroundApp.lastForeground);
        // More main-looper time lets the poller's result act, such as starting the lock screen,
        // before the started intent is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
        // The intent is peeked rather than taken, so follow() still finds and starts it; it is
        // null if nothing was started.
        final Intent started = shadowOf(context).peekNextStartedActivity();
        app.follow();
        return started;
    }

    /**
     * Returns null unless the started screen is LockActivity; then it returns the package that
     * screen was asked to lock.
     */
    private static String lockedPackage(Intent started) {
        return started != null && LockActivity.class.getName().equals(started.getComponent().getClassName())
                ? started.getStringExtra("lockPackageId") : null;
    }

    private String notificationTitle() {
        final NotificationManager nm = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(nm).getNotification(48879).extras.getString(Notification.EXTRA_TITLE);
    }

    /**
     * -1 stores source 0 and state -1, which the notification shows as disabled until screen off.
     * Any other value goes to activate as a duration in milliseconds.
     */
    private void snooze(long state) {
        final LockerService.ActivationState s = new LockerService.ActivationState(context);
        if (state == -1) {
            s.activationSource = 0;
            s.activationState = -1;
        } else {
            s.activate(state, 0);
        }
        // Stores the state and notifies; idle then gives the main looper time to update the
        // notification.
        s.persistAndNotify();
        idle();
    }

    @Test
    public void lockedAppInFrontOpensItsLockAnUnlockedOneDoesNot() throws Exception {
        launch();
        // Once started, the service runs in the foreground with the enabled title, and tapping its
        // notification opens MainActivity.
        final Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals(context.getString(R.string.locker_notif_title_enabled), notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals(MainActivity.class.getName(),
                shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // An app outside the locked list gets no lock screen. The locked one gets LockActivity
        // with its package and class as extras, and follow() brings that screen to the front.
        assertNull(lockedPackage(bringToFront("com.example.other", "com.example.other.Main")));
        final Intent lock = bringToFront(LOCKED, LOCKED + ".Main");
        assertEquals(LOCKED, lockedPackage(lock));
        assertEquals(LOCKED + ".Main", lock.getStringExtra("lockClassName"));
        assertEquals(LOCKED, ((LockActivity) app.activity()).lockPackageId);

        // A destroyed service leaves no poll behind.
        final ForegroundAppPoller poller = service.getForegroundAppPoller();
        // Waits for a running query first, so the destroy is checked with nothing in flight.
        // Afterwards neither the poll task nor its result handler may still be queued.
        for (int i = 0; i < 400 && poller.pollTask.state.running; i++)
            Thread.sleep(5);
        service.onDestroy();
        assertFalse(poller.handler.hasCallbacks(poller.pollTask) || poller.handler.hasCallbacks(poller.pollTask.resultHandler));
    }

    @Test
    public void uninstallerIsLockedOnlyWhileProtectionIsOn() throws Exception {
        launch();
        // False turns uninstall protection off. Removing the key brings back the default, under
        // which the uninstaller is locked and reported under its own package name.
        prefs.edit().putBoolean("preventUninstallApps", false).commit();
        assertNull(lockedPackage(bringToFront("com.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity")));
        prefs.edit().remove("preventUninstallApps").commit();
        assertEquals("com.google.android.packageinstaller", lockedPackage(
                bringToFront("com.google.android.packageinstaller", "com.android.packageinstaller.UninstallerActivity")));
    }

    @Test
    public void permissionScreenOverAnUnlockedAppKeepsItOpenLeavingItLocksItAgain() throws Exception {
        launch();
        assertEquals(LOCKED, lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
        // the lock screen reports the right code
        UnlockAttemptHandler.sendUnlockAttempt(context, LOCKED, true, false);
        idle();
        // A permission screen in front of the just-unlocked app does not lock it, and returning to
        // the app still finds it open. Only after another app has been in front does it lock
        // again.
        assertNull(lockedPackage(bringToFront("com.google.android.permissioncontroller",
                "com.android.permissioncontroller.permission.ui.GrantPermissionsActivity")));
        assertNull(lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
        assertNull(lockedPackage(bringToFront("com.example.other", "com.example.other.Main")));
        assertEquals(LOCKED, lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
    }

    @Test
    public void unlockPromptDelayKeepsLockedAppsOpenUntilItsWorkEnds() throws Exception {
        // A 60000 ms unlock prompt delay keeps the unlocked app open across trips to other apps,
        // until the AppLockEnableLocker work's delay is marked met.
        prefs.edit().putString("unlockPromptDelay", "60000").commit();
        launch();
        assertEquals(LOCKED, lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
        UnlockAttemptHandler.sendUnlockAttempt(context, LOCKED, true, false);
        idle();
        assertNull(lockedPackage(bringToFront("com.example.other", "com.example.other.Main")));
        assertNull(lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));

        assertNull(lockedPackage(bringToFront("com.example.other", "com.example.other.Main")));
        final List<WorkInfo> works = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AppLockEnableLocker").get();
        // Meeting the work's delay ends that grace, so the next return to the app locks it.
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(works.get(0).getId());
        assertEquals(LOCKED, lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
    }

    @Test
    public void screenOffEndsTheSnoozeUntilScreenOff() throws Exception {
        launch();
        snooze(-1);
        assertEquals(context.getString(R.string.text_locker_disabled_until_screen_off), notificationTitle());
        // The untimed snooze leaves the locked app open.
        assertNull(lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));

        // After screen off, the stored state is back to 0 and the title to enabled; once the user
        // is present again, the app locks.
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle();
        assertEquals(0L, prefs.getLong("lockerActivationState", 0));
        assertEquals(context.getString(R.string.locker_notif_title_enabled), notificationTitle());

        context.sendBroadcast(new Intent(Intent.ACTION_USER_PRESENT));
        assertEquals(LOCKED, lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
    }

    @Test
    public void timedSnoozeEndsThroughTheWorkAndANewerSnoozeReplacesTheOlder() throws Exception {
        launch();
        final WorkManager wm = WorkManager.getInstance(context);
        // A 30-minute snooze after a 5-minute one leaves a single unique work with a new id, still
        // enqueued, so the newer snooze replaces the older.
        snooze(TimeUnit.MINUTES.toMillis(5));
        final UUID first = wm.getWorkInfosForUniqueWork("AppLockEnableLocker").get().get(0).getId();
        snooze(TimeUnit.MINUTES.toMillis(30));
        // The title is only checked to begin with the disabled-until text formatted with an empty
        // argument.
        assertTrue(notificationTitle().startsWith(context.getString(R.string.text_locker_disabled_until, "")));
        final List<WorkInfo> works = wm.getWorkInfosForUniqueWork("AppLockEnableLocker").get();
        assertEquals(1, works.size());
        assertNotEquals(first, works.get(0).getId());
        assertEquals(WorkInfo.State.ENQUEUED, works.get(0).getState());
        assertNull(lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));

        // Meeting the work's delay removes the stored state, sets the source to 1 and returns the
        // title to enabled.
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(works.get(0).getId());
        idle();
        assertFalse(prefs.contains("lockerActivationState"));
        assertEquals(1L, prefs.getLong("lockerActivationSource", 0));
        assertEquals(context.getString(R.string.locker_notif_title_enabled), notificationTitle());
        // Another app comes first so that the locked one is newly brought to the front.
        assertNull(lockedPackage(bringToFront("com.example.other", "com.example.other.Main")));
        assertEquals(LOCKED, lockedPackage(bringToFront(LOCKED, LOCKED + ".Main")));
    }

    /**
     * Registers the package with the shadow package manager and broadcasts PACKAGE_ADDED with a
     * package: URI, as the system does for an install.
     */
    private void install(String pkg) {
        final PackageInfo info = new PackageInfo();
        info.packageName = pkg;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = pkg;
        info.applicationInfo.nonLocalizedLabel = "New app";
        shadowOf(context.getPackageManager()).installPackage(info);
        context.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:" + pkg)));
        idle();
    }

    @Test
    public void newAppIsOfferedAndLockedWhenAccepted() {
        launch();
        install("com.example.newapp");
        app.follow();
        // Without overlay permission the offer appears in DialogActivity; accepting it marks the
        // package locked and finishes that screen.
        assertEquals(DialogActivity.class, app.activity().getClass());
        final AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(context.getString(R.string.msg_new_app_instaled),
                ((TextView) dialog.findViewById(android.R.id.message)).getText().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        assertTrue(service.lockedAppsStore.isLocked("com.example.newapp"));
        assertTrue(app.activity().isFinishing());
    }

    @Test
    public void offerOverOtherAppsAndPastTheFreeLimitTheLimitDialog() {
        // With three apps already locked and overlay permission given, the offer is shown as an
        // overlay window. Accepting it shows the limit dialog, also as an overlay, and the new app
        // stays unlocked.
        prefs.edit().putString("appPackagesState", "a;b;c").commit();
        ShadowSettings.setCanDrawOverlays(true);
        launch();
        install("com.example.newapp");
        final Dialog offer = ShadowDialog.getLatestDialog();
        assertTrue(offer.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, offer.getWindow().getAttributes().type);
        ((AlertDialog) offer).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle();
        final Dialog limit = ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, limit.getWindow().getAttributes().type);
        assertEquals(context.getString(R.string.error_app_limit_reached),
                ((TextView) limit.findViewById(android.R.id.message)).getText().toString());
        assertFalse(service.lockedAppsStore.isLocked("com.example.newapp"));
    }

    @Test
    public void updatesLockedAppsAndTheSettingOffGetNoOffer() {
        launch();
        // None of these starts an activity: a replacing update, an install of an already locked
        // package, or any install once proposeLockNewApps is false.
        final Intent update = new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.newapp"));
        context.sendBroadcast(update.putExtra(Intent.EXTRA_REPLACING, true));
        install(LOCKED);
        prefs.edit().putBoolean("proposeLockNewApps", false).commit();
        install("com.example.newapp");
        assertNull(shadowOf(context).peekNextStartedActivity());
    }

    @Test
    public void bootStartsTheLockerService() {
        // The boot broadcast alone, with no launch, makes the app start LockerService.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        idle();
        assertEquals(LockerService.class.getName(), shadowOf(context).getNextStartedService().getComponent().getClassName());
    }
}

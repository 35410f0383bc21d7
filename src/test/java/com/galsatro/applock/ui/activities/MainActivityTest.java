/*
 * Drives the main screen from a locked app start: startUnlocked seeds the preferences with a PIN
 * and a bound recovery account, launches the app and types 1234, leaving MainActivity in front.
 * The static helpers walk the view tree, step the main looper and the drawer's slide frame by
 * frame, and push the toolbar, back key and menu items as a user would. The tests check drawer
 * navigation and the menu items that depend on a front camera and on a subscription, then the
 * locker switch: its snooze dialog, the countdown, and the return of the locker through a
 * screen-off broadcast or scheduled WorkManager work. Static state is reset before each start and
 * after each test.
 */
package com.galsatro.applock.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.camera2.CameraCharacteristics;
import android.hardware.camera2.CameraManager;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.widget.SwitchCompat;
import androidx.core.view.GravityCompat;
import androidx.preference.PreferenceManager;
import androidx.work.Configuration;
import androidx.work.WorkInfo;
import androidx.work.WorkManager;
import androidx.work.testing.SynchronousExecutor;
import androidx.work.testing.WorkManagerTestInitHelper;

import com.android.billingclient.api.Purchase;
import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCameraCharacteristics;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import app.billing.purchase.BillingManager;
import app.intruders.AppsFragment;
import app.intruders.IntrudersFragment;
import app.intruders.SettingsFragment;
import app.lock.util.PermissionUtils;
import lockui.PinLockLayout;

/** The main screen from the app's start: own-app lock, drawer, locker switch. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /** Clears static state a new process would not have (Robolectric keeps statics between tests). */
    @After
    public void freshProcess() {
        // Robolectric keeps statics between tests, so both are set back to null, as a new process
        // would have them.
        LockerService.lastPackageName = null;
        PermissionUtils.batteryOptimizationSupported = null;
    }

    /**
     * Starts the app as a user who went through the tutorial (PIN 1234, recovery account bound): the
     * app locks itself first, the user types the PIN, and the main screen comes to the front.
     */
    public static AppRunner startUnlocked() {
        // Resets statics here too, so a start does not depend on what an earlier test left behind.
        new MainActivityTest().freshProcess();
        // commit writes synchronously, so the preferences are on disk before the app is launched;
        // the hash comes from PinLockLayout.hashPin, so typing 1234 matches it.
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialCompleted", true).putString("lockMode", "1")
                .putString("lockHash", PinLockLayout.hashPin("1234"))
                .putString("accountForRestore", "user@example.com####com.google").commit();
        final AppRunner app = AppRunner.launch();
        final LockActivity lock = (LockActivity) app.activity();
        // No package id: the lock is guarding this app itself, not another one.
        assertNull(lock.lockPackageId);
        // Keys are found by their text anywhere under the decor view, since a Button is a
        // TextView.
        for (String key : new String[] {"1", "2", "3", "4"})
            tap(lock.getWindow().getDecorView(), key);
        app.follow();
        assertEquals(MainActivity.class, app.activity().getClass());
        return app;
    }

    /** Clicks the view that shows this text. */
    public static boolean tap(View view, String text) {
        // Depth-first, the first view whose text equals the target is clicked; a match whose
        // performClick returns false does not stop the search.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()))
            return view.performClick();
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (tap(((ViewGroup) view).getChildAt(i), text))
                    return true;
        return false;
    }

    /** Moves the clock, then runs the frames that follow (layout passes come one frame after a change). */
    public static void idle(long millis) {
        // Five 16 ms frames follow the requested time, so idle(100) moves the clock 180 ms in all.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
    }

    /** Installs an app with a launcher entry. */
    public static void install(String packageName, String label) {
        final PackageManager pm = RuntimeEnvironment.getApplication().getPackageManager();
        final PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        // A label on the ApplicationInfo gives the app a name that lists can show.
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = packageName;
        info.applicationInfo.nonLocalizedLabel = label;
        shadowOf(pm).installPackage(info);
        // A launcher-filtered activity named after the package, such as "com.example.mail.Main",
        // makes the app appear among the launcher apps.
        final ComponentName main = new ComponentName(packageName, packageName + ".Main");
        shadowOf(pm).addActivityIfNotPresent(main);
        final IntentFilter filter = new IntentFilter(Intent.ACTION_MAIN);
        filter.addCategory(Intent.CATEGORY_LAUNCHER);
        shadowOf(pm).addIntentFilterForActivity(main, filter);
    }

    public static AlertDialog latestDialog() {
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    /** Runs the frames of half a second; Robolectric draws none, so the drawer's slide is stepped as a frame does. */
    static void frames(MainActivity main) {
        // Thirty 16 ms frames make 480 ms; computeScroll is called after each frame to move the
        // drawer on, since no real frame does it.
        for (int i = 0; i < 30; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(16));
            main.drawerLayout.computeScroll();
        }
    }

    public static void tapToolbarButton(MainActivity main) {
        // Clicks each ImageButton in the toolbar, in practice the navigation button, whether it
        // shows the menu icon or the back arrow.
        for (int i = 0; i < main.toolbar.getChildCount(); i++)
            if (main.toolbar.getChildAt(i) instanceof ImageButton)
                main.toolbar.getChildAt(i).performClick();
        frames(main);
    }

    public static void back(MainActivity main) {
        // A down and an up event make a full back press; the frames then let the drawer finish
        // closing.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        frames(main);
    }

    public static void select(MainActivity main, int item) {
        // performIdentifierAction selects the item as a tap would; the frames let the drawer
        // close.
        main.navigationView.getMenu().performIdentifierAction(item, 0);
        frames(main);
    }

    static Class<?> screen(MainActivity main) {
        // The screen is identified by the class of the fragment in the container.
        return main.getSupportFragmentManager().findFragmentById(R.id.container).getClass();
    }

    @Test
    public void drawerGoesToEachScreen() {
        // A front-facing camera is added before the start, so the drawer offers Intruders.
        final CameraManager cameras = (CameraManager) RuntimeEnvironment.getApplication().getSystemService(CameraManager.class);
        final CameraCharacteristics front = ShadowCameraCharacteristics.newCameraCharacteristics();
        shadowOf(front).set(CameraCharacteristics.LENS_FACING, CameraCharacteristics.LENS_FACING_FRONT);
        shadowOf(cameras).addCamera("1", front);
        AppRunner app = startUnlocked();
        MainActivity main = (MainActivity) app.activity();
        assertEquals(AppsFragment.class, screen(main));
        assertEquals(R.drawable.ic_menu_white_24dp, shadowOf(main.toolbar.getNavigationIcon()).getCreatedFromResId());

        tapToolbarButton(main);
        assertTrue(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        // "Build " with its space matches the start of the build label in the drawer.
        final String drawer = AppRunner.visibleText(main);
        for (String item : new String[] {"Locker", "Apps", "Intruders", "Settings", "Premium", "Build "})
            assertTrue(item, drawer.contains(item));
        // Back closes the open drawer and leaves the screen as it was.
        back(main);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(AppsFragment.class, screen(main));

        tapToolbarButton(main);
        select(main, R.id.mi_intruders);
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(IntrudersFragment.class, screen(main));

        tapToolbarButton(main);
        select(main, R.id.mi_settings);
        assertEquals(SettingsFragment.class, screen(main));
        // Settings replaces the menu icon with a back arrow.
        assertEquals(R.drawable.ic_arrow_back_white_24dp, shadowOf(main.toolbar.getNavigationIcon()).getCreatedFromResId());
        tapToolbarButton(main); // the arrow pops Settings
        assertFalse(main.drawerLayout.isDrawerOpen(GravityCompat.START));
        assertEquals(IntrudersFragment.class, screen(main));
        tapToolbarButton(main);
        select(main, R.id.mi_settings);
        // The back key pops Settings as well, returning to the list shown before.
        back(main);
        assertEquals(IntrudersFragment.class, screen(main));

        tapToolbarButton(main);
        select(main, R.id.mi_premium);
        // Premium opens another activity; follow brings it to the front.
        app.follow();
        assertEquals(TutorialPremium.class, app.activity().getClass());

        // The next start shows the last list again; the app, unlocked since, does not lock again.
        app = AppRunner.launch();
        main = (MainActivity) app.activity();
        assertEquals(IntrudersFragment.class, screen(main));
        tapToolbarButton(main);
        select(main, R.id.mi_apps);
        assertEquals(AppsFragment.class, screen(main));
    }

    @Test
    public void drawerHidesIntrudersWithoutFrontCameraAndPremiumForSubscribers() throws Exception {
        final AppRunner app = startUnlocked();
        final MainActivity main = (MainActivity) app.activity();
        // No camera was added in this test, so Intruders is hidden.
        assertFalse(main.navigationView.getMenu().findItem(R.id.mi_intruders).isVisible());
        assertTrue(main.navigationView.getMenu().findItem(R.id.mi_premium).isVisible());
        // A subscription as the billing manager holds it once Play reported it (the stand-in has
        // none and drops it at its next answer); the screen comes back to the front.
        BillingManager.getInstance(main).purchases.put(BillingManager.subscriptionSkus[0],
                new Purchase("{\"productId\":\"" + BillingManager.subscriptionSkus[0] + "\",\"purchaseTime\":1}", "signature"));
        // Pausing and resuming lets the screen read the purchase again and hide Premium.
        app.front.pause().resume();
        assertFalse(main.navigationView.getMenu().findItem(R.id.mi_premium).isVisible());
        final AppsFragment apps = (AppsFragment) main.getSupportFragmentManager().findFragmentById(R.id.container);
        assertEquals(0, apps.lockedAppsCounter.getChildCount());
        // The purchase is removed before the test ends, since the map is reached through
        // getInstance and statics outlive a test here.
        BillingManager.getInstance(main).purchases.clear();
    }

    static SwitchCompat lockerSwitch(MainActivity main) {
        // The switch lives in the action view of the locker menu item, not in the toolbar.
        return main.navigationView.getMenu().findItem(R.id.mi_is_enabled).getActionView().findViewById(R.id.locker_enabled);
    }

    static void touch(View view) {
        // Only an ACTION_UP event at 0,0 is sent; idle then lets the switch's handlers and any
        // dialog settle.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0, 0, 0));
        idle(100);
    }

    /**
     * Opens the drawer, touches the switch and picks a snooze option; the tests use 0 until screen
     * off, 1 five minutes and 2 thirty minutes.
     */
    static void snooze(MainActivity main, int option) {
        tapToolbarButton(main);
        touch(lockerSwitch(main));
        final AlertDialog dialog = latestDialog();
        final ListView options = dialog.getListView();
        // Six options are expected; the chosen index is clicked, then the positive button
        // confirms.
        assertEquals(6, options.getCount());
        options.performItemClick(null, option, option);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
    }

    @Test
    public void snoozeFiveMinutesThenSwitchOn() {
        final Application context = RuntimeEnvironment.getApplication();
        // SynchronousExecutor runs WorkManager's work on the calling thread, so it finishes inside
        // the test.
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        final MainActivity main = (MainActivity) startUnlocked().activity();
        final SwitchCompat lockerSwitch = lockerSwitch(main);
        final TextView countdown = main.navigationView.getMenu().findItem(R.id.mi_is_enabled).getActionView()
                .findViewById(R.id.disabled_until_countdown);
        assertTrue(lockerSwitch.isChecked());

        snooze(main, 1);
        assertEquals("For 5 minutes", latestDialog().getListView().getItemAtPosition(1));
        final long until = PreferenceManager.getDefaultSharedPreferences(context).getLong("lockerActivationState", 0);
        // The stored end time must lie within 2 s of now plus 300000 ms, five minutes.
        assertTrue(Math.abs(until - System.currentTimeMillis() - 300000) < 2000);
        assertFalse(lockerSwitch.isChecked());
        idle(1000);
        assertEquals(View.VISIBLE, countdown.getVisibility());
        // After 1 s and the trailing frames, under five minutes remain, so the text reads 04:5x.
        assertTrue(countdown.getText().toString().matches("Off for 04:5\\d"));
        idle(60000);
        // Sixty seconds more take a minute off: 03:5x.
        assertTrue(countdown.getText().toString().matches("Off for 03:5\\d"));

        touch(lockerSwitch);
        assertTrue(lockerSwitch.isChecked());
        assertEquals(View.GONE, countdown.getVisibility());
        // Turning the locker back on removes the snooze's end time.
        assertFalse(PreferenceManager.getDefaultSharedPreferences(context).contains("lockerActivationState"));
        assertEquals(1, PreferenceManager.getDefaultSharedPreferences(context).getLong("lockerActivationSource", 0));
    }

    @Test
    public void switchFollowsTheLockerWhenASnoozeEnds() throws Exception {
        final Application context = RuntimeEnvironment.getApplication();
        WorkManagerTestInitHelper.initializeTestWorkManager(context, new Configuration.Builder().setExecutor(new SynchronousExecutor()).build());
        final AppRunner app = startUnlocked();
        final MainActivity main = (MainActivity) app.activity();
        final View action = main.navigationView.getMenu().findItem(R.id.mi_is_enabled).getActionView();

        // Until the screen turns off: the label shows; screen off in the locker service ends it.
        snooze(main, 0);
        assertFalse(lockerSwitch(main).isChecked());
        assertEquals(View.VISIBLE, action.findViewById(R.id.disabled_until_screen_off).getVisibility());
        // follow first, so the screen-off broadcast reaches what the launch started.
        app.follow();
        context.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        idle(100);
        assertTrue(lockerSwitch(main).isChecked());
        assertEquals(View.GONE, action.findViewById(R.id.disabled_until_screen_off).getVisibility());

        // Thirty minutes: the countdown runs out and the scheduled work turns the locker back on.
        snooze(main, 2);
        assertFalse(lockerSwitch(main).isChecked());
        // Thirty-one minutes pass the thirty-minute snooze, so the countdown is hidden.
        idle(31 * 60000);
        assertEquals(View.GONE, action.findViewById(R.id.disabled_until_countdown).getVisibility());
        final WorkInfo work = WorkManager.getInstance(context).getWorkInfosForUniqueWork("AppLockEnableLocker").get().get(0);
        // The test driver marks the unique work's delay as met; the synchronous executor then runs
        // it and the locker comes back on.
        WorkManagerTestInitHelper.getTestDriver(context).setInitialDelayMet(work.getId());
        idle(100);
        assertTrue(lockerSwitch(main).isChecked());
    }
}

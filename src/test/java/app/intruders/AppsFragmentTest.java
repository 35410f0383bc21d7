/*
 * Robolectric tests that drive the Apps fragment inside MainActivity after a real unlock on the
 * lock screen. Packages are installed first, then the adapter's load task is awaited and the list
 * is read back row by row. Helpers flatten the list into pipe-joined text of headers and app names
 * in display order, find a row by label, tap its lock button and read the locked set from the
 * appPackagesState preference. Pull-to-refresh is driven with touch events plus a reflective end
 * to the spinner animation. After each test, MainActivityTest's reset clears shared state.
 */
package app.intruders;

import static com.galsatro.applock.ui.activities.MainActivityTest.idle;
import static com.galsatro.applock.ui.activities.MainActivityTest.install;
import static com.galsatro.applock.ui.activities.MainActivityTest.latestDialog;
import static com.galsatro.applock.ui.activities.MainActivityTest.startUnlocked;
import static com.galsatro.applock.ui.activities.MainActivityTest.tap;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.PowerManager;
import android.os.SystemClock;
import android.provider.Settings;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.appcompat.widget.SearchView;
import androidx.preference.PreferenceManager;
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.MainActivity;
import com.galsatro.applock.ui.activities.MainActivityTest;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;
import com.galsatro.applock.ui.components.AppPackageCell;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Method;

/** The Apps screen from the app's start: list, lock toggles, confirmations, search, refresh, free limit, header. */
@RunWith(RobolectricTestRunner.class)
public class AppsFragmentTest {
    @After
    public void freshProcess() {
        // A new MainActivityTest instance is created only to call its reset.
        new MainActivityTest().freshProcess();
    }

    static AppsFragment appsScreen(AppRunner app) throws Exception {
        // Right after unlock the fragment in R.id.container is the Apps screen; the cast fails
        // otherwise.
        final AppsFragment apps = (AppsFragment) ((MainActivity) app.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
        // Blocks on the background load, then idles the looper so the posted result reaches the
        // list.
        apps.appsAdapter.loadTask.task.get();
        idle(100);
        return apps;
    }

    static String listText(AppsFragment apps) {
        // Rows with no text are skipped, giving strings such as "Not locked|Camera|Mail|".
        final StringBuilder out = new StringBuilder();
        for (int i = 0; i < apps.appList.getChildCount(); i++)
            if (!text(apps.appList.getChildAt(i)).isEmpty())
                out.append(text(apps.appList.getChildAt(i))).append('|');
        return out.toString();
    }

    static String text(View row) {
        // For an app cell only the name view counts, so text in its other views never joins the
        // label.
        if (row instanceof AppPackageCell)
            return ((AppPackageCell) row).nameView.getText().toString();
        final StringBuilder out = new StringBuilder();
        // Any other view joins its own text and that of all its descendants, which is how header
        // rows read "Locked" or "Not locked".
        if (row instanceof TextView)
            out.append(((TextView) row).getText());
        if (row instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) row).getChildCount(); i++)
                out.append(text(((ViewGroup) row).getChildAt(i)));
        return out.toString();
    }

    static AppPackageCell row(AppsFragment apps, String label) {
        for (int i = 0; i < apps.appList.getChildCount(); i++)
            if (apps.appList.getChildAt(i) instanceof AppPackageCell && label.equals(text(apps.appList.getChildAt(i))))
                return (AppPackageCell) apps.appList.getChildAt(i);
        // Only the list's current child views are searched.
        throw new AssertionError(label + " not listed");
    }

    static void tapLock(AppsFragment apps, String label) {
        // Idling lets the toast, dialog or service start posted by the click happen before the
        // asserts.
        row(apps, label).lockButton.performClick();
        idle(100);
    }

    static String locked() {
        // Empty when nothing is stored; with Mail locked it is just "com.example.mail".
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).getString("appPackagesState", "");
    }

    static int lockIcon(AppsFragment apps, String label) {
        // The drawable's resource id tells the locked icon from the open one.
        return shadowOf(row(apps, label).lockButton.getDrawable()).getCreatedFromResId();
    }

    static void pullToRefresh(AppsFragment apps) throws Exception {
        final SwipeRefreshLayout puller = apps.swipeRefresh;
        final long t = SystemClock.uptimeMillis();
        // A drag at x=160 from y=20 down to 420 in 20-pixel steps, with times rising alongside, is
        // far enough to start a refresh, as the assert below requires.
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 160, 20, 0));
        for (int y = 40; y <= 420; y += 20)
            puller.dispatchTouchEvent(MotionEvent.obtain(t, t + y, MotionEvent.ACTION_MOVE, 160, y, 0));
        puller.dispatchTouchEvent(MotionEvent.obtain(t, t + 500, MotionEvent.ACTION_UP, 160, 420, 0));
        assertTrue(puller.isRefreshing());
        // Robolectric draws no frames: end the spinner's animation as the frame that finishes it does.
        final Method end = View.class.getDeclaredMethod("onAnimationEnd");
        end.setAccessible(true);
        for (int i = 0; i < puller.getChildCount(); i++)
            if (puller.getChildAt(i) != apps.appList)
                end.invoke(puller.getChildAt(i));
        // Then waits for the reload the refresh started.
        apps.appsAdapter.loadTask.task.get();
        idle(100);
        // The spinner must stop once loading is done.
        assertFalse(puller.isRefreshing());
    }

    static String message() {
        return ((TextView) latestDialog().findViewById(android.R.id.message)).getText().toString();
    }

    static boolean shows(AppsFragment apps, String text) {
        // Looks at the activity's visible text as a whole, not only the list.
        return AppRunner.visibleText(apps.getActivity()).contains(text);
    }

    @Test
    public void lockAndUnlockAnApp() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.camera", "Camera");
        final AppsFragment apps = appsScreen(startUnlocked());
        // Unlocked apps sit under a Not locked header, sorted by name: Camera before Mail.
        assertEquals("Not locked|Camera|Mail|", listText(apps));
        // A free user starts with 3 locks left.
        assertTrue(shows(apps, "Apps you can still lock: 3"));

        tapLock(apps, "Mail");
        assertEquals("Mail locked", ShadowToast.getTextOfLatestToast());
        // The preference holds exactly the mail package.
        assertEquals("com.example.mail", locked());
        assertEquals(R.drawable.ic_lock_outline_white_24dp, lockIcon(apps, "Mail"));
        // Locking an app starts LockerService.
        assertEquals(LockerService.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService().getComponent().getClassName());
        // 3 - 1 = 2 locks left.
        assertTrue(shows(apps, "Apps you can still lock: 2"));
        pullToRefresh(apps);
        // After a refresh the locked app moves under a Locked header above the rest.
        assertEquals("Locked|Mail|Not locked|Camera|", listText(apps));

        // Unlocking asks first; No keeps the package stored.
        tapLock(apps, "Mail");
        assertEquals("Unlock Mail?", message());
        tap(latestDialog().getWindow().getDecorView(), "No");
        assertEquals("com.example.mail", locked());
        tapLock(apps, "Mail");
        tap(latestDialog().getWindow().getDecorView(), "Yes");
        idle(100);
        assertEquals("Mail unlocked", ShadowToast.getTextOfLatestToast());
        // Yes empties the preference and resets the icon.
        assertEquals("", locked());
        assertEquals(R.drawable.ic_lock_open_white_24dp, lockIcon(apps, "Mail"));
    }

    @Test
    public void settingsAndPlayStoreAskTwiceBeforeUnlocking() throws Exception {
        // Unlocking the Play Store package takes a second warning after the usual question.
        install("com.android.vending", "Play Store");
        final AppsFragment apps = appsScreen(startUnlocked());
        tapLock(apps, "Play Store");
        // The first pass answers No to the warning and stays locked; the second answers Yes and
        // clears it.
        for (String second : new String[] {"No", "Yes"}) {
            tapLock(apps, "Play Store");
            tap(latestDialog().getWindow().getDecorView(), "Yes");
            idle(100);
            assertEquals("Without this lock anyone can change or remove the app locker. Unlock it anyway?",
                    message());
            tap(latestDialog().getWindow().getDecorView(), second);
            idle(100);
            assertEquals(second.equals("No") ? "com.android.vending" : "", locked());
        }
    }

    @Test
    public void searchAndRefresh() throws Exception {
        install("com.example.mail", "Mail");
        install("com.example.camera", "Camera");
        final AppRunner app = startUnlocked();
        final MainActivity main = (MainActivity) app.activity();
        final AppsFragment apps = appsScreen(app);
        final SearchView search = (SearchView) main.toolbar.getMenu().findItem(R.id.search).getActionView();
        main.toolbar.getMenu().findItem(R.id.search).expandActionView();
        // Uppercase "MA" still finds Mail and not Camera, so matching ignores case.
        search.setQuery("MA", false);
        idle(100);
        assertEquals("Not locked|Mail|", listText(apps));
        search.setQuery("zz", false);
        idle(100);
        assertTrue(shows(apps, "No apps found"));
        // Clearing the query removes the empty notice.
        search.setQuery("", false);
        idle(100);
        assertFalse(shows(apps, "No apps found"));

        // Maps is installed after the first load, so it shows only after a refresh.
        install("com.example.maps", "Maps");
        pullToRefresh(apps);
        assertEquals("Not locked|Camera|Mail|Maps|", listText(apps));
    }

    @Test
    public void fourthLockForAFreeUserShowsTheLimitDialog() throws Exception {
        for (String name : new String[] {"Alarm", "Bank", "Chat", "Diary"})
            install("com.example." + name.toLowerCase(), name);
        final AppRunner app = startUnlocked();
        final AppsFragment apps = appsScreen(app);
        tapLock(apps, "Alarm");
        tapLock(apps, "Bank");
        // Two locks leave 1 of 3.
        assertTrue(shows(apps, "Apps you can still lock: 1"));
        tapLock(apps, "Chat");
        // At the third lock the counter turns into a premium prompt.
        assertTrue(shows(apps, "Lock any number of apps with premium"));
        // Tapping the counter opens the premium screen.
        apps.lockedAppsCounter.performClick();
        assertEquals(TutorialPremium.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        final String three = locked();

        // The fourth lock is refused: the limit dialog shows, the stored set stays at three and
        // the icon stays open.
        tapLock(apps, "Diary");
        final AlertDialog limit = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(limit.isShowing());
        assertTrue(((TextView) limit.findViewById(android.R.id.message)).getText().toString().startsWith("You have locked as many apps"));
        assertEquals(three, locked());
        assertEquals(R.drawable.ic_lock_open_white_24dp, lockIcon(apps, "Diary"));
        // The positive button leads to the premium screen as well.
        limit.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        app.follow();
        assertEquals(TutorialPremium.class, app.activity().getClass());
    }

    @Test
    public void batteryOptimisationHeaderOpensTheSystemScreen() throws Exception {
        final String packageName = RuntimeEnvironment.getApplication().getPackageName();
        // Registers an activity for the ignore-optimisations request for this package, so the
        // intent resolves before launch.
        final Intent request = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + packageName));
        final ResolveInfo settings = new ResolveInfo();
        settings.activityInfo = new android.content.pm.ActivityInfo();
        settings.activityInfo.packageName = "com.android.settings";
        settings.activityInfo.name = "com.android.settings.BatteryOptimization";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).addResolveInfoForIntent(request, settings);
        final AppRunner app = startUnlocked();
        final AppsFragment apps = appsScreen(app);
        assertTrue(shows(apps, "Battery optimisation can stop the locker"));
        // Back from Settings, the list made anew shows the header once again.
        final MainActivity main = (MainActivity) app.activity();
        // Opens Settings from the drawer and comes back, which builds the list again.
        MainActivityTest.tapToolbarButton(main);
        MainActivityTest.select(main, R.id.mi_settings);
        MainActivityTest.back(main);
        idle(100);
        // The header is there exactly once after the rebuild, not added a second time.
        assertEquals(1, apps.appList.getHeaderViewsCount());
        assertTrue(shows(apps, "Battery optimisation can stop the locker"));

        // The header's Turn off button starts the system request for this package.
        tap(apps.appList, "Turn off");
        final Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, started.getAction());
        assertEquals("package:" + packageName, started.getDataString());
        // The user turns it off and comes back.
        shadowOf((PowerManager) RuntimeEnvironment.getApplication().getSystemService(PowerManager.class))
                .setIgnoringBatteryOptimizations(packageName, true);
        // After optimisation is marked as ignored, the activity runs from pause through resume and
        // checks again, so the header is gone.
        app.front.pause().stop().restart().start().resume();
        idle(100);
        assertFalse(shows(apps, "Battery optimisation can stop the locker"));
    }
}

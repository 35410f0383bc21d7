package com.galsatro.applock.ui.activities;

import static com.galsatro.applock.ui.activities.tutorial.TutorialKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.accounts.AccountManager;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.view.MenuItem;
import android.view.View;
import android.widget.PopupMenu;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;
import org.robolectric.shadows.ShadowPopupMenu;

import lockui.PinLockLayout;

/** Job 14, "forgot": from the lock screen's "more" menu to a new lock, through the bound account. */
@RunWith(RobolectricTestRunner.class)
public class RestoreLockActivityTest {
    private final Application context = RuntimeEnvironment.getApplication();

    /** Starts the app (tutorial done, account bound) and picks "forgot" on the lock screen it shows. */
    private AppRunner forgot() {
        storeSetUp("1234", true);
        final AppRunner app = AppRunner.launch();
        assertEquals(LockActivity.class, app.activity().getClass());
        tap(app, R.id.more);
        final PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        final MenuItem item = menu.getMenu().findItem(R.id.mi_forgot);
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(item);
        app.follow();
        return app;
    }

    @Test
    public void forgotWithABoundAccountEndsInANewLockThatUnlocks() {
        shadowOf(AccountManager.get(context)).addAuthenticator("com.google");
        final AppRunner app = forgot();

        assertEquals(TutorialCreateLock.class, app.activity().getClass());
        createPinLock(app, "5678");
        // Back to the app that was locked, now counted as unlocked.
        assertTrue(app.activity().isFinishing());
        assertEquals(context.getPackageName(), LockerService.lastPackageName);

        // The lock screen now takes the new PIN.
        app.front = Robolectric.buildActivity(LockActivity.class).setup();
        enterPin(app.activity().getWindow().getDecorView(), "5678");
        app.follow();
        assertEquals(MainActivity.class, app.activity().getClass());
    }

    @Test
    public void anAccountNotConfirmedKeepsTheOldLock() {
        // No authenticator answers for the account: the confirmation fails.
        final AppRunner app = forgot();

        assertEquals(RestoreLockActivity.class, app.activity().getClass());
        assertTrue(app.activity().isFinishing());
        assertEquals(PinLockLayout.hashPin("1234"), prefs().getString("lockHash", ""));
    }

    @Test
    public void withNoAccountBoundForgotIsNotOffered() {
        storeSetUp("1234", true);
        prefs().edit().remove("accountForRestore").commit();
        ShadowChoreographer.setPaused(true);
        // The locker service locks another app.
        final Activity lock = Robolectric.buildActivity(LockActivity.class,
                new Intent(context, LockActivity.class).putExtra("lockPackageId", "com.example.mail")).setup().get();
        assertEquals(View.GONE, lock.findViewById(R.id.more).getVisibility());
    }
}

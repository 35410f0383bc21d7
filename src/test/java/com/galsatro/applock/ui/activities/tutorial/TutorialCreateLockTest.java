/*
 * Drives TutorialCreateLock through the LockSteps helpers, which create a PIN or pattern lock and
 * pass the mode's extra option (shuffled keys or hidden pattern). Each test checks the preferences
 * the screen writes, then reopens the lock screen and enters the same code to show that the stored
 * lock works. prefs() reads through the current front activity, so it can only run after a test
 * has assigned app.
 */
package com.galsatro.applock.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.SharedPreferences;

import androidx.fragment.app.FragmentActivity;
import androidx.preference.PreferenceManager;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.LockActivity;
import com.galsatro.applock.ui.activities.LockSteps;
import com.galsatro.applock.ui.activities.MainActivity;
import com.galsatro.applock.ui.components.Lock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import app.intruders.TutorialLauncherListener;
import lockui.PinLockLayout;

@RunWith(RobolectricTestRunner.class)
public class TutorialCreateLockTest {
    /**
     * Assigned at the start of each test, so that stop() can end the same run afterwards.
     */
    private AppRunner app;

    @After
    public void stop() {
        LockSteps.stop(app);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(app.activity());
    }

    @Test
    public void createPinThenUnlockWithIt() {
        app = LockSteps.createLock(true, "1234", false);
        // For a PIN, lockHash holds PinLockLayout.hashPin of the digits and lockMode is "1"; the
        // pattern test below stores its cells as given under mode "0".
        assertEquals(PinLockLayout.hashPin("1234"), prefs().getString("lockHash", null));
        assertEquals("1", prefs().getString("lockMode", null));
        // The default here is true, so reading false shows the option was written as off, matching
        // the last createLock argument.
        assertFalse(prefs().getBoolean("shufflePinKeys", true));
        // the tutorial goes on with its next step
        assertEquals(TutorialBindAccount.class, app.activity().getClass());

        final Activity lock = LockSteps.reopen(app);
        LockSteps.enter(app, lock.getWindow().getDecorView(), "1234");
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class, app.activity().getClass());
    }

    @Test
    public void createHiddenPatternThenUnlockWithIt() {
        app = LockSteps.createLock(false, "03478", true);
        assertEquals("0", prefs().getString("lockMode", null));
        assertTrue(prefs().getBoolean("hidePattern", false));

        final LockActivity lock = (LockActivity) LockSteps.reopen(app);
        // Pattern mode makes the reopened lock view take its input as a Lock.PatternInput; the
        // same cell string "03478" then unlocks it.
        assertTrue(lock.lockView.currentInput instanceof Lock.PatternInput);
        LockSteps.enter(app, lock.lockView, "03478");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void shuffledKeysAreSavedAndUsedByTheLock() {
        app = LockSteps.createLock(true, "5555", true);
        assertTrue(prefs().getBoolean("shufflePinKeys", false));
        final LockActivity lock = (LockActivity) LockSteps.reopen(app);
        // The shuffle choice saved by the tutorial reaches the PIN layout that the lock screen
        // builds.
        assertTrue(((Lock.PinInput) lock.lockView.currentInput).pinLockLayout.shuffleKeys);
    }

    @Test
    public void noEntryPageBeforeAModeAndAMismatchIsRefused() {
        app = LockSteps.startTutorial();
        final TutorialCreateLock create = (TutorialCreateLock) app.activity();
        // Asking for the entry page before a mode is chosen is undone once the looper runs, so the
        // pager is back on page 0.
        create.pager.setCurrentItem(1);
        app.follow();
        assertEquals(0, create.pager.getCurrentItem());

        LockSteps.choose(app, true, false);
        LockSteps.enter(app, create.pagerAdapter.createPage, "1234");
        LockSteps.enter(app, create.pagerAdapter.verifyPage, "4321");
        assertEquals(create.getString(R.string.msg_lock_mismatch), ShadowToast.getTextOfLatestToast());
        // After a mismatch the pager stays on the verify page (index 2) and nothing is stored.
        assertEquals(2, create.pager.getCurrentItem());
        assertNull(prefs().getString("lockHash", null));
        // the refused entry was cleared: the right one can be entered at once
        LockSteps.enter(app, create.pagerAdapter.verifyPage, "1234");
        assertEquals(PinLockLayout.hashPin("1234"), prefs().getString("lockHash", null));
    }

    @Test
    public void changedFromSettingsItClosesWithoutTheTutorial() {
        app = LockSteps.createLock(true, "1234", false);
        // The lock is entered first so that the main screen is in front, as when the step is
        // reached from settings.
        LockSteps.enter(app, LockSteps.reopen(app).getWindow().getDecorView(), "1234");
        new TutorialLauncherListener((FragmentActivity) app.activity()).onPreferenceClick(null);
        final TutorialCreateLock create = (TutorialCreateLock) app.follow().activity();
        // a lock exists, yet the step does not skip itself
        assertFalse(create.isFinishing());
        LockSteps.choose(app, false, false);
        LockSteps.enter(app, create.pagerAdapter.createPage, "0125");
        LockSteps.enter(app, create.pagerAdapter.verifyPage, "0125");
        // In pattern mode lockHash keeps the cell sequence "0125" unhashed, unlike the PIN case.
        assertEquals("0125", prefs().getString("lockHash", null));
        assertEquals("0", prefs().getString("lockMode", null));
        assertTrue(create.isFinishing());
        // The finished step is still the front screen: nothing was started after it, so the
        // tutorial does not go on.
        assertSame(create, app.activity());
    }
}

/*
 * Robolectric tests of where a launch lands once tutorial state is stored. With the tutorial done
 * and a lock hash kept, the app ends on its own lock screen. With the hash removed, only the
 * lock-creation step shows, and it closes itself after a PIN is made.
 */
package app.base;

import static com.galsatro.applock.ui.activities.tutorial.TutorialKit.*;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.ui.activities.LockActivity;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LaunchGuardTest {
    @Test
    public void aCompletedTutorialIsNotShownAgain() {
        // State is stored before launch because the launch reads it, so these two calls cannot
        // swap places.
        storeSetUp("1234", true);
        final AppRunner app = AppRunner.launch();
        // The main screen went on and locked itself.
        assertEquals(LockActivity.class, app.activity().getClass());
        // The extra must be absent, so this lock screen was not started with a package id.
        assertNull(app.activity().getIntent().getStringExtra("lockPackageId"));
    }

    @Test
    public void aMissingLockIsMadeAboveTheMainScreenWithoutTheOtherSteps() {
        storeSetUp("1234", true);
        // commit rather than apply writes the removal synchronously, so it lands before launch
        // reads the preferences.
        prefs().edit().remove("lockHash").commit();
        final AppRunner app = AppRunner.launch();

        assertEquals(TutorialCreateLock.class, app.activity().getClass());
        createPinLock(app, "2468");
        // Nothing follows it: the screen in front is the finished step.
        assertEquals(TutorialCreateLock.class, app.activity().getClass());
        // isFinishing shows the step closed itself rather than opening a further screen.
        assertTrue(app.activity().isFinishing());
    }
}

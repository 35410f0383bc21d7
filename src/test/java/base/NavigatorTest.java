/*
 * Checks that a tutorial step calling Navigator.proceed twice finishes itself and starts
 * TutorialCreateLock only once. The second read of started activities is null, so no duplicate
 * start was queued.
 */
package base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;
import com.galsatro.applock.ui.activities.tutorial.TutorialWelcome;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowChoreographer;

@RunWith(RobolectricTestRunner.class)
public class NavigatorTest {
    @Test
    public void aStepCallingTwiceStartsTheNextStepOnce() {
        // Paused frames keep an endless animation from holding the main looper busy while the
        // activity is set up.
        ShadowChoreographer.setPaused(true);
        final Activity welcome = Robolectric.buildActivity(TutorialWelcome.class).setup().get();

        // Both calls happen before any started activity is read.
        Navigator.proceed(welcome);
        Navigator.proceed(welcome);

        assertTrue(welcome.isFinishing());
        assertEquals(TutorialCreateLock.class.getName(),
                shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity().getComponent().getClassName());
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }
}

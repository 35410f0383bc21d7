/*
 * Checks the prompt MainActivity shows on resume once the premiumBought flag is set, starting from
 * a fresh process with the tutorial done. Each button is pressed in turn and the saved
 * premiumExpiredDialogTimestamp is read back. The neutral button postpones the prompt by one day.
 * The negative button stores -1 and stops the prompt. The positive button opens TutorialPremium in
 * launch mode 1 and counts one showing.
 */
package prompts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.FreshStart;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.MainActivity;
import com.galsatro.applock.ui.activities.tutorial.TutorialPremium;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;
import org.robolectric.shadows.ShadowDialog;

import java.util.concurrent.TimeUnit;

import app.lock.AppPrefs;

/** Job 18: the main screen's "premium expired" prompt for a user who had premium and has it no more. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class ExpiredPromptTest {
    private AppRunner app;
    private AppPrefs prefs;

    @Before
    public void setUp() {
        FreshStart.newProcess();
        FreshStart.tutorialDone();
    }

    /**
     * The process is reset again after the test, so the next test does not start from this one's
     * prefs and screens.
     */
    @After
    public void tearDown() {
        FreshStart.newProcess();
    }

    /** The expired prompt in front after the main screen resumed, or null when none shows. */
    private AlertDialog resume() {
        // Pausing and resuming the front activity triggers the prompt check; a dialog left from
        // earlier that no longer shows counts as none.
        app.front.pause().resume();
        app.follow();
        final Dialog dialog = ShadowDialog.getLatestDialog();
        return dialog != null && dialog.isShowing() ? (AlertDialog) dialog : null;
    }

    private void press(AlertDialog dialog, int button) {
        dialog.getButton(button).performClick();
        app.follow();
    }

    @Test
    public void remindNoAndYes() {
        app = FreshStart.toMainScreen();
        prefs = new AppPrefs(app.activity());
        // With premiumBought set on the fresh state, the first resume shows the expired prompt.
        prefs.putBoolean("premiumBought", true);

        AlertDialog prompt = resume();
        assertEquals(app.activity().getString(R.string.text_premium_expired_confirmation),
                ((TextView) prompt.findViewById(android.R.id.message)).getText().toString());
        // now is read just before the press, so the expected postponement is now plus one day,
        // allowing 60000 ms for the press itself; for example, now = 1000000 expects about
        // 87400000.
        final long now = System.currentTimeMillis();
        press(prompt, DialogInterface.BUTTON_NEUTRAL);
        assertEquals(now + TimeUnit.DAYS.toMillis(1), prefs.getLong("premiumExpiredDialogTimestamp", 0L), 60000L);
        // The stored time is a day ahead, so an immediate resume shows nothing.
        assertNull(resume());

        prefs.putLong("premiumExpiredDialogTimestamp", now);  // the day has passed
        press(resume(), DialogInterface.BUTTON_NEGATIVE);
        // The negative button stores -1, and the next resume shows that this value keeps the
        // prompt away without any day having to pass.
        assertEquals(-1L, prefs.getLong("premiumExpiredDialogTimestamp", 0L));
        assertNull(resume());

        prefs.putLong("premiumExpiredDialogTimestamp", now);
        // MainActivity is kept before the press because afterwards app.activity() returns the
        // TutorialPremium screen, while the prompt counter is read from MainActivity.
        final MainActivity main = (MainActivity) app.activity();
        press(resume(), DialogInterface.BUTTON_POSITIVE);
        assertEquals(1, ((TutorialPremium) app.activity()).launchMode);
        // The positive button also moves the timestamp past now.
        assertTrue(prefs.getLong("premiumExpiredDialogTimestamp", 0L) > now);
        assertEquals(1, main.startupPrompts.timing.state.shownCount);
    }
}

/*
 * Checks two prompts MainActivity raises on resume from intruder-photo data kept in default
 * SharedPreferences: one for the hasNewShots flag, and one for a count of stored photos that runs
 * when lastSelfiesCountTimestamp is old enough. Each test prepares the fixture, starts the app
 * unlocked, edits the prefs, pauses and resumes the front activity, and then waits for the dialog
 * with the expected message. The first test checks that showing the new-shots prompt clears the
 * flag and that its positive button opens IntrudersFragment. The second checks that the too-many
 * prompt's negative button saves a new count time and that its positive button opens the same
 * screen.
 */
package prompts;

import static app.intruder.IntruderFixture.await;
import static app.intruder.IntruderFixture.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.ui.activities.MainActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import app.intruder.IntruderFixture;
import app.intruders.IntrudersFragment;

/** Job 9: the intruder prompts MainActivity shows when it resumes. */
@RunWith(RobolectricTestRunner.class)
public class IntruderPromptsTest {
    @Test
    public void newShotsPromptOpensTheIntrudersScreen() throws Exception {
        final Context app = IntruderFixture.prepare(true);
        final AppRunner runner = IntruderFixture.startUnlocked();
        // The count time is set to now so the five-day count is not due and only the new-shots
        // prompt can appear.
        prefs(app).edit().putBoolean("hasNewShots", true).putLong("lastSelfiesCountTimestamp", System.currentTimeMillis()).apply();
        runner.front.pause().resume();
        idle(100);
        final AlertDialog dialog = prompt(app.getString(R.string.msg_new_intruder_selfies));
        // The flag is read before any button is pressed, so it is cleared as soon as the prompt
        // shows; the default of true makes a missing value fail the check.
        assertFalse(prefs(app).getBoolean("hasNewShots", true));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(shown(runner) instanceof IntrudersFragment);
    }

    @Test
    public void everyFiveDaysMoreThanTwentyPhotosAreFlagged() throws Exception {
        final Context app = IntruderFixture.prepare(true);
        final AppRunner runner = IntruderFixture.startUnlocked();
        // i runs from 10 to 30, storing 21 photos, one over twenty; starting at 10 keeps every
        // two-digit suffix, and so every name, the same length.
        for (int i = 10; i < 31; i++)
            IntruderFixture.photo("20240101-1200" + i, "com.example.app", 1);
        // Six days is past the five-day gap, so the count runs on resume: 6 * 86400000 = 518400000
        // ms back.
        final long sixDaysAgo = System.currentTimeMillis() - 6 * 24 * 3600 * 1000L;
        prefs(app).edit().putLong("lastSelfiesCountTimestamp", sixDaysAgo).apply();
        runner.front.pause().resume();
        AlertDialog dialog = prompt(app.getString(R.string.msg_too_much_intruder_selfies));
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        idle(100);
        // Closing it saves the time of the count: the next one is five days away.
        final long counted = prefs(app).getLong("lastSelfiesCountTimestamp", 0);
        assertTrue(counted > sixDaysAgo);

        // Rewinding the count time again makes the count due once more, this time for the positive
        // button.
        prefs(app).edit().putLong("lastSelfiesCountTimestamp", sixDaysAgo).apply();
        runner.front.pause().resume();
        dialog = prompt(app.getString(R.string.msg_too_much_intruder_selfies));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        idle(100);
        assertTrue(shown(runner) instanceof IntrudersFragment);
    }

    /** Waits for the newest dialog to show message. */
    private static AlertDialog prompt(String message) throws InterruptedException {
        // Waits until the latest dialog is an AlertDialog that is showing with exactly this
        // message, so an older dialog still on top does not match.
        await(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing()
                && message.contentEquals(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()));
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    private static Object shown(AppRunner runner) {
        // The fragment now in MainActivity's R.id.container, which the tests check against
        // IntrudersFragment after a positive press.
        return ((MainActivity) runner.activity()).getSupportFragmentManager().findFragmentById(R.id.container);
    }

    private static SharedPreferences prefs(Context app) {
        return PreferenceManager.getDefaultSharedPreferences(app);
    }
}

package com.galsatro.applock.ui.activities.tutorial;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.preference.PreferenceManager;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.time.Duration;

import lockui.PinLockLayout;

/** What a user does on the tutorial and lock screens, for the tests of this area. */
public final class TutorialKit {
    public static SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** A new process: the app has not been unlocked since it started. */
    public static void freshProcess() {
        LockerService.lastPackageName = null;
    }

    /** State the lock job and this area's jobs store: a PIN lock, a bound account, the tutorial done. */
    public static void storeSetUp(String pin, boolean tutorialCompleted) {
        freshProcess();
        prefs().edit().putString("lockHash", PinLockLayout.hashPin(pin)).putString("lockMode", "1")
                .putString("accountForRestore", "owner@example.com####com.google")
                .putBoolean("tutorialCompleted", tutorialCompleted).commit();
    }

    public static void tap(AppRunner app, int id) {
        app.activity().findViewById(id).performClick();
        app.follow();
    }

    /** Presses a button of the dialog showing that message (another screen may have shown a dialog since). */
    public static void answerDialog(int message, int which) {
        final String text = RuntimeEnvironment.getApplication().getString(message);
        for (Dialog dialog : ShadowDialog.getShownDialogs())
            if (dialog.isShowing() && dialog instanceof AlertDialog
                    && text.contentEquals(((TextView) dialog.findViewById(android.R.id.message)).getText()))
                ((AlertDialog) dialog).getButton(which).performClick();
        // The dialog closes, then tells its listeners, over the next frames.
        for (int i = 0; i < 5; i++)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    /** Presses the keypad keys under root, one digit after the other. */
    public static void enterPin(View root, String pin) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        for (char digit : pin.toCharArray()) {
            key(root, String.valueOf(digit)).performClick();
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
    }

    private static Button key(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText()) && view.isShown())
            return (Button) view;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** Creates a PIN lock through TutorialCreateLock's pages: PIN, no shuffled keys, enter, confirm. */
    public static void createPinLock(AppRunner app, String pin) {
        final TutorialCreateLock screen = (TutorialCreateLock) app.activity();
        tap(app, R.id.choose_pinlock);
        answerDialog(R.string.msg_shuffle_pin_oir_not, DialogInterface.BUTTON_NEGATIVE);
        enterPin(screen.pagerAdapter.createPage, pin);
        enterPin(screen.pagerAdapter.verifyPage, pin);
        app.follow();
        assertEquals(PinLockLayout.hashPin(pin), prefs().getString("lockHash", ""));
    }

    /** Waits for a condition watcher's background poll to lead to the next screen. */
    public static void awaitScreen(AppRunner app, Class<? extends Activity> screen) throws InterruptedException {
        for (int i = 0; i < 50 && app.activity().getClass() != screen; i++) {
            Thread.sleep(50);
            app.follow();
        }
        assertEquals(screen, app.activity().getClass());
    }
}

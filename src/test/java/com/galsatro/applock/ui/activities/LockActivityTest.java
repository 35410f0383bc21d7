/*
 * Exercises the lock screen as a user meets it: LockSteps creates a PIN or pattern in the
 * tutorial, reopens the app so LockActivity comes up, and then taps keys, draws dots or drives the
 * biometric prompt. Each test reads back what the lock screen shows, the default shared
 * preferences and the unlock attempts that LockSteps.attempts records from the app's broadcasts.
 * The clock only moves when a test calls idle, so every animation, countdown and error state is
 * stepped by hand. The @After hook ends the run's services and unregisters the attempt recorder,
 * so no test inherits another's state.
 */
package com.galsatro.applock.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.graphics.Color;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.hardware.biometrics.BiometricManager;
import android.hardware.biometrics.BiometricPrompt;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import androidx.core.content.ContextCompat;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.components.Lock;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBiometricManager;
import org.robolectric.shadows.ShadowBiometricPrompt;

import java.time.Duration;
import java.util.Arrays;

import app.intruders.SettingsFragment;

/**
 * Robolectric runs the activity, services and main looper in one thread; time passes only through
 * the looper shadow.
 */
@RunWith(RobolectricTestRunner.class)
public class LockActivityTest {
    /**
     * Set by each test, so stop can tear down what it started; LockSteps.stop returns at once when
     * this is still null.
     */
    private AppRunner app;

    @After
    public void stop() {
        // Pauses a lock screen still in front, destroys every service and unregisters the
        // recorder, so the next test does not record attempts twice.
        LockSteps.stop(app);
    }

    /**
     * Creates PIN 1234 with the hide/shuffle question answered no, then writes lockoutEnabled
     * before the reopen, so it is in place when the lock screen is created.
     */
    private LockActivity lockWithPin(boolean lockoutEnabled) {
        app = LockSteps.createLock(true, "1234", false);
        // the premium setting
        prefs().edit().putBoolean("lockoutEnabled", lockoutEnabled).apply();
        return (LockActivity) LockSteps.reopen(app);
    }

    private SharedPreferences prefs() {
        return PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication());
    }

    /** The clock moves on in steps of 100 ms, as AppRunner moves it. */
    private void idle(int ms) {
        // Rounds up to whole 100 ms steps: idle(600) runs six steps, and idle(250) would run
        // three, moving the clock 300 ms.
        for (int t = 0; t < ms; t += 100)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
    }

    private Button key(LockActivity lock) {
        // Key "1" stands for the whole keypad when checking its text color and whether input is
        // blocked; find only returns a button that is shown.
        return LockSteps.find(lock.lockView, Button.class, "1");
    }

    private void wrongPin(LockActivity lock) {
        LockSteps.enter(app, lock.lockView, "0000");
        // After 600 ms the shake and the red tint are over, as the first test shows, so the next
        // entry starts from a clean state.
        idle(600);
    }

    @Test
    public void aWrongPinShakesTintsVibratesIsReportedAndClears() {
        final LockActivity lock = lockWithPin(false);
        final Lock.PinInput input = (Lock.PinInput) lock.lockView.currentInput;
        assertNotNull(((ImageView) lock.findViewById(R.id.locked_app_icon)).getDrawable());
        // The keys are tapped one by one, not through LockSteps.enter, so the shake can be sampled
        // straight after the last one.
        for (char c : "0000".toCharArray())
            LockSteps.find(lock.lockView, Button.class, String.valueOf(c)).performClick();
        float shift = 0;
        // Four 100 ms samples keep the largest absolute offset, since the shake moves the layout
        // to either side of zero.
        for (int i = 0; i < 4; i++) {
            idle(100);
            shift = Math.max(shift, Math.abs(input.pinLockLayout.getTranslationX()));
        }
        assertTrue(shift > 0);
        assertEquals(ContextCompat.getColor(lock, R.color.pomegranate), key(lock).getCurrentTextColor());
        assertEquals(200, shadowOf((Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
        assertEquals(Arrays.asList(lock.getPackageName() + " false false"), LockSteps.attempts);
        // The failure is counted even though lockoutEnabled is false here; only the blocking
        // depends on that setting.
        assertEquals(1, prefs().getInt("lockoutFailedAttempts", 0));

        idle(200);
        assertEquals(Color.WHITE, key(lock).getCurrentTextColor());
        // Back does not leave the lock screen, so the protected app cannot be reached without the
        // code.
        lock.onBackPressed();
        assertFalse(lock.isFinishing());
        // the wrong PIN was cleared: the right one unlocks at once, and the app comes back
        LockSteps.enter(app, lock.lockView, "1234");
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class, app.activity().getClass());
        // A right code removes the failure counter instead of setting it to zero.
        assertFalse(prefs().contains("lockoutFailedAttempts"));
    }

    @Test
    public void theRightPatternClosesTheLockOverALockedApp() {
        // Pattern codes are dot ids, so "2468" draws dots 2, 4, 6 and 8; "2486" below draws the
        // same dots in another order.
        app = LockSteps.createLock(false, "2468", false);
        final PackageInfo mail = new PackageInfo();
        mail.packageName = "com.example.mail";
        // The package is installed so the lock screen can load the icon of the app it covers.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(mail);
        // as LockerService opens it
        app.activity().startActivity(new Intent(app.activity(), LockActivity.class)
                .putExtra("lockPackageId", "com.example.mail").addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        final LockActivity lock = (LockActivity) app.follow().activity();
        assertNotNull(((ImageView) lock.findViewById(R.id.locked_app_icon)).getDrawable());
        LockSteps.enter(app, lock.lockView, "2486");
        assertFalse(lock.isFinishing());
        // The wrong pattern's error state must pass before the right pattern is drawn.
        idle(600);
        LockSteps.enter(app, lock.lockView, "2468");
        assertTrue(lock.isFinishing());
        // the locked app's task is closed: nothing of this app comes to the front
        assertSame(lock, app.activity());
        // The first recorded entry is skipped; the next two are the wrong and the right pattern,
        // both reported for the mail package.
        assertEquals(Arrays.asList("com.example.mail false false", "com.example.mail true false"),
                LockSteps.attempts.subList(1, 3));
    }

    /**
     * Fingerprint use can only be switched on from Settings after a PIN unlock, so this walks that
     * path and reopens the app; the biometric shadow must report hardware first.
     */
    private LockActivity lockWithFingerprint() {
        final BiometricManager biometrics = RuntimeEnvironment.getApplication().getSystemService(BiometricManager.class);
        ((ShadowBiometricManager) Shadow.extract(biometrics)).setCanAuthenticate(true);
        app = LockSteps.createLock(true, "1234", false);
        // unlocked with the PIN, the user turns the fingerprint on in Settings
        LockSteps.enter(app, ((LockActivity) LockSteps.reopen(app)).lockView, "1234");
        final MainActivity main = (MainActivity) app.activity();
        main.navigationView.getMenu().performIdentifierAction(R.id.mi_settings, 0);
        // One second lets the Settings fragment commit and its list lay out, so its rows have view
        // holders to click.
        idle(1000);
        final RecyclerView list = ((SettingsFragment) main.getSupportFragmentManager()
                .findFragmentById(R.id.container)).getListView();
        // The preference's adapter position leads to its row, and the row is clicked as a user
        // would tap it.
        list.findViewHolderForAdapterPosition(((PreferenceGroup.PreferencePositionCallback) list.getAdapter())
                .getPreferenceAdapterPosition("lockUseFingerprint")).itemView.performClick();
        assertTrue(prefs().getBoolean("lockUseFingerprint", false));
        final LockActivity lock = (LockActivity) LockSteps.reopen(app);
        assertTrue(lock.lockView.currentInput instanceof Lock.FingerprintInput);
        // Half a second lets the fingerprint input start its prompt before the test drives that
        // session.
        idle(500);
        return lock;
    }

    @Test
    public void aFingerprintUnlocks() {
        final LockActivity lock = lockWithFingerprint();
        ShadowBiometricPrompt.authenticateCurrentSessionSuccessfully();
        idle(500);
        app.follow();
        assertTrue(lock.isFinishing());
        assertEquals(MainActivity.class, app.activity().getClass());
        // One attempt: success and fingerprint both true, reported for the app's own package.
        assertEquals(Arrays.asList(lock.getPackageName() + " true true"), LockSteps.attempts);
    }

    @Test
    public void aWrongFingerprintIsReportedAndCancelOrTheSwitchGoesToTheCode() {
        final LockActivity lock = lockWithFingerprint();
        final Lock.FingerprintInput input = (Lock.FingerprintInput) lock.lockView.currentInput;
        // One failed scan tints the fingerprint icon red and is reported as a failure by
        // fingerprint.
        ShadowBiometricPrompt.failCurrentSessionOnce();
        idle(100);
        assertEquals(new PorterDuffColorFilter(ContextCompat.getColor(lock, R.color.pomegranate), PorterDuff.Mode.SRC_IN),
                input.fingerprintView.image.getBackground().getColorFilter());
        assertEquals(Arrays.asList(lock.getPackageName() + " false true"), LockSteps.attempts);
        // a fingerprint does not count toward the lockout
        assertFalse(prefs().contains("lockoutFailedAttempts"));

        // Cancelling the prompt falls back to the PIN; the switch button then swaps the input each
        // way.
        ShadowBiometricPrompt.authenticateCurrentSessionWithError(BiometricPrompt.BIOMETRIC_ERROR_USER_CANCELED, "");
        idle(500);
        assertTrue(lock.lockView.currentInput instanceof Lock.PinInput);
        lock.lockView.switchButton.performClick();
        idle(500);
        assertTrue(lock.lockView.currentInput instanceof Lock.FingerprintInput);
        lock.lockView.switchButton.performClick();
        idle(500);
        LockSteps.enter(app, lock.lockView, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void fromTheThirdWrongPinInputWaitsForTheCountdown() {
        // Blocking starts at the third failure: 60 s, which counts down on the error text and then
        // frees the keys.
        final LockActivity lock = lockWithPin(true);
        wrongPin(lock);
        wrongPin(lock);
        assertTrue(key(lock).isEnabled());
        assertEquals(View.GONE, lock.lockView.errorText.getVisibility());
        wrongPin(lock);
        assertFalse(key(lock).isEnabled());
        assertEquals(lock.getString(R.string.text_wait_time, "01:00"), lock.lockView.errorText.getText().toString());
        idle(30_000);
        assertEquals(lock.getString(R.string.text_wait_time, "00:30"), lock.lockView.errorText.getText().toString());
        assertFalse(key(lock).isEnabled());
        idle(30_000);
        assertTrue(key(lock).isEnabled());
        assertEquals(View.GONE, lock.lockView.errorText.getVisibility());
        LockSteps.enter(app, lock.lockView, "1234");
        assertTrue(lock.isFinishing());
    }

    @Test
    public void aLockoutGoesOnWhenTheServiceOrTheLockRestartsAndGrows() {
        // Three failures start a 60 s wait; 20 s of it pass before the service restart.
        final LockActivity lock = lockWithPin(true);
        for (int i = 0; i < 3; i++)
            wrongPin(lock);
        idle(20_000);
        // the locker service is restarted 20 s into the 60 s wait: it resumes from the 45 s it saved
        for (android.app.Service service : app.services.values())
            service.onDestroy();
        // The map is emptied as LockSteps.stop does, before the service is started again.
        app.services.clear();
        LockerService.start(lock);
        // and the lock screen opens again: it starts blocked
        final LockActivity again = (LockActivity) LockSteps.reopen(app);
        assertFalse(key(again).isEnabled());
        assertEquals(again.getString(R.string.text_wait_time, "00:45"), again.lockView.errorText.getText().toString());
        // 45 s were saved: after 40 s the keys are still blocked, after 46 s they are free.
        idle(40_000);
        assertFalse(key(again).isEnabled());
        idle(6_000);
        assertTrue(key(again).isEnabled());
        // the count of failures was kept too: the 4th one waits twice as long
        wrongPin(again);
        assertFalse(key(again).isEnabled());
        // The fourth failure doubles the wait from 01:00 to 02:00.
        assertEquals(again.getString(R.string.text_wait_time, "02:00"), again.lockView.errorText.getText().toString());
    }

    @Test
    public void withoutTheLockoutAndVibrationSettingsWrongPinsNeitherBlockNorVibrate() {
        // lockoutEnabled is left unset here, and vibration is switched off before the lock screen
        // opens.
        app = LockSteps.createLock(true, "1234", false);
        prefs().edit().putBoolean("vibrateOnLockInput", false).apply();
        final LockActivity lock = (LockActivity) LockSteps.reopen(app);
        for (int i = 0; i < 4; i++)
            wrongPin(lock);
        assertTrue(key(lock).isEnabled());
        assertEquals(View.GONE, lock.lockView.errorText.getVisibility());
        // All four failures are still counted, though none blocked the keys.
        assertEquals(4, prefs().getInt("lockoutFailedAttempts", 0));
        assertEquals(0, shadowOf((Vibrator) lock.getSystemService(Context.VIBRATOR_SERVICE)).getMilliseconds());
    }
}

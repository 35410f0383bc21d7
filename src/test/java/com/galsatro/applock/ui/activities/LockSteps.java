package com.galsatro.applock.ui.activities;

import static org.junit.Assert.assertEquals;

import android.app.Activity;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.DialogInterface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.appcompat.app.AlertDialog;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.andrognito.patternlockview.PatternLockView;
import com.galsatro.applock.AppRunner;
import com.galsatro.applock.R;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.tutorial.TutorialCreateLock;

import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/** What a user does in the lock tests: create the lock in the tutorial, come back to the app, enter codes. */
public final class LockSteps {
    /** From the app's first start: the tutorial's create-lock step, a PIN (digits) or a pattern (dot ids). */
    public static AppRunner createLock(boolean pin, String code, boolean answerYes) {
        final AppRunner app = startTutorial();
        final TutorialCreateLock create = (TutorialCreateLock) app.activity();
        choose(app, pin, answerYes);
        enter(app, create.pagerAdapter.createPage, code);
        enter(app, create.pagerAdapter.verifyPage, code);
        return app;
    }

    /** A first start, welcome step done: the create-lock step is in front. */
    public static AppRunner startTutorial() {
        LockerService.lastPackageName = null;
        final AppRunner app = AppRunner.launch();
        app.activity().findViewById(R.id.action_button).performClick();
        assertEquals(TutorialCreateLock.class, app.follow().activity().getClass());
        attempts.clear();
        LocalBroadcastManager.getInstance(app.activity()).registerReceiver(recorder, new IntentFilter("com.example.applock.unlock_attempt"));
        return app;
    }

    /** On the create-lock step: picks the mode, answers the hide/shuffle question. */
    public static void choose(AppRunner app, boolean pin, boolean answerYes) {
        app.activity().findViewById(pin ? R.id.choose_pinlock : R.id.choose_pattern).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog())
                .getButton(answerYes ? DialogInterface.BUTTON_POSITIVE : DialogInterface.BUTTON_NEGATIVE).performClick();
        app.follow();
    }

    /** The unlock attempts the app reported, as "package success fingerprint". */
    public static final List<String> attempts = new ArrayList<>();
    private static final BroadcastReceiver recorder = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            attempts.add(intent.getStringExtra("package_name") + " " + intent.getBooleanExtra("success", false)
                    + " " + intent.getBooleanExtra("is_fingerprint", false));
        }
    };

    /**
     * The rest of the tutorial was done (recovery account bound), the user left the app and opens
     * it again: MainActivity locks it.
     */
    public static Activity reopen(AppRunner app) {
        PreferenceManager.getDefaultSharedPreferences(app.activity()).edit()
                .putBoolean("tutorialCompleted", true).putString("accountForRestore", "a@b.c####com.google").apply();
        LockerService.lastPackageName = null;
        attempts.clear();
        app.activity().startActivity(app.activity().getPackageManager().getLaunchIntentForPackage(app.activity().getPackageName()));
        final Activity lock = app.follow().activity();
        assertEquals(LockActivity.class, lock.getClass());
        return lock;
    }

    /** Taps the keys (PIN) or draws the dots (pattern) of the entry view under root. */
    public static void enter(AppRunner app, View root, String code) {
        final PatternLockView pattern = find(root, PatternLockView.class, null);
        if (pattern != null) {
            final List<PatternLockView.Dot> dots = new ArrayList<>();
            for (char c : code.toCharArray())
                dots.add(PatternLockView.Dot.of(c - '0'));
            pattern.enterPattern(dots);
        } else for (char c : code.toCharArray()) {
            find(root, Button.class, String.valueOf(c)).performClick();
        }
        app.follow();
    }

    /** The first shown view of that class (and text, for a button) under root. */
    public static <T extends View> T find(View root, Class<T> cls, String text) {
        if (cls.isInstance(root) && root.isShown()
                && (text == null || text.contentEquals(((Button) root).getText())))
            return cls.cast(root);
        if (root instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                final T found = find(((ViewGroup) root).getChildAt(i), cls, text);
                if (found != null)
                    return found;
            }
        return null;
    }

    /** The app process ends: its services stop and the lock screen in front is paused. */
    public static void stop(AppRunner app) {
        if (app == null)
            return;
        if (app.front != null && !app.activity().isFinishing())
            app.front.pause();
        for (Service service : app.services.values())
            service.onDestroy();
        app.services.clear();
        LocalBroadcastManager.getInstance(app.activity()).unregisterReceiver(recorder);
    }
}

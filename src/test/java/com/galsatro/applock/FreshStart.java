package com.galsatro.applock;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import androidx.preference.PreferenceManager;

import com.android.billingclient.api.BillingStandin;
import com.appsflyer.AppsFlyerStandin;
import com.galsatro.applock.service.LockerService;
import com.galsatro.applock.ui.activities.LockActivity;
import com.google.android.gms.ads.AdsStandin;
import com.google.firebase.analytics.AnalyticsStandin;

import org.robolectric.RuntimeEnvironment;

import app.billing.purchase.BillingManager;
import app.tracking.AnalyticsTracker;
import app.tracking.InstallReferrerTracker;
import app.tracking.RemoteConfigs;
import lockui.PinLockLayout;

/**
 * For tests run with @LazyApplication(ON): forgets what an earlier test left in static fields, as a
 * new process would, before the Application is created; and reaches the main screen the way a user
 * does once the tutorial is done and a PIN is set.
 */
public final class FreshStart {
    public static final String PIN = "1234";

    /** Call before anything asks for the Application, so that its onCreate runs on a clean slate. */
    public static void newProcess() {
        BillingManager.instance = null;
        AnalyticsTracker.instance = null;
        InstallReferrerTracker.instance = null;
        RemoteConfigs.lastFetchTime = 0L;
        RemoteConfigs.initializedHashes.clear();
        synchronized (LockerService.class) {
            LockerService.lastPackageName = null;
        }
        BillingStandin.reset();
        AnalyticsStandin.reset();
        AppsFlyerStandin.reset();
        AdsStandin.reset();
    }

    /** The tutorial done, a PIN lock and a recovery account set, as the tutorial would have stored them. */
    public static void tutorialDone() {
        PreferenceManager.getDefaultSharedPreferences(RuntimeEnvironment.getApplication()).edit()
                .putBoolean("tutorialCompleted", true)
                .putString("lockMode", "1")
                .putString("lockHash", PinLockLayout.hashPin(PIN))
                .putString("accountForRestore", "user@example.com####com.google")
                .commit();
    }

    /** Starts the app; it locks itself, and the PIN typed on the lock screen opens the main screen. */
    public static AppRunner toMainScreen() {
        final AppRunner app = AppRunner.launch();
        final Activity lock = app.activity();
        if (!(lock instanceof LockActivity)) {
            throw new AssertionError("expected the lock screen, got " + lock);
        }
        for (char digit : PIN.toCharArray()) {
            key(lock.getWindow().getDecorView(), String.valueOf(digit)).performClick();
        }
        return app.follow();
    }

    private static Button key(View view, String text) {
        if (view instanceof Button && text.contentEquals(((Button) view).getText())) {
            return (Button) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                final Button found = key(((ViewGroup) view).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}

/*
 * Full-screen lock screen guarding either the app named by the "lockPackageId" extra or, without
 * it, this app. onCreate sets up the Lock view: the guarded package, a listener for unlock and
 * recovery, the expected input from default preferences and the guarded app's icon. Each onResume
 * restarts input, registers the lockout countdown receiver, refreshes the lockout state and, for
 * users without an active subscription, may load a native ad into the lock's container. onPause
 * calls Lock.reset, and back presses are ignored.
 */
package com.galsatro.applock.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.widget.ImageView;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;
import androidx.preference.PreferenceManager;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.Lock;
import com.galsatro.applock.ui.components.LockoutMonitor;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;

import app.billing.purchase.BillingManager;

import app.tracking.RemoteConfigs;

import lockui.NativeAdLoadListener;
import lockui.SilentAdCallback;

import app.base.BaseActivity;
import common.NavigationHelper;

public class LockActivity extends BaseActivity {
    public Lock lockView = null;
    /**
     * Null means this app itself is guarded; onUnlocked branches on it.
     */
    public String lockPackageId = null;

    @Override
    public final int getThemeResId(boolean dark) {
        return dark ? R.style.LockThemeDark : R.style.LockThemeLight;
    }

    @SuppressLint("SourceLockedOrientationActivity")
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        lockPackageId = getIntent().getStringExtra("lockPackageId");
        getIntent().getStringExtra("lockClassName");

        setContentView(R.layout.activity_lock);
        lockView = findViewById(R.id.lock);

        // For example, with no extra this becomes getPackageName(), so both lockedPackage and the
        // icon refer to this app.
        final String packageName = lockPackageId != null ? lockPackageId : getPackageName();
        lockView.lockedPackage = packageName;
        lockView.listener = new Lock.LockListener() {
            @Override
            public void onUnlocked() {
                // When guarding another app, the lock task is removed on API 21+ so it does not
                // linger in recents. When guarding this app, its main screen comes back.
                if (lockPackageId != null) {
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP)
                        finishAndRemoveTask();
                    else
                        finish();
                } else NavigationHelper.goHome(LockActivity.this);
            }

            @Override
            public void onUnlockFailed() {
            }

            @Override
            public void onRecoveryRequested(String lockedPackage) {
                // Passes the locked package to RestoreLockActivity, then finishes so the lock
                // screen is not left underneath.
                RestoreLockActivity.startIfAccountStored(LockActivity.this, 0, lockedPackage);
                finish();
            }
        };
        final Context lockContext = lockView.getContext();
        // Read through the Lock view's own context from default shared preferences under
        // "lockHash".
        lockView.correctInput = PreferenceManager.getDefaultSharedPreferences(lockContext).getString("lockHash", "");

        //Load the app logo for locked app
        try {
            // If the package cannot be found, the catch leaves the icon view as the layout set it.
            final PackageManager pm = lockView.getContext().getPackageManager();
            final PackageItemInfo ai = pm.getApplicationInfo(packageName, 0);
            ((ImageView) lockView.findViewById(R.id.locked_app_icon)).setImageDrawable(ai.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        //Portrait orientation is requested on every version except Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT != Build.VERSION_CODES.O)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Runs on every pause; onResume later restarts input and marks the lock active again.
        lockView.reset();
    }

    @Override
    public final void onResume() {
        super.onResume();
        final Lock lock = lockView;
        lock.currentInput.start();
        lock.isActive = true;
        final LockoutMonitor monitor = lock.lockoutHelper;
        final IntentFilter filter = new IntentFilter("com.galsatro.applock.lockout_countdown_update_wait_time");
        // The receiver is registered on the monitor's context for the countdown action on each
        // resume.
        LocalBroadcastManager.getInstance(monitor.context).registerReceiver(monitor.receiver, filter);
        lock.updateLockout(false);
        final boolean premium = BillingManager.getInstance(lock.getContext()).hasActiveSubscription();
        // Cleared before any load so an ad from an earlier resume does not stay; subscribers end
        // with an empty container.
        lock.adContainer.removeAllViews();

        //Non-premium users get a native ad on the lock screen when remotely enabled
        if (!premium) {
            // Remote values are fetched if needed before the "lockscreenAd_enabled" flag is read.
            RemoteConfigs.fetchIfNeeded();
            if (RemoteConfigs.getBoolean("lockscreenAd_enabled")) {
                final Context context = lock.getContext();
                // NativeAdLoadListener gets the Lock so it can place the loaded ad;
                // SilentAdCallback is the ad listener.
                new AdLoader.Builder(context, "ca-app-pub-0000000000000000/0000000000")
                        .forNativeAd(new NativeAdLoadListener(lock))
                        .withAdListener(new SilentAdCallback())
                        .build()
                        .loadAd(new AdRequest.Builder().build());
            }
        }
    }

    /**
     * Empty body, so the back key cannot dismiss the lock screen.
     */
    @Override
    final public void onBackPressed() {
    }
}

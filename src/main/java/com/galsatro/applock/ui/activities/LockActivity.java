package com.galsatro.applock.ui.activities;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageItemInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.RemoteException;
import android.widget.ImageView;

import androidx.preference.PreferenceManager;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.Lock;
import com.galsatro.applock.ui.components.LockoutMonitor;
import com.google.android.gms.internal.ads.gu;
import com.google.android.gms.internal.ads.kr;
import com.google.android.gms.internal.ads.zz;
import com.google.android.gms.internal.ads.zzbek;

import billing.BillingManager;

import app.tracking.RemoteConfigs;

import lockui.NativeAdLoadListener;
import lockui.SilentAdCallback;

import adsdk.AdLoaderBuilder;
import adsdk.AdRequest;

import adclient.AdClientFactory;
import adclient.AdClientRegistry;
import adclient.AdListenerWrapper;
import adclient.AdLoaderBuilderBinder;
import adclient.AdLoaderBuilderTask;
import adclient.FallbackAdLoader;
import adclient.FallbackAdLoaderStub;

import broadcast.LocalBroadcaster;

import common.BaseActivity;
import common.NavigationHelper;

/**
 * Full-screen lock shown over a locked app, or over this app itself when no "lockPackageId" extra
 * is given.
 */
public class LockActivity extends BaseActivity {
    public Lock lockView = null;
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

        // A null package id means this app is the one being locked, so its own package name is
        // used.
        final String packageName = lockPackageId != null ? lockPackageId : getPackageName();
        lockView.lockedPackage = packageName;
        lockView.listener = new Lock.LockListener() {
            @Override
            public void onClose() {
                // When guarding another app, the lock task is removed on API 21+ so it does not
                // linger in recents. When guarding this app, the user is sent to the home screen.
                if (lockPackageId != null) {
                    if (Build.VERSION.SDK_INT >= 21)
                        finishAndRemoveTask();
                    else
                        finish();
                } else NavigationHelper.goHome(LockActivity.this);
            }

            @Override
            public void onCancel() {
            }

            @Override
            public void onRecoveryRequested(String securityQuestion) {
                RestoreLockActivity.startIfAccountStored(LockActivity.this, 0, securityQuestion);
                // This screen closes after starting recovery, so the restore screen replaces it
                // rather than stacking on it.
                finish();
            }
        };
        final Context lockContext = lockView.getContext();
        // Falls back to an empty hash when none has been stored yet.
        lockView.lockHash = lockContext.getSharedPreferences(PreferenceManager.getDefaultSharedPreferencesName(lockContext), 0).getString("lockHash", "");

        //Load the app logo for locked app
        try {
            final PackageManager pm = lockView.getContext().getPackageManager();
            final PackageItemInfo ai = pm.getApplicationInfo(packageName, 0);
            ((ImageView) lockView.findViewById(R.id.locked_app_icon)).setImageDrawable(ai.loadIcon(pm));
        } catch (PackageManager.NameNotFoundException ignored) {
        }

        //Portrait orientation is requested on every version except Android 8.0 (API 26)
        if (Build.VERSION.SDK_INT != 26)
            setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    @Override
    public final void onPause() {
        super.onPause();
        // Resets lock input whenever the screen leaves the foreground, so partial entry never
        // survives a pause.
        lockView.reset();
    }

    @Override
    public final void onResume() {
        super.onResume();
        final Lock lock = lockView;
        // Input and the lockout countdown receiver are (re)armed on every resume before refreshing
        // the view.
        lock.unlockInput.resume();
        lock.active = true;
        final LockoutMonitor monitor = lock.lockoutMonitor;
        final IntentFilter filter = new IntentFilter("com.galsatro.applock.lockout_countdown_update_wait_time");
        LocalBroadcaster.getInstance(monitor.context).registerReceiver(monitor.receiver, filter);
        lock.refresh(false);
        final boolean premium = BillingManager.getInstance(lock.getContext()).isPremium();
        // The container is cleared on every resume, so premium users see no ad and repeated
        // resumes never stack ads.
        lock.adContainer.removeAllViews();

        //Non-premium users get a native ad on the lock screen when remotely enabled
        if (!premium) {
            RemoteConfigs.ensureLoaded();
            if (RemoteConfigs.getBoolean("lockscreenAd_enabled")) {
                final Context context = lock.getContext();
                if (context == null) {
                    throw new NullPointerException("context cannot be null");
                }
                final AdClientFactory clientFactory = AdClientRegistry.instance.clientFactory;
                final kr adapterCreator = new kr();
                final AdLoaderBuilderBinder builder = (AdLoaderBuilderBinder) new AdLoaderBuilderTask(clientFactory, context, "ca-app-pub-0000000000000000/0000000000", adapterCreator)
                        .run(false, context);
                final NativeAdLoadListener nativeListener = new NativeAdLoadListener(lock);
                // Each builder setting fails independently. A failure is logged and the load
                // continues without that setting.
                try {
                    builder.setNativeAdLoadedListener(new gu(nativeListener));
                } catch (RemoteException e) {
                    zz.h("Failed to add google native ad listener", e);
                }
                final SilentAdCallback adCallback = new SilentAdCallback();
                try {
                    builder.setAdListener(new AdListenerWrapper(adCallback));
                } catch (RemoteException e) {
                    zz.h("Failed to set AdListener.", e);
                }
                try {
                    builder.setNativeAdOptions(new zzbek(4, false, -1, false, 1, null, false, 0, 0, false));
                } catch (RemoteException e) {
                    zz.h("Failed to specify native ad options", e);
                }
                AdLoaderBuilder loader;
                // If building fails, a stub-backed loader is used so loadAd below can always be
                // called without a null check.
                try {
                    loader = new AdLoaderBuilder(context, builder.build());
                } catch (RemoteException e) {
                    zz.e("Failed to build AdLoader.", e);
                    final FallbackAdLoaderStub stub = new FallbackAdLoaderStub();
                    loader = new AdLoaderBuilder(context, new FallbackAdLoader(stub));
                }
                final AdRequest.Builder requestBuilder = new AdRequest.Builder();
                loader.loadAd(new AdRequest(requestBuilder));
            }
        }
    }

    /**
     * Back is swallowed. The screen can only be left through the lock listener's close or recovery
     * paths.
     */
    @Override
    final public void onBackPressed() {
    }
}

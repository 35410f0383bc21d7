package com.galsatro.applock;

import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.RemoteException;

import adsclient.AdFlags;
import adsclient.AdsSettingsManager;
import adsclient.BackgroundInitTask;
import adsclient.PostInitTask;
import adsclient.SettingsCallback;

import base.BaseApplication;

import billing.BillingManager;

import com.google.android.gms.internal.ads.hi;
import com.google.android.gms.internal.ads.kr;
import com.google.android.gms.internal.ads.rj;
import com.google.android.gms.internal.ads.rz;
import com.google.android.gms.internal.ads.zz;

import core.AppCore;

import initialization.InitCallback;

import app.lock.AppPrefs;

import properties.UserProperties;

import startup.AppStarter;
import startup.ContentSync;

import app.tracking.AnalyticsTracker;
import app.tracking.InstallReferrerTracker;
import app.tracking.RemoteConfigs;

import java.util.Locale;

/**
 * Application subclass that sets up user properties, analytics, billing and the locker startup,
 * then starts ad initialization on a pool thread.
 */
public class Application extends BaseApplication {
    public final Handler mainHandler = new Handler();
    public LifecycleTracker lifecycleTracker;

    /**
     * Set by LifecycleTracker when an activity resumes and cleared when it pauses, so it is null
     * while none of this app's activities is in front.
     */
    public static ComponentName currentComponent;
    /**
     * Set to true on the main thread by ResumeFlagSetter, only after the ad settings report ready.
     */
    public boolean initialized;

    @Override
    public final void onCreate() {
        super.onCreate();

        AppCore.init(this);

        final UserProperties properties = UserProperties.getInstance();
        properties.fetch();
        properties.set("country", Locale.getDefault().getCountry());
        properties.set("language", Locale.getDefault().getLanguage());

        AnalyticsTracker.init(this);
        RemoteConfigs.refreshAsync(this);
        BillingManager.getInstance(this);
        InstallReferrerTracker.init(this);

        final AppPrefs prefs = new AppPrefs(this);
        ContentSync.register(prefs);
        AppStarter.start(prefs);

        lifecycleTracker = new LifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);

        // Ad setup runs on a pool thread so onCreate can return without waiting for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Application application = Application.this;
                InitCallback callback = new InitCallback() {
                    @Override
                    public void onReady() {
                        // onReady may run on a worker thread, so the flag write is posted to make
                        // it happen on the main thread.
                        mainHandler.post(new ResumeFlagSetter(Application.this));
                    }
                };
                AdsSettingsManager manager = AdsSettingsManager.getInstance();
                // Only the first caller starts initialization. Callers arriving while it is in
                // progress queue their callback, and callers arriving after it finishes get
                // onReady right away.
                synchronized (manager.lock) {
                    if (manager.initializing) {
                        manager.pendingCallbacks.add(callback);
                        return;
                    }
                    if (manager.initialized) {
                        manager.getStatus();
                        callback.onReady();
                        return;
                    }
                    manager.initializing = true;
                    manager.pendingCallbacks.add(callback);
                }
                if (application == null) {
                    throw new IllegalArgumentException("Context cannot be null.");
                }
                synchronized (manager.settingsLock) {
                    try {
                        manager.connect(application);
                        manager.client.setSettingsCallback(new SettingsCallback(manager));
                        manager.client.setProvider(new kr());
                    } catch (RemoteException e) {
                        zz.h("MobileAdsSettingManager initialization failed", e);
                    }
                    hi.a(application);
                    // Pick the thread to initialize on, depending on the remote flags
                    if ((Boolean) rj.a.d() && (Boolean) AdFlags.instance.flags.get(hi.g9)) {
                        zz.b("Initializing on bg thread");
                        rz.a.execute(new BackgroundInitTask(manager, application));
                    } else if ((Boolean) rj.b.d() && (Boolean) AdFlags.instance.flags.get(hi.g9)) {
                        rz.b.execute(new PostInitTask(manager, application));
                    } else {
                        zz.b("Initializing on calling thread");
                        manager.startInitialization(application);
                    }
                }
            }
        });
    }

    @Override
    public void onTerminate() {
        // Matches the registration done in onCreate.
        unregisterActivityLifecycleCallbacks(lifecycleTracker);
        super.onTerminate();
    }
}

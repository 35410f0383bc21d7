package com.galsatro.applock;

import android.content.ComponentName;
import android.os.AsyncTask;
import android.os.Handler;

import androidx.work.Configuration;

import app.billing.purchase.BillingManager;

import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.google.firebase.FirebaseApp;

import net.time4j.android.ApplicationStarter;

import app.tracking.AnalyticsTracker;
import app.tracking.InstallReferrerTracker;
import app.tracking.RemoteConfigs;

/**
 * Application subclass that sets up Firebase, analytics, remote config, billing and the install
 * referrer, registers the lifecycle tracker, then starts ad initialization on a pool thread.
 */
public class Application extends android.app.Application implements Configuration.Provider {
    public final Handler mainHandler = new Handler();
    public LifecycleTracker lifecycleTracker;

    /**
     * Set by LifecycleTracker when an activity resumes and cleared when it pauses, so it is null
     * while none of this app's activities is in front.
     */
    public static ComponentName currentComponent;
    /**
     * Set to true on the main thread by InitializedFlagSetter, only after ad initialization reports
     * ready.
     */
    public boolean initialized;

    @Override
    public final void onCreate() {
        super.onCreate();

        // Time4J reads its data from the app's assets (premium screen periods).
        ApplicationStarter.initialize(this, false);

        // Firebase first: analytics and remote config read the default app.
        FirebaseApp.initializeApp(this);

        AnalyticsTracker.init(this);
        RemoteConfigs.refreshAsync(this);
        BillingManager.getInstance(this);
        InstallReferrerTracker.init(this);

        lifecycleTracker = new LifecycleTracker();
        registerActivityLifecycleCallbacks(lifecycleTracker);

        // Ad setup runs on a pool thread so onCreate can return without waiting for it.
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Application application = Application.this;
                MobileAds.initialize(application, new OnInitializationCompleteListener() {
                    @Override
                    public void onInitializationComplete(InitializationStatus status) {
                        // The listener may run on a worker thread, so the flag write is posted to
                        // make it happen on the main thread.
                        mainHandler.post(new InitializedFlagSetter(Application.this));
                    }
                });
            }
        });
    }

    /** WorkManager starts on demand with its default configuration (EnableLockerWork). */
    @Override
    public Configuration getWorkManagerConfiguration() {
        return new Configuration.Builder().build();
    }

    @Override
    public void onTerminate() {
        // Matches the registration done in onCreate.
        unregisterActivityLifecycleCallbacks(lifecycleTracker);
        super.onTerminate();
    }
}

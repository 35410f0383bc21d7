package com.galsatro.applock.ui.activities;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.pm.PackageInfo;

import com.android.billingclient.api.Purchase;
import com.galsatro.applock.AppRunner;
import com.galsatro.applock.FreshStart;
import com.google.android.gms.ads.AdsStandin;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.Collections;
import java.util.concurrent.TimeUnit;

import app.billing.purchase.BillingManager;
import app.lock.AppPrefs;

/** Job 19: which ads a free user is asked to see, with the ads stand-in (which never fills). */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AdsTest {
    @Before
    public void setUp() {
        FreshStart.newProcess();
        FreshStart.tutorialDone();
    }

    @After
    public void tearDown() {
        FreshStart.newProcess();
    }

    /** The lock screen's native ad: asked for on each resume, only for a free user with lockscreenAd_enabled. */
    @Test
    public void lockScreenAdOnlyForAFreeUserWithTheFlagOn() throws Exception {
        final AppRunner app = AppRunner.launch();
        assertEquals(LockActivity.class, app.activity().getClass());
        final BillingManager billing = BillingManager.getInstance(app.activity());
        final FirebaseRemoteConfig config = FirebaseRemoteConfig.getInstance();

        AdsStandin.reset();
        app.front.pause().resume();
        app.follow();
        assertEquals(1, AdsStandin.nativeRequests());

        // Premium cannot be bought here (no signature passes the check), so the purchase is put in place.
        billing.purchases.put("iap_premium_subscription_1y",
                new Purchase("{\"productId\":\"iap_premium_subscription_1y\",\"purchaseTime\":1}", ""));
        app.front.pause().resume();
        app.follow();
        assertEquals(1, AdsStandin.nativeRequests());

        billing.purchases.clear();
        config.setDefaultsAsync(Collections.<String, Object>singletonMap("lockscreenAd_enabled", false));
        app.front.pause().resume();
        app.follow();
        assertEquals(1, AdsStandin.nativeRequests());
    }

    /** The main screen's interstitial: due lifeMinutesBegin after install, then repeatMinutes after the last one. */
    @Test
    public void interstitialPacingFromTheConfigAndTheLastShowTime() {
        final AppRunner app = FreshStart.toMainScreen();
        final AppPrefs prefs = new AppPrefs(app.activity());
        final Application context = RuntimeEnvironment.getApplication();
        final PackageInfo installed = shadowOf(context.getPackageManager())
                .getInternalMutablePackageInfo(context.getPackageName());
        // in-app default: {"enabled":true,"lifeMinutesBegin":1440,"repeatMinutes":240}
        installed.firstInstallTime = System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(1439);
        assertEquals(0, resume(app, prefs, 0L));
        installed.firstInstallTime -= TimeUnit.MINUTES.toMillis(2);
        assertEquals(1, resume(app, prefs, 0L));
        assertEquals(0, resume(app, prefs, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(239)));
        assertEquals(1, resume(app, prefs, System.currentTimeMillis() - TimeUnit.MINUTES.toMillis(241)));
    }

    /** The interstitials asked for when the main screen resumes with this last show time. */
    private static int resume(AppRunner app, AppPrefs prefs, long lastShowTime) {
        AdsStandin.reset();
        prefs.putLong("interstitialShowTime", lastShowTime);
        app.front.pause().resume();
        app.follow();
        return AdsStandin.interstitialRequests();
    }
}

/*
 * Starts the app afresh with the tutorial done, unlocks to the main screen and checks what the
 * tracking side received: the recorded analytics event names, that attribution was started, and
 * that remote config kept its in-app defaults after a fetch was tried. With the lazy application,
 * the static reset in setUp takes effect before Application.onCreate runs. tearDown resets the
 * statics again for the next test.
 */
package app.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.appsflyer.AppsFlyerStandin;
import com.galsatro.applock.FreshStart;
import com.google.firebase.analytics.AnalyticsStandin;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.experimental.LazyApplication;

import java.util.ArrayList;
import java.util.List;

/** Job 20: what analytics, attribution and remote config get from the app's start. */
@RunWith(RobolectricTestRunner.class)
@LazyApplication(LazyApplication.LazyLoad.ON)
public class AnalyticsTrackerTest {
    @Before
    public void setUp() {
        FreshStart.newProcess();
        FreshStart.tutorialDone();
    }

    @After
    public void tearDown() {
        FreshStart.newProcess();
    }

    @Test
    public void appOpenAndMainScreenEventsAreRecorded() {
        FreshStart.toMainScreen();
        AnalyticsTracker.instance.get();  // built on a pool thread since Application.onCreate
        final List<String> names = new ArrayList<>();
        for (AnalyticsStandin.Event event : AnalyticsStandin.events()) {
            names.add(event.name);
        }
        assertTrue(names.toString(), names.contains("app_start") && names.contains("main_screen_start"));
        assertTrue(AppsFlyerStandin.isStarted());
    }

    @Test
    public void remoteConfigKeepsTheInAppDefaultsWhenTheFetchFails() {
        FreshStart.toMainScreen();
        // A nonzero fetch time shows that a fetch was made; 3 and true are the values the defaults
        // give.
        assertTrue(RemoteConfigs.lastFetchTime > 0);
        assertEquals(3, RemoteConfigs.getLong("lock_numFreeApps"));
        assertTrue(RemoteConfigs.getBoolean("inListAd_enabled"));
    }
}

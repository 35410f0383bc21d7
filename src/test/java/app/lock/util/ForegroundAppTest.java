/*
 * Checks ForegroundApp.getForegroundComponent against events fed into the shadowed usage stats
 * service. Only MOVE_TO_FOREGROUND events count, and only inside a look-back window that grows
 * with the poll interval; the newest one wins. With no event, the app's own current screen is
 * returned, or else the last component seen. Both static fields it reads are cleared before each
 * test because they outlive a test in the same sandbox.
 */
package app.lock.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.usage.UsageEvents;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;

import com.galsatro.applock.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowUsageStatsManager;

/** The app in front as usage stats tell it: what the locker service's poller sees. */
@RunWith(RobolectricTestRunner.class)
public class ForegroundAppTest {
    private final Context context = RuntimeEnvironment.getApplication();
    private final long now = System.currentTimeMillis();

    @Before
    public void setUp() {
        ForegroundApp.lastForeground = null;
        Application.currentComponent = null;
    }

    private void event(String pkg, long time, int type) {
        final UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
        shadowOf(usm).addEvent(ShadowUsageStatsManager.EventBuilder.buildEvent().setPackage(pkg).setClass(pkg + ".Main")
                .setTimeStamp(time).setEventType(type).build());
    }

    @Test
    public void newestMoveToForegroundInTheWindowWinsAndTheWindowWidensWithThePollInterval() {
        event("a", now - 6000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // An event 6000 ms old falls outside the window for a 1000 ms interval but inside the one
        // for 10000 ms.
        assertNull(ForegroundApp.getForegroundComponent(context, 1000));
        assertEquals(new ComponentName("a", "a.Main"), ForegroundApp.getForegroundComponent(context, 10000));

        event("b", now - 2000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        event("c", now - 1000, UsageEvents.Event.MOVE_TO_FOREGROUND);
        // d's later move to the background does not count, so c, the newest foreground move, is
        // returned.
        event("d", now - 500, UsageEvents.Event.MOVE_TO_BACKGROUND);
        assertEquals(new ComponentName("c", "c.Main"), ForegroundApp.getForegroundComponent(context, 10000));
    }

    @Test
    public void withoutEventsTheAppsOwnScreenInFrontElseTheLastSeenComponent() {
        final ComponentName own = new ComponentName(context, "com.galsatro.applock.ui.activities.MainActivity");
        Application.currentComponent = own;
        assertEquals(own, ForegroundApp.getForegroundComponent(context, 0));
        Application.currentComponent = null;
        // With nothing current, the earlier answer is still returned, because the first call left
        // it as the last seen component.
        assertEquals(own, ForegroundApp.getForegroundComponent(context, 0));
    }
}

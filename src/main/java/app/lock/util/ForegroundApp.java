/*
 * Reports the app component most recently brought to the foreground. The last non-null answer is
 * kept in lastForeground, so callers get the previous value when detection finds nothing. Lollipop
 * and later read usage events; older versions use the most recent task.
 */
package app.lock.util;

import android.app.ActivityManager;
import android.app.usage.UsageEvents;
import android.app.usage.UsageStats;
import android.app.usage.UsageStatsManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import com.galsatro.applock.Application;

import java.util.List;

public final class ForegroundApp {
    public static ComponentName lastForeground = null;

    public static ComponentName getForegroundComponent(Context context, long minimumDuration) {
        ComponentName foreground = null;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            // Used when the window holds no foreground event.
            foreground = Application.currentComponent;

            long timeStamp = 0;
            UsageStatsManager usm = (UsageStatsManager) context.getSystemService(Context.USAGE_STATS_SERVICE);
            long now = System.currentTimeMillis();
            // The window reaches at least 4 s back and 4 s ahead; a minimumDuration of 10000 moves
            // the start to 10 s back.
            UsageEvents events = usm.queryEvents(now - Math.max(minimumDuration, 4000), now + 4000);

            UsageEvents.Event event = new UsageEvents.Event();
            while (events.getNextEvent(event)) {
                switch (event.getEventType()) {
                    case UsageEvents.Event.MOVE_TO_FOREGROUND:
                        // Keeps only the latest move-to-foreground event, so several switches in
                        // the window resolve to the last one.
                        if (timeStamp < event.getTimeStamp()) {
                            foreground = new ComponentName(event.getPackageName(), event.getClassName());
                            timeStamp = event.getTimeStamp();
                        }
                        break;
                }
            }
        } else {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            @SuppressWarnings("deprecation") List<ActivityManager.RecentTaskInfo> recentTasks = am.getRecentTasks(1, 0);
            if (recentTasks != null && recentTasks.size() > 0) {
                Intent baseIntent = recentTasks.get(0).baseIntent;
                foreground = baseIntent.getComponent();
            }
        }

        // A null result leaves lastForeground unchanged, so the method returns null only until
        // something has been detected.
        if (foreground != null && !foreground.equals(lastForeground))
            lastForeground = foreground;
        return lastForeground;
    }

    public static final class UsageStatsWrapper {
        public UsageStatsWrapper(UsageStats usage) {
            usage.getLastTimeUsed();
            usage.getTotalTimeInForeground();
        }
    }
}

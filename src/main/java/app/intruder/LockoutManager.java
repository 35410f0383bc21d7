/*
 * Runs the lockout countdown and tells the UI how many seconds are left. The constructor restores
 * the failed-attempt count and, when lockout is enabled, the saved remaining wait, then restarts
 * the timer. Each tick is broadcast through LocalBroadcastManager, and the remaining time is saved
 * at multiples of 15 seconds so a restart resumes near where it stopped. A wait of zero or less
 * clears the saved value.
 */
package app.intruder;

import android.content.Context;
import android.content.Intent;
import android.os.CountDownTimer;

import app.lock.AppPrefs;

import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import java.util.concurrent.TimeUnit;

public final class LockoutManager {
    public final Context context;
    public final AppPrefs prefs;
    public CountDownTimer lockoutTimer;
    public int failedAttempts;

    public LockoutManager(Context context) {
        this.context = context;
        prefs = new AppPrefs(context);
        // Stored as a long and narrowed to int.
        failedAttempts = (int) prefs.getLong("lockoutFailedAttempts", 0);
        long startWaitTime = prefs.getBoolean("lockoutEnabled", false) ?
                prefs.getLong("lockoutWaitTime", 0) :
                0;
        restartLockoutTimer(startWaitTime);
    }

    /**
     * Stops the countdown (the service is going away); the saved wait time stays for its next start.
     */
    public final void cancel() {
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }
    }

    public final void restartLockoutTimer(long waitTimeSeconds) {
        if (lockoutTimer != null) {
            lockoutTimer.cancel();
            lockoutTimer = null;
        }

        if (waitTimeSeconds > 0 && prefs.getBoolean("lockoutEnabled", false)) {
            // The extra 250 ms makes the first tick round down to the full wait. Example: 30 s
            // gives 30250 ms, reported as 30, then about 29250 ms, reported as 29.
            lockoutTimer = new CountDownTimer(waitTimeSeconds * 1000 + 250, 1000) {
                @Override
                public void onFinish() {
                    broadcastWaitTime(0);
                }

                @Override
                public void onTick(long millisUntilFinished) {
                    final long waitTime = TimeUnit.MILLISECONDS.toSeconds(millisUntilFinished);
                    broadcastWaitTime(waitTime);
                }
            };
            lockoutTimer.start();
        } else {
            // A disabled lockout or zero wait broadcasts 0 at once, which also clears any saved
            // wait.
            broadcastWaitTime(0);
        }
    }

    /**
     * @param seconds 0 or negative means stopped, otherwise the number of seconds
     */
    public final void broadcastWaitTime(long seconds) {
        if (seconds <= 0) {
            // The contains check avoids a write when nothing is stored.
            if (prefs.preferences.contains("lockoutWaitTime"))
                prefs.remove("lockoutWaitTime");
        } else {
            // A 60 s wait saves 60, 45, 30 and 15. After a restart the wait resumes from the last
            // saved value, at most 14 s longer than what was left.
            if (seconds % 15 == 0)
                prefs.putLong("lockoutWaitTime", seconds);
        }

        Intent intent = new Intent("com.galsatro.applock.lockout_countdown_update_wait_time");
        intent.putExtra("lockout_wait_time", seconds);
        LocalBroadcastManager.getInstance(context).sendBroadcast(intent);
    }
}

/*
 * Polls for the foreground app in a loop that alternates between the given handler and a
 * background executor. schedulePoll posts PollTask after a delay, but only while the service's
 * screen is unlocked and at least one package is locked; otherwise it clears the handler and
 * reports null. PollTask sends TopAppQuery to the executor, which looks up the foreground
 * component, stores it in ComponentUpdater and posts that back to the handler. ComponentUpdater
 * reports a changed, non-ignored component to the callback and then calls schedulePoll again.
 */
package com.galsatro.applock.service;

import android.content.ComponentName;
import android.content.Context;
import android.os.Handler;
import android.util.Log;

import androidx.core.os.HandlerCompat;
import androidx.preference.PreferenceManager;

import app.lock.ExemptPackages;
import app.lock.LockedAppsStore;

import app.lock.util.ExecutorHolder;
import app.lock.util.ForegroundApp;

import java.util.HashSet;

public final class ForegroundAppPoller {
    public final class PollTask implements Runnable {
        public final class PollState {
            public final class TopAppQuery implements Runnable {
                public long elapsedSincePost = 0;

                @Override
                public void run() {
                    // elapsedSincePost is a duration: milliseconds since the poll was scheduled,
                    // not a timestamp. For example, a 200 ms delay plus 15 ms of queueing gives 215.
                    final ComponentName component = ForegroundApp.getForegroundComponent(context, elapsedSincePost);
                    // The write takes the updater's monitor, the same one its synchronized run
                    // holds, so a new value never lands while run is comparing and reporting the
                    // old one.
                    synchronized (resultHandler) {
                        resultHandler.foregroundComponent = component;
                    }
                    handler.post(resultHandler);
                    // Cleared only after the result is posted, so any PollTask tick that fires
                    // while a lookup is still in flight is dropped.
                    running = false;
                }
            }

            public final TopAppQuery queryTask = new TopAppQuery();
            /**
             * Volatile because it is set on the handler thread in PollTask.run and cleared on the
             * executor thread.
             */
            public volatile boolean running = false;
        }

        public final class ComponentUpdater implements Runnable {
            public volatile ComponentName foregroundComponent = null;

            @Override
            public synchronized void run() {
                // A null lookup reports nothing. A component equal to the last reported one, or in
                // the ignore set, is skipped too, so the callback fires only on a real change;
                // rescheduling happens in every case.
                if (foregroundComponent != null) {
                    if (!foregroundComponent.equals(lastReportedComponent)
                            && !ignoredComponents.contains(foregroundComponent)) {
                        callback.onForegroundChanged(foregroundComponent);
                        lastReportedComponent = foregroundComponent;
                    }
                }
                schedulePoll(200);
            }
        }

        public final PollState state = new PollState();
        public final ComponentUpdater resultHandler = new ComponentUpdater();

        @Override
        public void run() {
            // Drops this tick while the previous query is unfinished, so this poller never has two
            // lookups queued on the executor.
            if (state.running)
                return;
            long elapsed = System.currentTimeMillis() - lastPollTime;

            state.running = true;
            state.queryTask.elapsedSincePost = elapsed;
            ExecutorHolder.executor.execute(state.queryTask);
        }
    }

    public final PollTask pollTask = new PollTask();
    /**
     * Components never passed to the callback, filled once in the constructor from ExemptPackages.
     */
    public final HashSet<ComponentName> ignoredComponents = new HashSet<>();
    public final Context context;
    public final Handler handler;
    public final PollerCallback callback;

    /**
     * Set each time a poll is actually posted; PollTask subtracts it to get the real delay since
     * scheduling.
     */
    public long lastPollTime = System.currentTimeMillis();
    /**
     * Last component handed to the callback. It is reset to null when polling stops, so the first
     * result after a restart counts as a change.
     */
    public ComponentName lastReportedComponent = null;

    public ForegroundAppPoller(Context context, Handler handler, LockerService.ForegroundListener callback) {
        this.context = context;
        this.handler = handler;
        this.callback = callback;

        PreferenceManager.getDefaultSharedPreferences(context);

        ignoredComponents.add(ExemptPackages.grantPermissionsInstaller);
        ignoredComponents.add(ExemptPackages.grantPermissionsController);
        ignoredComponents.add(ExemptPackages.grantPermissionsControllerAlt);
        ignoredComponents.add(ExemptPackages.managePermissionsInstaller);
        ignoredComponents.add(ExemptPackages.managePermissionsController);
        ignoredComponents.add(ExemptPackages.usbSettingsActivity);
        ignoredComponents.add(ExemptPackages.batteryOptimizationActivity);
    }

    public void schedulePoll(int delay) {
        // The cast holds because the constructor only accepts a LockerService.ForegroundListener
        // as the callback.
        final LockerService service = ((LockerService.ForegroundListener) callback).service;
        if (service.screenUnlocked && haveLockedPackages(service.lockedAppsStore)) {
            // If pollTask is already queued, no second copy is posted and lastPollTime stays as it
            // was, so repeated calls cannot stack polls.
            if (!HandlerCompat.hasCallbacks(handler, pollTask)) {
                lastPollTime = System.currentTimeMillis();
                handler.postDelayed(pollTask, delay);
            } else {
                Log.d("PLLR", "Skipped post");
            }
        } else {
            // Removes every pending callback and message on the handler, not only pollTask, which
            // also stops the loop. It then reports null once and forgets the last component.
            handler.removeCallbacksAndMessages(null);
            callback.onForegroundChanged(null);
            lastReportedComponent = null;
        }
    }

    private static boolean haveLockedPackages(LockedAppsStore store) {
        synchronized (LockedAppsStore.class) {
            return !store.lockedPackages.isEmpty();
        }
    }


    public interface PollerCallback {
        void onForegroundChanged(ComponentName component);
    }
}

/*
 * Listens for broadcasts that carry a lockout wait time and passes that time to the Lock held by
 * its LockoutHandler. The receiver field gets broadcasts only once it is registered; this class
 * does not register it.
 */
package com.galsatro.applock.ui.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

    public final class LockoutMonitor {
        public final Context context;
        public final LockoutListener listener;
        
        public final BroadcastReceiver receiver = new BroadcastReceiver() {
            @Override
            public final void onReceive(Context context, Intent intent) {
                // An intent with no extras is ignored; one with extras but no lockout_wait_time
                // key reports a wait time of 0.
                if (intent.getExtras() != null) {
                    long lockoutTime =  intent.getLongExtra("lockout_wait_time", 0L);
                    LockoutListener listener = LockoutMonitor.this.listener;

                    if (listener != null) {
                        LockoutHandler handler = (LockoutHandler)listener;
                        Lock lock = handler.lock;
                        lock.showLockoutTime(false, lockoutTime);
                    }
                }
            }
        };

        public LockoutMonitor(Context context, LockoutHandler lockoutHandler) {
            this.context = context;
            this.listener = lockoutHandler;
        }

        public interface LockoutListener {
        }
    }

/*
 * Carries the Lock that LockoutMonitor's receiver updates with the lockout wait time.
 */
package com.galsatro.applock.ui.components;

    public final class LockoutHandler implements LockoutMonitor.LockoutListener {
        public final Lock lock;

        public LockoutHandler(Lock lock) {
            this.lock = lock;
        }
    }

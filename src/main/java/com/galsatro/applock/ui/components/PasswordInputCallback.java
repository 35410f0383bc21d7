/*
 * Receives the finished PIN from the PIN pad, hashes it with PinLockLayout.hashPin, and hands only
 * the hash to the PIN input for checking; empty and change events are ignored.
 */
package com.galsatro.applock.ui.components;

import com.andrognito.pinlockview.PinLockListener;
import lockui.PinLockLayout;

    public final class PasswordInputCallback implements PinLockListener {

        public final Lock.PinInput lock;

        public PasswordInputCallback(Lock.PinInput lock) {
            this.lock = lock;
        }

        @Override
        public final void onComplete(String pin)
        {
            String hash = PinLockLayout.hashPin(pin);
            lock.verifyInput(hash);
        }

        @Override
        public final void onEmpty() {}

        @Override
        public final void onPinChange(int pinLength, String intermediatePin) {}
    }

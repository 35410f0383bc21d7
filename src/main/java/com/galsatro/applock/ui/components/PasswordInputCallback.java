package com.galsatro.applock.ui.components;

import pin.PinListener;
import lockui.PinLockLayout;

    public final class PasswordInputCallback implements PinListener {

        public final Lock.PinInput lock;

        public PasswordInputCallback(Lock.PinInput lock) {
            this.lock = lock;
        }

        @Override
        public final void onPinComplete(String pin)
        {
            // Only the hash of the PIN goes to verification.
            String hash = PinLockLayout.hashPin(pin);
            lock.verifyInput(hash);
        }

        @Override
        public final void onPinEmpty() {}

        @Override
        public final void onPinCleared() {}
    }

/*
 * Bridges fingerprint outcomes from the view's callbacks to the lock. It holds the fingerprint
 * input, whose listener must be a Lock.LockFingerprintListener that carries the Lock and its
 * context. Both methods cast that listener, so any other listener type fails with a
 * ClassCastException.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;

import com.galsatro.applock.service.UnlockAttemptHandler;

    public final class FingerprintResultHandler implements FingerprintView.FingerprintListener {

        public final Lock.FingerprintInput fingerprintInput;
        public final Context context;

        public FingerprintResultHandler(Lock.FingerprintInput fingerprintInput, Context context) {
            this.fingerprintInput = fingerprintInput;
            this.context = context;
        }

        public final void onFingerprintFailed()
        {
            // The input is told of the wrong attempt first. Then the failed attempt is recorded
            // for the locked package, and the lock listener, if there is one, learns of it.
            fingerprintInput.onWrongInput();

            Lock.LockFingerprintListener controller = (Lock.LockFingerprintListener)fingerprintInput.listener;
            Lock lock = controller.lock;
            Context context = controller.context;

            Lock.LockListener locklistener;
            UnlockAttemptHandler.sendUnlockAttempt(context, lock.lockedPackage, false, true);

            locklistener = lock.listener;
            if (locklistener != null) {
                locklistener.onUnlockFailed();
            }
        }

        /**
         * The fingerprint scan could not be started, so the lock goes over to the code input.
         */
        public final void onUnavailable()
        {
            ((Lock.LockFingerprintListener)fingerprintInput.listener).lock.switchButton.performClick();
        }
    }

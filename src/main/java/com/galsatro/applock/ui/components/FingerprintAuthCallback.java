/*
 * Receives BiometricPrompt results and routes them to the lock screen. Errors and successes reach
 * the Lock through a chain of casts: the view's listener must be a FingerprintResultHandler, and
 * its input's listener must be a Lock.LockFingerprintListener. A success records a successful
 * unlock attempt and tells the lock listener. A plain mismatch goes to the result handler, a user
 * cancel switches to the other input, and any other error is shown as a long toast.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.biometric.BiometricPrompt;

import com.galsatro.applock.service.UnlockAttemptHandler;

    public final class FingerprintAuthCallback extends BiometricPrompt.AuthenticationCallback {

        public final FingerprintView view;

        public FingerprintAuthCallback(FingerprintView view) {
            super();
            this.view = view;
        }

        @Override
        public final void onAuthenticationError(int errorCode, @NonNull CharSequence errorString)
        {
            FingerprintView fingerView = view;
            // The scan's cancellation signal is cancelled and dropped first, whatever the error
            // code.
            fingerView.cancelScan();

            // Canceled by the user or the negative button pressed
            if (errorCode == BiometricPrompt.ERROR_USER_CANCELED || errorCode == BiometricPrompt.ERROR_NEGATIVE_BUTTON) {

                FingerprintView.FingerprintListener fingerlistener = fingerView.listener;
                if (fingerlistener != null) {
                    Lock.LockFingerprintListener controller = (Lock.LockFingerprintListener)((FingerprintResultHandler)fingerlistener).fingerprintInput.listener;
                    // Pressing the lock's switch button moves the user off the fingerprint input
                    // instead of showing an error; with no listener set, a cancel does nothing
                    // more.
                    controller.lock.switchButton.performClick();
                }
                return;
            }

            Toast.makeText(fingerView.getContext(), errorString, Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onAuthenticationFailed()
        {
            FingerprintView.FingerprintListener fingerlistener = view.listener;
            if (fingerlistener != null) {
                ((FingerprintResultHandler)fingerlistener).onFingerprintFailed();
            }
        }

        @Override
        public final void onAuthenticationSucceeded(@NonNull BiometricPrompt.AuthenticationResult result) {
            FingerprintView fingerView = view;
            fingerView.cancelScan();
            Lock.LockListener locklistener;
            Lock.LockFingerprintListener controller;
            Lock lock;
            Context context;
            FingerprintView.FingerprintListener fingerListener = fingerView.listener;
            if (fingerListener != null) {
                controller = (Lock.LockFingerprintListener)((FingerprintResultHandler)fingerListener).fingerprintInput.listener;
                lock = controller.lock;
                context = controller.context;

                // The failure path in FingerprintResultHandler makes the same call with false in
                // the third position, so that argument carries the outcome of the attempt.
                UnlockAttemptHandler.sendUnlockAttempt(context, lock.lockedPackage, true, true);

                locklistener = lock.listener;
                if (locklistener != null) {
                    locklistener.onUnlocked();
                }
            }
        }
    }

/*
 * Receives results from the older FingerprintManagerCompat API and routes them to the lock screen
 * the same way FingerprintAuthCallback does, through the view's FingerprintResultHandler and its
 * Lock.LockFingerprintListener. A success stops the scan, records a successful unlock attempt and
 * tells the lock listener. A failed match goes to the result handler. Help messages, and errors
 * other than cancellation, appear as long toasts.
 */
package com.galsatro.applock.ui.components;

import android.content.Context;
import android.hardware.fingerprint.FingerprintManager;
import android.widget.Toast;

import com.galsatro.applock.service.UnlockAttemptHandler;

import androidx.core.hardware.fingerprint.FingerprintManagerCompat;

    public final class FingerprintCallback extends FingerprintManagerCompat.AuthenticationCallback {

        public final FingerprintView view;

        public FingerprintCallback(FingerprintView view) {
            super();
            this.view = view;
        }

        @Override
        public final void onAuthenticationError(int errorCode, CharSequence errorString)
        {
            FingerprintView fingerView = view;
            fingerView.cancelScan();

            // A cancelled scan ends quietly, with no toast and no switch to the code input, unlike
            // the biometric callback's handling of a user cancel.
            if (errorCode == FingerprintManager.FINGERPRINT_ERROR_CANCELED)
                return;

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
        public final void onAuthenticationHelp(int helpCode, CharSequence helpString) {
            // Sensor help text is shown as given, and the scan is not cancelled.
            Toast.makeText(view.getContext(), helpString, Toast.LENGTH_LONG).show();
        }

        @Override
        public final void onAuthenticationSucceeded(FingerprintManagerCompat.AuthenticationResult result)
        {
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

                // Two true flags record a successful fingerprint attempt for the locked package,
                // matching the biometric callback.
                UnlockAttemptHandler.sendUnlockAttempt(context, lock.lockedPackage, true, true);

                locklistener = lock.listener;
                if (locklistener != null) {
                    locklistener.onUnlocked();
                }
            }
        }
    }

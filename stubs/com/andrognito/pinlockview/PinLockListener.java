// Stand-in for the PinLockView library (com.andrognito.pinlockview), which Maven Central does not
// serve: the listener a PinLockView reports the entered PIN to.
package com.andrognito.pinlockview;

public interface PinLockListener {
    /** The PIN reached the set length. */
    void onComplete(String pin);

    /** The last digit was deleted, so the PIN is empty again. */
    void onEmpty();

    /** A digit was added or deleted and the PIN is not empty. */
    void onPinChange(int pinLength, String intermediatePin);
}

/*
 * Toggles fingerprint input on a Lock when clicked, then rebuilds its input and lockout state.
 */
package lockui;

import android.view.View;

import com.galsatro.applock.ui.components.Lock;

public final class LockClickListener implements View.OnClickListener {
    public final Lock lock;

    public LockClickListener(Lock lock) {
        this.lock = lock;
    }

    @Override
    public final void onClick(View v) {
        // Clicks are ignored while fingerprint is not available.
        if (!lock.isFingerprintAvailable())
            return;

        lock.fingerprintEnabled = !lock.fingerprintEnabled;

        lock.setupInput(true);
        lock.updateLockout(true);
    }
}

/*
 * Builds a LockerService.ActivationState for the listener's activity, then calls applyUnlockDelay
 * before persistAndNotify, in that order, when the delayed post fires.
 */
package app.intruders;

import com.galsatro.applock.service.LockerService;

public final class UnlockPromptTask implements Runnable {
    public final UnlockPromptDelayListener listener;

    public UnlockPromptTask(final UnlockPromptDelayListener listener) {
        this.listener = listener;
    }

    @Override
    public final void run() {
        final LockerService.ActivationState state =
                new LockerService.ActivationState(listener.activity);
        state.applyUnlockDelay();
        state.persistAndNotify();
    }
}

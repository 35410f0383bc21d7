package app.tracking;

import androidx.annotation.NonNull;

import app.tasks.CompletionListener;
import app.tasks.PendingResult;

public final class ActivateCompleteListener implements CompletionListener<Boolean> {
    @Override
    public final void onComplete(@NonNull PendingResult<Boolean> task) {
        // Runs and then clears every pending callback whether activation succeeded or not.
        // Callbacks run while the set's lock is held.
        synchronized (RemoteConfigs.pendingCallbacks) {
            for (Runnable pendingCallback : RemoteConfigs.pendingCallbacks) {
                pendingCallback.run();
            }
            RemoteConfigs.pendingCallbacks.clear();
        }
    }
}

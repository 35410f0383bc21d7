/*
 * Runs every queued RemoteConfigs callback once the activate task completes, whether it succeeded
 * or not, then empties the queue, all while holding the set's lock.
 */
package app.tracking;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;

public final class ActivateCompleteListener implements OnCompleteListener<Boolean> {
    @Override
    public final void onComplete(@NonNull Task<Boolean> task) {
        synchronized (RemoteConfigs.pendingCallbacks) {
            for (Runnable pendingCallback : RemoteConfigs.pendingCallbacks) {
                pendingCallback.run();
            }
            RemoteConfigs.pendingCallbacks.clear();
        }
    }
}

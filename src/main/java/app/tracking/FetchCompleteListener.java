package app.tracking;

import androidx.annotation.NonNull;

import app.activation.ActivateContinuation;
import app.remoteconfig.RemoteConfigClient;
import app.remoteconfig.cache.ConfigSnapshot;
import app.tasks.CompletionListener;
import app.tasks.PendingResult;
import app.tasks.PendingResults;

/**
 * After a successful fetch, this loads the fetched and activated snapshots and activates once both
 * are done. After a failed fetch nothing happens, and RemoteConfigs.pendingCallbacks stays queued.
 */
public final class FetchCompleteListener
        implements CompletionListener<Void> {
    public final RemoteConfigClient appInstance;

    public FetchCompleteListener(RemoteConfigClient appInstance) {
        this.appInstance = appInstance;
    }

    @Override
    public final void onComplete(@NonNull PendingResult<Void> task) {
        if (task.isSuccessful()) {

            final RemoteConfigClient remoteConfig = appInstance;
            PendingResult<ConfigSnapshot> fetched = remoteConfig.fetchedStore.load();
            PendingResult<ConfigSnapshot> activated = remoteConfig.activatedStore.load();
            final PendingResult allComplete = PendingResults.whenAllComplete(fetched, activated);

            // The continuation gets both load results, so it can compare the fetched snapshot with
            // the active one.
            ActivateContinuation continuation = new ActivateContinuation(remoteConfig, fetched, activated);
            allComplete
                    .continueWithTask(
                            remoteConfig.executor, continuation)
                    .addOnCompleteListener(new ActivateCompleteListener());
        }
    }
}

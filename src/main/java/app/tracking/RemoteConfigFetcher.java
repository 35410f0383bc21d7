package app.tracking;

import app.remoteconfig.RemoteConfigClient;
import app.remoteconfig.cache.FetchContinuation;
import app.taskflow.FetchSuccessStep;
import app.tasks.PendingResult;

public final class RemoteConfigFetcher implements Runnable {
    @Override
    public final void run() {
        // Time is in seconds. The fetch runs at most once per 21,600 s (6 h) per process, because
        // lastFetchTime starts at 0 and lives only in memory.
        final long now = System.currentTimeMillis() / 1000L;

        if (RemoteConfigs.lastFetchTime +
                6 * 3600L < now) {
            // The timestamp is recorded before the fetch starts, so a failed fetch also waits out
            // the full interval.
            RemoteConfigs.lastFetchTime = now;
            // fetch config

            final RemoteConfigClient remoteConfig = RemoteConfigClient.getInstance();
            com.google.firebase.remoteconfig.internal.a_2 fetchHandler = remoteConfig.fetchHandler;
            final PendingResult cachedConfig = fetchHandler.e.b();

            final FetchContinuation continuation =
                    new FetchContinuation(fetchHandler);
            cachedConfig
                    .continueWithTask(fetchHandler.c, continuation)
                    .onSuccessTask(new FetchSuccessStep())
                    .addOnCompleteListener(
                            new FetchCompleteListener(remoteConfig)
                    );
        }
    }
}

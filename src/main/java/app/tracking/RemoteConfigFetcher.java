/*
 * Starts a remote config fetch at most once every six hours, measured in seconds against
 * RemoteConfigs.lastFetchTime, handing the result to FetchCompleteListener.
 */
package app.tracking;

import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

public final class RemoteConfigFetcher implements Runnable {
    @Override
    public final void run() {
        final long now = System.currentTimeMillis() / 1000L;

        if (RemoteConfigs.lastFetchTime +
                6 * 3600L < now) {
            // The time is recorded before the fetch finishes, so a failed fetch still waits out
            // the interval.
            RemoteConfigs.lastFetchTime = now;
            // fetch config

            final FirebaseRemoteConfig remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfig
                    .fetch()
                    .addOnCompleteListener(
                            new FetchCompleteListener(remoteConfig)
                    );
        }
    }
}

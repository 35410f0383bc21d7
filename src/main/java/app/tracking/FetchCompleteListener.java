package app.tracking;

import androidx.annotation.NonNull;

import com.google.android.gms.tasks.OnCompleteListener;
import com.google.android.gms.tasks.Task;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

/**
 * After a successful fetch, this activates the fetched values. After a failed fetch nothing
 * happens, and RemoteConfigs.pendingCallbacks stays queued.
 */
public final class FetchCompleteListener
        implements OnCompleteListener<Void> {
    public final FirebaseRemoteConfig remoteConfig;

    public FetchCompleteListener(FirebaseRemoteConfig remoteConfig) {
        this.remoteConfig = remoteConfig;
    }

    @Override
    public final void onComplete(@NonNull Task<Void> task) {
        if (task.isSuccessful()) {

            remoteConfig
                    .activate()
                    .addOnCompleteListener(new ActivateCompleteListener());
        }
    }
}

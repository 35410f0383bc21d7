/*
 * Wraps the Firebase Remote Config singleton: typed getters read values, refreshAsync moves
 * fetchIfNeeded onto the pool, and fetchIfNeeded applies the in-app defaults once per client
 * before handing off to RemoteConfigFetcher, which throttles fetches through lastFetchTime.
 * pendingCallbacks holds work that ActivateCompleteListener runs after an activation.
 * SubscriptionPromoConfig parses one JSON-valued key into fields.
 */
package app.tracking;

import android.content.Context;
import android.os.AsyncTask;

import com.galsatro.applock.R;
import com.google.firebase.remoteconfig.FirebaseRemoteConfig;

import java.util.HashSet;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookup order for each type: the activated value, then the in-app default
 * (res/xml/remote_config_defaults), then a fallback of false, 0 or "".
 */
public final class RemoteConfigs {

    /**
     * Seconds since the epoch; zero lets the first fetch through.
     */
    public static long lastFetchTime = 0L;
    public static final HashSet<Integer> initializedHashes = new HashSet<>();
    /**
     * Guarded by synchronizing on the set itself, as ActivateCompleteListener does; being a set,
     * the same Runnable is held once.
     */
    public static final HashSet<Runnable> pendingCallbacks = new HashSet<>();

    public static boolean getBoolean(String key) {
        return FirebaseRemoteConfig.getInstance().getBoolean(key);
    }

    public static long getLong(String key) {
        return FirebaseRemoteConfig.getInstance().getLong(key);
    }

    public static String getString(String key) {
        return FirebaseRemoteConfig.getInstance().getString(key);
    }

    public static void refreshAsync(final Context context) {
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                fetchIfNeeded();
            }
        });
    }

    /**
     * The first call for a given client, identified by its hashCode, sets its in-app defaults
     * before fetching. Holding the class lock keeps initialization and the fetch throttle check
     * from interleaving.
     */
    public static synchronized void fetchIfNeeded() {
        final RemoteConfigFetcher fetcher = new RemoteConfigFetcher();
        final FirebaseRemoteConfig remoteConfig;
        final int remoteConfigHash;
        synchronized (RemoteConfigs.class) {
            remoteConfig = FirebaseRemoteConfig.getInstance();
            remoteConfigHash = remoteConfig.hashCode();
            if (!initializedHashes.contains(remoteConfigHash)) {
                // Defaults are applied asynchronously, and the fetch below starts without waiting
                // for them.
                remoteConfig.setDefaultsAsync(R.xml.remote_config_defaults);
                initializedHashes.add(remoteConfigHash);
                fetcher.run();
                return;
            }
        }

        // Both paths run the fetcher; its six-hour check, not this method, decides whether a fetch
        // starts.
        fetcher.run();
    }

    public static final class SubscriptionPromoConfig {

        public final boolean enabled;
        public final String promoId;

        public final long lifeHoursBegin;
        public final long lifeHoursEnd;
        public final long maxRepeats;
        public final long repeatHours;

        /**
         * Each construction reads the currently activated value. Reading stops at the first
         * missing or mistyped field: if id is absent, enabled keeps its parsed value while promoId
         * stays empty and the four hour fields stay 0; text that is not a JSON object leaves the
         * promo disabled.
         */
        public SubscriptionPromoConfig() {
            JSONObject data;
            boolean lEnabled = false;
            long lLifeHoursBegin = 0;
            String lPromoId = "";
            long lLifeHoursEnd = 0;
            long lMaxRepeats = 0;
            long lRepeatHours = 0;
            try {
                final String jsonConfig = getString("subscriptionPromo_config");
                data = new JSONObject(jsonConfig);
                lEnabled = data.getBoolean("enabled");
                lPromoId = data.getString("id");

                lLifeHoursBegin = data.getLong("lifeHoursBegin");
                lLifeHoursEnd = data.getLong("lifeHoursEnd");
                lMaxRepeats = data.getLong("maxRepeats");
                lRepeatHours = data.getLong("repeatHours");
            } catch (JSONException e) {
                // values read before the failure are kept, the rest stay at their defaults
            }

            enabled = lEnabled;
            promoId = lPromoId;
            lifeHoursBegin = lLifeHoursBegin;
            lifeHoursEnd = lLifeHoursEnd;
            maxRepeats = lMaxRepeats;
            repeatHours = lRepeatHours;
        }

    }

}

package app.tracking;

import android.content.Context;
import android.os.AsyncTask;

import app.remoteconfig.RemoteConfigClient;
import app.remoteconfig.cache.ConfigSnapshot;
import app.remoteconfig.cache.ConfigStore;
import app.remoteconfig.cache.ConfigValueReader;

import java.util.HashSet;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Lookup order for each type: the activated value, then the in-app default, then a fallback of
 * false, 0 or "" after logging the missing key.
 */
public final class RemoteConfigs {

    public static long lastFetchTime = 0L;
    public static final HashSet<Integer> initializedHashes = new HashSet<>();
    public static final HashSet<Runnable> pendingCallbacks = new HashSet<>();

    public static boolean getBoolean(String key) {
        final ConfigValueReader reader = RemoteConfigClient.getInstance().valueReader;
        final ConfigStore activatedStore = reader.activatedStore;
        final String activatedValue = ConfigValueReader.readString(activatedStore, key);
        final Pattern falsePattern = ConfigValueReader.FALSE_PATTERN;
        final Pattern truePattern = ConfigValueReader.TRUE_PATTERN;
        // A value matching neither pattern counts as absent and falls through to the default.
        // Listeners are notified only when the activated value is used.
        if (activatedValue != null) {
            if (truePattern.matcher(activatedValue).matches()) {
                reader.notifyListeners(ConfigValueReader.readSnapshot(activatedStore), key);
                return true;
            }
            if (falsePattern.matcher(activatedValue).matches()) {
                reader.notifyListeners(ConfigValueReader.readSnapshot(activatedStore), key);
                return false;
            }
        }
        final String defaultValue = ConfigValueReader.readString(reader.defaultsStore, key);
        if (defaultValue != null) {
            if (truePattern.matcher(defaultValue).matches()) {
                return true;
            }
            if (falsePattern.matcher(defaultValue).matches()) {
                return false;
            }
        }
        ConfigValueReader.logMissingValue(key, "Boolean");
        return false;
    }

    public static long getLong(String key) {
        final ConfigValueReader reader = RemoteConfigClient.getInstance().valueReader;
        final ConfigStore activatedStore = reader.activatedStore;
        final ConfigSnapshot activated = ConfigValueReader.readSnapshot(activatedStore);
        Long activatedValue;
        if (activated != null) {
            try {
                // getLong throws for a missing key and for a value that cannot be read as a
                // number. Both cases fall back to the default.
                activatedValue = activated.values.getLong(key);
            } catch (JSONException e) {
                activatedValue = null;
            }
        } else {
            activatedValue = null;
        }
        if (activatedValue != null) {
            reader.notifyListeners(ConfigValueReader.readSnapshot(activatedStore), key);
            return activatedValue;
        }
        final ConfigSnapshot defaults = ConfigValueReader.readSnapshot(reader.defaultsStore);
        Long defaultValue = null;
        if (defaults != null) {
            try {
                defaultValue = defaults.values.getLong(key);
            } catch (JSONException e) {
                // no default value
            }
        }
        if (defaultValue != null) {
            return defaultValue;
        }
        ConfigValueReader.logMissingValue(key, "Long");
        return 0L;
    }

    public static String getString(String key) {
        final ConfigValueReader reader = RemoteConfigClient.getInstance().valueReader;
        final ConfigStore activatedStore = reader.activatedStore;
        String value = ConfigValueReader.readString(activatedStore, key);
        if (value != null) {
            reader.notifyListeners(ConfigValueReader.readSnapshot(activatedStore), key);
        } else {
            value = ConfigValueReader.readString(reader.defaultsStore, key);
            if (value == null) {
                ConfigValueReader.logMissingValue(key, "String");
                value = "";
            }
        }
        return value;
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
     * The first call for a given client, identified by its hashCode, initializes it before
     * fetching. Holding the class lock keeps initialization and the fetch throttle check from
     * interleaving.
     */
    public static synchronized void fetchIfNeeded() {
        final RemoteConfigFetcher fetcher = new RemoteConfigFetcher();
        final RemoteConfigClient remoteConfig;
        final int remoteConfigHash;
        synchronized (RemoteConfigs.class) {
            remoteConfig = RemoteConfigClient.getInstance();
            remoteConfigHash = remoteConfig.hashCode();
            if (!initializedHashes.contains(remoteConfigHash)) {
                remoteConfig.initialize();
                initializedHashes.add(remoteConfigHash);
                fetcher.run();
                return;
            }
        }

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
         * If subscriptionPromo_config is absent, getString returns "" and the JSONObject
         * constructor throws. All fields then keep their defaults, with enabled false.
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

package applist;

import android.app.Activity;
import android.content.Context;

import org.json.JSONException;
import org.json.JSONObject;

import app.lock.AppPrefs;
import app.tracking.RemoteConfigs;

/**
 * Timing of the subscription promo offer on the main screen: the remote config that enables and
 * paces it, and how often and when it was last shown, kept per promo id.
 */
public final class PromptTimer {
    public final Context context;
    public final RemoteConfigs.SubscriptionPromoConfig config;
    public final ShowState state;

    public PromptTimer(Activity activity) {
        this.context = activity;
        RemoteConfigs.fetchIfNeeded();
        this.config = new RemoteConfigs.SubscriptionPromoConfig();
        this.state = new ShowState(new AppPrefs(activity), "subscriptionPromoState_" + config.promoId);
    }

    /**
     * Stored under key as the JSON {shownCount, nextTimeToShow} that
     * PremiumPromptManager.recordShown writes.
     */
    public static final class ShowState {
        public final AppPrefs prefs;
        public final String key;
        public int shownCount;
        public long nextTimeToShow;

        public ShowState(AppPrefs prefs, String key) {
            this.prefs = prefs;
            this.key = key;
            try {
                JSONObject object = new JSONObject(prefs.getString(key, "{}"));
                shownCount = object.optInt("shownCount", 0);
                nextTimeToShow = object.optLong("nextTimeToShow", 0L);
            } catch (JSONException ignored) {
                // An unreadable state counts as never shown.
            }
        }
    }
}

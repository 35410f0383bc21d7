package app.analytics;

/**
 * Names of the analytics events by the ids AnalyticsTracker is called with, and which of them also
 * go to AppsFlyer (retention and purchase revenue).
 */
public final class AnalyticsEvents {
    private static final String[] NAMES = {
            null,
            "app_start",            // 1: label = installer package
            "main_screen_start",    // 2
            "day_retention",        // 3
            "install_referrer",     // 4: label = source|medium|campaign
            "purchase_1w",          // 5: currency and revenue
            "purchase_6m",          // 6
            "purchase_1y",          // 7
            "premium_show",         // 8: + screen name
            "premium_buy",          // 9: + screen name and period
            "premium_buy_owned",    // 10: + screen name and period
            "premium_close",        // 11: + screen name
    };

    /** The event name, or null for an unknown id. */
    public static String getName(int id) {
        return id > 0 && id < NAMES.length ? NAMES[id] : null;
    }

    /** True for the events AppsFlyer also receives. */
    public static boolean isTyped(int id) {
        return id == 3 || id == 5 || id == 6 || id == 7;
    }
}

// Stand-in for Firebase Analytics (com.google.firebase:firebase-analytics). Nothing is sent:
// while collection is enabled, logged events and the user id are kept in memory, where tests read
// them through AnalyticsStandin.
package com.google.firebase.analytics;

import android.content.Context;
import android.os.Bundle;

public final class FirebaseAnalytics {
    private static FirebaseAnalytics instance;

    private boolean collectionEnabled = true;

    private FirebaseAnalytics() {
    }

    public static synchronized FirebaseAnalytics getInstance(Context context) {
        if (instance == null) {
            instance = new FirebaseAnalytics();
        }
        return instance;
    }

    public synchronized void setAnalyticsCollectionEnabled(boolean enabled) {
        collectionEnabled = enabled;
    }

    public synchronized void setUserId(String id) {
        if (collectionEnabled) {
            AnalyticsStandin.recordUserId(id);
        }
    }

    public synchronized void logEvent(String name, Bundle params) {
        if (collectionEnabled) {
            AnalyticsStandin.record(name, params == null ? null : new Bundle(params));
        }
    }
}

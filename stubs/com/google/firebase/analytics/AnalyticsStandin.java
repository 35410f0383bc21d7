// Test hook of the Firebase Analytics stand-in (not part of the real library): what the app
// logged through FirebaseAnalytics, kept in memory in the order it came.
package com.google.firebase.analytics;

import android.os.Bundle;

import java.util.ArrayList;
import java.util.List;

public final class AnalyticsStandin {
    public static final class Event {
        public final String name;
        /** The event's parameters, or null when it was logged without any. */
        public final Bundle params;

        Event(String name, Bundle params) {
            this.name = name;
            this.params = params;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static String userId;

    private AnalyticsStandin() {
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public static synchronized String userId() {
        return userId;
    }

    public static synchronized void reset() {
        events.clear();
        userId = null;
    }

    static synchronized void record(String name, Bundle params) {
        events.add(new Event(name, params));
    }

    static synchronized void recordUserId(String id) {
        userId = id;
    }
}

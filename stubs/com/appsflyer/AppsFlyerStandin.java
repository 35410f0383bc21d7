// Test hook of the AppsFlyer stand-in (not part of the real SDK): the dev key it was set up with,
// whether it was started, and the events logged through AppsFlyerLib, in the order they came.
package com.appsflyer;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public final class AppsFlyerStandin {
    public static final class Event {
        public final String name;
        /** The event's values, or null when it was logged without any. */
        public final Map<String, Object> values;

        Event(String name, Map<String, Object> values) {
            this.name = name;
            this.values = values;
        }
    }

    private static final List<Event> events = new ArrayList<>();
    private static String devKey;
    private static boolean started;

    private AppsFlyerStandin() {
    }

    public static synchronized List<Event> events() {
        return new ArrayList<>(events);
    }

    public static synchronized String devKey() {
        return devKey;
    }

    public static synchronized boolean isStarted() {
        return started;
    }

    public static synchronized void reset() {
        events.clear();
        devKey = null;
        started = false;
    }

    static synchronized void recordInit(String key) {
        devKey = key;
    }

    static synchronized void recordStart() {
        started = true;
    }

    static synchronized void record(String name, Map<String, Object> values) {
        events.add(new Event(name, values));
    }
}

/*
 * Sends app events to Firebase Analytics and AppsFlyer. Construction happens once, off the
 * caller's thread: init wraps the constructor in a lazily created holder and queues it on the
 * shared pool, and the static helpers return without logging until that holder yields a tracker.
 * The constructor starts an advertising id lookup on another pool thread, enables Firebase only
 * when a FirebaseApp exists, starts AppsFlyer, and logs event id 1. Every event funnels through
 * logEvent, which gives Firebase each named event and AppsFlyer only typed ones.
 */
package app.tracking;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.preference.PreferenceManager;

import app.analytics.AnalyticsEvents;
import app.lock.AppPrefs;
import app.lock.util.FeedbackMailer;
import app.lock.util.Lazy;
import app.lock.util.LazyInitRunnable;

import com.android.volley.DefaultRetryPolicy;
import com.android.volley.Request;
import com.android.volley.RequestQueue;
import com.android.volley.Response;
import com.android.volley.toolbox.StringRequest;
import com.android.volley.toolbox.Volley;
import com.appsflyer.AFInAppEventParameterName;
import com.appsflyer.AppsFlyerLib;
import com.google.android.gms.ads.identifier.AdvertisingIdClient;
import com.google.firebase.FirebaseApp;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.TimeUnit;

import org.json.JSONObject;

public final class AnalyticsTracker {

    /**
     * Null until the first init call; volatile so pool threads and callers see the holder once it
     * is assigned.
     */
    public static volatile Lazy<AnalyticsTracker> instance;

    public final Context context;
    public final RequestQueue requestQueue;
    @Nullable
    public FirebaseAnalytics firebaseAnalytics;

    @Nullable
    public volatile String advertisingId = null;

    public AnalyticsTracker(Context context) {
        this.context = context;
        this.requestQueue = Volley.newRequestQueue(context);

        // Get advertising id in background thread
        AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                try {
                    // This call blocks on Play services and must not run on the main thread, which
                    // is why it sits on the pool.
                    final AdvertisingIdClient.Info adInfo = AdvertisingIdClient.getAdvertisingIdInfo(context);
                    if (!adInfo.isLimitAdTrackingEnabled())
                        advertisingId = adInfo.getId();
                } catch (Exception e) {
                    // ignore
                }
            }
        });

        final ArrayList<?> apps;
        // The initialized apps are copied so the emptiness check below sees a consistent set.
        apps = new ArrayList<>(FirebaseApp.getApps(context));
        // Firebase is set up only when at least one app is registered. Otherwise firebaseAnalytics
        // stays null and logEvent skips Firebase.
        if (!apps.isEmpty()) {
            this.firebaseAnalytics = FirebaseAnalytics.getInstance(context);
            // allow sending of analytics
            firebaseAnalytics.setAnalyticsCollectionEnabled(true);

            final SharedPreferences prefs = PreferenceManager.getDefaultSharedPreferences(
                    context);

            // An empty value means no id was stored yet; the new id is wrapped in braces and saved
            // so later launches reuse the same Firebase user id.
            String userId = prefs.getString("userId", "");
            if (userId.isEmpty()) {
                userId = '{' + UUID.randomUUID().toString() + '}';
                // save
                final SharedPreferences.Editor edit = prefs.edit();
                edit.putString("userId", userId);
                edit.apply();
            }
            firebaseAnalytics.setUserId(userId);
        }

        // AppsFlyer
        AppsFlyerLib.getInstance().init("YOUR_APPSFLYER_DEV_KEY", null, context);
        AppsFlyerLib.getInstance().start(context);
        String installerPackageName;
        // The lookup throws IllegalArgumentException for an unknown package and may return null
        // when no installer was recorded; both cases become an empty label below.
        try {
            installerPackageName = context.getPackageManager().getInstallerPackageName(
                    context.getPackageName());
        } catch (IllegalArgumentException e) {
            installerPackageName = null;
        }
        // Passing an empty string rather than null means a label is always present, so Firebase
        // gets a params bundle even when no installer is known.
        logTypedEvent(1, installerPackageName == null ? "" : installerPackageName,
                null, null);
    }

    /**
     * Only the first call made while no holder exists builds one, and the captured context is what
     * the tracker is later created with. Construction is queued on the pool because it reads
     * preferences and starts SDKs.
     */
    public static void init(final Context context) {
        if (instance == null) {
            instance = new Lazy<AnalyticsTracker>() {
                @NonNull
                @Override
                public AnalyticsTracker create() {
                    return new AnalyticsTracker(context);
                }
            };

            if (instance.object == null)
                AsyncTask.THREAD_POOL_EXECUTOR.execute(new LazyInitRunnable(instance));
        }
    }

    public static void logWithLabel(int eventNameId, @NonNull String name, String label) {
        final AnalyticsTracker tracker = instance == null ? null : instance.get();
        if (tracker == null)
            return;

        // With getName giving click, name settings and label pin, the sent name is
        // click_settings_pin; an empty or null label gives click_settings. No label is passed on
        // to logEvent, so neither SDK receives params.
        name = "_" + name;
        if (!TextUtils.isEmpty(label))
            name += '_' + label;
        tracker.logEvent(AnalyticsEvents.getName(eventNameId) + name,
                AnalyticsEvents.isTyped(eventNameId),
                null, null, null);
    }

    public static void logDayRetention(AppPrefs prefs) {
        final AnalyticsTracker tracker = instance == null ? null
                : instance.get();

        if (tracker == null)
            return;

        // The flag is set only once the threshold has passed, so launches in the first day log
        // nothing and the check repeats next time; an install 25 hours ago exceeds the 24-hour
        // limit and logs event id 3.
        if (!prefs.getBoolean("dayRetentionLogged", false)) {
            // log user's retention - open app after first 24 hours after install and more
            if (System.currentTimeMillis() - FeedbackMailer.getInstallTime(tracker.context) >
                    TimeUnit.DAYS.toMillis(1L)) {
                final AnalyticsTracker tracker2 = instance == null ? null : instance.get();
                if (tracker2 != null)
                    tracker2.logTypedEvent(3, null, null, null);
                prefs.putBoolean("dayRetentionLogged", true);
            }
        }
    }

    /**
     * Firebase receives the event whenever it was set up and eventName is non-null. AppsFlyer
     * receives it only when typed is true. With no label, currency or revenue, no parameter map is
     * sent.
     */
    public final void logEvent(@Nullable String eventName, boolean typed, @Nullable String label,
                                @Nullable String currency, @Nullable Double revenue) {
        if (firebaseAnalytics != null && eventName != null) {
            final Bundle params;
            // Only the label reaches Firebase; currency and revenue go to AppsFlyer alone. Pipes
            // become "_ _", so an install referrer label a|b|c is sent as a_ _b_ _c.
            if (label == null) {
                params = null;
            } else {
                params = new Bundle();
                if (label != null)
                    params.putString("label", label.replace("|", "_ _"));
            }

            firebaseAnalytics.logEvent(eventName, params);
        }

        final Context applicationContext = context;
        // AppsFlyer gets the event only for typed ids, with params built from whichever of label,
        // revenue and currency are non-null.
        if (applicationContext != null && typed) {
            final Map<String, Object> params;
            if (label == null && currency == null && revenue == null) {
                params = null;
            } else {
                params = new HashMap<>();
                // Here the label is sent unchanged, pipes included.
                if (label != null)
                    params.put("cal_label", label);
                if (revenue != null)
                    params.put(AFInAppEventParameterName.REVENUE, revenue);
                if (currency != null)
                    params.put(AFInAppEventParameterName.CURRENCY, currency);
            }
            AppsFlyerLib.getInstance().logEvent(applicationContext, eventName, params);
        }
    }

    /**
     * The id picks both the event name and the typed flag from AnalyticsEvents, so an untyped id
     * reaches Firebase only.
     */
    public final void logTypedEvent(int eventNameId, @Nullable String label,
                                    @Nullable String currency, @Nullable Double revenue) {
        logEvent(AnalyticsEvents.getName(eventNameId), AnalyticsEvents.isTyped(eventNameId),
                label, currency, revenue);
    }

    /**
     * POST request whose body is the JSON text encoded as UTF-8, matching the declared content
     * type. The tree names no server for it, so it is built without a URL.
     */
    public static final class JsonPostRequest
            extends StringRequest {

        public final JSONObject body;

        public JsonPostRequest(JSONObject body, Response.Listener<String> listener,
                               Response.ErrorListener errorListener) {
            super(Request.Method.POST, null, listener, errorListener);
            this.body = body;
            setRetryPolicy(new DefaultRetryPolicy());
        }

        @Override
        public final String getBodyContentType() {
            return "application/json; charset=utf-8";
        }

        @Override
        public final byte[] getBody() {
            // The JSON is serialized on each call, so changes made to body after construction are
            // what gets sent.
            return body.toString().getBytes(StandardCharsets.UTF_8);
        }

    }

}

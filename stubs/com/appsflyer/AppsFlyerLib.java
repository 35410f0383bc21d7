// Stand-in for the AppsFlyer SDK (com.appsflyer:af-android-sdk). Nothing is sent: logged events
// are kept in memory, where tests read them through AppsFlyerStandin. The AppsFlyer id is made
// once per install and kept in the app's preferences.
package com.appsflyer;

import android.content.Context;
import android.content.SharedPreferences;

import java.security.SecureRandom;
import java.util.HashMap;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();

    private AppsFlyerLib() {
    }

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener conversionListener,
                             Context context) {
        AppsFlyerStandin.recordInit(devKey);
        return this;
    }

    public void start(Context context) {
        AppsFlyerStandin.recordStart();
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        AppsFlyerStandin.record(eventName,
                eventValues == null ? null : new HashMap<String, Object>(eventValues));
    }

    public synchronized String getAppsFlyerUID(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("appsflyer-data", Context.MODE_PRIVATE);
        String uid = prefs.getString("AF_INSTALLATION", null);
        if (uid == null) {
            uid = System.currentTimeMillis() + "-" + Math.abs(new SecureRandom().nextLong());
            prefs.edit().putString("AF_INSTALLATION", uid).apply();
        }
        return uid;
    }
}

// Stand-in for Firebase core (com.google.firebase:firebase-common): the default Firebase app,
// which holds the application Context the other Firebase stand-ins read resources through. In a
// real build a start-up provider from the library's manifest creates it; here there is no
// manifest merger, so the app calls initializeApp(Context) itself.
package com.google.firebase;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class FirebaseApp {
    private static final Object LOCK = new Object();
    private static FirebaseApp defaultApp;

    private final Context applicationContext;

    private FirebaseApp(Context applicationContext) {
        this.applicationContext = applicationContext;
    }

    /** Creates the default app once; later calls return the same app. */
    public static FirebaseApp initializeApp(Context context) {
        synchronized (LOCK) {
            if (defaultApp == null) {
                Context appContext = context.getApplicationContext();
                defaultApp = new FirebaseApp(appContext != null ? appContext : context);
            }
            return defaultApp;
        }
    }

    public static FirebaseApp getInstance() {
        synchronized (LOCK) {
            if (defaultApp == null) {
                throw new IllegalStateException("Default FirebaseApp is not initialized in this "
                        + "process. Make sure to call FirebaseApp.initializeApp(Context) first.");
            }
            return defaultApp;
        }
    }

    /** The apps initialized so far: the default app, or none. */
    public static List<FirebaseApp> getApps(Context context) {
        synchronized (LOCK) {
            List<FirebaseApp> apps = new ArrayList<>();
            if (defaultApp != null) {
                apps.add(defaultApp);
            }
            return apps;
        }
    }

    public Context getApplicationContext() {
        return applicationContext;
    }
}

/*
 * Records where the install came from, once per install: the constructor asks the Play install
 * referrer service, and saveReferrer reduces the answer to utm source, medium and campaign, stores
 * them as one pipe-joined string and logs event id 4 with it. A stored non-empty value makes later
 * constructions return at once, and init keeps a single static instance.
 */
package app.tracking;

import android.content.Context;
import android.net.Uri;
import android.os.RemoteException;
import android.text.TextUtils;

import app.lock.AppPrefs;

import com.android.installreferrer.api.InstallReferrerClient;
import com.android.installreferrer.api.InstallReferrerStateListener;
import com.android.installreferrer.api.ReferrerDetails;

public final class InstallReferrerTracker {

    public static InstallReferrerTracker instance;

    public final AppPrefs prefs;

    public InstallReferrerTracker(final Context context) {
        this.prefs = new AppPrefs(context);

        if (!TextUtils.isEmpty(prefs.getString("installReferrerInfo", ""))) {
            return;
        }

        final InstallReferrerClient referrerClient = InstallReferrerClient.newBuilder(context).build();

        try {
            referrerClient.startConnection(new InstallReferrerStateListener() {

                @Override
                public void onInstallReferrerSetupFinished(int responseCode) {

                    // A code other than 0 (OK) saves nothing, so the lookup is repeated the next
                    // time the tracker is constructed.
                    if (responseCode == 0) {
                        String referrer;
                        try {
                            ReferrerDetails referrerDetails = referrerClient.getInstallReferrer();
                            referrer = referrerDetails.getInstallReferrer();
                            // The connection is ended on each path before saving.
                            referrerClient.endConnection();
                        } catch (RemoteException e) {
                            referrer = null;
                            referrerClient.endConnection();
                        } catch (Throwable th) {
                            referrerClient.endConnection();
                            throw th;
                        }

                        saveReferrer(referrer);
                    }
                }

                @Override
                public void onInstallReferrerServiceDisconnected() {
                    // nothing to do
                }
            });
        } catch (Exception ignored) {
            // When the connection cannot even start, empty fields are saved; the result "||" is
            // non-empty, so no later launch retries.
            saveReferrer(null);
        }
    }

    public static synchronized void init(final Context context) {
        if (instance == null) {
            // The application context is preferred so the long-lived instance holds no activity.
            instance = new InstallReferrerTracker(context.getApplicationContext() != null
                    ? context.getApplicationContext() : context);
        }
    }

    public final void saveReferrer(final String referrer) {
        String source, campaign, medium;
        if (!TextUtils.isEmpty(referrer)) {
            final Uri uri = Uri.parse(
                    referrer.startsWith("https://") || referrer.startsWith("http://")
                            ? referrer
                            : "http://test.tmp?" + referrer);

            source = uri.getQueryParameter("utm_source");
            if (source == null)
                source = "";
            campaign = uri.getQueryParameter("utm_campaign");
            if (campaign == null)
                campaign = "";
            medium = uri.getQueryParameter("utm_medium");
            if (medium == null)
                medium = "";
        } else {
            source = "";
            campaign = "";
            medium = "";
        }
        // Medium sits between source and campaign in the stored string.
        final String result = source  + '|' + medium + '|' + campaign;
        prefs.putString("installReferrerInfo", result);
        // log
        final AnalyticsTracker tracker = AnalyticsTracker.instance == null
                ? null
                : AnalyticsTracker.instance.get();
        if (tracker != null)
            tracker.logTypedEvent(4, result, null, null);
    }



}

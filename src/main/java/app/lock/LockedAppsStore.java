/*
 * Keeps the set of locked package names in memory, backed by one semicolon-separated preference
 * string, and caps the number of locked apps for users without an active subscription. When the
 * store registers for changes, a setLocked write triggers reload, which rebuilds the set and
 * notifies listeners. Every access to the set synchronizes on the class object, so all instances
 * share one lock.
 */
package app.lock;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import app.billing.purchase.BillingManager;
import app.tracking.RemoteConfigs;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.StringTokenizer;

public final class LockedAppsStore implements SharedPreferences.OnSharedPreferenceChangeListener
{
    public interface LockListener
    {
        void onChanged();
    }

    public final Context context;
    public final AppPrefs prefs;
    public final HashSet<String> lockedPackages = new HashSet<>();
    public final ArrayList<LockListener> listeners = new ArrayList<>();
    public final long maxFreeApps;

    /**
     * The first reload runs before any LockListener can be added, so it only populates the set and
     * notifies no one.
     */
    public LockedAppsStore(boolean registerForChanges, Context context)
    {
        this.context = context;
        prefs = new AppPrefs(context);
        RemoteConfigs.fetchIfNeeded();
        maxFreeApps = RemoteConfigs.getLong("lock_numFreeApps");

        if (registerForChanges) {
            prefs.preferences.registerOnSharedPreferenceChangeListener(this);
        }
        reload();
    }

    public void addListener(LockListener listener)
    {
        listeners.add(listener);
    }

    // Stops reloading on preference changes; the counterpart of registerForChanges.
    public void unregister()
    {
        prefs.preferences.unregisterOnSharedPreferenceChangeListener(this);
    }

    public boolean isLocked(String packageName)
    {
        synchronized (LockedAppsStore.class) {
            return this.lockedPackages.contains(packageName);
        }

    }

    /**
     * Active subscribers are never limited. Otherwise the count is compared with maxFreeApps: with
     * a cap of 3 and 3 locked packages, the limit is reached.
     */
    public boolean isLimitReached()
    {
        BillingManager billing = BillingManager.getInstance(context);
        if (billing.hasActiveSubscription()) return false;

        synchronized (LockedAppsStore.class) {
            return this.lockedPackages.size() >= maxFreeApps;
        }
    }

    public void reload()
    {
        synchronized (LockedAppsStore.class) {
            this.lockedPackages.clear();
            final String appPackagesStates = prefs.getString("appPackagesState", "");
            // StringTokenizer skips empty tokens, so an empty or missing string yields an empty
            // set, and "a;;b" yields two packages.
            final StringTokenizer appPackagesTokens = new StringTokenizer(appPackagesStates, ";");
            while (appPackagesTokens.hasMoreTokens()) {
                final String packageName = appPackagesTokens.nextToken();
                this.lockedPackages.add(packageName);
            }

            // Listeners run while the class-wide lock is held.
            for (LockListener listener : listeners) listener.onChanged();
        }
    }

    public boolean setLocked(String packageName, boolean isLocked)
    {
        // Unlocking is always allowed. Locking returns false without changing anything once the
        // limit is reached.
        if (isLocked && isLimitReached()) return false;
        synchronized (LockedAppsStore.class) {
            if (isLocked) this.lockedPackages.add(packageName);
            else this.lockedPackages.remove(packageName);

            // The whole set is rewritten on each change, in the set's iteration order.
            final String appPackagesState = TextUtils.join(";", this.lockedPackages);
            prefs.putString("appPackagesState", appPackagesState);
            return true;
        }
    }



    @Override
    public void onSharedPreferenceChanged(SharedPreferences sharedPreferences, String key) {
        if ("appPackagesState".equalsIgnoreCase(key)) reload();
    }
}

/*
 * Disables three listed preferences for users without an active subscription and installs a
 * listener through which the adapter reaches this fragment. Subscription state is cached in
 * premiumEnabled. onStart clears the cache, enables or disables each listed preference that
 * exists, then calls super.
 */
package app.prefs.premium;

import androidx.preference.Preference;

import app.billing.purchase.BillingManager;

public abstract class LockablePreferenceFragment extends PremiumPreferenceFragment {
    public final String[] preferenceKeys;
    public Boolean premiumEnabled;

    public LockablePreferenceFragment() {
        preferenceKeys = new String[]{
                "lockoutEnabled",
                "unlockPromptDelay",
                "enableDeviceAdmin"
        };
        premiumEnabled = null;

        // The adapter casts this listener to LockedPreferenceListener to reach the fragment, so it
        // must stay this type.
        this.listener = new LockedPreferenceListener();
    }

    @Override
    public void onStart() {
        // Clearing the cache makes every onStart() reread the subscription state.
        premiumEnabled = null;
        // Fills the cache, so later isPremium calls, including the adapter's, reuse this result
        // until the next onStart.
        final boolean premium = isPremium();
        for (String key : preferenceKeys) {
            final Preference preference = findPreference(key);
            // The listed preferences are enabled only for premium users
            if (preference != null) {
                preference.setEnabled(premium);
            }
        }
        super.onStart();
    }

    /**
     * Keeps the first BillingManager result until onStart() clears it.
     */
    public final boolean isPremium() {
        if (premiumEnabled == null)
            premiumEnabled = BillingManager.getInstance(requireContext()).hasActiveSubscription();
        return premiumEnabled;
    }

    public final class LockedPreferenceListener implements PremiumPreferenceFragment.PremiumListener {
        final LockablePreferenceFragment fragment = LockablePreferenceFragment.this;
    }
}

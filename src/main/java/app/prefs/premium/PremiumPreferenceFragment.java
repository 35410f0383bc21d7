/*
 * Makes the preference screen use PremiumPreferenceAdapter with whatever listener the subclass has
 * set. Because onCreateAdapter is final, subclasses cannot swap in another adapter.
 */
package app.prefs.premium;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceScreen;
import androidx.preference.PreferenceFragmentCompat;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PremiumPreferenceFragment extends PreferenceFragmentCompat {
    public interface PremiumListener {
    }

    public PremiumListener listener;

    @NonNull
    @Override
    public final RecyclerView.Adapter onCreateAdapter(@NonNull PreferenceScreen pref) {
        return new PremiumPreferenceAdapter(pref, listener);
    }
}

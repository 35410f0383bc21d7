package app.prefs.premium;

import androidx.annotation.NonNull;
import androidx.preference.PreferenceScreen;
import androidx.preference.b_2;
import androidx.recyclerview.widget.RecyclerView;

public abstract class PremiumPreferenceFragment extends b_2 {
    public interface PremiumListener {
    }

    public PremiumListener listener;

    /**
     * Final so every subclass lists its preferences through PremiumPreferenceAdapter. A null
     * listener turns the premium handling off.
     */
    @NonNull
    @Override
    public final RecyclerView.e_2 j0(@NonNull PreferenceScreen pref) {
        return new PremiumPreferenceAdapter(pref, listener);
    }
}

package app.prefs.premium;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.d_2;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatro.applock.R;

import j1.g_2;

import java.lang.reflect.Field;

@SuppressLint("RestrictedApi")
public final class PremiumPreferenceAdapter extends d_2 {
    public final PremiumPreferenceFragment.PremiumListener listener;

    public PremiumPreferenceAdapter(
            PreferenceGroup preferenceGroup,
            PremiumPreferenceFragment.PremiumListener listener) {
        super(preferenceGroup);

        this.listener = listener;
    }

    @Override
    public final void j(g_2 holder, int position) {
        super.j(holder, position);

        if (listener != null) {
            final Preference preference = u(position);
            // The listener must be a LockedPreferenceListener. Any other listener type throws
            // ClassCastException here.
            final LockablePreferenceFragment fragment =
                    ((LockablePreferenceFragment.LockedPreferenceListener) listener).fragment;

            boolean shouldBePremium = false;
            // Premium users never see a label. A null or empty key never counts as premium.
            if (!fragment.isPremium()) {
                final String key = preference.z;
                if (key != null && !key.isEmpty()) {
                    int index = -1;
                    // Linear scan over the few gated keys. The first match is enough.
                    for (int i = 0; i < fragment.preferenceKeys.length; i++) {
                        if (fragment.preferenceKeys[i].equals(preference.z)) {
                            index = i;
                            break;
                        }
                    }
                    shouldBePremium = index != -1;
                }
            }

            if (shouldBePremium) {
                View premiumLabel = holder.t(R.id.premium_label);
                // Rows whose layout lacks premium_label are left alone.
                if (premiumLabel != null) {
                    premiumLabel.setVisibility(View.VISIBLE);
                    premiumLabel.setEnabled(true);
                    premiumLabel.setClickable(true);
                }
            } else {
                View premiumLabel = holder.t(R.id.premium_label);
                if (premiumLabel != null) {
                    premiumLabel.setVisibility(View.GONE);
                    premiumLabel.setClickable(false);
                    premiumLabel.setEnabled(false);
                }
            }
        }
    }

    @Override
    public final g_2 l(RecyclerView parent, int viewType) {
        g_2 holder = super.l(parent, viewType);

        if (listener != null) {
            final LockablePreferenceFragment.LockedPreferenceListener lockedListener =
                    (LockablePreferenceFragment.LockedPreferenceListener) listener;
            final View itemView = holder.a;
            Context c = itemView.getContext();

            // For non-premium users the item is wrapped in the premium container
            if (!lockedListener.fragment.isPremium()) {
                View v = View.inflate(c, R.layout.pref_premium_container, null);

                // If the reflection fails, the error is ignored and the holder keeps its original
                // view.
                try {
                    // Make the container the holder's item view
                    Field field = RecyclerView.a0_2.class.getDeclaredField("a");
                    field.setAccessible(true);
                    field.set(holder, v);
                } catch (NoSuchFieldException | IllegalAccessException innerEx) {
                }

                // The layout params are copied before the original view's params are replaced, so
                // the container takes the original view's slot.
                v.setLayoutParams(itemView.getLayoutParams());

                // Inside the container, the original view fills the width and wraps its height.
                itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                final ViewGroup container = (ViewGroup) holder.t(R.id.preference_container);
                container.addView(itemView);

                View view = holder.t(R.id.premium_label);
                view.setOnClickListener(new PremiumClickListener(lockedListener));
            }
        }

        return holder;
    }
}

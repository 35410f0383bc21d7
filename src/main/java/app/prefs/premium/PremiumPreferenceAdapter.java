/*
 * Extends the preference list adapter to mark premium-only rows for users without an active
 * subscription. When a holder is created for such a user, its row is moved into an inflated
 * container whose label calls AppLockLauncher through PremiumClickListener. Each bind then shows
 * that label only on rows whose key is in the fragment's preferenceKeys. Both steps reach the
 * fragment through the listener and do nothing when it is null.
 */
package app.prefs.premium;

import android.annotation.SuppressLint;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import androidx.preference.Preference;
import androidx.preference.PreferenceGroup;
import androidx.preference.PreferenceGroupAdapter;
import androidx.preference.PreferenceViewHolder;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatro.applock.R;

import java.lang.reflect.Field;

@SuppressLint("RestrictedApi")
public final class PremiumPreferenceAdapter extends PreferenceGroupAdapter {
    public final PremiumPreferenceFragment.PremiumListener listener;

    public PremiumPreferenceAdapter(
            PreferenceGroup preferenceGroup,
            PremiumPreferenceFragment.PremiumListener listener) {
        super(preferenceGroup);

        this.listener = listener;
    }

    @Override
    public final void onBindViewHolder(PreferenceViewHolder holder, int position) {
        super.onBindViewHolder(holder, position);

        if (listener != null) {
            final Preference preference = getItem(position);
            final LockablePreferenceFragment fragment =
                    ((LockablePreferenceFragment.LockedPreferenceListener) listener).fragment;

            boolean shouldBePremium = false;
            // For premium users shouldBePremium stays false, so the label is hidden.
            if (!fragment.isPremium()) {
                final String key = preference.getKey();
                if (key != null && !key.isEmpty()) {
                    int index = -1;
                    // Linear search for the key. For example, unlockPromptDelay gives index 1, so
                    // the row is marked premium, while an unlisted key leaves index at -1.
                    for (int i = 0; i < fragment.preferenceKeys.length; i++) {
                        if (fragment.preferenceKeys[i].equals(key)) {
                            index = i;
                            break;
                        }
                    }
                    shouldBePremium = index != -1;
                }
            }

            if (shouldBePremium) {
                // The null check covers holders that were never wrapped and so have no label view.
                View premiumLabel = holder.findViewById(R.id.premium_label);
                if (premiumLabel != null) {
                    premiumLabel.setVisibility(View.VISIBLE);
                    premiumLabel.setEnabled(true);
                    premiumLabel.setClickable(true);
                }
            } else {
                // Holders are recycled, so a wrapper that once showed the label can be rebound to
                // an unlisted row and must be reset.
                View premiumLabel = holder.findViewById(R.id.premium_label);
                if (premiumLabel != null) {
                    premiumLabel.setVisibility(View.GONE);
                    premiumLabel.setClickable(false);
                    premiumLabel.setEnabled(false);
                }
            }
        }
    }

    @Override
    public final PreferenceViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        PreferenceViewHolder holder = super.onCreateViewHolder(parent, viewType);

        if (listener != null) {
            final LockablePreferenceFragment.LockedPreferenceListener lockedListener =
                    (LockablePreferenceFragment.LockedPreferenceListener) listener;
            final View itemView = holder.itemView;
            Context context = itemView.getContext();

            // For non-premium users the item is wrapped in the premium container
            if (!lockedListener.fragment.isPremium()) {
                // Inflated without a parent; it takes the original row's layout params below.
                View wrapper = View.inflate(context, R.layout.pref_premium_container, null);

                try {
                    // Make the container the holder's item view
                    Field field = RecyclerView.ViewHolder.class.getDeclaredField("itemView");
                    field.setAccessible(true);
                    field.set(holder, wrapper);
                } catch (NoSuchFieldException | IllegalAccessException innerEx) {
                }

                // The container takes the row's place in the list, and the row fills the
                // container's width.
                wrapper.setLayoutParams(itemView.getLayoutParams());

                itemView.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT));
                final ViewGroup container = (ViewGroup) holder.findViewById(R.id.preference_container);
                // holder.findViewById now searches the container, because itemView was replaced.
                container.addView(itemView);

                View premiumLabel = holder.findViewById(R.id.premium_label);
                // Set once per holder; each later bind only toggles the label.
                premiumLabel.setOnClickListener(new PremiumClickListener(lockedListener));
            }
        }

        return holder;
    }
}

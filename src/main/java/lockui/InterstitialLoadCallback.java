/*
 * Handles the result of an interstitial load for an InterstitialAdHolder. On failure it empties
 * the holder and clears promptShowing. On success it stores the ad and shows it only if the host
 * activity is still at least RESUMED. Before showing, it records the showing and attaches an
 * InterstitialShowCallback. Otherwise it only clears the flag.
 */
package lockui;

import androidx.activity.ComponentActivity;
import androidx.annotation.NonNull;
import androidx.lifecycle.Lifecycle;

import com.galsatro.applock.ui.activities.MainActivity;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;

import prompts.PremiumPromptManager;
import prompts.PromptCallbackAdapter;

public final class InterstitialLoadCallback extends InterstitialAdLoadCallback {
    public final InterstitialAdHolder owner;

    public InterstitialLoadCallback(InterstitialAdHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAdFailedToLoad(@NonNull LoadAdError loadAdError) {
        owner.ad = null;
        // Clearing the request marks that no load is in progress any more.
        owner.loadRequest = null;

        ((PromptCallbackAdapter) owner.owner).owner.promptShowing = false;
    }

    @Override
    public final void onAdLoaded(@NonNull InterstitialAd loaded) {
        owner.ad = loaded;
        owner.loadRequest = null;

        PromptCallbackAdapter adapter = (PromptCallbackAdapter) owner.owner;
        ComponentActivity activity = ((MainActivity.PremiumPromptHost) adapter.owner.host).activity;
        // Revalidate if we still can show at this point
        if (activity.getLifecycle().getCurrentState().isAtLeast(Lifecycle.State.RESUMED)) {
            PremiumPromptManager.recordShown(adapter.owner, true);
            // The callback is attached before show so dismissal and show failures reach the
            // holder.
            owner.ad.setFullScreenContentCallback(new InterstitialShowCallback(owner));
            owner.ad.show(owner.activity);
        } else {
            // The loaded ad stays in owner.ad even though it is not shown.
            adapter.owner.promptShowing = false;
        }
    }
}

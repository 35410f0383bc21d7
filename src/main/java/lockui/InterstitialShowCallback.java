/*
 * Follows one shown interstitial for its holder. It saves the time the ad appeared and clears
 * promptShowing when the ad is dismissed or fails to show. Dismissal also empties the holder.
 */
package lockui;

import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.FullScreenContentCallback;

import prompts.PromptCallbackAdapter;

public final class InterstitialShowCallback extends FullScreenContentCallback {
    public final InterstitialAdHolder owner;

    public InterstitialShowCallback(InterstitialAdHolder owner) {
        super();
        this.owner = owner;
    }

    @Override
    public final void onAdDismissedFullScreenContent() {
        owner.ad = null;
        owner.loadRequest = null;

        ((PromptCallbackAdapter) owner.owner).owner.promptShowing = false;
    }

    @Override
    public final void onAdFailedToShowFullScreenContent(AdError adError) {
        ((PromptCallbackAdapter) owner.owner).owner.promptShowing = false;
    }

    @Override
    public final void onAdImpression() {
    }

    @Override
    public final void onAdShowedFullScreenContent() {
        // The time is stored in milliseconds since the epoch.
        owner.settings.putLong("interstitialShowTime", System.currentTimeMillis());
    }
}

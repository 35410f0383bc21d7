/*
 * Holds the state of one interstitial ad for an activity, which the load and show callbacks read
 * and reset through this object.
 */
package lockui;

import android.app.Activity;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.interstitial.InterstitialAd;

import app.lock.AppPrefs;
import prompts.PromptCallbackAdapter;

public final class InterstitialAdHolder {
    public final Activity activity;
    public final AppPrefs settings;
    public final AdOwner owner;
    /**
     * Null until a load succeeds; the callbacks set it back to null on load failure or dismissal.
     */
    public InterstitialAd ad = null;
    /** The request of a load in progress, null while none is. */
    public AdRequest loadRequest = null;

    public InterstitialAdHolder(
            Activity activity,
            AppPrefs settings,
            PromptCallbackAdapter owner) {
        this.activity = activity;
        this.settings = settings;
        // This assignment compiles only because PromptCallbackAdapter is an AdOwner; the callbacks
        // cast it back.
        this.owner = owner;
    }

    public interface AdOwner {
    }
}

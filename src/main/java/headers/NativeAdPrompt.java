/*
 * Shows a native ad as a list header to users without an active subscription. The first shouldShow
 * call that gets past the closed and subscription checks starts one ad load, with this prompt as
 * the listener; onNativeAdLoaded stores the ad, and a later shouldShow then returns true.
 * createView binds the stored ad into an inflated ad layout, so it is only valid after shouldShow
 * has returned true.
 */
package headers;

import android.app.Activity;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.galsatro.applock.R;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.billing.purchase.BillingManager;

/**
 * Header showing a native ad to users without a subscription. The ad is asked for on the first
 * check and the header shows once one has loaded.
 */
public final class NativeAdPrompt extends HeaderPrompt implements NativeAd.OnNativeAdLoadedListener {
    /**
     * Set only by the load callback; while it stays null, shouldShow returns false and the header
     * never shows.
     */
    public NativeAd nativeAd = null;
    /**
     * Keeps it to one load per prompt, even though the screen calls shouldShow on every check.
     */
    public boolean requested = false;

    public NativeAdPrompt(Activity activity, Host host) {
        super(activity, host);
    }

    @Override
    public boolean shouldShow() {
        // Tested before the request, so subscribed users and closed prompts never start a load.
        if (closed || BillingManager.getInstance(activity).hasActiveSubscription())
            return false;
        if (!requested) {
            requested = true;
            new AdLoader.Builder(activity, "ca-app-pub-0000000000000000/0000000000")
                    .forNativeAd(this)
                    .build()
                    .loadAd(new AdRequest.Builder().build());
        }
        // The load is asynchronous, so the call that starts it returns false; a later call after
        // the callback returns true.
        return nativeAd != null;
    }

    @Override
    public boolean shouldHide() {
        // The ad is not checked here; a shown header hides only when closed or once a subscription
        // is active.
        return closed || BillingManager.getInstance(activity).hasActiveSubscription();
    }

    @Override
    public FrameLayout createView(HeaderCloseHandler closeHandler) {
        // Requires nativeAd to be non-null, which the screen gets by calling this only after
        // shouldShow returned true.
        final NativeAdView adView = (NativeAdView) View.inflate(activity, R.layout.cell_native_ad_admob, null);
        final TextView title = adView.findViewById(R.id.nad_title_text);
        title.setText(nativeAd.getHeadline());
        adView.setHeadlineView(title);
        final TextView description = adView.findViewById(R.id.nad_description_text);
        description.setText(nativeAd.getBody());
        adView.setBodyView(description);
        final TextView cta = adView.findViewById(R.id.nad_cta_text);
        cta.setText(nativeAd.getCallToAction());
        adView.setCallToActionView(cta);
        // Called last, after the headline, body and call-to-action views are registered.
        adView.setNativeAd(nativeAd);
        adView.findViewById(R.id.close).setOnClickListener(closeHandler);
        return adView;
    }

    @Override
    public void onNativeAdLoaded(NativeAd ad) {
        // No view is refreshed here; the header appears on the screen's next shouldShow check.
        nativeAd = ad;
    }
}

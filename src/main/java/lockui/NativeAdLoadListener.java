/*
 * Puts a loaded native ad into a Lock's ad container. If the lock is still active, it keeps the ad
 * on the lock and maps the layout's view ids through an AdViewBinder. It then inflates and adds
 * the ad view and renders the ad. On short screens, set by a remote config value, it hides the
 * media view. If the lock is no longer active, the ad is destroyed at once.
 */
package lockui;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.Lock;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import app.tracking.RemoteConfigs;
import nativeads.AdViewBinder;
import nativeads.NativeAdRenderer;

public final class NativeAdLoadListener implements NativeAd.OnNativeAdLoadedListener {
    public final Lock lock;

    public NativeAdLoadListener(Lock lock) {
        this.lock = lock;
    }

    @Override
    public final void onNativeAdLoaded(@NonNull NativeAd nativeAd) {
        if (lock.isActive) {
            // The lock keeps a reference to the ad.
            lock.nativeAd = nativeAd;

            AdViewBinder.Builder builder = new AdViewBinder.Builder(R.layout.view_lock_ad_admob);
            builder.iconId = R.id.nad_icon_img;
            builder.titleId = R.id.nad_title_text;
            builder.descriptionId = R.id.nad_description_text;
            builder.ctaId = R.id.nad_cta_text;
            builder.mediaId = R.id.nad_media_view;
            builder.closeId = R.id.close;
            // The close action does nothing.
            builder.onClose = new NoOpRunnable();

            AdViewBinder binder = new AdViewBinder(builder);

            NativeAdRenderer renderer = new NativeAdRenderer(binder);

            // The view is inflated against the container without attaching it, so it can be added
            // with the explicit params next.
            NativeAdView view = (NativeAdView) LayoutInflater.from(lock.getContext()).inflate(binder.layoutId, lock.adContainer, false);

            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lock.adContainer.addView(view, adParams);

            // Rendering happens after the view is in the container.
            renderer.render(nativeAd, view);

            // Hide MediaView if the screen is not tall enough
            DisplayMetrics displayMetrics = lock.getResources().getDisplayMetrics();
            // This gives the height in dp; for example, 1920 px at density 3.0 is 640 dp.
            float screenHeight = displayMetrics.heightPixels / displayMetrics.density;
            RemoteConfigs.fetchIfNeeded();
            // fetchIfNeeded runs before the read. Screens shorter than the configured dp value
            // lose the media view, but the rest of the ad stays.
            if (screenHeight < RemoteConfigs.getLong("lockscreenAd_minHeightForMediaView")) {
                View mediaView = view.findViewById(R.id.nad_media_view);
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
            }
        } else {
            // The lock is not active anymore, destroy the ad
            nativeAd.destroy();
        }
    }
}

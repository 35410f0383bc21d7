package lockui;

import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.annotation.NonNull;

import com.galsatro.applock.R;
import com.galsatro.applock.ui.components.Lock;
import com.google.android.gms.ads.nativead.NativeAdView;
import com.google.android.gms.internal.ads.fu;

import app.tracking.RemoteConfigs;
import nativeads.NativeAdLayout;
import nativeads.NativeAdRenderer;

public final class NativeAdLoadListener implements z4.b_2.c_2 {
    public final Lock lock;

    public NativeAdLoadListener(Lock lock) {
        this.lock = lock;
    }

    @Override
    public final void a(@NonNull fu nativeAd) {
        if (lock.isActive) {
            lock.pendingTask = nativeAd;

            NativeAdLayout.Builder builder = new NativeAdLayout.Builder(R.layout.view_lock_ad_admob);
            builder.iconViewId = R.id.nad_icon_img;
            builder.titleViewId = R.id.nad_title_text;
            builder.descriptionViewId = R.id.nad_description_text;
            builder.callToActionViewId = R.id.nad_cta_text;
            builder.mediaViewId = R.id.nad_media_view;
            builder.closeViewId = R.id.close;
            builder.onClose = new NoOpRunnable();

            NativeAdLayout params = new NativeAdLayout(builder);

            NativeAdRenderer adHandle = new NativeAdRenderer(params);

            NativeAdView view = (NativeAdView) LayoutInflater.from(lock.getContext()).inflate(params.layoutId, lock.adContainer, false);

            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.WRAP_CONTENT);
            lock.adContainer.addView(view, adParams);

            adHandle.render(nativeAd, view);

            // Hide MediaView if the screen is not tall enough
            DisplayMetrics displayMetrics = lock.getResources().getDisplayMetrics();
            float screenHeight = displayMetrics.heightPixels / displayMetrics.density;
            lock.getContext();
            RemoteConfigs.ensureLoaded();
            if (screenHeight < RemoteConfigs.getLong("lockscreenAd_minHeightForMediaView")) {
                View mediaView = view.findViewById(R.id.nad_media_view);
                if (mediaView != null) {
                    mediaView.setVisibility(View.GONE);
                }
            }
        } else {
            // The lock is not active anymore, destroy the ad
            nativeAd.b();
        }
    }
}

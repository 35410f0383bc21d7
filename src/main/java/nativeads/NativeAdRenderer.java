/*
 * Inflates the binder's layout into a NativeAdView and fills it with one ad. render looks up each
 * view the binder names, skipping ids of 0 and views the layout lacks, fills it from the ad and
 * registers it with the ad view. The close view gets the binder's action when it has one, and
 * setNativeAd runs last. Reused views are refilled on each render.
 */
package nativeads;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.nativead.MediaView;
import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * Shows a loaded native ad in the views an AdViewBinder names.
 */
public class NativeAdRenderer {
    public final AdViewBinder binder;

    public NativeAdRenderer(AdViewBinder binder) {
        this.binder = binder;
    }

    public NativeAdView createView(Context context, ViewGroup parent) {
        // Inflated with the parent for layout parameters but not attached; the list adds the view
        // itself.
        return (NativeAdView) LayoutInflater.from(context).inflate(binder.layoutId, parent, false);
    }

    public void render(NativeAd nativeAd, NativeAdView view) {
        TextView title = find(view, binder.titleId);
        if (title != null) {
            title.setText(nativeAd.getHeadline());
            view.setHeadlineView(title);
        }
        TextView description = find(view, binder.descriptionId);
        if (description != null) {
            description.setText(nativeAd.getBody());
            view.setBodyView(description);
        }
        TextView cta = find(view, binder.ctaId);
        if (cta != null) {
            cta.setText(nativeAd.getCallToAction());
            view.setCallToActionView(cta);
        }
        ImageView icon = find(view, binder.iconId);
        if (icon != null) {
            NativeAd.Image image = nativeAd.getIcon();
            // An ad without an icon clears the drawable and hides the view, so a reused view shows
            // no earlier ad's icon.
            icon.setImageDrawable(image == null ? null : image.getDrawable());
            icon.setVisibility(image == null ? View.GONE : View.VISIBLE);
            view.setIconView(icon);
        }
        MediaView media = find(view, binder.mediaId);
        if (media != null) {
            // Only registered; no media content is set here.
            view.setMediaView(media);
        }
        View close = find(view, binder.closeId);
        // Set on every render; the new listener replaces the one from an earlier render.
        if (close != null && binder.onClose != null) {
            close.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    binder.onClose.run();
                }
            });
        }
        // Runs after every asset view is registered on the ad view.
        view.setNativeAd(nativeAd);
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, int id) {
        // An id of 0 gives null; a view of the wrong type fails with a ClassCastException where
        // the result is assigned.
        return id == 0 ? null : (T) view.findViewById(id);
    }
}

package nativeads;

import android.content.Context;

import com.google.android.gms.ads.nativead.NativeAd;

/**
 * Places the ads of its source into a list of items at the positions of an AdPositioning, one ad
 * per slot in slot order, and maps list positions to ads or to the wrapped items. With no ad loaded
 * the list is the wrapped items alone.
 */
public final class AdPlacer {
    public final AdPositioning positioning;
    public final AdSource adSource;
    /** The wrapped adapter's item count, kept current by the adapter that owns the placer. */
    public int items;
    /** Run when ads were placed or removed. */
    public Runnable onChange;

    public AdPlacer(Context context, AdPositioning positioning) {
        this.positioning = positioning;
        this.adSource = new AdSource(context);
        adSource.onLoaded = new Runnable() {
            @Override
            public void run() {
                changed();
            }
        };
    }

    public int getItemCount() {
        return items;
    }

    public void loadAds() {
        adSource.load();
    }

    /** Removes and destroys the ads placed among the first count items. */
    public void removeAds(int count) {
        for (int i = placedCount() - 1; i >= 0; i--) {
            if (positioning.slot(i) - i < count) {
                NativeAd ad = adSource.ads.remove(i);
                ad.destroy();
            }
        }
        changed();
    }

    /** The ads that fit: slot i needs at most items wrapped items before it. */
    public int placedCount() {
        int placed = 0;
        while (placed < adSource.ads.size() && positioning.slot(placed) - placed <= items) {
            placed++;
        }
        return placed;
    }

    public int adjustedCount() {
        return items + placedCount();
    }

    /** The ad at a list position, or null for a wrapped item. */
    public NativeAd adAt(int position) {
        int placed = placedCount();
        for (int i = 0; i < placed; i++) {
            if (positioning.slot(i) == position) {
                return adSource.ads.get(i);
            }
        }
        return null;
    }

    /** The wrapped item's position for a list position that holds no ad. */
    public int originalPosition(int position) {
        int placed = placedCount();
        int before = 0;
        while (before < placed && positioning.slot(before) < position) {
            before++;
        }
        return position - before;
    }

    private void changed() {
        if (onChange != null) {
            onChange.run();
        }
    }
}

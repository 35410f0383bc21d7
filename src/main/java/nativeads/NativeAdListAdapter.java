/*
 * ListView counterpart of NativeAdAdapter, using the same AdPlacer mapping of list positions to
 * ads or to wrapped positions. Ads use one extra view type, numbered after the wrapped adapter's
 * types. This adapter watches the wrapped adapter only while it has observers of its own: the
 * first registration attaches innerObserver and refreshes the count, the last removal detaches it.
 * Placed or removed ads also notify a change.
 */
package nativeads;

import android.app.Activity;
import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

/**
 * ListView adapter that shows the wrapped adapter's items with the placer's ads among them. The
 * wrapped adapter's changes reach this adapter's observers.
 */
public final class NativeAdListAdapter extends BaseAdapter {
    public final BaseAdapter adapter;
    public final NativeAdRenderer renderer;
    public final AdPlacer placer;
    /**
     * How many observers are registered on this adapter; the wrapped adapter is watched only while
     * it is above zero.
     */
    public int observers;

    private final DataSetObserver innerObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // The count is updated before notifying, so getCount already returns the new total.
            placer.items = adapter.getCount();
            notifyDataSetChanged();
        }

        @Override
        public void onInvalidated() {
            // Passed on as it is; the count is left as it was.
            notifyDataSetInvalidated();
        }
    };

    public NativeAdListAdapter(Activity activity, BaseAdapter adapter, AdPositioning positioning,
                               NativeAdRenderer renderer) {
        this.adapter = adapter;
        this.renderer = renderer;
        this.placer = new AdPlacer(activity, positioning);
        placer.items = adapter.getCount();
        placer.onChange = new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public void registerDataSetObserver(DataSetObserver observer) {
        super.registerDataSetObserver(observer);
        // The count is refreshed because the wrapped adapter may have changed while nothing was
        // watching it.
        if (observers++ == 0) {
            placer.items = adapter.getCount();
            adapter.registerDataSetObserver(innerObserver);
        }
    }

    @Override
    public void unregisterDataSetObserver(DataSetObserver observer) {
        super.unregisterDataSetObserver(observer);
        // The last observer leaving detaches the inner observer.
        if (--observers == 0) {
            adapter.unregisterDataSetObserver(innerObserver);
        }
    }

    @Override
    public int getCount() {
        return placer.adjustedCount();
    }

    @Override
    public Object getItem(int position) {
        NativeAd ad = placer.adAt(position);
        return ad != null ? ad : adapter.getItem(placer.originalPosition(position));
    }

    @Override
    public long getItemId(int position) {
        NativeAd ad = placer.adAt(position);
        // Ad ids are negative and come from the position: position 0 gives -1, position 3 gives
        // -4.
        return ad != null ? -1 - position : adapter.getItemId(placer.originalPosition(position));
    }

    @Override
    public boolean hasStableIds() {
        return adapter.hasStableIds();
    }

    @Override
    public int getViewTypeCount() {
        // Wrapped types 0 to n-1 stay as they are and ads take n: with 2 wrapped types, ads are
        // type 2.
        return adapter.getViewTypeCount() + 1;
    }

    @Override
    public int getItemViewType(int position) {
        return placer.adAt(position) != null ? adapter.getViewTypeCount()
                : adapter.getItemViewType(placer.originalPosition(position));
    }

    @Override
    public boolean areAllItemsEnabled() {
        return adapter.areAllItemsEnabled();
    }

    @Override
    public boolean isEnabled(int position) {
        NativeAd ad = placer.adAt(position);
        // Ad rows are always enabled; all others ask the wrapped adapter.
        return ad != null || adapter.isEnabled(placer.originalPosition(position));
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NativeAd ad = placer.adAt(position);
        if (ad == null) {
            return adapter.getView(placer.originalPosition(position), convertView, parent);
        }
        // A recycled view is reused only if it is already an ad view; otherwise a new one is
        // inflated.
        NativeAdView view = convertView instanceof NativeAdView ? (NativeAdView) convertView
                : renderer.createView(parent.getContext(), parent);
        renderer.render(ad, view);
        return view;
    }
}

/*
 * Wraps a RecyclerView adapter and puts native ads among its items. AdPlacer gives the combined
 * count and maps each list position to an ad or to a wrapped position: ad positions get
 * AD_VIEW_TYPE and are drawn by the renderer, and all others go to the wrapped adapter with their
 * wrapped position. While attached, innerObserver keeps adPlacer.items equal to the wrapped count
 * and forwards changes. Ranges pass through unchanged only when no ad is placed, because ads shift
 * the positions after them. Ads being placed or removed by the placer also trigger a whole-list
 * change.
 */
package nativeads;

import android.app.Activity;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.nativead.NativeAd;
import com.google.android.gms.ads.nativead.NativeAdView;

import java.util.List;

/**
 * RecyclerView adapter that shows the wrapped adapter's items with the placer's ads among them.
 * The wrapped adapter's changes reach this adapter's observers: as they are while no ad is placed,
 * else as a whole-list change.
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public final class NativeAdAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    // Integer.MIN_VALUE is the ad type; the wrapped adapter's view types must not use it.
    public static final int AD_VIEW_TYPE = Integer.MIN_VALUE;

    public final RecyclerView.Adapter adapter;
    public final NativeAdRenderer renderer;
    public final AdPlacer adPlacer;

    // Registered on the wrapped adapter only between attach and detach.
    private final RecyclerView.AdapterDataObserver innerObserver = new RecyclerView.AdapterDataObserver() {
        @Override
        public void onChanged() {
            // The count is updated before notifying, so getItemCount already returns the new
            // total.
            adPlacer.items = adapter.getItemCount();
            notifyDataSetChanged();
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount) {
            // Forwarded with a null payload to the payload version.
            onItemRangeChanged(positionStart, itemCount, null);
        }

        @Override
        public void onItemRangeChanged(int positionStart, int itemCount, Object payload) {
            // With no ad placed, list and wrapped positions are equal, so the range can pass
            // through; otherwise it would need remapping, so the whole list is redrawn.
            if (adPlacer.placedCount() == 0) {
                notifyItemRangeChanged(positionStart, itemCount, payload);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeInserted(int positionStart, int itemCount) {
            // Checked both before and after updating items, because more items can let an ad fit:
            // fixed positions [3], one ad, items 2 gives 3 - 0 <= 2 false, 0 placed; one insert
            // makes items 3, 3 <= 3, so one ad is placed and the whole list changes.
            boolean plain = adPlacer.placedCount() == 0;
            adPlacer.items = adapter.getItemCount();
            if (plain && adPlacer.placedCount() == 0) {
                notifyItemRangeInserted(positionStart, itemCount);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeRemoved(int positionStart, int itemCount) {
            boolean plain = adPlacer.placedCount() == 0;
            // Checked only before, because fewer items never let more ads fit.
            adPlacer.items = adapter.getItemCount();
            if (plain) {
                notifyItemRangeRemoved(positionStart, itemCount);
            } else {
                notifyDataSetChanged();
            }
        }

        @Override
        public void onItemRangeMoved(int fromPosition, int toPosition, int itemCount) {
            // notifyItemMoved moves a single item, so wider moves or moves with ads placed redraw
            // the whole list.
            if (adPlacer.placedCount() == 0 && itemCount == 1) {
                notifyItemMoved(fromPosition, toPosition);
            } else {
                notifyDataSetChanged();
            }
        }
    };

    public NativeAdAdapter(Activity activity, RecyclerView.Adapter adapter, AdPositioning positioning,
                           NativeAdRenderer renderer) {
        this.adapter = adapter;
        this.renderer = renderer;
        this.adPlacer = new AdPlacer(activity, positioning);
        // Set at once so the count is right before the first attach.
        adPlacer.items = adapter.getItemCount();
        adPlacer.onChange = new Runnable() {
            @Override
            public void run() {
                notifyDataSetChanged();
            }
        };
        // Follows the wrapped adapter; ads get their own negative ids in getItemId.
        setHasStableIds(adapter.hasStableIds());
    }

    @Override
    public void onAttachedToRecyclerView(@NonNull RecyclerView recyclerView) {
        // Re-read because the wrapped count may have changed while no observer was registered.
        adPlacer.items = adapter.getItemCount();
        adapter.registerAdapterDataObserver(innerObserver);
        adapter.onAttachedToRecyclerView(recyclerView);
    }

    @Override
    public void onDetachedFromRecyclerView(@NonNull RecyclerView recyclerView) {
        adapter.unregisterAdapterDataObserver(innerObserver);
        adapter.onDetachedFromRecyclerView(recyclerView);
    }

    @Override
    public int getItemCount() {
        return adPlacer.adjustedCount();
    }

    @Override
    public long getItemId(int position) {
        // Ad ids come from the list position: position 0 gives -1 and position 4 gives -5.
        return adPlacer.adAt(position) != null ? -1 - position
                : adapter.getItemId(adPlacer.originalPosition(position));
    }

    @Override
    public int getItemViewType(int position) {
        // With fixed positions [2], one ad and 5 items: position 2 is the ad, and position 3 maps
        // to wrapped position 2 since one slot lies before it.
        return adPlacer.adAt(position) != null ? AD_VIEW_TYPE
                : adapter.getItemViewType(adPlacer.originalPosition(position));
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        if (viewType == AD_VIEW_TYPE) {
            // The renderer's NativeAdView is what the cast in onBindViewHolder relies on.
            return new AdViewHolder(renderer.createView(parent.getContext(), parent));
        }
        return adapter.onCreateViewHolder(parent, viewType);
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // An empty payload list asks for a full bind.
        onBindViewHolder(holder, position, java.util.Collections.emptyList());
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position,
                                 @NonNull List<Object> payloads) {
        NativeAd ad = adPlacer.adAt(position);
        if (ad != null) {
            renderer.render(ad, (NativeAdView) holder.itemView);
        } else {
            adapter.onBindViewHolder(holder, adPlacer.originalPosition(position), payloads);
        }
    }

    @Override
    public void onViewRecycled(@NonNull RecyclerView.ViewHolder holder) {
        // Ad holders were not made by the wrapped adapter, so their callbacks stay here.
        if (!(holder instanceof AdViewHolder)) {
            adapter.onViewRecycled(holder);
        }
    }

    @Override
    public boolean onFailedToRecycleView(@NonNull RecyclerView.ViewHolder holder) {
        // Ad holders get the default answer; all others are asked of the wrapped adapter.
        return holder instanceof AdViewHolder ? super.onFailedToRecycleView(holder)
                : adapter.onFailedToRecycleView(holder);
    }

    @Override
    public void onViewAttachedToWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AdViewHolder)) {
            adapter.onViewAttachedToWindow(holder);
        }
    }

    @Override
    public void onViewDetachedFromWindow(@NonNull RecyclerView.ViewHolder holder) {
        if (!(holder instanceof AdViewHolder)) {
            adapter.onViewDetachedFromWindow(holder);
        }
    }

    // Marks holders made for ads, so the holder callbacks can tell them from the wrapped adapter's
    // holders.
    public static final class AdViewHolder extends RecyclerView.ViewHolder {
        public AdViewHolder(NativeAdView itemView) {
            super(itemView);
        }
    }
}

/*
 * Feeds a RecyclerView where day headers and photo rows share one position space, held by
 * sections. AppFilter copies items, keeps the matches, regroups them into sections and redraws the
 * list, and every count, view type and bind reads sections after that. The key provider and
 * details lookup turn positions and touches into Photo keys for the selection tracker. Row menus
 * and the full-screen viewer act only on the photos currently shown.
 */
package com.galsatro.applock.ui.intruders;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.selection.ItemDetailsLookup;
import androidx.recyclerview.selection.ItemKeyProvider;
import androidx.recyclerview.selection.SelectionTracker;
import androidx.recyclerview.widget.RecyclerView;

import com.galsatro.applock.R;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

import app.intruders.IntrudersFragment;
import app.overlay.CloseAction;
import app.overlay.DeleteAction;
import app.overlay.IntruderPhotoOverlay;
import app.overlay.IntruderPhotoPresenter;
import app.overlay.PhotoSourceListener;
import app.overlay.ShareAction;
import viewer.ImageViewer;

/**
 * Rows of the intruder list: the photos in items, filtered by app and grouped under a header for
 * each day in sections. Photos are selected through tracker; a tap on a photo, while nothing is
 * selected, opens the full-screen viewer.
 */
public final class IntrudersAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    /**
     * The grouping sections uses: photos under the DateHeader of the day they were taken.
     */
    public static final class PhotoGrouping implements GroupedItems.GroupKeyed<ViewItem, ViewItem.Photo> {
    }

    // Every loaded photo, whatever the filter.
    public final List<ViewItem.Photo> items = new ArrayList<>();
    // The photos the filter lets through, as rows.
    public final GroupedItems<ViewItem, ViewItem.Photo> sections = new GroupedItems<>(new PhotoGrouping());
    /**
     * Set after construction. While it is null, rows are never drawn as selected and a tap always
     * opens the viewer.
     */
    public SelectionTracker<ViewItem.Photo> tracker;
    /**
     * Must be an IntrudersFragment.ItemActionListener whenever a row menu is used, because
     * onMenuItemClicked casts it. It is also handed to each viewer presenter.
     */
    public ItemSource itemSource;
    // The open full-screen viewer, or null.
    public IntruderPhotoPresenter viewer;
    private final Filter filter = new AppFilter();

    @Override
    public int getItemCount() {
        // Counts header rows as well as photos, so a day with three photos takes four positions
        // (see ItemKeyProviderImpl.getPosition).
        return sections.itemCount;
    }

    @Override
    public int getItemViewType(int position) {
        ViewItem item = sections.getItem(position);
        // A position with no item falls back to type 0, which onCreateViewHolder gives a header
        // holder.
        return item != null ? item.getViewType() : 0;
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        LayoutInflater inflater = LayoutInflater.from(parent.getContext());
        // Only type 1 is a photo row; every other type, including the fallback 0, gets a header
        // holder.
        if (viewType == 1)
            return new PhotoHolder(inflater.inflate(R.layout.cell_intruder_photo, parent, false));
        return new HeaderHolder(inflater.inflate(R.layout.cell_intruder_header, parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        ViewItem item = sections.getItem(position);
        // The cast follows the holder's class, which came from this item's view type, so the item
        // must match the type it reported.
        if (holder instanceof PhotoHolder)
            ((PhotoHolder) holder).bind((ViewItem.Photo) item);
        else
            ((HeaderHolder) holder).date.setText(((ViewItem.DateHeader) item).formattedDate);
    }

    /**
     * The photos shown, in list order.
     */
    public ArrayList<ViewItem.Photo> getPhotos() {
        ArrayList<ViewItem.Photo> photos = new ArrayList<>();
        // Walks the groups in map order, which is the row order, and leaves out the headers. Only
        // filtered photos are included, so the viewer pages through exactly what the list shows.
        for (List<ViewItem.Photo> group : sections.groups.values())
            photos.addAll(group);
        return photos;
    }

    @Override
    public Filter getFilter() {
        return filter;
    }

    /**
     * A row menu's share or delete, for the photo at position.
     */
    public boolean onMenuItemClicked(int position, MenuItem item) {
        ViewItem row = sections.getItem(position);
        // Headers and empty positions return false, so the menu treats the click as not handled.
        if (!(row instanceof ViewItem.Photo))
            return false;
        // Requires itemSource to be the fragment's ItemActionListener; any other ItemSource fails
        // this cast.
        IntrudersFragment fragment = ((IntrudersFragment.ItemActionListener) itemSource).fragment;
        List<ViewItem.Photo> photos = Collections.singletonList((ViewItem.Photo) row);
        if (item.getItemId() == R.id.action_share)
            fragment.sharePhotos(photos);
        else if (item.getItemId() == R.id.action_delete)
            fragment.showRemoveConfirmation(photos);
        else
            return false;
        return true;
    }

    /**
     * Opens the shown photos full screen at photo, with its app, time and attempts over it and
     * close, share and delete buttons.
     */
    public void showViewer(Context context, ViewItem.Photo photo) {
        // The viewer pages over a new list of the shown photos, so later filtering does not change
        // its pages. The start index comes from indexOf on this list, so a photo that is no longer
        // shown gives -1.
        ArrayList<ViewItem.Photo> photos = getPhotos();
        final IntruderPhotoPresenter presenter = new IntruderPhotoPresenter(context, photos, itemSource);
        IntruderPhotoOverlay overlay = new IntruderPhotoOverlay(context);
        // Each overlay action wraps the same presenter, and the presenter holds the overlay, so
        // each side can reach the other.
        overlay.onCloseAction = new CloseAction(presenter);
        overlay.onShareAction = new ShareAction(presenter);
        overlay.onDeleteAction = new DeleteAction(presenter);
        presenter.overlay = overlay;
        // Built before it shows, so the presenter knows the viewer when the first photo is bound.
        presenter.imageViewer = new ImageViewer.Builder<>(context, photos, IntruderPhotoPresenter.PHOTO_LOADER)
                .withStartPosition(photos.indexOf(photo))
                .withOverlayView(overlay)
                .withBackgroundResource(presenter.backgroundRes)
                .withImageChangeListener(new PhotoSourceListener(presenter))
                .withDismissListener(new ImageViewer.OnDismissListener() {
                    @Override
                    public void onDismiss() {
                        // Clears viewer only if it still points to this presenter, so dismissing
                        // an older viewer after a newer one opened keeps the newer reference.
                        if (viewer == presenter)
                            viewer = null;
                    }
                })
                .build();
        viewer = presenter;
        presenter.imageViewer.show();
    }

    static final class HeaderHolder extends RecyclerView.ViewHolder {
        final TextView date;

        HeaderHolder(View view) {
            super(view);
            date = view.findViewById(R.id.date);
        }
    }

    /**
     * An inner class so it can read tracker and call showViewer. Its single click listener uses
     * whichever photo was bound last.
     */
    final class PhotoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {
        final ImageView icon;
        final TextView label;
        final TextView time;
        final TextView attempts;
        ViewItem.Photo photo;

        PhotoHolder(View view) {
            super(view);
            icon = view.findViewById(R.id.app_icon);
            label = view.findViewById(R.id.app_label);
            time = view.findViewById(R.id.time);
            attempts = view.findViewById(R.id.attempts);
            view.setOnClickListener(this);
        }

        void bind(ViewItem.Photo photo) {
            this.photo = photo;
            icon.setImageDrawable(photo.thumbnail);
            label.setText(photo.label);
            // Only the time of day is shown, in the short style of the default locale, because the
            // header above the row already gives the day.
            time.setText(DateFormat.getTimeInstance(DateFormat.SHORT).format(photo.dateTaken));
            attempts.setText(itemView.getContext().getString(R.string.text_attempts, photo.attempts));
            // Reset on every bind because holders are reused, and a recycled row must not keep
            // another photo's selected look.
            itemView.setActivated(tracker != null && tracker.isSelected(photo));
        }

        @Override
        public void onClick(View view) {
            // While photos are selected, a tap belongs to the selection.
            if (photo != null && (tracker == null || !tracker.hasSelection()))
                showViewer(view.getContext(), photo);
        }
    }

    /**
     * Keys are the Photo rows; headers have none.
     */
    public final class ItemKeyProviderImpl extends ItemKeyProvider<ViewItem.Photo> {
        public ItemKeyProviderImpl() {
            // SCOPE_MAPPED lets the tracker ask for the key at any position and the position of
            // any key, which getKey and getPosition answer.
            super(SCOPE_MAPPED);
        }

        @Override
        public ViewItem.Photo getKey(int position) {
            ViewItem item = sections.getItem(position);
            // Headers return null, so they can never be selected.
            return item instanceof ViewItem.Photo ? (ViewItem.Photo) item : null;
        }

        @Override
        public int getPosition(@NonNull ViewItem.Photo key) {
            // Each group takes one header row plus its photos. For groups of 2 and 3, the second
            // group's first photo is at (2+1) + 1 + 0 = 4, after header 0, photos 1–2 and header
            // 3.
            int position = 0;
            for (List<ViewItem.Photo> group : sections.groups.values()) {
                int index = group.indexOf(key);
                if (index >= 0)
                    return position + 1 + index;
                position += group.size() + 1;
            }
            // A key that is no longer shown, for example after filtering, has no position.
            return RecyclerView.NO_POSITION;
        }
    }

    /**
     * Tells the photo row under a touch.
     */
    public final class DetailsLookup extends ItemDetailsLookup<ViewItem.Photo> {
        private final RecyclerView recyclerView;

        public DetailsLookup(RecyclerView recyclerView) {
            this.recyclerView = recyclerView;
        }

        @Override
        public ItemDetails<ViewItem.Photo> getItemDetails(@NonNull MotionEvent e) {
            View view = recyclerView.findChildViewUnder(e.getX(), e.getY());
            // Touches over empty space or a header give no details, so they start no selection.
            if (view == null)
                return null;
            RecyclerView.ViewHolder holder = recyclerView.getChildViewHolder(view);
            if (!(holder instanceof PhotoHolder))
                return null;
            final PhotoHolder photoHolder = (PhotoHolder) holder;
            return new ItemDetails<ViewItem.Photo>() {
                @Override
                public int getPosition() {
                    // The holder's current adapter position, which is NO_POSITION if it is no
                    // longer bound.
                    return photoHolder.getBindingAdapterPosition();
                }

                @Override
                public ViewItem.Photo getSelectionKey() {
                    return photoHolder.photo;
                }
            };
        }
    }

    /**
     * Keeps the photos whose app label or package name holds the query, ignoring case.
     */
    private final class AppFilter extends Filter {
        @Override
        protected FilterResults performFiltering(CharSequence constraint) {
            // A null constraint becomes an empty query, and the empty string matches every photo.
            String query = constraint == null ? "" : constraint.toString().trim().toLowerCase(Locale.getDefault());
            List<ViewItem.Photo> matches = new ArrayList<>();
            // performFiltering runs on a background thread, so it loops over a copy of items and
            // not the live list.
            for (ViewItem.Photo photo : new ArrayList<>(items)) {
                // For example, a query of "  CAM " is trimmed and lowercased to "cam", which keeps
                // a photo labelled "Camera".
                if (photo.label.toLowerCase(Locale.getDefault()).contains(query)
                        || photo.name.toLowerCase(Locale.getDefault()).contains(query))
                    matches.add(photo);
            }
            FilterResults results = new FilterResults();
            results.values = matches;
            results.count = matches.size();
            return results;
        }

        @Override
        @SuppressWarnings("unchecked")
        protected void publishResults(CharSequence constraint, FilterResults results) {
            // Back on the main thread the matches are regrouped by day and every row is redrawn,
            // since header and photo positions can all shift.
            sections.groupItems((List<ViewItem.Photo>) results.values);
            notifyDataSetChanged();
        }
    }
}

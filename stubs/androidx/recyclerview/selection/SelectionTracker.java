// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// keeps the set of selected keys of a RecyclerView, tells observers and the adapter of changes,
// and saves/restores them. Built by Builder, it also handles touch on the RecyclerView: a long
// press on an item selects it and, while anything is selected, a tap on an item toggles it.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.view.GestureDetector;
import android.view.MotionEvent;

import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class SelectionTracker<K> {
    /** Payload of the adapter change notices sent for items whose selection changed. */
    public static final String SELECTION_CHANGED_MARKER = "Selection-Changed";

    public abstract static class SelectionObserver<K> {
        public void onItemStateChanged(K key, boolean selected) {
        }

        public void onSelectionChanged() {
        }

        public void onSelectionRestored() {
        }
    }

    public abstract static class SelectionPredicate<K> {
        public abstract boolean canSetStateForKey(K key, boolean nextState);

        public abstract boolean canSetStateAtPosition(int position, boolean nextState);

        public abstract boolean canSelectMultiple();
    }

    public interface OnDragInitiatedListener {
        boolean onDragInitiated(MotionEvent e);
    }

    public static final class Builder<K> {
        private final String selectionId;
        private final RecyclerView recyclerView;
        private final ItemKeyProvider<K> keyProvider;
        private final ItemDetailsLookup<K> detailsLookup;
        private final StorageStrategy<K> storage;
        private SelectionPredicate<K> predicate = SelectionPredicates.createSelectAnything();

        /**
         * The library's Builder rejects an empty selectionId or a RecyclerView without an adapter
         * with IllegalArgumentException. This stub checks neither and reads the adapter only in
         * build(); with no adapter, selection changes notify no adapter at all.
         */
        public Builder(String selectionId, RecyclerView recyclerView, ItemKeyProvider<K> keyProvider,
                       ItemDetailsLookup<K> detailsLookup, StorageStrategy<K> storage) {
            this.selectionId = selectionId;
            this.recyclerView = recyclerView;
            this.keyProvider = keyProvider;
            this.detailsLookup = detailsLookup;
            this.storage = storage;
        }

        public Builder<K> withSelectionPredicate(SelectionPredicate<K> predicate) {
            this.predicate = predicate;
            return this;
        }

        /** Accepted for callers of the full library; this tracker offers no drag selection. */
        public Builder<K> withOnDragInitiatedListener(OnDragInitiatedListener listener) {
            return this;
        }

        public SelectionTracker<K> build() {
            SelectionTracker<K> tracker = new SelectionTracker<>(selectionId, keyProvider, predicate,
                    storage, recyclerView.getAdapter());
            tracker.installTouchHandling(recyclerView, detailsLookup);
            return tracker;
        }
    }

    private final Selection<K> selection = new Selection<>();
    private final List<SelectionObserver<K>> observers = new ArrayList<>();
    private final String selectionId;
    private final ItemKeyProvider<K> keyProvider;
    private final SelectionPredicate<K> predicate;
    private final StorageStrategy<K> storage;
    // The adapter whose positions keyProvider gives.
    private final RecyclerView.Adapter<?> adapter;

    SelectionTracker(String selectionId, ItemKeyProvider<K> keyProvider, SelectionPredicate<K> predicate,
                     StorageStrategy<K> storage, RecyclerView.Adapter<?> adapter) {
        this.selectionId = selectionId;
        this.keyProvider = keyProvider;
        this.predicate = predicate;
        this.storage = storage;
        this.adapter = adapter;
    }

    public void addObserver(SelectionObserver<K> observer) {
        observers.add(observer);
    }

    public boolean hasSelection() {
        return !selection.isEmpty();
    }

    public Selection<K> getSelection() {
        return selection;
    }

    public boolean isSelected(K key) {
        return key != null && selection.contains(key);
    }

    public boolean select(K key) {
        return setItemsSelected(Collections.singletonList(key), true);
    }

    public boolean deselect(K key) {
        return setItemsSelected(Collections.singletonList(key), false);
    }

    /** Returns true when anything changed. */
    public boolean setItemsSelected(Iterable<K> keys, boolean selected) {
        List<K> changed = new ArrayList<>();
        for (K key : keys) {
            if (key == null || selection.contains(key) == selected
                    || !predicate.canSetStateForKey(key, selected))
                continue;
            if (selected && !predicate.canSelectMultiple()) {
                for (K old : new ArrayList<>(selection.keys)) {
                    selection.keys.remove(old);
                    changed.add(old);
                }
                changed.remove(key);
            }
            if (selected)
                selection.keys.add(key);
            else
                selection.keys.remove(key);
            changed.add(key);
        }
        if (changed.isEmpty())
            return false;
        notifyChanged(changed);
        return true;
    }

    /** Returns true when something was selected. */
    public boolean clearSelection() {
        if (selection.isEmpty())
            return false;
        List<K> changed = new ArrayList<>(selection.keys);
        selection.keys.clear();
        notifyChanged(changed);
        return true;
    }

    private void notifyChanged(List<K> changed) {
        for (K key : changed) {
            boolean selected = selection.contains(key);
            for (SelectionObserver<K> observer : new ArrayList<>(observers))
                observer.onItemStateChanged(key, selected);
            if (adapter != null) {
                int position = keyProvider.getPosition(key);
                if (position != RecyclerView.NO_POSITION)
                    adapter.notifyItemChanged(position, SELECTION_CHANGED_MARKER);
            }
        }
        for (SelectionObserver<K> observer : new ArrayList<>(observers))
            observer.onSelectionChanged();
    }

    private String storageKey() {
        return "androidx.recyclerview.selection:" + selectionId;
    }

    public void onSaveInstanceState(Bundle state) {
        storage.save(state, storageKey(), selection);
    }

    public void onRestoreInstanceState(Bundle state) {
        if (state == null)
            return;
        List<K> keys = storage.restore(state, storageKey());
        if (keys == null)
            return;
        selection.keys.clear();
        selection.keys.addAll(keys);
        for (SelectionObserver<K> observer : new ArrayList<>(observers))
            observer.onSelectionRestored();
        for (SelectionObserver<K> observer : new ArrayList<>(observers))
            observer.onSelectionChanged();
    }

    private void toggle(K key, int position) {
        boolean next = !selection.contains(key);
        if (predicate.canSetStateAtPosition(position, next))
            setItemsSelected(Collections.singletonList(key), next);
    }

    private void installTouchHandling(RecyclerView recyclerView, final ItemDetailsLookup<K> lookup) {
        // Set when a long press or tap was used for selection, so the finger-up that ends it is
        // taken from the item (no click).
        final boolean[] consumed = {false};
        final GestureDetector detector = new GestureDetector(recyclerView.getContext(),
                new GestureDetector.SimpleOnGestureListener() {
                    @Override
                    public boolean onDown(MotionEvent e) {
                        return true;
                    }

                    @Override
                    public void onLongPress(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
                        if (details == null || details.getSelectionKey() == null)
                            return;
                        consumed[0] = true;
                        K key = details.getSelectionKey();
                        if (!selection.contains(key)
                                && predicate.canSetStateAtPosition(details.getPosition(), true))
                            setItemsSelected(Collections.singletonList(key), true);
                    }

                    @Override
                    public boolean onSingleTapUp(MotionEvent e) {
                        ItemDetailsLookup.ItemDetails<K> details = lookup.getItemDetails(e);
                        if (details == null || details.getSelectionKey() == null)
                            return false;
                        if (!hasSelection() && !details.inSelectionHotspot(e))
                            return false;
                        consumed[0] = true;
                        toggle(details.getSelectionKey(), details.getPosition());
                        return true;
                    }
                });
        recyclerView.addOnItemTouchListener(new RecyclerView.SimpleOnItemTouchListener() {
            @Override
            public boolean onInterceptTouchEvent(RecyclerView rv, MotionEvent e) {
                if (e.getActionMasked() == MotionEvent.ACTION_DOWN)
                    consumed[0] = false;
                detector.onTouchEvent(e);
                return consumed[0] && e.getActionMasked() == MotionEvent.ACTION_UP;
            }
        });
    }
}

package com.galsatro.applock.ui.intruders;

import androidx.annotation.NonNull;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;

/**
 * A structure for grouping photos under date headers
 * @param <T> Generic that includes group keys and items
 * @param <E> Item type
 */
public final class GroupedItems<T extends Comparable<?>, E extends T> {
    @NonNull
    public final GroupKeyed<T, E> source;
    /**
     * Ordered by DateHeader.compareTo, so photos from the same day share one group and the newest
     * day comes first.
     */
    public final TreeMap<T, List<E>> groups = new TreeMap<>();
    /**
     * Counts one header row plus one row per photo in each group.
     */
    public int itemCount;

    public GroupedItems(@NonNull IntrudersAdapter.PhotoGrouping source)
    {
        this.source = (GroupKeyed<T, E>) (GroupKeyed) source;
    }

    /**
     * Gets the item at the indicated index position, based on the current groups
     * @param pos Position of the item to get
     * @return The item at the indicated index position, if any
     */
    public final T getItem(int pos) {
        // The flattened order is each header followed by its items. With groups of 2 and 3,
        // position 0 is a header, 1-2 are items, 3 is a header and 4-6 are items.
        int idx = -1;
        for (Map.Entry<T, List<E>> cur : groups.entrySet()) {
            List<E> items = cur.getValue();
            // Index of the key
            ++idx;
            if (idx == pos)
                return cur.getKey();
            if (idx + items.size() >= pos) {
                // The position lies among this group's items, which follow the key
                int itemIdx = (pos - idx) - 1;
                if ((itemIdx >= 0) && (itemIdx < items.size()))
                    return items.get(itemIdx);
                return null;
            }
            // Advance index to the last item of this group
            idx += items.size();
        }
        // A position past the last row returns null.
        return null;
    }

    /**
     * Recreates the groups
     * @param items The items to group
     */
    public final void groupItems(List<E> items) {
        groups.clear();
        itemCount = 0;
        // A null or empty list leaves no groups and an itemCount of 0.
        if (items == null || items.isEmpty())
            return;

        for (E entry : items) {
            // Photos are grouped under a header for the date they were taken
            ViewItem.Photo photo = (ViewItem.Photo) entry;
            T groupKey = (T) new ViewItem.DateHeader(photo.dateTaken);
            // The lookup goes through the TreeMap ordering, not equals, so a fresh header for the
            // same day finds the existing group.
            List<E> groupedList = groups.get(groupKey);
            if (groupedList != null)
                groupedList.add(entry);
            else {
                groupedList = new ArrayList<>();
                groupedList.add(entry);
                groups.put(groupKey, groupedList);
            }
        }
        for (List<E> entry : groups.values())
            itemCount += entry.size() + 1;
    }

    /**
     * Marker for the owner that supplies the grouping of a {@link GroupedItems} instance
     * @param <V> Grouping type
     * @param <K> Item type
     */
    public interface GroupKeyed<V, K>
    {
    }
}

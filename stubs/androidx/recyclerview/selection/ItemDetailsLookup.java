// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// tells which item, if any, a touch event is over.
package androidx.recyclerview.selection;

import android.view.MotionEvent;

public abstract class ItemDetailsLookup<K> {
    /** The item under the event, or null. */
    public abstract ItemDetails<K> getItemDetails(MotionEvent e);

    public abstract static class ItemDetails<K> {
        public abstract int getPosition();

        public abstract K getSelectionKey();

        /** A tap in the hotspot toggles the item even when nothing is selected yet. */
        public boolean inSelectionHotspot(MotionEvent e) {
            return false;
        }
    }
}

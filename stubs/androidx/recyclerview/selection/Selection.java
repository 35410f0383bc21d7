// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// the keys currently selected in a SelectionTracker, in selection order.
package androidx.recyclerview.selection;

import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashSet;
import java.util.Set;

public class Selection<K> implements Iterable<K> {
    final Set<K> keys = new LinkedHashSet<>();

    Selection() {
    }

    public boolean contains(K key) {
        return keys.contains(key);
    }

    public int size() {
        return keys.size();
    }

    public boolean isEmpty() {
        return keys.isEmpty();
    }

    @Override
    public Iterator<K> iterator() {
        return Collections.unmodifiableSet(keys).iterator();
    }

    @Override
    public String toString() {
        return "Selection" + keys;
    }
}

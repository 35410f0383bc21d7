// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// how a SelectionTracker keeps its keys in a saved-state Bundle.
package androidx.recyclerview.selection;

import android.os.Bundle;
import android.os.Parcelable;

import java.util.ArrayList;
import java.util.List;

public abstract class StorageStrategy<K> {
    StorageStrategy() {
    }

    abstract void save(Bundle out, String key, Selection<K> selection);

    /** The saved keys, or null when none were saved under key. */
    abstract List<K> restore(Bundle in, String key);

    public static <K extends Parcelable> StorageStrategy<K> createParcelableStorage(final Class<K> type) {
        return new StorageStrategy<K>() {
            @Override
            void save(Bundle out, String key, Selection<K> selection) {
                out.putParcelableArrayList(key, new ArrayList<Parcelable>(selection.keys));
            }

            @Override
            List<K> restore(Bundle in, String key) {
                in.setClassLoader(type.getClassLoader());
                ArrayList<Parcelable> saved = in.getParcelableArrayList(key);
                if (saved == null)
                    return null;
                List<K> keys = new ArrayList<>();
                for (Parcelable p : saved)
                    keys.add(type.cast(p));
                return keys;
            }
        };
    }
}

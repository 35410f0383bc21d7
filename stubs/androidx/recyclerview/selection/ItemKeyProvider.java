// Stand-in for androidx.recyclerview:recyclerview-selection, which Maven Central does not serve:
// maps adapter positions to selection keys and back.
package androidx.recyclerview.selection;

public abstract class ItemKeyProvider<K> {
    /** Every key can be mapped to its position at any time. */
    public static final int SCOPE_MAPPED = 0;
    /** Only keys of items currently laid out can be mapped. */
    public static final int SCOPE_CACHED = 1;

    /** Both scopes work alike here: the tracker asks getPosition only for keys it holds. */
    protected ItemKeyProvider(int scope) {
    }

    /** The key of the item at position, or null. */
    public abstract K getKey(int position);

    /** The position of the item with key, or RecyclerView.NO_POSITION. */
    public abstract int getPosition(K key);
}

package app.util;

import java.util.Map;

/**
 * A map whose values are unique as well, so it can also be read from value to key.
 */
public interface KeyValueMap<K, V> extends Map<K, V> {
    /**
     * The same pairs with keys and values swapped.
     */
    KeyValueMap<V, K> inverse();
}

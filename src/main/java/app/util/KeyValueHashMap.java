/*
 * A HashMap whose inverse is a new copy with keys and values swapped; duplicate values keep the
 * last key iterated.
 */
package app.util;

import java.util.HashMap;
import java.util.Map;

public class KeyValueHashMap<K, V> extends HashMap<K, V> implements KeyValueMap<K, V> {
    @Override
    public KeyValueMap<V, K> inverse() {
        KeyValueHashMap<V, K> inverse = new KeyValueHashMap<>();
        for (Map.Entry<K, V> entry : entrySet())
            inverse.put(entry.getValue(), entry.getKey());
        return inverse;
    }
}

// Stand-in for the support library 28 class that Glide 4.9.0 uses: a Map over the SimpleArrayMap stand-in,
// as the support class extends SimpleArrayMap (Glide's bytecode relies on that). The collection views are copies.
package android.support.v4.util;

import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

public class ArrayMap<K, V> extends SimpleArrayMap<K, V> implements Map<K, V> {

    public ArrayMap() {
        super();
    }

    @Override
    public void putAll(Map<? extends K, ? extends V> map) {
        for (Map.Entry<? extends K, ? extends V> entry : map.entrySet()) {
            put(entry.getKey(), entry.getValue());
        }
    }

    private Map<K, V> copy() {
        Map<K, V> map = new LinkedHashMap<>();
        for (int i = 0; i < size(); i++) {
            map.put(keyAt(i), valueAt(i));
        }
        return map;
    }

    /**
     * A copy, so edits through it miss this map; the support ArrayMap's views are live.
     */
    @Override
    public Set<Map.Entry<K, V>> entrySet() {
        return copy().entrySet();
    }

    @Override
    public Set<K> keySet() {
        return copy().keySet();
    }

    @Override
    public Collection<V> values() {
        return copy().values();
    }
}

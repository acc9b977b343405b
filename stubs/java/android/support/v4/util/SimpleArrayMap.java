// Stand-in for the support library 28 class that Glide 4.9.0 uses: hands on to AndroidX's SimpleArrayMap.
// Glide calls putAll with this type, so the overload takes it.
package android.support.v4.util;

public class SimpleArrayMap<K, V> extends androidx.collection.SimpleArrayMap<K, V> {

    public SimpleArrayMap() {
        super();
    }

    public SimpleArrayMap(int capacity) {
        super(capacity);
    }

    public void putAll(SimpleArrayMap<? extends K, ? extends V> array) {
        super.putAll(array);
    }
}

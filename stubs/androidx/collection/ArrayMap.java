// Stand-in for androidx.collection.ArrayMap (AndroidX collection AAR): a Map that keeps its entries
// in insertion order.
package androidx.collection;

import java.util.LinkedHashMap;

public class ArrayMap<K, V> extends LinkedHashMap<K, V> {
    public ArrayMap() {
        super();
    }
}

// Stand-in replacement for thunderheadeng.util.ListMap (the maker's utility library): called members only.
package thunderheadeng.util;

import java.util.LinkedHashMap;

// A map that keeps its entries in insertion order.
public class ListMap<K, V> extends LinkedHashMap<K, V> {
    private static final long serialVersionUID = 1;
}

/*
 * Builds insertion-ordered maps from Pair objects. Keys and values are cast unchecked, so a wrong
 * type surfaces only later, where the map is used.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapHelpers {
    /** The pairs in their given order; a later pair with the same key replaces the value. */
    public static <K, V> Map<K, V> mapOf(Pair... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Pair pair : pairs) {
            map.put((K) pair.first, (V) pair.second);
        }
        return map;
    }

    public static <K, V> Map<K, V> toMap(Iterable pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Object item : pairs) {
            // Each element must be a Pair, or the cast throws ClassCastException. A repeated key
            // keeps its first position but takes the last value.
            Pair pair = (Pair) item;
            map.put((K) pair.first, (V) pair.second);
        }
        return map;
    }
}

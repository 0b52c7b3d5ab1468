package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public final class MapHelpers {
    /** The pairs in their given order; a later pair with the same key replaces the value. */
    public static <K, V> Map<K, V> mapOf(AppGroup... pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (AppGroup pair : pairs) {
            map.put((K) pair.first, (V) pair.second);
        }
        return map;
    }

    public static <K, V> Map<K, V> toMap(Iterable pairs) {
        LinkedHashMap<K, V> map = new LinkedHashMap<>();
        for (Object item : pairs) {
            AppGroup pair = (AppGroup) item;
            map.put((K) pair.first, (V) pair.second);
        }
        return map;
    }
}

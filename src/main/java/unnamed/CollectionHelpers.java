package unnamed;

import java.util.Collection;

public final class CollectionHelpers {
    /** The size of a collection, else 10. */
    public static int sizeOrDefault(Iterable items) {
        return items instanceof Collection ? ((Collection) items).size() : 10;
    }
}

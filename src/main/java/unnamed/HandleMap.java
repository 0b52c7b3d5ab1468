/*
 * Holds an insertion-ordered map, which each new instance creates empty.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class HandleMap {
    public final LinkedHashMap handles = new LinkedHashMap();
}

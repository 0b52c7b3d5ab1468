/*
 * Holds one raw LinkedHashMap, which iterates its keys in insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;

public final class ViewModelStore {
    public final LinkedHashMap map = new LinkedHashMap();
}

/*
 * Base class giving each subclass instance its own insertion-ordered raw LinkedHashMap.
 */
package unnamed;

import java.util.LinkedHashMap;

public abstract class OrderedMapHolder {
    public final LinkedHashMap map = new LinkedHashMap();
}

/*
 * Holds creation extras in a LinkedHashMap, so entries keep insertion order.
 */
package unnamed;

import java.util.LinkedHashMap;
import java.util.Map;

public abstract class CreationExtras {
    public final Map map = new LinkedHashMap();
}

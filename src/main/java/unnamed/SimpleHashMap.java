/*
 * A HashMap subclass that adds no members or behavior of its own.
 */
package unnamed;

import java.util.HashMap;

public final class SimpleHashMap extends HashMap {
}

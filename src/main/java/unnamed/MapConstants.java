/*
 * Shared OrderedMapHolder instance, an anonymous subclass that adds nothing.
 */
package unnamed;

public final class MapConstants {
    /** The empty holder. */
    public static final OrderedMapHolder EMPTY = new OrderedMapHolder() {
    };
}

/*
 * Single static lookup that always returns null, so callers must cope with having no version.
 */
package unnamed;

public final class Environment {
    /** The window extension's version; this host has none. */
    public static Counter128 readVersion() {
        return null;
    }
}

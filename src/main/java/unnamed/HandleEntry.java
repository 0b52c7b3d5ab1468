/*
 * Wraps one SavedStateProvider in a final field that is set at construction.
 */
package unnamed;

public final class HandleEntry {
    public final SavedStateProvider provider;

    public HandleEntry(SavedStateProvider provider) {
        this.provider = provider;
    }
}

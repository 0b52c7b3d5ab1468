/*
 * Outcome of one processed phrase: whether any command ran, and the last error message, which may
 * be null.
 */
package unnamed;

public final class CommandResult {
    public final boolean matched;
    public final String message;

    public CommandResult(boolean matched, String message) {
        this.matched = matched;
        this.message = message;
    }
}

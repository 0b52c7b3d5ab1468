/*
 * Checked exception that carries only a message.
 */
package unnamed;

public final class StrictModeException extends Exception {
    public StrictModeException(String message) {
        super(message);
    }
}
